/*
 * Drives the desktop editor that CADPane.main builds, once for the whole class, using the pane it
 * registers with ObvilorUtil. Helpers read the internal frames of its desktop and the
 * window-toggle items of its menu bar. One test opens a second drawing, switches back through the
 * window menu, and closes the modified drawing through save prompts answered by Answer threads.
 * The other test checks that the quick toolbar's style combos change the selected shapes and show
 * the values of the shape picked. Both tests share one window, so frame counts are compared with a
 * count taken at the start.
 */
package com.obvilor.ibsdraw.gui;

import static com.obvilor.GuiTestSupport.answerDialog;
import static com.obvilor.GuiTestSupport.click;
import static com.obvilor.GuiTestSupport.find;
import static com.obvilor.GuiTestSupport.onEdt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.obvilor.GuiTestSupport.Answer;
import com.obvilor.ibsdraw.gui.resource.CADResource;
import com.obvilor.ibsgraph.shape.rectangle.JFRectangle;
import com.obvilor.ibsgraph.shape.text.JFText;
import com.obvilor.ibsgraph.shape.union.JFPage;
import com.obvilor.util.ObvilorUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JDesktopPane;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * 桌面程序：CADPane.main 建起的窗口，多文档、窗口菜单、快捷格式工具栏
 */
public class DesktopEditorTest
{
    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();

    private static CADPane pane;

    @BeforeClass
    public static void start()
    {
        // main runs off the event thread. The pane it registers is read afterwards on the event
        // thread.
        CADPane.main(new String[0]);
        onEdt(() -> pane = (CADPane) ObvilorUtil.getInstance().getDrawPane());
        onEdt(() -> ObvilorUtil.getInstance().setChangeModel(true));
    }

    @AfterClass
    public static void close()
    {
        onEdt(() -> SwingUtilities.getWindowAncestor(pane).dispose());
    }

    private static JInternalFrame[] frames()
    {
        // The predicate accepts any desktop pane, so the first one found inside the editor is
        // used.
        return find(pane, JDesktopPane.class, d -> true).getAllFrames();
    }

    /**
     * 窗口菜单中每个窗口标题的菜单项
     */
    private static List<JMenuItem> windowItems()
    {
        JFrame frame = (JFrame) SwingUtilities.getWindowAncestor(pane);
        List<JMenuItem> items = new ArrayList<JMenuItem>();
        for (int i = 0; i < frame.getJMenuBar().getMenuCount(); i++)
        {
            JMenu menu = frame.getJMenuBar().getMenu(i);
            for (int j = 0; j < menu.getItemCount(); j++)
            {
                // JMenu.getItem returns null for separators and other entries that are not menu
                // items, hence the null check.
                if (menu.getItem(j) != null && "cmd.window.toggle".equals(menu.getItem(j).getActionCommand()))
                    items.add(menu.getItem(j));
            }
        }
        return items;
    }

    private static List<String> titles()
    {
        List<String> titles = new ArrayList<String>();
        for (JMenuItem item : windowItems())
            titles.add(item.getText());
        return titles;
    }

    @Test
    public void eachDrawingHasAWindowListedInTheWindowMenu() throws Exception
    {
        // The other test may already have changed the window count, so only the difference is
        // checked.
        int before = frames().length;
        File file = tmp.newFile("second.ibx");
        // The empty page is written to a real .ibx file so that openFile has something to load.
        assertTrue(new JFPage().saveToBinary(file.getPath()));
        DrawCanvas first = pane.getDrawCanvas();
        String firstTitle = frames()[0].getTitle();
        onEdt(() -> pane.openFile(file.getPath()));
        assertEquals(before + 1, frames().length);
        // The opened drawing's window is listed under its file path.
        assertTrue(titles().containsAll(Arrays.asList(firstTitle, file.getPath())));
        DrawCanvas second = pane.getDrawCanvas();
        assertNotSame(first, second);

        // Clicking the menu item that carries the first title makes that drawing current again,
        // which pane.getDrawCanvas then reflects.
        for (JMenuItem item : windowItems())
        {
            if (item.getText().equals(firstTitle))
                onEdt(item::doClick);
        }
        assertSame(first, pane.getDrawCanvas());

        // 关闭修改过的窗口先问是否保存：取消时窗口留下，不保存时关掉，标题离开窗口菜单
        JInternalFrame secondFrame = (JInternalFrame) SwingUtilities.getAncestorOfClass(JInternalFrame.class, second);
        onEdt(() -> second.addShape(new JFRectangle(JFRectangle.KIND_RECT, 10, 10, 50, 50)));
        // The answer thread starts before the close action because that action runs on the event
        // thread and stays inside the modal prompt until it is answered. English and Chinese
        // button texts are both accepted.
        Answer answer = answerDialog("Cancel", "取消");
        onEdt(secondFrame::doDefaultCloseAction);
        answer.await();
        assertEquals(before + 1, frames().length);
        // The drawing is still modified, so the second close asks again. This time "No" closes it.
        answer = answerDialog("No", "否");
        onEdt(secondFrame::doDefaultCloseAction);
        answer.await();
        assertEquals(before, frames().length);
        assertFalse(titles().contains(file.getPath()));
    }

    @Test
    public void quickToolbarChangesTheSelectionAndFollowsIt()
    {
        DrawCanvas canvas = pane.getDrawCanvas();
        JFRectangle a = new JFRectangle(JFRectangle.KIND_RECT, 40, 40, 80, 60);
        JFRectangle b = new JFRectangle(JFRectangle.KIND_RECT, 200, 40, 80, 60);
        JFText text = new JFText(40, 200, "text");
        // Nothing is selected explicitly here. The test expects a, the last shape added, to be the
        // one the combo acts on.
        onEdt(() -> {
            canvas.addShape(text);
            canvas.addShape(b);
            canvas.addShape(a);
        });
        // The combo is found by its tooltip, which is the localized resource text.
        JComboBox fillStyle = find(pane, JComboBox.class,
                c -> CADResource.getString("label.fill.fillstyle").equals(c.getToolTipText()));
        // Adding 3 modulo the item count gives a style different from b's whenever the combo has
        // more than three items. For example, style 1 with 5 items gives 4.
        int style = (b.getFillFormat().getFillStyle() + 3) % fillStyle.getItemCount();
        onEdt(() -> fillStyle.setSelectedIndex(style));
        assertEquals(style, a.getFillFormat().getFillStyle());
        assertTrue(canvas.getDrawPage().isModified());

        // (200,70) lies inside b (x 200..280, y 40..100), so this click picks b and the combo must
        // switch to b's style. (40,70) then picks a.
        click(canvas, 200, 70, 1, 0);
        assertEquals(b.getFillFormat().getFillStyle(), fillStyle.getSelectedIndex());
        click(canvas, 40, 70, 1, 0);
        assertEquals(style, fillStyle.getSelectedIndex());

        // 线型作用于有线条格式的图形，文字没有线条格式
        JComboBox lineStyle = find(pane, JComboBox.class,
                c -> CADResource.getString("label.line.linestyle").equals(c.getToolTipText()));
        int line = (a.getLineFormat().getLineStyle() + 1) % lineStyle.getItemCount();
        onEdt(() -> {
            // Selecting the text together with a checks that a shape with no line format does not
            // stop a from getting the new line style.
            canvas.select(Arrays.asList(text, a));
            lineStyle.setSelectedIndex(line);
        });
        assertEquals(line, a.getLineFormat().getLineStyle());
    }
}
