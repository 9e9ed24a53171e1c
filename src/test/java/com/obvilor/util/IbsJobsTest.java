/*
 * Runs the IBS data functions against a local IBSServer over RMI, through the JFDrawApplet and
 * through the CADPane desktop program. The server, the applet, its DrawAdapter and its canvas are
 * started once for the class and kept in static fields. The tests reach server data, user, mode
 * and refresh maps through one ObvilorUtil instance. After each test, closeDesktop closes any
 * desktop window and hands the pane, the file and the refreshed page back to the applet. Dialogs
 * raised by a command are answered by Answer objects registered before that command runs.
 */
package com.obvilor.util;

import static com.obvilor.GuiTestSupport.answerDialog;
import static com.obvilor.GuiTestSupport.click;
import static com.obvilor.GuiTestSupport.command;
import static com.obvilor.GuiTestSupport.find;
import static com.obvilor.GuiTestSupport.onEdt;
import static com.obvilor.GuiTestSupport.option;
import static com.obvilor.GuiTestSupport.press;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obvilor.GuiTestSupport;
import com.obvilor.GuiTestSupport.Answer;
import com.obvilor.gui.BaseDialog;
import com.obvilor.gui.BindDataDialog;
import com.obvilor.gui.BindGraphDialog;
import com.obvilor.gui.LocPanel;
import com.obvilor.ibsdraw.gui.CADPane;
import com.obvilor.ibsdraw.gui.DrawAdapter;
import com.obvilor.ibsdraw.gui.DrawCanvas;
import com.obvilor.ibsdraw.gui.ToolFactory;
import com.obvilor.ibsgraph.shape.base.AbstractShape;
import com.obvilor.ibsgraph.shape.rectangle.JFEllipse;
import com.obvilor.ibsgraph.shape.rectangle.JFRectangle;
import com.obvilor.ibsgraph.shape.union.JFPage;

import obvilor.system.stub.IBSServer;

import java.applet.Applet;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTree;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.rules.Timeout;

/**
 * IBS 数据的功能：服务器替身上的 JFDrawApplet（经 AppletViewer 启动）和桌面程序
 */
public class IbsJobsTest
{
    /**
     * Class-level folder: the server root and its doclib stay in place for every test of the
     * class.
     */
    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();

    /** 意外的模态对话框不让测试挂住 */
    @Rule
    public Timeout timeout = Timeout.seconds(60);

    /**
     * ObvilorUtil instance used by every test here for user, database type, file path, mode and
     * the refresh, warning and failure maps.
     */
    private static final ObvilorUtil util = ObvilorUtil.getInstance();

    private static File doclib;

    private static Applet applet;

    private static DrawAdapter pane;

    private static DrawCanvas canvas;

    /**
     * Whether the applet came up in simulation rather than edit mode, recorded before any test
     * switches the mode through setEditMode.
     */
    private static boolean startedInSimulation;

    /** 桌面程序的窗口，测试后关闭 */
    private JFrame desktopFrame;

    @BeforeClass
    public static void startServerAndApplet() throws Exception
    {
        int port;
        // Binding port 0 asks the system for a free port; the socket is closed before the server
        // starts, so the server can bind that port.
        try (ServerSocket socket = new ServerSocket(0))
        {
            port = socket.getLocalPort();
        }
        File root = tmp.newFolder("ibsserver");
        doclib = new File(root, "doclib");
        // The server gets the port and its root folder; served() reads the drawing files it stores
        // from doclib under that root.
        IBSServer.main(new String[]{String.valueOf(port), root.getPath()});
        String jndi = "rmi://localhost:" + port + "/IBSServer";
        util.setJndiName(jndi);
        // 替身启动时写入的样例图形
        String plant = util.getDocPath("/eqdraw/location/PLANT.ibx");
        applet = GuiTestSupport.startApplet("com.obvilor.ibsdraw.applet.JFDrawApplet", "jndiName=" + jndi,
                "fileName=" + plant, "userId=zhang");
        pane = find(applet, DrawAdapter.class);
        canvas = pane.getDrawCanvas();
        startedInSimulation = !util.isChange();
    }

    @AfterClass
    public static void closeApplet()
    {
        // Stops the refresh timer and empties the refresh, warning and failure maps, then disposes
        // the applet's window and any BaseDialog still open, all on the event thread.
        onEdt(() -> {
            util.stopTimer();
            util.getRefreshDataMap().clear();
            util.warnDataMap.clear();
            util.failureDataMap.clear();
            util.clearData();
            SwingUtilities.getWindowAncestor(applet).dispose();
            for (Window w : Window.getWindows())
                if (w instanceof BaseDialog)
                    w.dispose();
        });
    }

    /**
     * 关闭桌面程序的窗口，把当前面板、文件和刷新的测点交还小程序
     */
    @After
    public void closeDesktop()
    {
        if (desktopFrame != null)
            onEdt(desktopFrame::dispose);
        util.setDrawPane(pane);
        util.setFilePath(util.getDocPath("/eqdraw/location/PLANT.ibx"));
        onEdt(() -> util.setRefreshPage(canvas.getDrawPage()));
    }

    /**
     * 小程序启动读入 eqdraw.cfg、区分 ADMIN 组的用户、打开 fileName 并以仿真模式刷新测点：
     * SQL 测点的值成为标签，超过 warnUp 进入预警表
     */
    @Test
    public void appletStartReadsConfigUserAndRefreshesPoints() throws Exception
    {
        // The applet starts in simulation mode, and user zhang is not in the ADMIN group.
        assertTrue(startedInSimulation);
        assertFalse(util.getHasDele());
        assertEquals("设备", util.getValue("[tabbed_location]", "loc_equipment"));
        assertEquals("equipment", util.getValue("[loc_equipment]", "tableName"));
        assertEquals(2, util.getValue("[tabbed_equipment]").size());
        // A missing section yields an empty string.
        assertEquals("", util.getValue("[no_such_section]", "tableName"));
        util.setUserId("admin");
        assertTrue(util.getHasDele());
        util.setUserId("zhang");
        assertFalse(util.getHasDele());
        // 查询出错（服务器上没有这张表）时不当作 ADMIN 组
        util.setUserId("admin");
        // While the group table is renamed, setting user admin again makes the group query fail.
        // The flag stays false after the table is restored, so it is decided when setUserId runs,
        // not when getHasDele is read.
        util.executeDBUpdate("ALTER TABLE ibsgroupusers RENAME TO ibsgroupusers_off");
        util.setUserId("admin");
        util.executeDBUpdate("ALTER TABLE ibsgroupusers_off RENAME TO ibsgroupusers");
        assertFalse(util.getHasDele());
        util.setUserId("zhang");

        // In simulation the point found must be in the refresh map, labelled with its value 71.2,
        // and absent from the failure map.
        setEditMode(false);
        AbstractShape point = awaitWarning();
        assertTrue(util.getRefreshDataMap().containsValue(point));
        assertEquals("71.2", point.getLabel().getText());
        assertFalse(util.failureDataMap.containsKey(point.getObjectId()));
    }

    /**
     * saveasremote 存回服务器的图形经 OpenURLBinFile 原样读回；仿真模式下点击绑定了位置图的图形
     * 打开那幅图，cmd.prior 回到原来的图
     */
    @Test
    public void savedRemoteDrawingLoadsBackAndPriorReturnsAfterDrillDown() throws Exception
    {
        JFPage boiler = new JFPage();
        boiler.getCurrentLayer().getShapeList().add(new JFEllipse(10, 10, 30, 30));
        // The drill-down target, a page with one ellipse, is stored on the server first.
        util.SaveFile(util.getDocPath("/eqdraw/location/BOILER.ibx"), boiler.toBytes());

        setEditMode(true);
        JFRectangle room = new JFRectangle(JFRectangle.KIND_RECT, 400, 300, 100, 60);
        // The bind info ties the rectangle to the locgraph entry with key value BOILER, which a
        // click opens in simulation mode.
        room.setBindInfo("bindtable=locgraph$keyvalue=BOILER$id=2");
        onEdt(() -> canvas.addShape(room));
        // 服务器写不进（那里是个文件夹）时报告保存失败，图形仍是修改过的
        String plant = util.getFilePath();
        // A folder carrying the .ibx name makes the remote save fail for this path; the option
        // answer captures the message shown.
        assertTrue(new File(doclib, "eqdraw/location/FOLDER.ibx").mkdirs());
        util.setFilePath(util.getDocPath("/eqdraw/location/FOLDER.ibx"));
        Answer failed = option(JOptionPane.OK_OPTION);
        command(pane, "cmd.file.saveasremote");
        assertTrue(failed.await().message.startsWith("文件保存失败"));
        assertTrue(canvas.getDrawPage().isModified());
        util.setFilePath(plant);
        command(pane, "cmd.file.saveasremote");
        // The served PLANT bytes are loaded back with OpenURLBinFile and must equal the page, so
        // the save and load keep every byte.
        byte[] saved = served("PLANT");
        onEdt(() -> pane.OpenURLBinFile(plant));
        assertArrayEquals(saved, canvas.getDrawPage().toBytes());

        // 移动过的图形先问是否保存：取消就留在这幅图，否则打开那幅图
        GuiTestSupport.drag(canvas, 450, 330, 460, 340);
        // The drag from (450,330), inside the room rectangle at 400..500 by 300..360, moves it by
        // 10 and marks the page modified before the switch to simulation.
        setEditMode(false);
        // 仿真模式的右键菜单也登记回退项，工具栏的回退按钮照样随打开的图形启用
        new ToolFactory().createFreeAppMenu(pane, false);
        Answer cancel = option(JOptionPane.CANCEL_OPTION);
        // The first click is cancelled at the save question and stays on PLANT; the second answers
        // No, so the moved room is not saved and BOILER opens with its one ellipse.
        click(canvas, 450, 330, 1, 0);
        cancel.await();
        assertEquals(plant, pane.getFileName());
        Answer no = option(JOptionPane.NO_OPTION);
        click(canvas, 450, 330, 1, 0);
        no.await();
        assertEquals(util.getDocPath("/eqdraw/location/BOILER.ibx"), pane.getFileName());
        assertEquals(1, canvas.getDrawPage().getAllShapes().size());
        assertTrue(commandButton(applet, "cmd.prior").isEnabled());
        // Going back reloads PLANT with the saved bytes, without the unsaved move.
        command(pane, "cmd.prior");
        assertEquals(plant, pane.getFileName());
        assertArrayEquals(saved, canvas.getDrawPage().toBytes());
        // 回到的图形上的测点（新读入的图形对象）照样刷新
        awaitWarning();
        // 第一幅图上再按 cmd.prior 不动，也不丢掉记下的图
        command(pane, "cmd.prior");
        // With no answer prepared, the click opens BOILER again, since the reloaded page is
        // unmodified; cmd.prior must still return to PLANT after the earlier press that did
        // nothing.
        click(canvas, 450, 330, 1, 0);
        command(pane, "cmd.prior");
        assertEquals(plant, pane.getFileName());
    }

    /**
     * 桌面程序有两个图形窗口时，saveasremote 把当前窗口的图形存到它自己的服务器文件
     */
    @Test
    public void desktopSaveasremoteWritesTheCurrentWindowsDrawing() throws Exception
    {
        String plant = util.getDocPath("/eqdraw/location/PLANT.ibx");
        String boiler = util.getDocPath("/eqdraw/location/BOILER.ibx");
        // BOILER starts as an empty page on the server so its unchanged bytes can be checked after
        // the save.
        util.SaveFile(boiler, new JFPage().toBytes());
        CADPane desk = desktop();
        onEdt(() -> {
            desk.OpenURLBinFile(plant);
            desk.OpenURLBinFile(boiler);
            // 窗口菜单中 PLANT 的一项
            desk.actionPerformed(new ActionEvent(new JButton(plant), 0, "cmd.window.toggle"));
            desk.getDrawCanvas().addShape(new JFEllipse(200, 200, 30, 30));
        });
        command(desk, "cmd.file.saveasremote");
        assertArrayEquals(desk.getDrawCanvas().getDrawPage().toBytes(), served("PLANT"));
        assertArrayEquals(new JFPage().toBytes(), served("BOILER"));
    }

    /**
     * 桌面程序资产菜单的测点：测点值为空时拒绝、不添加；添加的测点是绑定了测点类型和值的图形，
     * 放在图形上；编辑测点改变它的值
     */
    @Test
    public void assetMenuAddsAMeasuringPointOnlyWithAValueAndEditsIt() throws Exception
    {
        setEditMode(true);
        CADPane desk = desktop();
        // A new, empty file, so the shape count starts at zero.
        onEdt(desk::newFile);
        Answer refused = option(JOptionPane.OK_OPTION);
        // The value dialog is matched by its JTextArea: OK with the text left empty is refused
        // with the message caught by refused, and Cancel then closes the dialog.
        Answer empty = new Answer(JTextArea.class, d -> {
            press(d, "确定");
            press(d, "取消");
        });
        command(desk, "com.data.create.meapoint");
        empty.await();
        assertEquals("请填写测点值，并且必须符合所选的测点值类型！", refused.await().message);
        assertEquals(0, desk.getDrawCanvas().getDrawPage().getAllShapes().size());

        // Create with 12.5, then edit to 13: after each step the page holds the one point, whose
        // bind info carries the type 实数 and the value typed.
        String[][] steps = {{"com.data.create.meapoint", "12.5"}, {"com.data.edit.meapoint", "13"}};
        for (String[] step : steps)
        {
            Answer value = new Answer(JTextArea.class, d -> {
                find(d, JTextArea.class).setText(step[1]);
                press(d, "确定");
            });
            command(desk, step[0]);
            value.await();
            List<AbstractShape> shapes = desk.getDrawCanvas().getDrawPage().getAllShapes();
            assertEquals(1, shapes.size());
            assertEquals("实数", ObvilorUtil.getBindData(shapes.get(0).getBindInfo()).get("meaType"));
            assertEquals(step[1], ObvilorUtil.getBindData(shapes.get(0).getBindInfo()).get("meaValue"));
        }
    }

    /**
     * 位置目录（com.change.loctree）列出替身的位置树，有下级的位置后面的顶层位置只列一次；在一号电厂上
     * 右击“打开图形”，从服务器打开它的图形。修改过的图形没有保存的地方时，答“是”保存也留在这幅图上
     */
    @Test
    public void locationTreeListsTheLocationsAndOpensANodesDrawing() throws Exception
    {
        CADPane desk = desktop();
        onEdt(desk::newFile);
        // The extra top-level row is inserted before the tree command and deleted after it, so the
        // tree the command builds contains it.
        util.executeDBUpdate("INSERT INTO locstruct VALUES ('B-F01', NULL, 'MAIN', '否', 2)");
        command(desk, "com.change.loctree");
        util.executeDBUpdate("DELETE FROM locstruct WHERE location='B-F01'");
        JTree tree = find(find(desk, LocPanel.class), JTree.class);
        List<String> rows = new ArrayList<String>();
        onEdt(() -> {
            // Expanding while getRowCount grows opens every level, since rows revealed by an
            // expansion are reached later in the same loop.
            for (int i = 0; i < tree.getRowCount(); i++)
                tree.expandRow(i);
            for (int i = 0; i < tree.getRowCount(); i++)
                rows.add(String.valueOf(tree.getPathForRow(i).getLastPathComponent()));
        });
        assertEquals(Arrays.asList("主位置体系", "锅炉1层平台[B-F01]", "一号电厂[PLANT]", "汽机车间[TURBINE]",
                "润滑油站[OILSTATION]", "锅炉车间[BOILER]", "给水泵房[FEEDPUMP]"), rows);

        // Row 2 is PLANT in the expected order; its bounds place the right-button press.
        java.awt.Rectangle plant = tree.getRowBounds(2);
        Runnable openPlant = () -> {
            onEdt(() -> tree.dispatchEvent(new MouseEvent(tree, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(),
                    InputEvent.BUTTON3_DOWN_MASK, plant.x + 5, plant.y + 5, 1, false, MouseEvent.BUTTON3)));
            // The popup opened by the press is the first element of the menu selection path.
            onEdt(() -> press((JPopupMenu) MenuSelectionManager.defaultManager().getSelectedPath()[0], "打开图形"));
        };
        onEdt(() -> desk.getDrawCanvas().addShape(new JFEllipse(10, 10, 30, 30)));
        // With an ellipse added and no file path, answering Yes to the save question leaves the
        // page in place: the file name stays empty and the ellipse is kept.
        util.setFilePath("");
        Answer save = option(JOptionPane.YES_OPTION);
        openPlant.run();
        save.await();
        assertEquals("", desk.getFileName());
        assertEquals(1, desk.getDrawCanvas().getDrawPage().getAllShapes().size());

        // Once the page is marked unmodified, the open asks a question naming the PLANT path, and
        // Yes loads the served drawing.
        desk.getDrawCanvas().getDrawPage().setModified(false);
        Answer open = option(JOptionPane.YES_OPTION);
        openPlant.run();
        assertTrue(open.await().message.contains("/eqdraw/location/PLANT.ibx"));
        assertEquals(util.getDocPath("/eqdraw/location/PLANT.ibx"), desk.getFileName());
        assertArrayEquals(served("PLANT"), desk.getDrawCanvas().getDrawPage().toBytes());
    }

    /**
     * 绑定对话框的查询按每页 20 条翻页（ROWNUM 与 top 两种分页）覆盖全部位置，
     * 绑定把所选行写入选中图形的绑定信息
     */
    @Test
    public void bindDialogsPageThroughLocationsAndBindTheSelection() throws Exception
    {
        setEditMode(true);
        JFRectangle shape = new JFRectangle(JFRectangle.KIND_RECT, 40, 400, 60, 40);
        onEdt(() -> canvas.addShape(shape));
        command(pane, "cmd.grap.bindgraph");
        Container graphTab = tab(BindGraphDialog.class);
        // The graph dialog is paged with database type 1; the data dialog is paged with types 2
        // and then 1, and rows keeps the values of the type 1 run.
        allPages(graphTab, 1);
        command(pane, "com.grap.addbind");
        Container tab = tab(BindDataDialog.class);
        allPages(tab, 2);
        List<Object> rows = allPages(tab, 1);

        // 选了一行再翻页，要在新的一页上重选才能绑定；回到第一页，选第二行，绑定
        for (Container t : new Container[]{graphTab, tab})
        {
            // A row chosen before paging on does not carry over: after >> the bind button stays
            // disabled until a row on the new page is chosen.
            selectSecondRow(t);
            onEdt(() -> button(t, ">>").doClick());
            assertFalse(button(t, "绑定").isEnabled());
        }
        selectSecondRow(tab);
        // Binding raises a confirmation, answered with OK; the shape's bind info then names the
        // table locations, the key of the first page's second row and a numeric id.
        Answer answer = answerDialog("OK", "确定");
        onEdt(() -> button(tab, "绑定").doClick());
        answer.await();
        assertEquals("locations", ObvilorUtil.getBindData(shape.getBindInfo()).get("bindtable"));
        assertEquals(rows.get(1), ObvilorUtil.getBindData(shape.getBindInfo()).get("keyvalue"));
        assertTrue(ObvilorUtil.getBindData(shape.getBindInfo()).get("id").matches("[0-9]+"));
    }

    //---------------------------------------------
    // 测试辅助
    //---------------------------------------------
    /**
     * 桌面程序的面板和它的菜单栏，放在一个显示出来的窗口中
     */
    private CADPane desktop()
    {
        // The window is kept in desktopFrame so closeDesktop can dispose of it after the test.
        CADPane desk = new CADPane();
        desktopFrame = new JFrame();
        onEdt(() -> {
            desktopFrame.setJMenuBar(desk.createMenuBar());
            desktopFrame.getContentPane().add(desk);
            desktopFrame.pack();
            desktopFrame.setVisible(true);
        });
        return desk;
    }

    /**
     * 替身服务器上位置 location 的图形文件的内容
     */
    private static byte[] served(String location) throws java.io.IOException
    {
        return Files.readAllBytes(new File(doclib, "eqdraw/location/" + location + ".ibx").toPath());
    }

    private static void setEditMode(boolean edit)
    {
        // cmd.changemodel toggles the mode, so it is sent only when the current mode differs from
        // the one wanted.
        if (util.isChange() != edit)
            command(pane, "cmd.changemodel");
    }

    /**
     * 等（至多 5 秒）屏幕上图形中的测点超过预警上限进入预警表，返回这个测点
     */
    private static AbstractShape awaitWarning() throws InterruptedException
    {
        AbstractShape point = null;
        // Takes the last shape whose bind info has a meaType; 100 polls of 50 ms make up the wait.
        for (AbstractShape shape : canvas.getDrawPage().getAllShapes())
            if (ObvilorUtil.getBindData(shape.getBindInfo()).get("meaType") != null)
                point = shape;
        for (int i = 0; i < 100 && !util.warnDataMap.containsValue(point); i++)
            Thread.sleep(50);
        assertTrue(util.warnDataMap.containsValue(point));
        return point;
    }

    /**
     * 查询第一页，点第二行：绑定按钮可按
     */
    private static void selectSecondRow(Container tab)
    {
        onEdt(() -> button(tab, "查询").doClick());
        JTable table = find(tab, JTable.class);
        // Cell (1,0) is in the second row; the click lands 5 pixels inside it.
        java.awt.Rectangle cell = table.getCellRect(1, 0, true);
        click(table, cell.x + 5, cell.y + 5, 1, 0);
        assertTrue(button(tab, "绑定").isEnabled());
    }

    /**
     * c 中动作命令为 cmd 的第一个按钮
     */
    private static AbstractButton commandButton(Container c, String cmd)
    {
        // Searches depth first in component order, checking a child before its own children, and
        // returns null when nothing matches.
        for (Component child : c.getComponents())
        {
            if (child instanceof AbstractButton && cmd.equals(((AbstractButton) child).getActionCommand()))
                return (AbstractButton) child;
            AbstractButton found = child instanceof Container ? commandButton((Container) child, cmd) : null;
            if (found != null)
                return found;
        }
        return null;
    }

    /**
     * 打开着的 type 对话框的第一个标签页
     */
    private static Container tab(Class<? extends Window> type)
    {
        // Takes the first showing window of the type in Window.getWindows() order; if none is
        // showing, an AssertionError names the type.
        for (Window w : Window.getWindows())
            if (type.isInstance(w) && w.isShowing())
                return (Container) find(w, JTabbedPane.class).getComponentAt(0);
        throw new AssertionError("no " + type.getSimpleName());
    }

    private static AbstractButton button(Container c, String text)
    {
        return named(c, AbstractButton.class, text);
    }

    /**
     * c 中第一个文字以 text 开头的按钮或标签
     */
    private static <T extends Component> T named(Container c, Class<T> type, String text)
    {
        for (Component child : c.getComponents())
        {
            // Only buttons and labels have text here; other components get null and are searched
            // only for their children.
            String t = child instanceof AbstractButton ? ((AbstractButton) child).getText()
                    : child instanceof JLabel ? ((JLabel) child).getText() : null;
            if (type.isInstance(child) && t != null && t.startsWith(text))
                return type.cast(child);
            T found = child instanceof Container ? named((Container) child, type, text) : null;
            if (found != null)
                return found;
        }
        return null;
    }

    /**
     * 以数据库类型 databaseType、每页 20 条查询并翻完所有页，返回各页第一列的值：互不重复，
     * 条数为对话框显示的总数（多于一页）
     */
    private static List<Object> allPages(Container tab, int databaseType)
    {
        // Set before the query runs, so the whole paging run uses this database type.
        util.setDatabaseType(databaseType);
        List<Object> values = new ArrayList<Object>();
        // The whole paging loop runs on the event thread, and each doClick finishes handling its
        // action before the table is read again.
        onEdt(() -> {
            find(tab, JComboBox.class).setSelectedItem("20");
            button(tab, "查询").doClick();
            JTable table = find(tab, JTable.class);
            while (true)
            {
                int n = 0;
                // Rows are read until the page ends or column 0 holds null, and no page may yield
                // more than 20.
                for (int row = 0; row < table.getRowCount() && table.getValueAt(row, 0) != null; row++, n++)
                    values.add(table.getValueAt(row, 0));
                assertTrue(n <= 20);
                AbstractButton next = button(tab, ">>");
                if (!next.isEnabled())
                    break;
                next.doClick();
            }
        });
        // No value repeats across pages, the count matches the total label, and more than 20
        // values means at least two pages were read.
        assertEquals(values.size(), new HashSet<Object>(values).size());
        assertEquals("共" + values.size() + "条记录", named(tab, JLabel.class, "共").getText());
        assertTrue(values.size() > 20);
        return values;
    }
}
