/*
 * Tests send real commands through the DrawAdapter to the pane and canvas that DrawPaneTest
 * supplies, and answer each dialog the command opens with an Answer created beforehand. Shapes are
 * mostly added directly on the event thread with addRect and then selected with select or
 * selectAll. That way each test checks only the effect of a command and its dialog: format, label,
 * font, property, layer and grid settings, port binding, and layer visibility in export and
 * picking. Several checks compare page bytes or values before and after to show that closing a
 * dialog's window changes nothing.
 */
package com.obvilor.ibsdraw.gui;

import static com.obvilor.GuiTestSupport.click;
import static com.obvilor.GuiTestSupport.command;
import static com.obvilor.GuiTestSupport.confirm;
import static com.obvilor.GuiTestSupport.drag;
import static com.obvilor.GuiTestSupport.find;
import static com.obvilor.GuiTestSupport.onEdt;
import static com.obvilor.GuiTestSupport.press;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.obvilor.GuiTestSupport;
import com.obvilor.GuiTestSupport.Answer;
import com.obvilor.GuiTestSupport.DrawPaneTest;
import com.obvilor.ibsdraw.action.FileAction;
import com.obvilor.ibsdraw.gui.dialog.FillFormatDialog;
import com.obvilor.ibsdraw.gui.dialog.FontFormatDialog;
import com.obvilor.ibsdraw.gui.dialog.JCheckBoxList;
import com.obvilor.ibsdraw.gui.dialog.LabelDialog;
import com.obvilor.ibsdraw.gui.dialog.LayerSetupDialog;
import com.obvilor.ibsdraw.gui.dialog.LineFormatDialog;
import com.obvilor.ibsdraw.gui.dialog.PropertyDialog;
import com.obvilor.ibsdraw.gui.dialog.ShapeSettingDialog;
import com.obvilor.ibsdraw.gui.resource.CADResource;
import com.obvilor.ibsgraph.geom.JFPoint;
import com.obvilor.ibsgraph.shape.base.Property;
import com.obvilor.ibsgraph.shape.line.JFLine;
import com.obvilor.ibsgraph.shape.rectangle.JFRectangle;
import com.obvilor.ibsgraph.shape.union.JFLayer;
import com.obvilor.ibsgraph.transfer.ExportPNG;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * 格式、连接点、图层、网格、图形设置：经 DrawAdapter.actionPerformed 的真实命令，回答所开的对话框
 */
public class FormatsLayersTest extends DrawPaneTest
{
    /**
     * Holds the PNG that is exported twice in hiddenLayerIsNeitherExportedNorPicked.
     */
    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Replaces the whole selection with the one shape, on the event thread.
     */
    private static void select(JFRectangle shape)
    {
        onEdt(() -> canvas.select(Arrays.asList(shape)));
    }

    private static JFRectangle addRect(double x, double y)
    {
        // Every rectangle is 100x60, so from its x,y the tests derive edge points such as the
        // left-edge middle (x, y+30).
        JFRectangle r = new JFRectangle(JFRectangle.KIND_RECT, x, y, 100, 60);
        onEdt(() -> canvas.addShape(r));
        return r;
    }

    //---------------------------------------------
    // 测试
    //---------------------------------------------
    @Test
    public void fillFormatReachesSelectedShapesExceptThoseThatForbidItAndClosingAFormatDialogCancels() throws Exception
    {
        JFRectangle a = addRect(20, 20);
        JFRectangle b = addRect(200, 20);
        JFRectangle locked = addRect(380, 20);
        int lockedStyle = locked.getFillFormat().getFillStyle();
        // The setting dialog's "禁止修改属性" box is ticked and confirmed. The assertion after it shows
        // the flag landed on locked, the rectangle added last.
        Answer answer = new Answer(d -> d instanceof ShapeSettingDialog, d -> {
            find(d, JCheckBox.class, c -> c.getText().equals("禁止修改属性")).doClick();
            press(d, "确定");
        });
        command(pane, "cmd.setting.shapesetting");
        answer.await();
        assertTrue(locked.isDisableModifyingProperties());

        onEdt(() -> canvas.selectAll());
        answer = new Answer(d -> d instanceof FillFormatDialog, d -> {
            // The fill-style combo is recognised by having exactly as many items as
            // FillFormatDialog.styleStrings; index 5 is then chosen.
            find(d, JComboBox.class, c -> c.getItemCount() == FillFormatDialog.styleStrings.length).setSelectedIndex(5);
            press(d, "确定");
        });
        command(pane, "cmd.graph.fillformat");
        answer.await();
        assertEquals(5, a.getFillFormat().getFillStyle());
        assertEquals(5, b.getFillFormat().getFillStyle());
        // All three are selected, yet locked keeps its old fill style because it forbids property
        // changes.
        assertEquals(lockedStyle, locked.getFillFormat().getFillStyle());

        // 关闭格式对话框的窗口同取消，图形不变
        JFLine line = new JFLine(JFLine.KIND_LINE, 20, 200, 200, 200);
        onEdt(() -> canvas.addShape(line));
        onEdt(() -> canvas.selectAll());
        byte[] before = canvas.getDrawPage().toBytes();
        // Pairs of dialog class simple name and command suffix. Dialogs are matched by name, so no
        // class reference is needed.
        String[][] dialogs = {{"FillFormatDialog", "fillformat"}, {"LineFormatDialog", "lineformat"}, {"ArrowDialog", "arrowhead"}};
        for (String[] dialog : dialogs)
        {
            answer = new Answer(d -> d.getClass().getSimpleName().equals(dialog[0]),
                    GuiTestSupport::closeWindow);
            command(pane, "cmd.graph." + dialog[1]);
            answer.await();
        }
        // Closing any of the three format dialogs leaves the page's serialized bytes unchanged.
        assertArrayEquals(before, canvas.getDrawPage().toBytes());
    }

    /**
     * 标签、字体、图层对话框只在“确定”后生效：别处确定过之后关掉窗口，什么也不变；字号可选到最后一项 999
     */
    @Test
    public void closingASettingDialogAfterAnEarlierConfirmChangesNothing() throws Exception
    {
        JFRectangle a = addRect(20, 20);
        JFRectangle b = addRect(200, 20);
        String label = b.getLabel().getText();
        select(a);
        Answer answer = new Answer(d -> d.getClass() == LabelDialog.class, d -> {
            find(d, JTextField.class).setText("泵");
            confirm(d);
        });
        command(pane, "cmd.setting.shapetext");
        answer.await();
        answer = new Answer(d -> d instanceof FontFormatDialog, d -> {
            JComboBox sizes = find(d, JComboBox.class, c -> c.getItemCount() == FontFormatDialog.fontSizeAry.length);
            // The last item in the font size list is chosen; the assertion below expects 999.
            sizes.setSelectedIndex(sizes.getItemCount() - 1);
            confirm(d);
        });
        command(pane, "cmd.graph.fontformat");
        answer.await();
        assertEquals("泵", a.getLabel().getText());
        assertEquals(999, a.getFontFormat().getFontSize());
        // A confirmed layer setup is the earlier confirm the closing checks below are measured
        // against.
        answer = new Answer(d -> d instanceof LayerSetupDialog, d -> confirm(d));
        command(pane, "cmd.graph.layers");
        answer.await();

        // b is selected again because the confirmed layer setup above cleared the selection.
        select(b);
        answer = new Answer(d -> d.getClass() == LabelDialog.class, GuiTestSupport::closeWindow);
        command(pane, "cmd.setting.shapetext");
        answer.await();
        assertEquals(label, b.getLabel().getText());
        // 字体对话框中改过描边线条再关掉
        int style = b.getFontFormat().getLineFormat().getLineStyle();
        // Pressing the stroke-line button in the font dialog opens this line dialog. It picks the
        // style after the current one and confirms, so a change is pending when the font dialog is
        // closed.
        Answer line = new Answer(d -> d instanceof LineFormatDialog, d -> {
            find(d, JComboBox.class, c -> c.getItemCount() == LineFormatDialog.styleStrings.length).setSelectedIndex(style + 1);
            confirm(d);
        });
        answer = new Answer(d -> d instanceof FontFormatDialog, d -> {
            press(d, CADResource.getString("label.font.dialog.strokeLine"));
            GuiTestSupport.closeWindow(d);
        });
        command(pane, "cmd.graph.fontformat");
        answer.await();
        // The line answer is awaited after the font answer, since the font dialog's handler opened
        // it.
        line.await();
        // Confirming the nested line dialog does not reach b once the outer font dialog is closed.
        assertEquals(style, b.getFontFormat().getLineFormat().getLineStyle());
        // 确定了的图层设置清除选择，关掉的不清除
        answer = new Answer(d -> d instanceof LayerSetupDialog, GuiTestSupport::closeWindow);
        command(pane, "cmd.graph.layers");
        answer.await();
        assertEquals(Arrays.asList(b), canvas.getSelection().getList().getList());
    }

    /**
     * 属性对话框：删除选中的一行，其余行的编辑和类型都留下；行多时表格可以滚动；关掉窗口不算确定
     */
    @Test
    public void propertyDialogRemovesTheSelectedRowOnlyAndClosingItIsNoConfirm() throws Exception
    {
        JFRectangle a = addRect(20, 20);
        // Twelve properties are added, where only p1 is an integer; they exercise row removal and
        // table scrolling.
        for (int i = 0; i < 12; i++)
        {
            Property p = new Property();
            p.setName("p" + i);
            p.setType(i == 1 ? Property.TYPE_INTEGER : Property.TYPE_STRING);
            p.setValue("v" + i);
            a.getPropertyList().add(p);
        }
        select(a);
        Answer answer = new Answer(d -> d instanceof PropertyDialog, d -> {
            JTable table = find(d, JTable.class);
            // The table's preferred height covers all 12 rows, which lets the scroll pane scroll
            // instead of cutting rows off.
            assertEquals(12 * table.getRowHeight(), table.getPreferredSize().height);
            // Column 2 of row 1 (p1) is edited to "1" before row 0 is selected and removed.
            table.setValueAt("1", 1, 2);
            table.setRowSelectionInterval(0, 0);
            press(d, CADResource.getString("button.remove"));
            confirm(d);
        });
        command(pane, "cmd.setting.shapeproperties");
        answer.await();
        List properties = a.getPropertyList().getList();
        assertEquals(11, properties.size());
        Property first = (Property) properties.get(0);
        // After p0's removal, p1 moves to the front and keeps its type and edited value.
        assertEquals("p1 1 1", first.getName() + " " + first.getType() + " " + first.getValue());

        answer = new Answer(d -> d instanceof PropertyDialog, GuiTestSupport::closeWindow);
        // The flag starts as true, so the false seen afterwards must come from getNewProperties
        // itself.
        boolean[] confirmed = {true};
        // The dialog is opened directly rather than by command. Its boolean result says whether it
        // was confirmed, and here its window is closed.
        onEdt(() -> confirmed[0] = PropertyDialog.getNewProperties(null, a));
        answer.await();
        assertFalse(confirmed[0]);
    }

    @Test
    public void boundLineEndFollowsMovedRectangleUntilUnbound()
    {
        JFRectangle r = addRect(100, 100);
        JFLine line = new JFLine(JFLine.KIND_LINE, 350, 130, 200, 130);
        onEdt(() -> canvas.addShape(line));
        // (100,130) is the middle of r's left edge, so the click selects r for the addport
        // command.
        click(canvas, 100, 130, 1, 0);
        command(pane, "cmd.graph.addport");
        // (200,130) is both the middle of r's right edge and the line's second end, where the new
        // port is placed.
        click(canvas, 200, 130, 1, 0);
        assertEquals(1, r.getPorts().size());
        onEdt(() -> canvas.selectAll());
        command(pane, "cmd.graph.bindports");

        click(canvas, 600, 600, 1, 0);
        // Moving r by (40,50) drags the bound line end from 200,130 to 240,180.
        drag(canvas, 100, 130, 140, 180);
        JFPoint end = line.getNodes().get(1);
        assertEquals(240, end.getX(), 0.01);
        assertEquals(180, end.getY(), 0.01);

        onEdt(() -> canvas.selectAll());
        command(pane, "cmd.graph.unbindports");
        click(canvas, 600, 600, 1, 0);
        // After unbinding, moving r by (0,70) carries its port to y 250 while the line end stays
        // at 180.
        drag(canvas, 140, 180, 140, 250);
        assertEquals(180, line.getNodes().get(1).getY(), 0.01);
        assertEquals(250, r.getPorts().get(0).point.getY(), 0.01);
    }

    @Test
    public void hiddenLayerIsNeitherExportedNorPicked() throws Exception
    {
        JFRectangle r = addRect(100, 100);
        r.getFillFormat().setFillStyle(1);
        r.getFillFormat().setFillColor(Color.red);
        File png = tmp.newFile("layers.png");
        // Exports the whole page, not the selection, to the PNG on the event thread.
        onEdt(() -> new FileAction(pane).exportingFile(new ExportPNG(), false, png.getPath()));
        // (150,130) is inside the red-filled rectangle at 100,100 with size 100x60.
        assertEquals(Color.red.getRGB(), ImageIO.read(png).getRGB(150, 130));

        canvas.getDrawPage().getLayers().add(new JFLayer(2, "图层2"));
        Answer answer = new Answer(d -> d instanceof LayerSetupDialog, d -> {
            ((JCheckBox) find(d, JCheckBoxList.class, l -> true).getModel().getElementAt(0)).setSelected(false);
            press(d, "确定");
        });
        command(pane, "cmd.graph.layers");
        answer.await();
        assertEquals("图层2", canvas.getDrawPage().getCurrentLayer().getName());
        onEdt(() -> new FileAction(pane).exportingFile(new ExportPNG(), false, png.getPath()));
        BufferedImage image = ImageIO.read(png);
        // With its layer hidden, the rectangle's area exports as white background.
        assertEquals(Color.white.getRGB(), image.getRGB(150, 130));
        click(canvas, 150, 130, 1, 0);
        assertEquals(0, canvas.getSelection().size());
        // Neither a click inside the rectangle nor a lookup on its left edge finds it.
        assertNull(canvas.shapeAt(new JFPoint(100, 130)));
    }

    @Test
    public void gridSnapsMovesWhileShown()
    {
        JFRectangle r = addRect(100, 100);
        // The first gridformat command shows the grid, and the second hides it again.
        command(pane, "cmd.graph.gridformat");
        // The move of (13,27) would put the corner at 113,127; with the grid shown it snaps to
        // 110,130.
        drag(canvas, 100, 115, 113, 142);
        assertEquals(110, r.getBounds().getX(), 0.01);
        assertEquals(130, r.getBounds().getY(), 0.01);

        command(pane, "cmd.graph.gridformat");
        // With the grid hidden, the same (13,27) move lands exactly at 123,157.
        drag(canvas, 110, 145, 123, 172);
        assertEquals(123, r.getBounds().getX(), 0.01);
        assertEquals(157, r.getBounds().getY(), 0.01);
    }
}
