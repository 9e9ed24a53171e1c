/*
 * Shows a JFPage at the page's zoom scale, with a white page area, an optional grid, handles
 * around the selection and a dashed rubber band, and turns mouse and key input into edits. Each
 * mouse position is converted to page units by toPage. mousePressed picks a dragMode from the tool
 * and from hit tests, mouseDragged applies that mode step by step, and mouseReleased ends it. The
 * page, selection and operationManager are shared by every path, and pressPoint, lastPoint and
 * movedX/movedY carry one drag from press to release. Edits, from drags and from menu commands
 * alike, end in finishChange, which makes bound line ends follow moved shapes, commits an undo
 * step and resizes the view. When isEditable is false, mouse handling only shows a browse menu,
 * gives tooltips and passes left clicks on shapes to drawAdapter.simulationClick.
 */
package com.obvilor.ibsdraw.gui;

import com.obvilor.ibsdraw.draw.OperationManager;
import com.obvilor.ibsdraw.draw.Selection;
import com.obvilor.ibsdraw.gui.dialog.TextDialog;
import com.obvilor.ibsgraph.geom.JFPoint;
import com.obvilor.ibsgraph.geom.Rect;
import com.obvilor.ibsgraph.shape.base.AbstractShape;
import com.obvilor.ibsgraph.shape.decorate.GridFormat;
import com.obvilor.ibsgraph.shape.decorate.JFRuler;
import com.obvilor.ibsgraph.shape.line.JFCurve;
import com.obvilor.ibsgraph.shape.line.JFLine;
import com.obvilor.ibsgraph.shape.polygon.JFPolygon;
import com.obvilor.ibsgraph.shape.rectangle.JFArc;
import com.obvilor.ibsgraph.shape.rectangle.JFEllipse;
import com.obvilor.ibsgraph.shape.rectangle.JFRectangle;
import com.obvilor.ibsgraph.shape.text.JFText;
import com.obvilor.ibsgraph.shape.union.JFGroup;
import com.obvilor.ibsgraph.shape.union.JFLayer;
import com.obvilor.ibsgraph.shape.union.JFPage;
import com.obvilor.ibsgraph.transfer.JFClipboard;
import com.obvilor.util.ObvilorUtil;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

/**
 * 画布：按缩放比例显示页面、网格和选中图形的控制点，并处理选取、移动、缩放、绘制等鼠标操作
 */
public class DrawCanvas extends JPanel implements MouseListener, MouseMotionListener
{
    /**
     * Tool identifiers for modes other than drawing; drawing tools are command strings beginning
     * with "cmd.graph.draw" and are told apart by isTwoPointTool and by mouseClicked.
     */
    public static final String TOOL_PICK = "cmd.graph.pick";
    public static final String TOOL_ROTATE = "cmd.graph.rotate";
    public static final String TOOL_ADDPORT = "cmd.graph.addport";
    public static final String TOOL_REMOVEPORT = "cmd.graph.removeport";

    /**
     * 控制点的半边长（像素）
     */
    private static final int HANDLE = 3;

    /**
     * Drag modes: mousePressed sets one, mouseDragged and mouseReleased act on it, and both press
     * and release reset it to DRAG_NONE.
     */
    private static final int DRAG_NONE = 0;
    private static final int DRAG_MOVE = 1;
    private static final int DRAG_RESIZE = 2;
    private static final int DRAG_RUBBER = 3;
    private static final int DRAG_DRAW = 4;
    private static final int DRAG_ROTATE = 5;

    /**
     * Receives selection notifications and simulation clicks, and is handed to ToolFactory when
     * the popup menus are built.
     */
    private DrawAdapter drawAdapter;

    /**
     * Replaced by setDrawPage; the zoom scale is stored on the page itself, so it must be copied
     * onto each new page.
     */
    private JFPage page = new JFPage();

    private Selection selection = new Selection();

    /**
     * Created for the first page and re-pointed by setDrawPage; commit is called once at the end
     * of every finished change.
     */
    private OperationManager operationManager = new OperationManager(page);

    private GridFormat gridFormat = new GridFormat();

    /**
     * True unless the global measure setting equals 1; the rulers read it on every paint.
     */
    private boolean metric = GlobalSettings.getInstance().getMeasure() != 1;

    private String tool = TOOL_PICK;

    private int dragMode = DRAG_NONE;

    /**
     * Page coordinates of the last press; move offsets and the rubber rectangle are measured from
     * it rather than from the previous event.
     */
    private JFPoint pressPoint;

    /**
     * Updated after every drag event and on release; rotation uses the angle from this point to
     * the new one, so a rotation is built from many small steps.
     */
    private JFPoint lastPoint;

    /**
     * 拖动旋转的中心：按下鼠标时选中图形的中心
     */
    private JFPoint rotateCenter;

    /**
     * Offset already applied during the current move drag; moveSelection moves shapes only by the
     * difference. Without a grid, drag offsets of 5 then 8 move the shapes by 5 and then by 3,
     * ending 8 from where they started.
     */
    private double movedX;

    private double movedY;

    /**
     * Index into the array from getHandles (0 to 7) for the handle grabbed at press time.
     */
    private int handleIndex;

    /**
     * Temporary shape drawn during a two-point drag; it is never put into the page and is cleared
     * on release and by setTool.
     */
    private AbstractShape preview;

    /**
     * Vertices collected, in page units, for the polygon and curve tools; painted as a blue
     * polyline until a double click ends input.
     */
    private List<JFPoint> clickPoints = new ArrayList<JFPoint>();

    /**
     * Reset by copySelection and raised by paste, so repeated pastes are offset by 10, 20, 30
     * units and so on.
     */
    private int pasteCount = 0;

    /**
     * Both popup menus are built lazily, once each, in showPopup.
     */
    private JPopupMenu graphMenu;

    private JPopupMenu freeAppMenu;

    public DrawCanvas(DrawAdapter drawAdapter)
    {
        // The panel listens to its own mouse events; focusability is needed for the Delete key
        // listener, and mousePressed requests focus so keys reach it.
        this.drawAdapter = drawAdapter;
        setBackground(Color.lightGray);
        setFocusable(true);
        addMouseListener(this);
        addMouseMotionListener(this);
        addKeyListener(new KeyAdapter()
        {
            public void keyPressed(KeyEvent e)
            {
                // Delete removes the selection only in edit mode.
                if (e.getKeyCode() == KeyEvent.VK_DELETE && isEditable())
                    deleteSelection();
            }
        });
        // A non-null tooltip text registers the panel with Swing's tooltip manager; mouseMoved
        // then sets the actual text for the shape under the mouse.
        setToolTipText("");
    }

    //---------------------------------------------
    // 属性
    //---------------------------------------------
    public JFPage getDrawPage()
    {
        return page;
    }

    /**
     * 换一个页面（新建、打开）：清空选择和撤销记录
     */
    public void setDrawPage(JFPage newPage)
    {
        // Keeps the user's zoom when a page is created or opened.
        newPage.setZoomScale(page.getZoomScale());
        page = newPage;
        // The old selection refers to shapes of the old page, so it is dropped, and the undo
        // manager is pointed at the new page.
        selection.clear();
        operationManager.setPage(page);
        refresh();
    }

    public Selection getSelection()
    {
        return selection;
    }

    public OperationManager getOperationManager()
    {
        return operationManager;
    }

    public GridFormat getGridFormat()
    {
        return gridFormat;
    }

    public boolean isMetric()
    {
        return metric;
    }

    public void setMetric(boolean metric)
    {
        this.metric = metric;
        // The viewport's parent is the scroll pane; repainting it redraws the rulers, which read
        // the metric flag while painting.
        if (getParent() != null && getParent().getParent() instanceof JScrollPane)
            ((JScrollPane) getParent().getParent()).repaint();
    }

    public String getTool()
    {
        return tool;
    }

    /**
     * 选用一种工具：选取、各种绘图命令、任意角度旋转、增加端口、删除端口
     */
    public void setTool(String tool)
    {
        // Points of an unfinished polygon or curve and any preview shape belong to the previous
        // tool, so they are discarded.
        this.tool = tool;
        clickPoints.clear();
        preview = null;
        repaint();
    }

    /**
     * 编辑模式下才能修改图形
     */
    public boolean isEditable()
    {
        // Reads a global flag; every editing path in this class checks it, so the same canvas
        // serves both editing and simulation.
        return ObvilorUtil.getInstance().isChange();
    }

    public double getZoomScale()
    {
        return page.getZoomScale();
    }

    public void setZoomScale(double zoom)
    {
        page.setZoomScale(zoom);
        refresh();
    }

    /**
     * 可视区域的中心（页面坐标）
     */
    public JFPoint getViewCenter()
    {
        // Before the panel is shown the visible rectangle is empty, so the preferred size stands
        // in. With x=100, width=400 and zoom 2, the centre x is (100+200)/2 = 150 page units.
        Rectangle r = getVisibleRect();
        if (r.width <= 0 || r.height <= 0)
            r = new Rectangle(getPreferredSize());
        double zoom = page.getZoomScale();
        return new JFPoint((r.x + r.width / 2.0) / zoom, (r.y + r.height / 2.0) / zoom);
    }

    /**
     * 页面大小或缩放变化后重新计算尺寸并重绘
     */
    public void refresh()
    {
        revalidate();
        repaint();
        if (getParent() != null && getParent().getParent() instanceof JScrollPane)
            ((JScrollPane) getParent().getParent()).repaint();
    }

    public Dimension getPreferredSize()
    {
        double zoom = page.getZoomScale();
        Rect bounds = page.getBounds();
        // The canvas covers the larger of the page format and the shapes' extent plus a 50-unit
        // margin, scaled by zoom. A page 800 wide with shapes reaching x=900 gives w=950, which is
        // 475 pixels at zoom 0.5.
        double w = Math.max(page.getPageFormat().getWidth(), bounds.getX() + bounds.getWidth() + 50);
        double h = Math.max(page.getPageFormat().getHeight(), bounds.getY() + bounds.getHeight() + 50);
        return new Dimension((int) (w * zoom), (int) (h * zoom));
    }

    /**
     * 带标尺的滚动窗口
     */
    public JScrollPane createScrollPane()
    {
        JScrollPane scrollPane = new JScrollPane(this);
        // The rulers are the scroll pane's header views, so they scroll along with the canvas on
        // one axis each.
        scrollPane.setColumnHeaderView(new RulerView(JFRuler.HORIZONTAL));
        scrollPane.setRowHeaderView(new RulerView(JFRuler.VERTICAL));
        return scrollPane;
    }

    /**
     * 滚动窗口上方和左侧的标尺
     */
    private class RulerView extends JComponent
    {
        /**
         * JFRuler.HORIZONTAL or JFRuler.VERTICAL; chooses which canvas dimension the ruler
         * follows.
         */
        private int orientation;

        RulerView(int orientation)
        {
            this.orientation = orientation;
        }

        public Dimension getPreferredSize()
        {
            // The ruler's length follows the canvas's preferred size, so it stays in step with
            // zoom and page growth.
            Dimension d = DrawCanvas.this.getPreferredSize();
            return orientation == JFRuler.HORIZONTAL ? new Dimension(d.width, JFRuler.RULER_SIZE)
                    : new Dimension(JFRuler.RULER_SIZE, d.height);
        }

        protected void paintComponent(Graphics g)
        {
            // A fresh JFRuler is built on each paint from the current metric flag, zoom and page
            // scale, so any change shows on the next repaint.
            JFRuler ruler = new JFRuler();
            ruler.setOrientation(orientation);
            ruler.setIsMetric(metric);
            ruler.setZoomScale(page.getZoomScale());
            ruler.setWidth(getWidth());
            ruler.setHeight(getHeight());
            ruler.setScale(page.getScaleValue(), page.getScaleUnit(), page.getScreenUnit());
            ruler.draw((Graphics2D) g, Color.white, Color.black, true);
        }
    }

    //---------------------------------------------
    // 绘制
    //---------------------------------------------
    protected void paintComponent(Graphics g)
    {
        // Layers are painted in order: white page, grid, shapes, preview, click polyline,
        // selection, then the rubber band on top. Drawing goes to a copy of the graphics so hints
        // and strokes do not leak, and the copy is disposed at the end.
        super.paintComponent(g);
        Graphics2D g2 = (Graphics2D) g.create();
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        double zoom = page.getZoomScale();
        int pw = (int) (page.getPageFormat().getWidth() * zoom);
        int ph = (int) (page.getPageFormat().getHeight() * zoom);
        g2.setColor(Color.white);
        g2.fillRect(0, 0, pw, ph);
        g2.setColor(Color.gray);
        g2.drawRect(0, 0, pw, ph);
        if (gridFormat.isShowGrid())
        {
            // The grid is sized to the page area in pixels before each draw, so it follows zoom
            // changes.
            gridFormat.setSize(pw, ph);
            gridFormat.draw(g2, zoom);
        }
        // The page is drawn on the unscaled graphics, while the preview below is drawn on an
        // explicitly scaled copy.
        page.draw(g2, isEditable());
        if (preview != null)
        {
            // A scaled copy lets the preview be drawn in page units without changing g2, which
            // later steps still use in pixel coordinates.
            Graphics2D pg = (Graphics2D) g2.create();
            pg.scale(zoom, zoom);
            preview.draw(pg);
            pg.dispose();
        }
        if (clickPoints.size() > 0)
        {
            g2.setColor(Color.blue);
            // Joins consecutive clicked points; with a single point nothing is drawn.
            for (int i = 1; i < clickPoints.size(); i++)
                g2.drawLine((int) (clickPoints.get(i - 1).getX() * zoom), (int) (clickPoints.get(i - 1).getY() * zoom),
                        (int) (clickPoints.get(i).getX() * zoom), (int) (clickPoints.get(i).getY() * zoom));
        }
        drawSelection(g2);
        // Drawn only while a rubber drag is under way; lastPoint is null before the first press.
        if (dragMode == DRAG_RUBBER && lastPoint != null)
        {
            g2.setColor(Color.blue);
            g2.setStroke(new BasicStroke(1f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10f,
                    new float[]{3f, 3f}, 0f));
            Rectangle2D r = rubberRect();
            g2.draw(new Rectangle2D.Double(r.getX() * zoom, r.getY() * zoom, r.getWidth() * zoom,
                    r.getHeight() * zoom));
        }
        g2.dispose();
    }

    private void drawSelection(Graphics2D g2)
    {
        // The selection's overall bounds are null when nothing is selected; in simulation mode no
        // selection decoration is shown.
        Rect r = selection.getBounds();
        if (r == null || !isEditable())
            return;
        double zoom = page.getZoomScale();
        // 每个选中图形的外框画成虚线，向外扩出两个像素，不遮住图形本身的边线
        g2.setStroke(new BasicStroke(1f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10f,
                new float[]{2f, 2f}, 0f));
        Iterator it = selection.getList().getList().iterator();
        while (it.hasNext())
        {
            Rect b = ((AbstractShape) it.next()).getBounds();
            g2.setColor(Color.blue);
            g2.draw(new Rectangle2D.Double(b.getX() * zoom - 2, b.getY() * zoom - 2, b.getWidth() * zoom + 4,
                    b.getHeight() * zoom + 4));
        }
        g2.setStroke(new BasicStroke(1f));
        // Handles sit on the overall bounds of the selection, not on each shape. They are
        // positioned after scaling, so they keep a constant size of 2×HANDLE pixels at any zoom.
        JFPoint[] handles = getHandles(r);
        for (int i = 0; i < handles.length; i++)
        {
            int x = (int) (handles[i].getX() * zoom);
            int y = (int) (handles[i].getY() * zoom);
            g2.setColor(Color.white);
            g2.fillRect(x - HANDLE, y - HANDLE, HANDLE * 2, HANDLE * 2);
            g2.setColor(Color.blue);
            g2.drawRect(x - HANDLE, y - HANDLE, HANDLE * 2, HANDLE * 2);
        }
    }

    /**
     * 外框的八个控制点：左上、上、右上、右、右下、下、左下、左
     */
    private static JFPoint[] getHandles(Rect r)
    {
        // Handle i and handle (i+4)%8 are always opposite: 0 (top-left) pairs with 4
        // (bottom-right), and 1 (top) pairs with 5 (bottom). resizeSelection relies on this
        // pairing.
        double x1 = r.getX();
        double y1 = r.getY();
        double x2 = x1 + r.getWidth();
        double y2 = y1 + r.getHeight();
        double xm = (x1 + x2) / 2;
        double ym = (y1 + y2) / 2;
        return new JFPoint[]{new JFPoint(x1, y1), new JFPoint(xm, y1), new JFPoint(x2, y1),
                new JFPoint(x2, ym), new JFPoint(x2, y2), new JFPoint(xm, y2),
                new JFPoint(x1, y2), new JFPoint(x1, ym)};
    }

    //---------------------------------------------
    // 选取
    //---------------------------------------------
    private double tolerance()
    {
        // A 4-pixel hit tolerance in page units; at zoom 2 it is 2 units, so picking feels the
        // same at every zoom.
        return 4 / page.getZoomScale();
    }

    /**
     * Divides by zoom: pixel x=200 at zoom 2 is page x=100.
     */
    private JFPoint toPage(MouseEvent e)
    {
        double zoom = page.getZoomScale();
        return new JFPoint(e.getX() / zoom, e.getY() / zoom);
    }

    /**
     * 点下最上面的图形（可见图层中），没有时返回 null
     */
    public AbstractShape shapeAt(JFPoint p)
    {
        // Scans from the end of the list so later shapes win over earlier ones. Invisible shapes
        // are skipped only in simulation mode; while editing they can still be hit.
        List<AbstractShape> shapes = page.getAllShapes();
        for (int i = shapes.size() - 1; i >= 0; i--)
        {
            AbstractShape shape = shapes.get(i);
            if (shape.isInvisible() && !isEditable())
                continue;
            if (shape.contains(p, tolerance()))
                return shape;
        }
        return null;
    }

    private int handleAt(JFPoint p)
    {
        Rect r = selection.getBounds();
        if (r == null)
            return -1;
        JFPoint[] handles = getHandles(r);
        // Hit box of HANDLE+1 = 4 pixels on each side of the handle, in page units. The first
        // matching index wins, so when handles overlap, as with zero-size bounds, the lower index
        // is taken.
        double tol = (HANDLE + 1) / page.getZoomScale();
        for (int i = 0; i < handles.length; i++)
        {
            if (Math.abs(handles[i].getX() - p.getX()) <= tol && Math.abs(handles[i].getY() - p.getY()) <= tol)
                return i;
        }
        return -1;
    }

    private Rectangle2D rubberRect()
    {
        // Normalised so that dragging up or to the left still gives a positive width and height.
        double x = Math.min(pressPoint.getX(), lastPoint.getX());
        double y = Math.min(pressPoint.getY(), lastPoint.getY());
        return new Rectangle2D.Double(x, y, Math.abs(pressPoint.getX() - lastPoint.getX()),
                Math.abs(pressPoint.getY() - lastPoint.getY()));
    }

    /**
     * 选择变化后通知面板（快捷工具栏随之更新）并重绘
     */
    public void selectionChanged()
    {
        // The adapter is told of every selection change so dependent tools can update.
        drawAdapter.notifySelectionChanged(selection.getList());
        repaint();
    }

    public void select(List shapes)
    {
        // Replaces the whole selection, then notifies once.
        selection.clear();
        Iterator it = shapes.iterator();
        while (it.hasNext())
            selection.add((AbstractShape) it.next());
        selectionChanged();
    }

    public void selectAll()
    {
        select(page.getAllShapes());
    }

    //---------------------------------------------
    // 鼠标
    //---------------------------------------------
    public void mousePressed(MouseEvent e)
    {
        // Focus is needed for the Delete key. All drag state is reset here so nothing from an
        // earlier gesture carries over.
        requestFocusInWindow();
        JFPoint p = toPage(e);
        pressPoint = p;
        lastPoint = p;
        movedX = 0;
        movedY = 0;
        dragMode = DRAG_NONE;
        // The right button always opens a popup, in either mode, and never starts a drag.
        if (SwingUtilities.isRightMouseButton(e))
        {
            showPopup(e, p);
            return;
        }
        if (!isEditable())
            return;
        if (TOOL_PICK.equals(tool))
        {
            // Handles are tested before shapes, so a handle over a shape resizes rather than
            // moves.
            handleIndex = handleAt(p);
            if (handleIndex >= 0)
            {
                dragMode = DRAG_RESIZE;
                return;
            }
            AbstractShape hit = shapeAt(p);
            if (hit != null)
            {
                // Shift toggles membership, and the drag still moves whatever remains selected.
                // Without shift, pressing on a shape that is already selected keeps the whole
                // selection, so a group of shapes can be dragged together.
                if (e.isShiftDown())
                {
                    if (selection.contains(hit))
                        selection.remove(hit);
                    else
                        selection.add(hit);
                }
                else if (!selection.contains(hit))
                {
                    selection.clear();
                    selection.add(hit);
                }
                dragMode = DRAG_MOVE;
            }
            else
            {
                // An empty press starts a rubber band; with shift, the shapes it encloses are
                // added to the current selection.
                if (!e.isShiftDown())
                    selection.clear();
                dragMode = DRAG_RUBBER;
            }
            selectionChanged();
        }
        else if (TOOL_ROTATE.equals(tool))
        {
            if (selection.size() > 0)
            {
                dragMode = DRAG_ROTATE;
                // The centre is fixed at press time, so it does not drift as the bounds change
                // during rotation.
                rotateCenter = selection.getBounds().getCenter();
            }
        }
        else if (isTwoPointTool(tool))
        {
            dragMode = DRAG_DRAW;
        }
    }

    public void mouseDragged(MouseEvent e)
    {
        JFPoint p = toPage(e);
        switch (dragMode)
        {
            case DRAG_MOVE:
                // Moves are always measured from pressPoint; moveSelection turns the total into an
                // increment.
                moveSelection(p.getX() - pressPoint.getX(), p.getY() - pressPoint.getY());
                break;
            case DRAG_RESIZE:
                resizeSelection(p);
                break;
            case DRAG_DRAW:
                preview = createShape(tool, pressPoint, p);
                break;
            case DRAG_ROTATE:
                // Rotates by the angle swept between the previous point and the current one about
                // the fixed centre. A previous point at 0° and a current one at 10° rotate the
                // selection by 10 degrees. The change is not committed until release.
                JFPoint c = rotateCenter;
                double a1 = Math.atan2(lastPoint.getY() - c.getY(), lastPoint.getX() - c.getX());
                double a2 = Math.atan2(p.getY() - c.getY(), p.getX() - c.getX());
                transformSelection(Math.toDegrees(a2 - a1), 0, c, false);
                break;
            default:
                break;
        }
        // Must come after the switch, because rotation reads the previous point.
        lastPoint = p;
        repaint();
    }

    public void mouseReleased(MouseEvent e)
    {
        JFPoint p = toPage(e);
        lastPoint = p;
        // The mode is cleared first so the repaint below no longer shows the rubber band.
        int mode = dragMode;
        dragMode = DRAG_NONE;
        switch (mode)
        {
            case DRAG_MOVE:
            case DRAG_RESIZE:
            case DRAG_ROTATE:
                // The selected shapes are passed so that lines bound to them follow before the
                // undo step is committed.
                finishChange(selectedShapes());
                break;
            case DRAG_RUBBER:
                // Only shapes whose bounds lie entirely inside the rectangle are added, and they
                // are added to any selection kept by a shift-press.
                Rectangle2D r = rubberRect();
                for (AbstractShape shape : page.getAllShapes())
                {
                    Rect b = shape.getBounds();
                    if (r.contains(b.getX(), b.getY(), b.getWidth(), b.getHeight()))
                        selection.add(shape);
                }
                selectionChanged();
                break;
            case DRAG_DRAW:
                preview = null;
                // A drag of 2 page units or less adds nothing and keeps the drawing tool active,
                // so a plain click does not create a degenerate shape.
                if (pressPoint.distance(p) > 2)
                {
                    addShape(createShape(tool, pressPoint, p));
                    setTool(TOOL_PICK);
                }
                break;
            default:
                break;
        }
        repaint();
    }

    public void mouseClicked(MouseEvent e)
    {
        // Fires after press and release; two-point tools are already handled there, so this only
        // serves click-driven tools and simulation clicks.
        if (!SwingUtilities.isLeftMouseButton(e))
            return;
        JFPoint p = toPage(e);
        if (!isEditable())
        {
            AbstractShape hit = shapeAt(p);
            if (hit != null)
                drawAdapter.simulationClick(hit);
            return;
        }
        if ("cmd.graph.drawPolygon".equals(tool) || "cmd.graph.drawCurve".equals(tool))
        {
            // Every click adds a vertex. A polygon needs 3 points and a curve needs 2.
            clickPoints.add(p);
            int min = "cmd.graph.drawPolygon".equals(tool) ? 3 : 2;
            if (e.getClickCount() >= 2)
            {
                // 双击的两次单击落在同一点上，只算一个点
                while (clickPoints.size() > 1
                        && clickPoints.get(clickPoints.size() - 1).distance(clickPoints.get(clickPoints.size() - 2)) < tolerance())
                    clickPoints.remove(clickPoints.size() - 1);
                // Clicks at A and B followed by a double click at C give A, B, C, C; trimming
                // leaves A, B, C, which meets the polygon minimum. With too few points nothing is
                // added, but the tool still reverts to picking.
                if (clickPoints.size() >= min)
                {
                    List<JFPoint> points = new ArrayList<JFPoint>(clickPoints);
                    addShape("cmd.graph.drawPolygon".equals(tool) ? new JFPolygon(points) : new JFCurve(points));
                }
                setTool(TOOL_PICK);
            }
            repaint();
        }
        else if ("cmd.graph.drawText".equals(tool))
        {
            // A cancelled dialog (null) or empty text adds nothing; the tool reverts either way.
            String text = TextDialog.getNewText(this, "");
            if (text != null && text.length() > 0)
                addShape(new JFText(p.getX(), p.getY(), text));
            setTool(TOOL_PICK);
        }
        else if (TOOL_ADDPORT.equals(tool))
        {
            // Only selected shapes are checked, and the first one containing the point gets the
            // port. The change is committed without a moved list.
            Iterator it = selection.getList().getList().iterator();
            while (it.hasNext())
            {
                AbstractShape shape = (AbstractShape) it.next();
                if (shape.contains(p, tolerance()))
                {
                    shape.addPort(p.getX(), p.getY());
                    finishChange();
                    break;
                }
            }
            setTool(TOOL_PICK);
        }
        else if (TOOL_REMOVEPORT.equals(tool))
        {
            // Searches all shapes, and only ports whose nodeIndex is negative are removed. The
            // shape's bindings are released before the port is removed.
            for (AbstractShape shape : page.getAllShapes())
            {
                int index = shape.getPortIndexAt(p, tolerance());
                if (index >= 0 && shape.getPorts().get(index).nodeIndex < 0)
                {
                    page.unbindPorts(Collections.singletonList(shape));
                    shape.removePort(index);
                    finishChange();
                    break;
                }
            }
            setTool(TOOL_PICK);
        }
    }

    public void mouseMoved(MouseEvent e)
    {
        // Runs in both modes; an empty tip is turned into null so no empty tooltip appears.
        AbstractShape hit = shapeAt(toPage(e));
        String tip = hit == null ? null : hit.getToolTip();
        setToolTipText(tip == null || tip.length() == 0 ? null : tip);
    }

    public void mouseEntered(MouseEvent e)
    {
    }

    public void mouseExited(MouseEvent e)
    {
    }

    /**
     * 右键菜单：编辑模式为图形菜单（含资产绑定），仿真模式为浏览菜单
     */
    private void showPopup(MouseEvent e, JFPoint p)
    {
        // 两种菜单各建一次：建菜单时菜单项要向 ObvilorUtil 登记
        JPopupMenu menu;
        // Right-clicking an unselected shape selects it alone so the menu acts on it, while
        // right-clicking a selected shape keeps a multiple selection.
        if (isEditable())
        {
            AbstractShape hit = shapeAt(p);
            if (hit != null && !selection.contains(hit))
            {
                selection.clear();
                selection.add(hit);
                selectionChanged();
            }
            if (graphMenu == null)
            {
                graphMenu = new ToolFactory().createGraphMenu(drawAdapter, drawAdapter.isForApplet());
                graphMenu.addSeparator();
                ToolFactory.addBindMenu(graphMenu, drawAdapter);
            }
            menu = graphMenu;
        }
        else
        {
            if (freeAppMenu == null)
                freeAppMenu = new ToolFactory().createFreeAppMenu(drawAdapter, false);
            // Called on every popup in simulation mode, not only when the menu is first built.
            ObvilorUtil.getInstance().setJFreeApplet();
            menu = freeAppMenu;
        }
        menu.show(this, e.getX(), e.getY());
    }

    //---------------------------------------------
    // 新建图形
    //---------------------------------------------
    private static boolean isTwoPointTool(String cmd)
    {
        // Every "cmd.graph.draw" command except polygon, curve, text and image is drawn by
        // dragging between two points.
        return cmd.startsWith("cmd.graph.draw") && !cmd.equals("cmd.graph.drawPolygon")
                && !cmd.equals("cmd.graph.drawCurve") && !cmd.equals("cmd.graph.drawText")
                && !cmd.equals("cmd.graph.drawImage");
    }

    /**
     * 两点确定的图形：线类为起点终点，其余为两点张成的外框
     */
    public static AbstractShape createShape(String cmd, JFPoint a, JFPoint b)
    {
        // The kind is the suffix after "cmd.graph.draw", so "cmd.graph.drawEllipse" gives
        // "Ellipse". Lines keep the a→b direction; all other shapes use the normalised box. For
        // a=(50,40) and b=(10,100) the box is x=10, y=40, w=40, h=60. An unknown suffix falls
        // through to a plain rectangle.
        double x = Math.min(a.getX(), b.getX());
        double y = Math.min(a.getY(), b.getY());
        double w = Math.abs(a.getX() - b.getX());
        double h = Math.abs(a.getY() - b.getY());
        String kind = cmd.substring("cmd.graph.draw".length());
        if (kind.equals("Line"))
            return new JFLine(JFLine.KIND_LINE, a.getX(), a.getY(), b.getX(), b.getY());
        if (kind.equals("RegularLine"))
            return new JFLine(JFLine.KIND_REGULAR, a.getX(), a.getY(), b.getX(), b.getY());
        if (kind.equals("LabelLine"))
            return new JFLine(JFLine.KIND_LABEL, a.getX(), a.getY(), b.getX(), b.getY());
        if (kind.equals("Quadrant"))
            return new JFArc(JFArc.KIND_QUADRANT, x, y, w, h);
        if (kind.equals("Ellipse"))
            return new JFEllipse(x, y, w, h);
        if (kind.equals("Arc"))
            return new JFArc(JFArc.KIND_ARC, x, y, w, h);
        if (kind.equals("Chord"))
            return new JFArc(JFArc.KIND_CHORD, x, y, w, h);
        if (kind.equals("Pie"))
            return new JFArc(JFArc.KIND_PIE, x, y, w, h);
        if (kind.equals("IsoscelesTriangle"))
            return new JFPolygon(JFPolygon.KIND_ISOSCELES_TRIANGLE, x, y, w, h);
        if (kind.equals("Hexagon"))
            return new JFPolygon(JFPolygon.KIND_HEXAGON, x, y, w, h);
        if (kind.equals("Rect_Rounded"))
            return new JFRectangle(JFRectangle.KIND_ROUNDED, x, y, w, h);
        if (kind.equals("Rect_Diamond"))
            return new JFRectangle(JFRectangle.KIND_DIAMOND, x, y, w, h);
        if (kind.equals("Rect_Parallel"))
            return new JFRectangle(JFRectangle.KIND_PARALLEL, x, y, w, h);
        if (kind.equals("Rect_Trapezoid"))
            return new JFRectangle(JFRectangle.KIND_TRAPEZOID, x, y, w, h);
        if (kind.equals("Rect_isocelesTrapezoid"))
            return new JFRectangle(JFRectangle.KIND_ISOSCELES_TRAPEZOID, x, y, w, h);
        return new JFRectangle(JFRectangle.KIND_RECT, x, y, w, h);
    }

    /**
     * 加入一个新图形：分配编号，放入当前图层并选中，记录撤销步骤
     */
    public void addShape(AbstractShape shape)
    {
        addShapes(Collections.singletonList(shape));
    }

    public void addShapes(List shapes)
    {
        // The id returned by JFClipboard.finishLoading is passed into the next call, so numbering
        // continues across the list. All shapes go to the current layer, are selected and are
        // committed as a single undo step.
        int id = page.newObjectId();
        Iterator it = shapes.iterator();
        while (it.hasNext())
        {
            AbstractShape shape = (AbstractShape) it.next();
            id = JFClipboard.finishLoading(shape, id);
            page.getCurrentLayer().getShapeList().add(shape);
        }
        select(shapes);
        finishChange();
    }

    /**
     * 一次没有移动图形的修改结束：记录撤销步骤，重新计算尺寸
     */
    public void finishChange()
    {
        finishChange(Collections.EMPTY_LIST);
    }

    /**
     * 一次修改结束：被绑定的线端跟随移动过的图形，记录撤销步骤，重新计算尺寸
     */
    public void finishChange(List moved)
    {
        // An empty list skips binding updates; commit then records the step, and refresh handles
        // any growth of the canvas.
        if (!moved.isEmpty())
            page.followBindings(new HashSet(moved));
        operationManager.commit();
        refresh();
    }

    //---------------------------------------------
    // 编辑命令
    //---------------------------------------------
    public List selectedShapes()
    {
        // A copy, so callers can change the selection or the layers while iterating it.
        return new ArrayList(selection.getList().getList());
    }

    /**
     * 把选中的图形（不含禁止移动的）从按下鼠标时的位置移动 (dx, dy)；显示网格时位移取网格的整数倍
     */
    private void moveSelection(double dx, double dy)
    {
        // The total offset is snapped, not the position, so shapes keep their own alignment
        // relative to the grid.
        if (gridFormat.isShowGrid())
        {
            dx = gridFormat.snap(dx);
            dy = gridFormat.snap(dy);
        }
        Iterator it = selection.getList().getList().iterator();
        while (it.hasNext())
        {
            AbstractShape shape = (AbstractShape) it.next();
            // Shapes that forbid motion stay put, but binding updates still run for the whole
            // selection.
            if (!shape.isDisableMotion())
                shape.moveBy(dx - movedX, dy - movedY);
        }
        movedX = dx;
        movedY = dy;
        page.followBindings(new HashSet(selection.getList().getList()));
    }

    /**
     * 拖动控制点缩放选中的图形（不含禁止缩放的），对边的控制点不动
     */
    private void resizeSelection(JFPoint p)
    {
        // Bounds are recomputed on every drag event and the scale is relative to the current size,
        // so each event scales from the previous state. With a width of 100, the fixed edge at x=0
        // and the mouse at x=150, sx is 1.5.
        Rect r = selection.getBounds();
        JFPoint[] handles = getHandles(r);
        JFPoint fixed = handles[(handleIndex + 4) % 8];
        double sx = 1;
        double sy = 1;
        // The top and bottom handles (1, 5) keep the width and the side handles (3, 7) keep the
        // height. The zero-size checks avoid dividing by zero, and the 1-unit floor stops a shape
        // from collapsing. Distances are absolute, so dragging past the fixed edge does not
        // mirror.
        if (handleIndex != 1 && handleIndex != 5 && r.getWidth() > 0)
        {
            double w = Math.abs(p.getX() - fixed.getX());
            sx = Math.max(w, 1) / r.getWidth();
        }
        if (handleIndex != 3 && handleIndex != 7 && r.getHeight() > 0)
        {
            double h = Math.abs(p.getY() - fixed.getY());
            sy = Math.max(h, 1) / r.getHeight();
        }
        Iterator it = selection.getList().getList().iterator();
        while (it.hasNext())
        {
            AbstractShape shape = (AbstractShape) it.next();
            if (!shape.isDisableScaling())
                shape.scaleBy(fixed.getX(), fixed.getY(), sx, sy);
        }
        page.followBindings(new HashSet(selection.getList().getList()));
    }

    /**
     * 旋转 degrees 度，或以 kind（1 镜像，2 翻转）变换选中的图形（不含禁止移动的），中心为 c
     */
    public void transformSelection(double degrees, int kind, JFPoint c, boolean finish)
    {
        // Kind 1 mirrors about the vertical line through c, kind 2 flips about the horizontal line
        // through c, and any other kind rotates. A null centre means the selection's own centre.
        if (selection.size() == 0)
            return;
        if (c == null)
            c = selection.getBounds().getCenter();
        Iterator it = selection.getList().getList().iterator();
        while (it.hasNext())
        {
            AbstractShape shape = (AbstractShape) it.next();
            if (shape.isDisableMotion())
                continue;
            if (kind == 1)
                shape.mirrorBy(c.getX());
            else if (kind == 2)
                shape.flipBy(c.getY());
            else
                shape.rotateBy(c.getX(), c.getY(), degrees);
        }
        // During a drag finish is false, so bindings follow at once but the undo step is committed
        // only on release.
        if (finish)
            finishChange(selectedShapes());
        else
            page.followBindings(new HashSet(selection.getList().getList()));
    }

    public void deleteSelection()
    {
        if (selection.size() == 0)
            return;
        // Port bindings are released before the shapes are removed from every layer.
        List shapes = selectedShapes();
        page.unbindPorts(shapes);
        for (JFLayer layer : page.getLayers())
            layer.getShapeList().getList().removeAll(shapes);
        selection.clear();
        selectionChanged();
        finishChange();
    }

    public void copySelection()
    {
        // Cutting also depends on this check, since deleteSelection does nothing with an empty
        // selection.
        if (selection.size() == 0)
            return;
        JFClipboard.copy(selectedShapes());
        // The first paste after a copy is offset by 10 units.
        pasteCount = 0;
    }

    public void cutSelection()
    {
        // Copying must come first, while the selection still exists.
        copySelection();
        deleteSelection();
    }

    /**
     * 粘贴剪贴板中的图形：每次粘贴比上一次再错开 10 个单位，取新编号，放入当前图层并选中
     */
    public void paste()
    {
        if (JFClipboard.isEmpty())
            return;
        // The offset is 10×pasteCount on both axes, so the third paste moves its contents by 30.
        pasteCount++;
        List shapes = JFClipboard.getContents();
        Iterator it = shapes.iterator();
        while (it.hasNext())
            ((AbstractShape) it.next()).moveBy(10 * pasteCount, 10 * pasteCount);
        addShapes(shapes);
    }

    /**
     * 把选中的两个以上图形组合成一个组合图形，放在当前图层
     */
    public void groupSelection()
    {
        if (selection.size() < 2)
            return;
        // Members are collected in page order rather than selection order, so their stacking order
        // is kept inside the group.
        List members = new ArrayList();
        for (AbstractShape shape : page.getAllShapes())
        {
            if (selection.contains(shape))
                members.add(shape);
        }
        JFGroup group = new JFGroup(members);
        group.setObjectId(page.newObjectId());
        // The members leave every layer, and the group is added at the end of the current layer's
        // list with a new id.
        for (JFLayer layer : page.getLayers())
            layer.getShapeList().getList().removeAll(members);
        page.getCurrentLayer().getShapeList().add(group);
        select(Collections.singletonList(group));
        finishChange();
    }

    /**
     * 把选中的组合图形拆开，成员放回组合图形所在的位置
     */
    public void ungroupSelection()
    {
        // Non-group shapes are skipped. Each group's children are inserted at the group's index in
        // its own layer, keeping its stacking position. Only released children stay selected; if
        // no groups were selected nothing changes.
        List released = new ArrayList();
        Iterator it = selectedShapes().iterator();
        while (it.hasNext())
        {
            AbstractShape shape = (AbstractShape) it.next();
            if (!(shape instanceof JFGroup))
                continue;
            JFLayer layer = page.getLayerOf(shape);
            List list = layer.getShapeList().getList();
            int index = list.indexOf(shape);
            list.remove(index);
            list.addAll(index, shape.getChildren());
            released.addAll(shape.getChildren());
        }
        if (released.isEmpty())
            return;
        select(released);
        finishChange();
    }

    /**
     * 选中的图形移到所在图层的最下面（toBack 为真）或最上面
     */
    public void sendSelection(boolean toBack)
    {
        // In each layer the selected shapes are taken in layer order and moved as one block to the
        // start (back) or end (front). The size is read after they are removed.
        if (selection.size() == 0)
            return;
        List shapes = selectedShapes();
        for (JFLayer layer : page.getLayers())
        {
            List list = layer.getShapeList().getList();
            List moving = new ArrayList();
            Iterator it = list.iterator();
            while (it.hasNext())
            {
                Object shape = it.next();
                if (shapes.contains(shape))
                    moving.add(shape);
            }
            list.removeAll(moving);
            list.addAll(toBack ? 0 : list.size(), moving);
        }
        finishChange();
    }

    /**
     * 对齐选中的两个以上图形（不含禁止移动的），以第一个选中的图形为准：
     * left、right、top、bottom 对齐边，center 对齐中心，justify.horizontal 使中心在同一水平线，
     * justify.vertical 使中心在同一竖直线；proportionalspacing.horizontal / vertical 在最外两个
     * 图形之间等距排列（至少三个图形）。
     */
    public void alignSelection(String kind)
    {
        // The reference is the first shape in selection order and is never moved. For "left", a
        // reference at x=20 moves a shape at x=50 by dx=-30. For "right", a reference spanning 20
        // to 120 moves a shape spanning 50 to 80 by dx=40. An unknown kind moves nothing.
        List shapes = selectedShapes();
        if (shapes.size() < 2)
            return;
        if (kind.startsWith("proportionalspacing"))
        {
            distribute(shapes, kind.endsWith("horizontal"));
            return;
        }
        Rect ref = ((AbstractShape) shapes.get(0)).getBounds();
        for (int i = 1; i < shapes.size(); i++)
        {
            AbstractShape shape = (AbstractShape) shapes.get(i);
            if (shape.isDisableMotion())
                continue;
            Rect b = shape.getBounds();
            double dx = 0;
            double dy = 0;
            if (kind.equals("left"))
                dx = ref.getX() - b.getX();
            else if (kind.equals("right"))
                dx = ref.getX() + ref.getWidth() - b.getX() - b.getWidth();
            else if (kind.equals("top"))
                dy = ref.getY() - b.getY();
            else if (kind.equals("bottom"))
                dy = ref.getY() + ref.getHeight() - b.getY() - b.getHeight();
            else if (kind.equals("center"))
            {
                dx = ref.getCenter().getX() - b.getCenter().getX();
                dy = ref.getCenter().getY() - b.getCenter().getY();
            }
            else if (kind.equals("justify.horizontal"))
                dy = ref.getCenter().getY() - b.getCenter().getY();
            else if (kind.equals("justify.vertical"))
                dx = ref.getCenter().getX() - b.getCenter().getX();
            shape.moveBy(dx, dy);
        }
        finishChange(shapes);
    }

    private void distribute(List shapes, final boolean horizontal)
    {
        // Fewer than three shapes leave nothing to space, and no change is committed.
        if (shapes.size() < 3)
            return;
        // Sorting by centre along the axis orders the selected shapes; the first and last stay
        // fixed and set the span.
        Collections.sort(shapes, new Comparator()
        {
            public int compare(Object a, Object b)
            {
                JFPoint ca = ((AbstractShape) a).getBounds().getCenter();
                JFPoint cb = ((AbstractShape) b).getBounds().getCenter();
                return Double.compare(horizontal ? ca.getX() : ca.getY(), horizontal ? cb.getX() : cb.getY());
            }
        });
        Rect first = ((AbstractShape) shapes.get(0)).getBounds();
        Rect last = ((AbstractShape) shapes.get(shapes.size() - 1)).getBounds();
        double start = horizontal ? first.getX() : first.getY();
        double end = horizontal ? last.getX() + last.getWidth() : last.getY() + last.getHeight();
        double total = 0;
        for (int i = 0; i < shapes.size(); i++)
        {
            Rect b = ((AbstractShape) shapes.get(i)).getBounds();
            total += horizontal ? b.getWidth() : b.getHeight();
        }
        // The free space is split evenly between neighbours. With a span from 0 to 300 and sizes
        // 50, 40 and 60, the gap is (300-150)/2 = 75, so the middle shape moves to x=125. A shape
        // that forbids motion stays where it is, but its size still advances the running position.
        double gap = (end - start - total) / (shapes.size() - 1);
        double pos = start;
        for (int i = 0; i < shapes.size(); i++)
        {
            AbstractShape shape = (AbstractShape) shapes.get(i);
            Rect b = shape.getBounds();
            if (i > 0 && i < shapes.size() - 1 && !shape.isDisableMotion())
            {
                if (horizontal)
                    shape.moveBy(pos - b.getX(), 0);
                else
                    shape.moveBy(0, pos - b.getY());
            }
            pos += (horizontal ? b.getWidth() : b.getHeight()) + gap;
        }
        finishChange(shapes);
    }
}
