/*
 * Runs editing commands through the command dispatch of the DrawPane that DrawPaneTest shows, then
 * checks the outcome on nodes, bounds, ids and shape order. The page list runs from back to front,
 * so index 0 is the bottom shape. GlobalSettings outlives each test, so the rotate settings and
 * the undo depth are reset before every test and the rotate type is restored after the class.
 * Dialogs that commands open are answered by Answer threads created before the command.
 */
package com.obvilor.ibsdraw.gui;

import static com.obvilor.GuiTestSupport.command;
import static com.obvilor.GuiTestSupport.confirm;
import static com.obvilor.GuiTestSupport.drag;
import static com.obvilor.GuiTestSupport.find;
import static com.obvilor.GuiTestSupport.nodes;
import static com.obvilor.GuiTestSupport.onEdt;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obvilor.GuiTestSupport.Answer;
import com.obvilor.GuiTestSupport.DrawPaneTest;
import com.obvilor.ibsdraw.draw.OperationManager;
import com.obvilor.ibsdraw.gui.dialog.RotateSetupDialog;
import com.obvilor.ibsgraph.geom.Rect;
import com.obvilor.ibsgraph.shape.base.AbstractShape;
import com.obvilor.ibsgraph.shape.polygon.JFPolygon;
import com.obvilor.ibsgraph.shape.rectangle.JFEllipse;
import com.obvilor.ibsgraph.shape.rectangle.JFRectangle;
import com.obvilor.ibsgraph.shape.union.JFGroup;

import java.awt.Window;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JTextField;
import javax.swing.JToolBar;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;

/**
 * 编辑命令：撤销、剪贴板、组合、层次、对齐、旋转，经由小程序所建的 DrawPane 的命令分派
 */
public class EditingCommandsTest extends DrawPaneTest
{
    @AfterClass
    public static void restoreRotateSetting()
    {
        // GlobalSettings is a single shared instance, so the any-angle mode set by the rotate test
        // would otherwise reach later test classes.
        GlobalSettings.getInstance().setRotateType(RotateSetupDialog.ROTATE_FIXEDANGLE);
    }

    @Before
    public void resetUndoDepthAndRotation()
    {
        onEdt(() -> {
            // The undo test lowers the depth to 2, and this brings it back so other tests start
            // from the default.
            canvas.getOperationManager().setUndoDepth(OperationManager.UNDO_DEPTH_DEFAULT);
            GlobalSettings.getInstance().setRotateType(RotateSetupDialog.ROTATE_FIXEDANGLE);
            GlobalSettings.getInstance().setRotateAngle(90);
        });
    }

    /**
     * Returns its argument so a test can add a shape and keep a reference to it in one step.
     */
    private static AbstractShape add(AbstractShape shape)
    {
        onEdt(() -> canvas.addShape(shape));
        return shape;
    }

    private static void select(AbstractShape... shapes)
    {
        onEdt(() -> canvas.select(Arrays.asList(shapes)));
    }

    private static List<AbstractShape> shapes()
    {
        return canvas.getDrawPage().getAllShapes();
    }

    /**
     * The top-left of the bounds, rounded to whole units, for example "200,50".
     */
    private static String box(AbstractShape s)
    {
        Rect b = s.getBounds();
        return String.format("%.0f,%.0f", b.getX(), b.getY());
    }

    @Test
    public void undoAndRedoOfAMoveRestoreEachStateAndTheDepthBoundsTheSteps() throws Exception
    {
        add(new JFRectangle(JFRectangle.KIND_RECT, 40, 50, 100, 60));
        // The press at (60,50) falls on the rectangle's top edge. Dragging to (80,80) moves it by
        // (20,30), so its first node goes from (40,50) to (60,80).
        drag(canvas, 60, 50, 80, 80);
        assertEquals("(60,80)(160,80)(60,140)", nodes(shapes().get(0)));
        // The first undo reverts the move and the second removes the added shape. The two redos
        // replay both steps in the same order.
        command(pane, "cmd.edit.undo");
        assertEquals("(40,50)(140,50)(40,110)", nodes(shapes().get(0)));
        command(pane, "cmd.edit.undo");
        assertEquals(0, shapes().size());
        command(pane, "cmd.edit.redo");
        assertEquals("(40,50)(140,50)(40,110)", nodes(shapes().get(0)));
        command(pane, "cmd.edit.redo");
        assertEquals("(60,80)(160,80)(60,140)", nodes(shapes().get(0)));

        // The depth is typed and confirmed in the modal setup dialog, so that only two steps stay
        // undoable.
        Answer depth = new Answer(JTextField.class, d -> {
            find(d, JTextField.class).setText("2");
            confirm(d);
        });
        command(pane, "cmd.edit.undosetup");
        depth.await();
        // Three drags at x 80, 90 and 100 move the shape 10 right each time, from 60 to 90.
        for (int x = 80; x < 110; x += 10)
            drag(canvas, x, 80, x + 10, 80);
        assertEquals("(90,80)(190,80)(90,140)", nodes(shapes().get(0)));
        // Only two steps are kept, so the undos take x from 90 to 80 to 70, and the third undo
        // changes nothing.
        for (int i = 0; i < 3; i++)
            command(pane, "cmd.edit.undo");
        assertEquals("(70,80)(170,80)(70,140)", nodes(shapes().get(0)));
    }

    @Test
    public void cutThenPasteGivesAnEqualShapeWithANewIdAndCopiesPasteOffset()
    {
        AbstractShape a = add(new JFRectangle(JFRectangle.KIND_DIAMOND, 40, 50, 100, 60));
        AbstractShape b = add(new JFEllipse(200, 50, 80, 40));
        select(a);
        command(pane, "cmd.edit.cut");
        assertEquals(Arrays.asList(b), shapes());
        // The pasted shape is added above b, at index 1.
        command(pane, "cmd.edit.paste");
        AbstractShape pasted = shapes().get(1);
        assertEquals(JFRectangle.class, pasted.getClass());
        assertEquals(JFRectangle.KIND_DIAMOND, pasted.getKind());
        // 粘贴的副本错开 10 个单位，不遮住原来的位置
        assertEquals("(50,60)(150,60)(50,120)", nodes(pasted));
        assertTrue(pasted.getObjectId() != a.getObjectId() && pasted.getObjectId() != b.getObjectId());
        assertEquals(Arrays.asList(pasted), canvas.selectedShapes());

        select(b);
        command(pane, "cmd.edit.copy");
        // Two pastes from one copy land 10 and then 20 units away from b, each with its own id.
        command(pane, "cmd.edit.paste");
        command(pane, "cmd.edit.paste");
        assertEquals(4, shapes().size());
        assertEquals("200,50|210,60|220,70", box(b) + "|" + box(shapes().get(2)) + "|" + box(shapes().get(3)));
        assertTrue(shapes().get(2).getObjectId() != shapes().get(3).getObjectId());
    }

    @Test
    public void groupUngroupAndStackingOrder()
    {
        AbstractShape a = add(new JFRectangle(JFRectangle.KIND_RECT, 40, 50, 100, 60));
        AbstractShape b = add(new JFEllipse(200, 50, 80, 40));
        AbstractShape c = add(new JFRectangle(JFRectangle.KIND_RECT, 40, 200, 30, 30));
        // Grouping a single shape leaves the page as it was.
        select(c);
        command(pane, "cmd.graph.groupshape");
        assertEquals(Arrays.asList(a, b, c), shapes());
        // The selection order is c, a, but the members come out as a, c, so the group follows the
        // stacking order. The group itself sits on top, at index 1.
        select(c, a);
        command(pane, "cmd.graph.groupshape");
        assertEquals(2, shapes().size());
        JFGroup group = (JFGroup) shapes().get(1);
        assertEquals(Arrays.asList(a, c), group.getChildren());
        // 组合图形的编号是新的，不与任何成员相同（a、b、c 为 1、2、3）
        assertEquals(4, group.getObjectId());
        command(pane, "cmd.graph.ungroupshape");
        // Ungrouping puts the members back where the group was, on top, at their old positions,
        // and leaves them selected.
        assertEquals(Arrays.asList(b, a, c), shapes());
        assertEquals("(40,50)(140,50)(40,110)", nodes(a));
        assertEquals(Arrays.asList(a, c), canvas.selectedShapes());

        select(b);
        // b goes to the end of the list, the front, and c then goes to index 0, the back.
        command(pane, "cmd.graph.bringtofront");
        assertEquals(Arrays.asList(a, c, b), shapes());
        select(c);
        command(pane, "cmd.graph.sendtoback");
        assertEquals(Arrays.asList(c, a, b), shapes());
    }

    @Test
    public void eachAlignmentRuleAndTheEvenSpacing()
    {
        // Each row gives a command suffix and the expected top-left corners of a, b and c, with a
        // as the reference. For "right", a's right edge is 140, so b (width 60) moves to x 80. For
        // "proportionalspacing.horizontal", the order by x is c, a, b, covering 50..260 with 120
        // units of width. That leaves 90 units split into two gaps of 45, so a moves to 70 + 45 =
        // 115.
        String[][] rules = {
                {"left", "100,100 100,160 100,300"},
                {"right", "100,100 80,160 120,300"},
                {"top", "100,100 200,100 50,100"},
                {"bottom", "100,100 200,80 50,40"},
                {"center", "100,100 90,90 110,70"},
                {"justify.horizontal", "100,100 200,90 50,70"},
                {"justify.vertical", "100,100 90,160 110,300"},
                {"proportionalspacing.horizontal", "115,100 200,160 50,300"},
                {"proportionalspacing.vertical", "100,100 200,190 50,300"}};
        for (String[] rule : rules)
        {
            // A fresh page for each rule, so each rule starts from the same three shapes.
            resetPage();
            AbstractShape a = add(new JFRectangle(JFRectangle.KIND_RECT, 100, 100, 40, 20));
            AbstractShape b = add(new JFRectangle(JFRectangle.KIND_RECT, 200, 160, 60, 40));
            AbstractShape c = add(new JFRectangle(JFRectangle.KIND_RECT, 50, 300, 20, 80));
            select(a, b, c);
            command(pane, "cmd.view.alignment." + rule[0]);
            assertEquals(rule[0], rule[1], box(a) + " " + box(b) + " " + box(c));
        }

        // Without a suffix, the command opens an alignment dialog. The command returns while that
        // dialog shows, so it is read directly, and its toolbar buttons must list the same
        // commands in table order before the dialog is disposed.
        command(pane, "cmd.view.alignment");
        List<String> commands = new ArrayList<String>();
        onEdt(() -> {
            for (Window w : Window.getWindows())
                if (w instanceof JDialog && w.isShowing() && find((JDialog) w, JToolBar.class) != null)
                {
                    for (java.awt.Component item : find((JDialog) w, JToolBar.class).getComponents())
                        if (item instanceof AbstractButton
                                && ((AbstractButton) item).getActionCommand().startsWith("cmd.view.alignment."))
                            commands.add(((AbstractButton) item).getActionCommand());
                    w.dispose();
                }
        });
        List<String> expected = new ArrayList<String>();
        for (String[] rule : rules)
            expected.add("cmd.view.alignment." + rule[0]);
        assertEquals(expected, commands);
    }

    @Test
    public void fixedAngleRotateMirrorFlipAndRotateByDragging() throws Exception
    {
        AbstractShape r = add(new JFRectangle(JFRectangle.KIND_RECT, 100, 100, 60, 20));
        // With nothing selected, the 90-degree rotation set before each test still turns r. The
        // turn is clockwise on screen about its center (130,110): the corner (100,100) goes to
        // (140,80).
        command(pane, "cmd.graph.rotate");
        assertEquals("(140,80)(140,140)(120,80)", nodes(r));
        // mirror swaps x about the center line x=130 (140 becomes 120), and flip then swaps y
        // about y=110 (80 becomes 140).
        command(pane, "cmd.graph.mirror");
        assertEquals("(120,80)(120,140)(140,80)", nodes(r));
        command(pane, "cmd.graph.flip");
        assertEquals("(120,140)(120,80)(140,140)", nodes(r));

        // Index 0 of the combo selects any-angle rotation, which the next assertion checks.
        Answer setup = new Answer(JComboBox.class, d -> {
            find(d, JComboBox.class).setSelectedIndex(0);
            confirm(d);
        });
        command(pane, "cmd.graph.rotate.setup");
        setup.await();
        assertEquals(RotateSetupDialog.ROTATE_ANYANGLE, GlobalSettings.getInstance().getRotateType());
        AbstractShape t = add(new JFPolygon(JFPolygon.KIND_ISOSCELES_TRIANGLE, 100, 200, 60, 40));
        // In any-angle mode the command only switches to the rotate tool. The drag below does the
        // turning.
        command(pane, "cmd.graph.rotate");
        assertEquals(DrawCanvas.TOOL_ROTATE, canvas.getTool());
        // 从中心 (130,220) 右侧拖到下方：绕按下时的中心转 90 度
        drag(canvas, 180, 220, 130, 270);
        assertEquals("(150,220)(110,250)(110,190)", nodes(t));
    }

    @Test
    public void editingCommandsWithNothingSelectedLeaveTheDrawing()
    {
        add(new JFRectangle(JFRectangle.KIND_RECT, 40, 50, 100, 60));
        add(new JFEllipse(200, 50, 80, 40));
        // With no arguments, this clears the selection.
        select();
        // The page's serialized bytes before the commands serve as the reference, so any change in
        // shapes, order or ids would show up.
        byte[] before = canvas.getDrawPage().toBytes();
        String[] commands = {"cmd.edit.cut", "cmd.edit.delete", "cmd.graph.groupshape", "cmd.graph.ungroupshape",
                "cmd.graph.sendtoback", "cmd.graph.bringtofront", "cmd.view.alignment.left",
                "cmd.view.alignment.proportionalspacing.vertical", "cmd.graph.rotate", "cmd.graph.mirror",
                "cmd.graph.flip"};
        for (String cmd : commands)
        {
            command(pane, cmd);
            assertArrayEquals(cmd, before, canvas.getDrawPage().toBytes());
        }
    }
}
