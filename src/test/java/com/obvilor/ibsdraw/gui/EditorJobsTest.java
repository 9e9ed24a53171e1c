/*
 * GUI tests drive a running sample applet's draw pane with real commands, mouse drags, clicks and
 * key events, and answer the dialogs those commands open. startSampleApplet saves a one-ellipse
 * page to a temporary file, starts the applet on that file and keeps its DrawAdapter and
 * DrawCanvas in static fields that every test shares. resetPage empties the canvas before each
 * test, so shape counts and last() start from an empty page. Each dialog answer is built as an
 * Answer before the command or click that opens the dialog, then awaited so the test continues
 * only after the dialog has been handled.
 */
package com.obvilor.ibsdraw.gui;

import static com.obvilor.GuiTestSupport.chooser;
import static com.obvilor.GuiTestSupport.click;
import static com.obvilor.GuiTestSupport.command;
import static com.obvilor.GuiTestSupport.confirm;
import static com.obvilor.GuiTestSupport.drag;
import static com.obvilor.GuiTestSupport.emptyPage;
import static com.obvilor.GuiTestSupport.find;
import static com.obvilor.GuiTestSupport.nodes;
import static com.obvilor.GuiTestSupport.onEdt;
import static com.obvilor.GuiTestSupport.option;
import static com.obvilor.GuiTestSupport.startApplet;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obvilor.GuiTestSupport;
import com.obvilor.GuiTestSupport.Answer;
import com.obvilor.ibsdraw.gui.dialog.LibContainer;
import com.obvilor.ibsdraw.gui.resource.CADResource;
import com.obvilor.ibsgraph.geom.JFPoint;
import com.obvilor.ibsgraph.shape.base.AbstractShape;
import com.obvilor.ibsgraph.shape.image.JFImage;
import com.obvilor.ibsgraph.shape.line.JFCurve;
import com.obvilor.ibsgraph.shape.line.JFLine;
import com.obvilor.ibsgraph.shape.polygon.JFPolygon;
import com.obvilor.ibsgraph.shape.rectangle.JFArc;
import com.obvilor.ibsgraph.shape.rectangle.JFEllipse;
import com.obvilor.ibsgraph.shape.rectangle.JFRectangle;
import com.obvilor.ibsgraph.shape.text.JFText;
import com.obvilor.ibsgraph.shape.union.JFPage;

import java.applet.Applet;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JApplet;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JTextArea;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.rules.Timeout;

/**
 * 编辑器的功能：AppletViewer 启动的 JFDrawAppletSample，发出真实的命令、鼠标和键盘事件
 */
public class EditorJobsTest
{
    /**
     * Holds the start file plus the images, PDF and saved pages the tests write; JUnit deletes it
     * after the class.
     */
    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();

    /** 未被回答的对话框使测试失败而不是挂起 */
    @Rule
    public Timeout timeout = Timeout.seconds(60);

    /**
     * Started once for the whole class and disposed in closeApplet, so every test works on the
     * same applet and relies on resetPage for a clean page.
     */
    private static Applet applet;

    private static DrawAdapter pane;

    private static DrawCanvas canvas;

    /**
     * Serialized form of the page written to start.ibx, taken from the in-memory page rather than
     * read back from disk.
     */
    private static byte[] startFile;

    /**
     * Canvas page bytes captured right after the applet loaded start.ibx, before any resetPage can
     * clear it; it must equal startFile byte for byte.
     */
    private static byte[] startPage;

    @BeforeClass
    public static void startSampleApplet() throws Exception
    {
        JFPage page = new JFPage();
        page.getCurrentLayer().getShapeList().add(new JFEllipse(20, 30, 80, 40));
        File file = tmp.newFile("start.ibx");
        // saveToBinary reports success as a boolean, so a failed write stops the class here
        // instead of starting the applet on a bad file.
        assertTrue(page.saveToBinary(file.getPath()));
        startFile = page.toBytes();
        // AppletViewer (stubs/) is in the default package
        applet = startApplet("com.obvilor.ibsdraw.applet.JFDrawAppletSample", "file=" + file);
        // Looks up the DrawAdapter inside the applet's components; all commands go to it and all
        // mouse events go to its canvas.
        pane = find(applet, DrawAdapter.class);
        canvas = pane.getDrawCanvas();
        startPage = canvas.getDrawPage().toBytes();
    }

    @AfterClass
    public static void closeApplet()
    {
        // The applet sits in a window, so disposing that ancestor window on the event thread shuts
        // the whole viewer.
        onEdt(() -> SwingUtilities.getWindowAncestor(applet).dispose());
    }

    @Before
    public void resetPage()
    {
        // Shape counts, last() and selection checks all assume the page starts with no shapes.
        emptyPage(canvas);
    }

    //---------------------------------------------
    // 测试辅助
    //---------------------------------------------
    private static List<AbstractShape> shapes()
    {
        // The newest shape is the last element, which last() depends on.
        return canvas.getDrawPage().getAllShapes();
    }

    private static AbstractShape last()
    {
        // Fails with an index error when the page has no shapes, so callers use it only after a
        // shape was added.
        return shapes().get(shapes().size() - 1);
    }

    /**
     * A null cmd means the tool was already chosen, for example from a trigger popup. The drag
     * must add exactly one shape, and the canvas must fall back to TOOL_PICK afterwards. The
     * command name serves as the assertion message.
     */
    private static AbstractShape draw(String cmd, int x1, int y1, int x2, int y2)
    {
        int before = shapes().size();
        if (cmd != null)
            command(pane, cmd);
        drag(canvas, x1, y1, x2, y2);
        assertEquals(cmd, before + 1, shapes().size());
        assertEquals(DrawCanvas.TOOL_PICK, canvas.getTool());
        return last();
    }

    private static void assertSelected(AbstractShape... shapes)
    {
        // Compares in order against the selection's list; passing no shapes asserts that nothing
        // is selected.
        assertEquals(Arrays.asList(shapes), canvas.getSelection().getList().getList());
    }

    //---------------------------------------------
    // 测试
    //---------------------------------------------
    @Test
    public void sampleAppletShowsTheFileItWasStartedWithAndItsLibraryAndHelpMenu()
    {
        assertArrayEquals(startFile, startPage);
        assertTrue(find(applet, LibContainer.class).isShowing());
        javax.swing.JMenuBar bar = ((JApplet) applet).getJMenuBar();
        // The help menu is expected last in the menu bar, with the about command as its first
        // item.
        assertEquals("cmd.help.about", bar.getMenu(bar.getMenuCount() - 1).getItem(0).getActionCommand());
    }

    @Test
    public void everyDragDrawCommandFromItsTriggerPopupMakesItsShapeOnTheDraggedBoxWithDefaultFormats()
    {
        // Columns: trigger group, draw command suffix, expected class, expected kind, and expected
        // nodes, where null means the three bounding-box corners. For the 40,50 to 140,110 box,
        // the triangle apex is the top middle (90,50). The hexagon's top edge runs from a quarter
        // to three quarters of the width (65..115), and its side points sit at mid height 80.
        Object[][] kinds = {
                {"Line", "Line", JFLine.class, JFLine.KIND_LINE, "(40,50)(140,110)"},
                {"Line", "RegularLine", JFLine.class, JFLine.KIND_REGULAR, "(40,50)(122,132)"},
                {"Line", "LabelLine", JFLine.class, JFLine.KIND_LABEL, "(40,50)(140,110)"},
                {"Line", "Quadrant", JFArc.class, JFArc.KIND_QUADRANT, null},
                {"Rect", "Rect", JFRectangle.class, JFRectangle.KIND_RECT, null},
                {"Rect", "Rect_Rounded", JFRectangle.class, JFRectangle.KIND_ROUNDED, null},
                {"Rect", "Rect_Diamond", JFRectangle.class, JFRectangle.KIND_DIAMOND, null},
                {"Rect", "Rect_Parallel", JFRectangle.class, JFRectangle.KIND_PARALLEL, null},
                {"Rect", "Rect_Trapezoid", JFRectangle.class, JFRectangle.KIND_TRAPEZOID, null},
                {"Rect", "Rect_isocelesTrapezoid", JFRectangle.class, JFRectangle.KIND_ISOSCELES_TRAPEZOID, null},
                {"Ellipse", "Ellipse", JFEllipse.class, 0, null},
                {"Ellipse", "Arc", JFArc.class, JFArc.KIND_ARC, null},
                {"Ellipse", "Chord", JFArc.class, JFArc.KIND_CHORD, null},
                {"Ellipse", "Pie", JFArc.class, JFArc.KIND_PIE, null},
                {"Polygon", "IsoscelesTriangle", JFPolygon.class, JFPolygon.KIND_ISOSCELES_TRIANGLE,
                        "(90,50)(140,110)(40,110)"},
                {"Polygon", "Hexagon", JFPolygon.class, JFPolygon.KIND_HEXAGON,
                        "(65,50)(115,50)(140,80)(115,110)(65,110)(40,80)"}};
        // The global line width is changed to 3 so new shapes visibly take the default format, and
        // the finally block restores it because the setting outlives this test.
        int width = GlobalSettings.getInstance().getLineFormat().getLineWidth();
        GlobalSettings.getInstance().getLineFormat().setLineWidth(3);
        try
        {
            for (Object[] kind : kinds)
            {
                String name = "cmd.graph.draw" + kind[1];
                // The trigger command opens a popup menu, which then heads the menu selection
                // manager's selected path.
                command(pane, "cmd.graph.draw" + kind[0] + "Trigger");
                // Runs on the event thread. It clicks the popup item whose action command matches,
                // which chooses the tool without drawing.
                onEdt(() -> {
                    for (MenuElement item : ((JPopupMenu) MenuSelectionManager.defaultManager().getSelectedPath()[0])
                            .getSubElements())
                        if (name.equals(((AbstractButton) item).getActionCommand()))
                            ((AbstractButton) item).doClick();
                });
                // Passes null because the tool was chosen from the popup above.
                AbstractShape s = draw(null, 40, 50, 140, 110);
                assertEquals(name, kind[2], s.getClass());
                assertEquals(name, kind[3], s.getKind());
                // 外框类图形的三个节点是外框的左上、右上、左下角
                assertEquals(name, kind[4] == null ? "(40,50)(140,50)(40,110)" : kind[4], nodes(s));
                // Shows that the width of 3 set before the loop reached each new shape.
                assertEquals(name, 3, s.getLineFormat().getLineWidth());
            }
        }
        finally
        {
            GlobalSettings.getInstance().getLineFormat().setLineWidth(width);
        }
    }

    @Test
    public void polygonAndCurveTakeTheClickedPointsUpToADoubleClick()
    {
        String[] tools = {"cmd.graph.drawPolygon", "cmd.graph.drawCurve"};
        for (String tool : tools)
        {
            command(pane, tool);
            // Three single clicks add the points. The double click at the last point finishes the
            // shape, and the expected nodes show that it adds no fourth point.
            click(canvas, 40, 50, 1, 0);
            click(canvas, 140, 60, 1, 0);
            click(canvas, 100, 120, 1, 0);
            click(canvas, 100, 120, 2, 0);
            assertEquals(tool.endsWith("Polygon") ? JFPolygon.class : JFCurve.class, last().getClass());
            assertEquals("(40,50)(140,60)(100,120)", nodes(last()));
            assertEquals(DrawCanvas.TOOL_PICK, canvas.getTool());
        }
    }

    @Test
    public void textComesFromTextDialogAndImageFromAChooserThatRefusesOtherFiles() throws Exception
    {
        // The text tool needs a click on the canvas, and that click opens the text dialog; the
        // Answer is therefore set up between the command and the click.
        command(pane, "cmd.graph.drawText");
        Answer text = new Answer(JTextArea.class, d -> {
            find(d, JTextArea.class).setText("Pump 1");
            confirm(d);
        });
        click(canvas, 60, 70, 1, 0);
        text.await();
        assertEquals("Pump 1", ((JFText) last()).getText());
        // The new text's left edge is the clicked x, 60.
        assertEquals(60, last().getBounds().getX(), 1e-9);

        command(pane, "cmd.graph.drawText");
        // Closing the text dialog's window adds no shape.
        Answer closed = new Answer(JTextArea.class, GuiTestSupport::closeWindow);
        click(canvas, 200, 70, 1, 0);
        closed.await();
        command(pane, "cmd.graph.drawText");
        // Confirming with empty text raises a yes/no message that is answered Yes. Afterwards
        // "Pump 1" is still the only shape, so neither attempt added anything.
        Answer empty = new Answer(JTextArea.class, d -> confirm(d));
        Answer sure = option(JOptionPane.YES_OPTION);
        click(canvas, 200, 70, 1, 0);
        empty.await();
        sure.await();
        assertEquals(1, shapes().size());

        File png = tmp.newFile("pic.png");
        // A 30x20 image whose size the placement checks below depend on.
        ImageIO.write(new BufferedImage(30, 20, BufferedImage.TYPE_INT_RGB), "png", png);
        Answer image = chooser(png);
        command(pane, "cmd.graph.drawImage");
        image.await();
        assertEquals(JFImage.class, last().getClass());
        JFPoint center = canvas.getViewCenter();
        // The image is centered horizontally on the view: x = centerX − 30/2 = centerX − 15.
        assertEquals(center.getX() - 15, last().getBounds().getX(), 1e-9);
        assertEquals(20, last().getBounds().getHeight(), 1e-9);

        File txt = tmp.newFile("notes.txt");
        Files.write(txt.toPath(), "hello".getBytes());
        // A non-image file picked in the chooser produces the message checked below and leaves the
        // count at two shapes.
        Answer notImage = chooser(txt);
        Answer refused = option(JOptionPane.OK_OPTION);
        command(pane, "cmd.graph.drawImage");
        notImage.await();
        assertEquals("所选文件不是图片", refused.await().message);
        assertEquals(2, shapes().size());
    }

    @Test
    public void pickShiftClickRubberBandMoveResizeAndDelete()
    {
        AbstractShape a = draw("cmd.graph.drawRect", 40, 50, 140, 110);
        AbstractShape b = draw("cmd.graph.drawRect", 200, 50, 260, 110);
        // (90,50) lies on a's top edge, so a plain click selects a alone.
        click(canvas, 90, 50, 1, 0);
        assertSelected(a);
        // With Shift held, a click on b's bottom edge (y 110) adds b to the selection instead of
        // replacing it.
        click(canvas, 230, 110, 1, InputEvent.SHIFT_DOWN_MASK);
        assertSelected(a, b);
        click(canvas, 400, 400, 1, 0);
        assertSelected();
        // The rubber band 30,40–300,130 encloses both rectangles completely.
        drag(canvas, 30, 40, 300, 130);
        assertSelected(a, b);
        // Dragging a selected shape moves the whole selection by (20,30): a's corner goes from
        // 40,50 to 60,80 and b's from 200,50 to 220,80.
        drag(canvas, 90, 50, 110, 80);
        assertEquals("(60,80)(160,80)(60,140)", nodes(a));
        assertEquals("(220,80)(280,80)(220,140)", nodes(b));
        click(canvas, 400, 400, 1, 0);
        // (250,80) is on b's moved top edge, so b alone becomes selected.
        click(canvas, 250, 80, 1, 0);
        assertSelected(b);
        // (280,140) is b's moved bottom-right corner. Dragging it to (300,170) resizes b and keeps
        // its top-left at 220,80.
        drag(canvas, 280, 140, 300, 170);
        assertEquals("(220,80)(300,80)(220,170)", nodes(b));
        // The Delete key is sent straight to the canvas on the event thread and removes the
        // selected b.
        onEdt(() -> canvas.dispatchEvent(new KeyEvent(canvas, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0,
                KeyEvent.VK_DELETE, KeyEvent.CHAR_UNDEFINED)));
        assertEquals(Arrays.asList(a), shapes());
        command(pane, "cmd.edit.selectall");
        assertSelected(a);
        command(pane, "cmd.edit.delete");
        assertEquals(0, shapes().size());
    }

    @Test
    public void disableMotionAndDisableScalingAreObeyed()
    {
        AbstractShape a = draw("cmd.graph.drawRect", 40, 50, 140, 110);
        a.setDisableMotion(true);
        // (70,50) is on a's top edge. Because motion is disabled, the drag leaves all nodes in
        // place.
        drag(canvas, 70, 50, 100, 90);
        assertEquals("(40,50)(140,50)(40,110)", nodes(a));
        a.setDisableMotion(false);
        a.setDisableScaling(true);
        // (140,110) is a's bottom-right corner. Scaling is disabled, so this resize drag is
        // ignored.
        drag(canvas, 140, 110, 180, 150);
        assertEquals("(40,50)(140,50)(40,110)", nodes(a));
        a.setDisableScaling(false);
        // The same drag after re-enabling scaling moves the corner to 180,150.
        drag(canvas, 140, 110, 180, 150);
        assertEquals("(40,50)(180,50)(40,150)", nodes(a));
    }

    @Test
    public void saveAsThenOpenGivesAnEqualPage() throws Exception
    {
        draw("cmd.graph.drawRect", 40, 50, 140, 110);
        draw("cmd.graph.drawEllipse", 200, 50, 260, 110);
        // The name is given without an extension; the pane appends .ibx and reports that as its
        // file name.
        File plan = new File(tmp.getRoot(), "plan");
        Answer save = chooser(plan);
        command(pane, "cmd.file.saveas");
        save.await();
        File ibx = new File(plan.getPath() + ".ibx");
        assertEquals(ibx.getPath(), pane.getFileName());
        // The page bytes at save time are the reference for both the overwrite and the reopen
        // checks.
        byte[] saved = canvas.getDrawPage().toBytes();
        command(pane, "cmd.edit.selectall");
        command(pane, "cmd.edit.delete");
        // 另存到已有的文件：关掉是否覆盖的询问框就不写
        Answer again = chooser(ibx);
        Answer closed = new Answer(JOptionPane.class, GuiTestSupport::closeWindow);
        command(pane, "cmd.file.saveas");
        again.await();
        closed.await();
        // The file on disk still holds the two-shape page, so the closed prompt wrote nothing.
        assertArrayEquals(saved, Files.readAllBytes(ibx.toPath()));
        Answer open = chooser(ibx);
        // Opening raises a question that is answered No. After that, the opened page must
        // serialize to exactly the saved bytes.
        Answer keep = option(JOptionPane.NO_OPTION);
        command(pane, "cmd.file.open");
        open.await();
        keep.await();
        assertArrayEquals(saved, canvas.getDrawPage().toBytes());
    }

    @Test
    public void exportCommandsWriteThePageOrTheSelectionAndRefuseAnEmptySelection() throws Exception
    {
        draw("cmd.graph.drawRect", 40, 50, 140, 110);
        File png = new File(tmp.getRoot(), "page.png");
        Answer page = chooser(png);
        command(pane, "cmd.exporting.png");
        page.await();
        // 矩形的上边 (40..140, 50) 在导出的整页中
        assertTrue((ImageIO.read(png).getRGB(90, 50) & 0xff) < 128);

        File pdf = new File(tmp.getRoot(), "selection.pdf");
        Answer selection = chooser(pdf);
        command(pane, "cmd.exporting.pdf.selection");
        selection.await();
        // The selection export must produce a file that starts with the PDF header.
        assertEquals("%PDF", new String(Files.readAllBytes(pdf.toPath()), 0, 4, "ISO-8859-1"));

        // A click on empty canvas clears the selection. Exporting the selection then only shows
        // the invalid-shape message, which is answered OK.
        click(canvas, 400, 400, 1, 0);
        Answer refused = option(JOptionPane.OK_OPTION);
        command(pane, "cmd.exporting.gif.selection");
        assertEquals(CADResource.getString("invalid.shapeObject"), refused.await().message);

        // 文件 > 导出 有 FileAction 的十一种格式，仿真模式下也能用
        javax.swing.JMenu export = (javax.swing.JMenu) ((JApplet) applet).getJMenuBar().getMenu(0).getItem(4);
        // Runs on the event thread before the enabled state of the items is read.
        onEdt(() -> com.obvilor.util.ObvilorUtil.getInstance().setChangeModel(false));
        String formats = "";
        for (int i = 0; i < export.getItemCount(); i++)
            formats += export.getItem(i).isEnabled() ? export.getItem(i).getActionCommand() + " " : "";
        assertEquals("jpg gif png eps svg swf cgm emf pdf ppm tiff ", formats.replace("cmd.exporting.", ""));
    }

    @Test
    public void zoomCommandsStepByHalfWithinAQuarterAndFiveAndTheMouseFollowsTheZoom() throws Exception
    {
        // 放大每步加 0.5，至多 5；缩小每步减 0.5，至少 0.25
        double[] zooms = {1.5, 2, 2.5, 3, 3.5, 4, 4.5, 5, 5, 4.5, 4, 3.5, 3, 2.5, 2, 1.5, 1, 0.5, 0.25, 0.25};
        // Indexes 0–8 zoom in: from 1.0, eight steps reach 5 and the ninth stays at 5. The eleven
        // zoom-outs then run down to 0.25, and the last one stays there.
        for (int i = 0; i < zooms.length; i++)
        {
            command(pane, i < 9 ? "cmd.zoom.zoomin" : "cmd.zoom.zoomout");
            assertEquals(zooms[i], canvas.getZoomScale(), 1e-9);
        }
        command(pane, "cmd.zoom.actualsize");
        assertEquals(1.0, canvas.getZoomScale(), 0);

        // The zoom dialog's combo box accepts the text "200", which the canvas applies as a scale
        // of 2.0.
        Answer setup = new Answer(JComboBox.class, d -> {
            find(d, JComboBox.class).setSelectedItem("200");
            confirm(d);
        });
        command(pane, "cmd.zoom.zoomsetup");
        setup.await();
        assertEquals(2.0, canvas.getZoomScale(), 0);
        // The preferred width follows the page width times the zoom, truncated to int.
        assertEquals((int) (canvas.getDrawPage().getPageFormat().getWidth() * 2), canvas.getPreferredSize().width);
        // At zoom 2, screen points are halved into page points: the drag 80,100–280,220 makes the
        // same rectangle as 40,50–140,110 at 1.0.
        AbstractShape a = draw("cmd.graph.drawRect", 80, 100, 280, 220);
        assertEquals("(40,50)(140,50)(40,110)", nodes(a));
    }
}
