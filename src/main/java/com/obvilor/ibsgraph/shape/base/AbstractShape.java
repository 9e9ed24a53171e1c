/*
 * Shapes keep their geometry as page-coordinate nodes, plus ports and a label offset. Every move,
 * scale, rotation, mirror or flip goes through transform, which maps all three with one
 * AffineTransform, and getPath rebuilds the outline from the nodes on each call. draw works on a
 * copy of the Graphics and draws either a dashed outline for a hidden shape or the fill, stroke,
 * arrows and label, then adds port marks in design mode. Formats are copied on set and on clone,
 * so shapes never share format objects. readFrom must read fields in exactly the order writeTo
 * writes them, and readShape picks the subclass from the leading type code.
 */
package com.obvilor.ibsgraph.shape.base;

import com.obvilor.ibsgraph.geom.JFPoint;
import com.obvilor.ibsgraph.geom.Rect;
import com.obvilor.ibsgraph.shape.decorate.Arrow;
import com.obvilor.ibsgraph.shape.decorate.FillFormat;
import com.obvilor.ibsgraph.shape.decorate.FontFormat;
import com.obvilor.ibsgraph.shape.decorate.Label;
import com.obvilor.ibsgraph.shape.decorate.LineFormat;
import com.obvilor.ibsgraph.shape.image.JFImage;
import com.obvilor.ibsgraph.shape.line.JFCurve;
import com.obvilor.ibsgraph.shape.line.JFLine;
import com.obvilor.ibsgraph.shape.polygon.JFPolygon;
import com.obvilor.ibsgraph.shape.rectangle.JFArc;
import com.obvilor.ibsgraph.shape.rectangle.JFEllipse;
import com.obvilor.ibsgraph.shape.rectangle.JFRectangle;
import com.obvilor.ibsgraph.shape.text.JFText;
import com.obvilor.ibsgraph.shape.union.JFGroup;
import com.obvilor.utils.io.JFReader;
import com.obvilor.utils.io.JFWriter;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * 图形基类。图形由一组节点（页面坐标）决定，所有变换（移动、缩放、旋转、镜像、翻转）都作用于节点、
 * 端口和标签位置，绘制时再由节点生成 java.awt.Shape。
 */
public abstract class AbstractShape extends AbstractObject implements Cloneable
{
    /**
     * 图形类型代码，写在文件中每个图形记录的开头
     */
    public static final int TYPE_LINE = 1;
    /**
     * These codes are stored in files and decoded by readShape's switch, so changing a value
     * breaks reading of existing files.
     */
    public static final int TYPE_CURVE = 2;
    public static final int TYPE_RECTANGLE = 3;
    public static final int TYPE_ELLIPSE = 4;
    public static final int TYPE_ARC = 5;
    public static final int TYPE_POLYGON = 6;
    public static final int TYPE_TEXT = 7;
    public static final int TYPE_IMAGE = 8;
    public static final int TYPE_GROUP = 9;

    /**
     * 端口：图形上的连接点。nodeIndex>=0 的端口与该节点重合（如直线的两端），
     * 绑定后跟随对方端口移动。
     */
    public static class Port
    {
        /**
         * Its own point object, moved by transform just like the nodes.
         */
        public JFPoint point;

        /**
         * -1 marks a free port; any other value indexes nodes.
         */
        public int nodeIndex = -1;

        /**
         * -1 means unbound; isBound checks only this field.
         */
        public int bindShapeId = -1;

        public int bindPortIndex = -1;

        public Port(double x, double y, int nodeIndex)
        {
            point = new JFPoint(x, y);
            this.nodeIndex = nodeIndex;
        }

        public boolean isBound()
        {
            return bindShapeId >= 0;
        }

        public void unbind()
        {
            bindShapeId = -1;
            bindPortIndex = -1;
        }
    }

    /**
     * 同一类图形中的种类（如矩形类的圆角矩形、菱形），见各图形类的 KIND_XXX
     */
    protected int kind = 0;

    protected List<JFPoint> nodes = new ArrayList<JFPoint>();

    protected List<Port> ports = new ArrayList<Port>();

    protected Label label = new Label();

    /**
     * Null means no outline is drawn; setLineFormat never turns null into a format.
     */
    protected LineFormat lineFormat;

    protected FillFormat fillFormat;

    protected FontFormat fontFormat = FontFormat.getDefaultFontFormat();

    protected Arrow arrow;

    /**
     * A percentage: 0 is opaque, and draw clamps values above 100. Values of 0 or below leave the
     * composite unchanged.
     */
    private int transparency = 0;

    private boolean invisible = false;

    private boolean disableMotion = false;

    private boolean disableScaling = false;

    private boolean disableModifyingProperties = false;

    private ObjectList propertyList = new ObjectList();

    /**
     * Defaults to true, so port marks and the outlines of hidden shapes are drawn.
     */
    private boolean showDesign = true;

    /**
     * 类型代码，见 TYPE_XXX
     */
    public abstract int getShapeType();

    /**
     * 由节点生成的轮廓（页面坐标）
     */
    public abstract Shape getPath();

    /**
     * 封闭图形可以填充，开放图形（线）画箭头
     */
    public boolean isClosed()
    {
        return true;
    }

    /**
     * 使用线型、填充的图形调用
     */
    protected void initFormats(boolean hasLine, boolean hasFill, boolean hasArrow)
    {
        // Each format that is not wanted stays null, which later blocks the matching setter and
        // draw step.
        lineFormat = hasLine ? LineFormat.getDefaultLineFormat() : null;
        fillFormat = hasFill ? FillFormat.getDefaultFillFormat() : null;
        arrow = hasArrow ? Arrow.getDefaultArrow() : null;
    }

    /**
     * 把标签放在图形中心
     */
    protected void centerLabel()
    {
        // Label offsets are absolute page coordinates; for example, bounds (10,20,40,60) put the
        // label at (30,50).
        Rect r = getBounds();
        label.setXOffset(r.getX() + r.getWidth() / 2);
        label.setYOffset(r.getY() + r.getHeight() / 2);
    }

    //---------------------------------------------
    // 盒状图形：节点0、1、2为外框的左上、右上、左下角
    //---------------------------------------------
    protected void initBox(double x, double y, double w, double h)
    {
        // The fourth corner is implied as p1+p2-p0, so a rotated or sheared box stays a
        // parallelogram.
        nodes.clear();
        nodes.add(new JFPoint(x, y));
        nodes.add(new JFPoint(x + w, y));
        nodes.add(new JFPoint(x, y + h));
    }

    /**
     * 把单位正方形映射到外框的变换
     */
    protected AffineTransform getBoxTransform()
    {
        JFPoint p0 = nodes.get(0);
        JFPoint p1 = nodes.get(1);
        JFPoint p2 = nodes.get(2);
        // Sends the unit x vector to p1-p0, the unit y vector to p2-p0 and the origin to p0; for
        // example, with p0 (10,10), p1 (50,10) and p2 (10,30), the point (1,1) maps to (50,30).
        return new AffineTransform(p1.getX() - p0.getX(), p1.getY() - p0.getY(),
                p2.getX() - p0.getX(), p2.getY() - p0.getY(), p0.getX(), p0.getY());
    }

    protected double getBoxWidth()
    {
        // An edge length rather than an x difference, so it stays correct after rotation.
        return nodes.get(0).distance(nodes.get(1));
    }

    protected double getBoxHeight()
    {
        return nodes.get(0).distance(nodes.get(2));
    }

    /**
     * 把外框的局部坐标（宽 getBoxWidth，高 getBoxHeight）映射到页面的变换，用于文字和图像
     */
    protected AffineTransform getBoxLocalTransform()
    {
        double w = getBoxWidth();
        double h = getBoxHeight();
        AffineTransform t = getBoxTransform();
        // Scaling by 1/w and 1/h lets local units go in; for example, with w 40, local x 40
        // becomes unit 1 and lands on p1. A zero size uses 1 so there is no division by zero.
        t.scale(w == 0 ? 1 : 1 / w, h == 0 ? 1 : 1 / h);
        return t;
    }

    //---------------------------------------------
    // 绘制
    //---------------------------------------------
    public void draw(Graphics g)
    {
        // A hidden shape is skipped completely outside design mode.
        if (invisible && !showDesign)
            return;
        // Composite, stroke and color changes stay on this copy, which is disposed at the end, so
        // the caller's Graphics is untouched.
        Graphics2D g2 = (Graphics2D) g.create();
        if (transparency > 0)
            g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER,
                    (100 - Math.min(transparency, 100)) / 100f));
        if (invisible)
        {
            // 设计状态下隐藏的图形只画出虚线外框，便于选取
            g2.setColor(Color.lightGray);
            g2.setStroke(LineFormat.createStroke(LineFormat.LINESTYLE_DASH, 1f));
            g2.draw(getPath());
        }
        else
        {
            drawShape(g2);
            drawLabel(g2);
        }
        if (showDesign)
            drawPorts(g2);
        g2.dispose();
    }

    protected void drawShape(Graphics2D g2)
    {
        Shape path = getPath();
        // The fill comes first so the outline draws over it; open shapes are never filled.
        if (fillFormat != null && isClosed())
            fillFormat.fill(g2, path);
        if (lineFormat != null)
        {
            g2.setColor(lineFormat.getLineColor());
            g2.setStroke(lineFormat.getStroke());
            g2.draw(path);
        }
        // Each arrowhead is drawn at an end node pointing from its neighbor, so at least two nodes
        // are needed.
        if (arrow != null && !isClosed() && nodes.size() >= 2)
        {
            JFPoint s0 = nodes.get(0);
            JFPoint s1 = nodes.get(1);
            JFPoint e0 = nodes.get(nodes.size() - 1);
            JFPoint e1 = nodes.get(nodes.size() - 2);
            arrow.draw(g2, s0.getX(), s0.getY(), s1.getX(), s1.getY(), arrow.getStartArrow(), lineFormat);
            arrow.draw(g2, e0.getX(), e0.getY(), e1.getX(), e1.getY(), arrow.getEndArrow(), lineFormat);
        }
    }

    protected void drawLabel(Graphics2D g2)
    {
        // A null or empty label text draws nothing.
        if (label.getText() != null && label.getText().length() > 0)
            label.draw(g2, fontFormat);
    }

    protected void drawPorts(Graphics2D g2)
    {
        g2.setStroke(new BasicStroke(1f));
        for (Port port : ports)
        {
            double x = port.point.getX();
            double y = port.point.getY();
            g2.setColor(port.isBound() ? Color.red : Color.blue);
            // Each mark is a 6-unit X centered on the port, red when the port is bound and blue
            // otherwise.
            g2.draw(new java.awt.geom.Line2D.Double(x - 3, y - 3, x + 3, y + 3));
            g2.draw(new java.awt.geom.Line2D.Double(x - 3, y + 3, x + 3, y - 3));
        }
    }

    //---------------------------------------------
    // 范围与选取
    //---------------------------------------------
    public Rect getBounds()
    {
        // Comes from Shape.getBounds2D, which may be larger than the exact outline for curves.
        Rectangle2D r = getPath().getBounds2D();
        return new Rect(r.getX(), r.getY(), r.getWidth(), r.getHeight());
    }

    /**
     * 点是否落在图形上：封闭且有填充的图形看内部，否则看离轮廓的距离是否在 tolerance 之内
     */
    public boolean contains(JFPoint p, double tolerance)
    {
        Shape path = getPath();
        // A closed shape with a non-none fill matches any interior point. Otherwise the outline is
        // stroked 2*tolerance wide (at least 1), so a tolerance of 3 accepts points within 3 of
        // the edge.
        if (isClosed() && fillFormat != null && fillFormat.getFillStyle() != FillFormat.FILL_NONE
                && path.contains(p.getX(), p.getY()))
            return true;
        Shape outline = new BasicStroke((float) Math.max(tolerance * 2, 1)).createStrokedShape(path);
        return outline.contains(p.getX(), p.getY());
    }

    /**
     * 按顺序找第一个与点相距不超过 tolerance 的端口，返回其下标，没有时返回 -1
     */
    public int getPortIndexAt(JFPoint p, double tolerance)
    {
        // When ports overlap, the lowest index wins.
        for (int i = 0; i < ports.size(); i++)
        {
            if (ports.get(i).point.distance(p) <= tolerance)
                return i;
        }
        return -1;
    }

    //---------------------------------------------
    // 变换
    //---------------------------------------------
    public void transform(AffineTransform t)
    {
        // Nodes, ports and the label offset all get the same transform, so ports tied to nodes
        // stay on them and the label keeps its place.
        for (JFPoint p : nodes)
            map(t, p);
        for (Port port : ports)
            map(t, port.point);
        JFPoint lp = new JFPoint(label.getXOffset(), label.getYOffset());
        map(t, lp);
        label.setXOffset(lp.getX());
        label.setYOffset(lp.getY());
    }

    private static void map(AffineTransform t, JFPoint p)
    {
        Point2D q = t.transform(new Point2D.Double(p.getX(), p.getY()), null);
        p.setValue(q.getX(), q.getY());
    }

    public void moveBy(double dx, double dy)
    {
        transform(AffineTransform.getTranslateInstance(dx, dy));
    }

    /**
     * 以 (refX, refY) 为不动点缩放
     */
    public void scaleBy(double refX, double refY, double sx, double sy)
    {
        // Translate, then scale, then translate back, so p maps to ref + s*(p-ref); for example,
        // ref x 10 with sx 2 sends x 15 to x 20.
        AffineTransform t = AffineTransform.getTranslateInstance(refX, refY);
        t.scale(sx, sy);
        t.translate(-refX, -refY);
        transform(t);
    }

    /**
     * 绕 (cx, cy) 旋转 degrees 度（屏幕上顺时针为正）
     */
    public void rotateBy(double cx, double cy, double degrees)
    {
        // A positive angle turns +x toward +y, which looks clockwise on a screen where y points
        // down.
        transform(AffineTransform.getRotateInstance(Math.toRadians(degrees), cx, cy));
    }

    /**
     * 以竖直线 x=cx 为轴左右镜像
     */
    public void mirrorBy(double cx)
    {
        // The y reference does not matter because sy is 1; a point at cx+a moves to cx-a.
        scaleBy(cx, 0, -1, 1);
    }

    /**
     * 以水平线 y=cy 为轴上下翻转
     */
    public void flipBy(double cy)
    {
        scaleBy(0, cy, 1, -1);
    }

    //---------------------------------------------
    // 端口
    //---------------------------------------------
    public List<Port> getPorts()
    {
        // The live list is returned, so callers that change it change the shape.
        return ports;
    }

    public void addPort(double x, double y)
    {
        ports.add(new Port(x, y, -1));
    }

    /**
     * 删除一个端口；与节点重合的端口（线的端点）不能删除
     */
    public boolean removePort(int index)
    {
        // Out-of-range indices return false instead of throwing.
        if (index < 0 || index >= ports.size() || ports.get(index).nodeIndex >= 0)
            return false;
        ports.remove(index);
        return true;
    }

    /**
     * 端口随对方端口移动：与节点重合的端口连同节点一起移动
     */
    public void movePortTo(int index, JFPoint p)
    {
        Port port = ports.get(index);
        port.point.setValue(p);
        // A port tied to a node drags that node with it; an invalid nodeIndex moves only the port.
        if (port.nodeIndex >= 0 && port.nodeIndex < nodes.size())
            nodes.get(port.nodeIndex).setValue(p);
    }

    public void unbindAllPorts()
    {
        // Clears only this shape's side of each link; the other shape keeps its own binding
        // fields.
        for (Port port : ports)
            port.unbind();
    }

    //---------------------------------------------
    // 属性
    //---------------------------------------------
    public int getKind()
    {
        return kind;
    }

    public List<JFPoint> getNodes()
    {
        return nodes;
    }

    /**
     * 组合图形的成员，普通图形为空
     */
    public List getChildren()
    {
        // A shared immutable empty list, so callers must not add to it.
        return Collections.EMPTY_LIST;
    }

    public Label getLabel()
    {
        return label;
    }

    public LineFormat getLineFormat()
    {
        return lineFormat;
    }

    public void setLineFormat(LineFormat lineFormat)
    {
        // Stores a copy and replaces only an existing format: a null argument is ignored, and a
        // shape built without a line format keeps null. The fill, font and arrow setters follow
        // the same rule.
        if (this.lineFormat != null && lineFormat != null)
            this.lineFormat = (LineFormat) lineFormat.clone();
    }

    public FillFormat getFillFormat()
    {
        return fillFormat;
    }

    public void setFillFormat(FillFormat fillFormat)
    {
        if (this.fillFormat != null && fillFormat != null)
            this.fillFormat = (FillFormat) fillFormat.clone();
    }

    public FontFormat getFontFormat()
    {
        return fontFormat;
    }

    public void setFontFormat(FontFormat fontFormat)
    {
        if (this.fontFormat != null && fontFormat != null)
            this.fontFormat = (FontFormat) fontFormat.clone();
    }

    public Arrow getArrow()
    {
        return arrow;
    }

    public void setArrow(Arrow arrow)
    {
        if (this.arrow != null && arrow != null)
            this.arrow = (Arrow) arrow.clone();
    }

    public int getTransparency()
    {
        return transparency;
    }

    public void setTransparency(int transparency)
    {
        this.transparency = transparency;
    }

    public boolean isInvisible()
    {
        return invisible;
    }

    public void setInvisible(boolean invisible)
    {
        this.invisible = invisible;
    }

    public boolean isDisableMotion()
    {
        return disableMotion;
    }

    public void setDisableMotion(boolean disableMotion)
    {
        this.disableMotion = disableMotion;
    }

    public boolean isDisableScaling()
    {
        return disableScaling;
    }

    public void setDisableScaling(boolean disableScaling)
    {
        this.disableScaling = disableScaling;
    }

    public boolean isDisableModifyingProperties()
    {
        return disableModifyingProperties;
    }

    public void setDisableModifyingProperties(boolean disableModifyingProperties)
    {
        this.disableModifyingProperties = disableModifyingProperties;
    }

    public ObjectList getPropertyList()
    {
        return propertyList;
    }

    /**
     * 节点是页面坐标，缩放由页面绘制时统一施加，图形不必记下缩放比例
     */
    public void setZoomScale(double zoomScale)
    {
    }

    public void setShowDesign(boolean showDesign)
    {
        this.showDesign = showDesign;
    }

    //---------------------------------------------
    // 复制
    //---------------------------------------------
    public Object clone()
    {
        try
        {
            // super.clone copies only references. Each mutable member is rebuilt below so the copy
            // and the original share no nodes, ports or formats, while the bind ids are copied
            // unchanged.
            AbstractShape s = (AbstractShape) super.clone();
            s.nodes = new ArrayList<JFPoint>();
            for (JFPoint p : nodes)
                s.nodes.add(new JFPoint(p.getX(), p.getY()));
            s.ports = new ArrayList<Port>();
            for (Port port : ports)
            {
                Port q = new Port(port.point.getX(), port.point.getY(), port.nodeIndex);
                q.bindShapeId = port.bindShapeId;
                q.bindPortIndex = port.bindPortIndex;
                s.ports.add(q);
            }
            s.label = (Label) label.clone();
            s.lineFormat = lineFormat == null ? null : (LineFormat) lineFormat.clone();
            s.fillFormat = fillFormat == null ? null : (FillFormat) fillFormat.clone();
            s.fontFormat = fontFormat == null ? null : (FontFormat) fontFormat.clone();
            s.arrow = arrow == null ? null : (Arrow) arrow.clone();
            s.propertyList = (ObjectList) propertyList.clone();
            return s;
        }
        catch (CloneNotSupportedException e)
        {
            // Cannot happen, because the class implements Cloneable.
            throw new InternalError(e.toString());
        }
    }

    //---------------------------------------------
    // 读写
    //---------------------------------------------
    public static void writeShape(JFWriter out, AbstractShape shape) throws IOException
    {
        // The type code comes first so that readShape can choose the subclass before reading any
        // fields.
        out.writeInt(shape.getShapeType());
        shape.writeTo(out);
    }

    public static AbstractShape readShape(JFReader in) throws IOException
    {
        int type = in.readInt();
        AbstractShape shape;
        switch (type)
        {
            case TYPE_LINE: shape = new JFLine(); break;
            case TYPE_CURVE: shape = new JFCurve(); break;
            case TYPE_RECTANGLE: shape = new JFRectangle(); break;
            case TYPE_ELLIPSE: shape = new JFEllipse(); break;
            case TYPE_ARC: shape = new JFArc(); break;
            case TYPE_POLYGON: shape = new JFPolygon(); break;
            case TYPE_TEXT: shape = new JFText(); break;
            case TYPE_IMAGE: shape = new JFImage(); break;
            case TYPE_GROUP: shape = new JFGroup(); break;
            default:
                // An unknown code stops reading, since the length of the following record cannot
                // be known.
                throw new IOException("unknown shape type " + type);
        }
        shape.readFrom(in);
        return shape;
    }

    public void writeTo(JFWriter out) throws IOException
    {
        // This order is the file layout; readFrom reads each field back in the same order.
        out.writeInt(kind);
        out.writeInt(getObjectId());
        out.writeUTF(getBindInfo());
        out.writeUTF(getToolTip());
        out.writeInt(nodes.size());
        for (JFPoint p : nodes)
        {
            out.writeDouble(p.getX());
            out.writeDouble(p.getY());
        }
        out.writeInt(ports.size());
        for (Port port : ports)
        {
            out.writeDouble(port.point.getX());
            out.writeDouble(port.point.getY());
            out.writeInt(port.nodeIndex);
            out.writeInt(port.bindShapeId);
            out.writeInt(port.bindPortIndex);
        }
        label.writeTo(out);
        out.writeInt(transparency);
        out.writeBoolean(invisible);
        out.writeBoolean(disableMotion);
        out.writeBoolean(disableScaling);
        out.writeBoolean(disableModifyingProperties);
        // A presence flag comes before each optional format, so a null format writes only false.
        out.writeBoolean(lineFormat != null);
        if (lineFormat != null)
            lineFormat.writeTo(out);
        out.writeBoolean(fillFormat != null);
        if (fillFormat != null)
            fillFormat.writeTo(out);
        out.writeBoolean(fontFormat != null);
        if (fontFormat != null)
            fontFormat.writeTo(out);
        out.writeBoolean(arrow != null);
        if (arrow != null)
            arrow.writeTo(out);
        out.writeInt(propertyList.size());
        Iterator it = propertyList.getList().iterator();
        while (it.hasNext())
            ((Property) it.next()).writeTo(out);
    }

    public void readFrom(JFReader in) throws IOException
    {
        kind = in.readInt();
        setObjectId(in.readInt());
        setBindInfo(in.readUTF());
        setToolTip(in.readUTF());
        // checkCount rejects negative or oversized counts before the loop, so a damaged file does
        // not trigger a huge read.
        int n = checkCount(in.readInt());
        nodes = new ArrayList<JFPoint>();
        for (int i = 0; i < n; i++)
            nodes.add(new JFPoint(in.readDouble(), in.readDouble()));
        n = checkCount(in.readInt());
        ports = new ArrayList<Port>();
        for (int i = 0; i < n; i++)
        {
            Port port = new Port(in.readDouble(), in.readDouble(), in.readInt());
            port.bindShapeId = in.readInt();
            port.bindPortIndex = in.readInt();
            ports.add(port);
        }
        label = new Label();
        label.readFrom(in);
        transparency = in.readInt();
        invisible = in.readBoolean();
        disableMotion = in.readBoolean();
        disableScaling = in.readBoolean();
        disableModifyingProperties = in.readBoolean();
        // Reset before the flag is read, so a shape saved without a line format has none after
        // loading, whatever its constructor set.
        lineFormat = null;
        if (in.readBoolean())
        {
            lineFormat = new LineFormat();
            lineFormat.readFrom(in);
        }
        fillFormat = null;
        if (in.readBoolean())
        {
            fillFormat = new FillFormat();
            fillFormat.readFrom(in);
        }
        fontFormat = null;
        if (in.readBoolean())
        {
            fontFormat = new FontFormat();
            fontFormat.readFrom(in);
        }
        arrow = null;
        if (in.readBoolean())
        {
            arrow = new Arrow();
            arrow.readFrom(in);
        }
        n = checkCount(in.readInt());
        propertyList = new ObjectList();
        for (int i = 0; i < n; i++)
        {
            Property p = new Property();
            p.readFrom(in);
            propertyList.add(p);
        }
    }

    /**
     * 计数不合理说明文件已损坏
     */
    public static int checkCount(int n) throws IOException
    {
        // Allowed counts are 0..1000000; for example, -1 or 2000000 throws IOException.
        if (n < 0 || n > 1000000)
            throw new IOException("corrupt file: count " + n);
        return n;
    }
}
