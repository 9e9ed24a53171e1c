/*
 * Holds a drawing page: ordered layers with one current layer, the page format, scale settings, a
 * view zoom and a modified flag. Drawing and bounds read shapes through getAllShapes, which takes
 * visible layers in list order; port binding and findShape walk every layer. Layer, binding and
 * unbinding edits set modified, and a successful save or read clears it. One writeTo/readPage
 * layout backs both the byte helpers and the .ibx file methods.
 */
package com.obvilor.ibsgraph.shape.union;

import com.obvilor.ibsdraw.gui.DrawCanvas;
import com.obvilor.ibsgraph.geom.Rect;
import com.obvilor.ibsgraph.shape.base.AbstractShape;
import com.obvilor.ibsgraph.shape.base.JFVersion;
import com.obvilor.ibsgraph.shape.decorate.JFPageFormat;
import com.obvilor.util.ObvilorUtil;
import com.obvilor.utils.commonutil.CommonUtil;
import com.obvilor.utils.io.DownloadURLFile;
import com.obvilor.utils.io.JFBinaryReader;
import com.obvilor.utils.io.JFBinaryWriter;
import com.obvilor.utils.io.JFReader;
import com.obvilor.utils.io.JFWriter;
import com.obvilor.utils.log.JFLogManager;
import com.obvilor.utils.log.JFLogger;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * 图形页面：页面格式、比例、缩放、若干图层（其中一个为当前图层），以及 .ibx 文件的读写
 */
public class JFPage implements Cloneable
{
    /**
     * .ibx 文件头
     */
    public static final int FILE_MAGIC = 0x49425846;

    private static JFLogger logger = JFLogManager.getLogger(JFPage.class);

    /**
     * 写出一段记录：页面和图元库都经 toBytes(Record) 转成字节
     */
    interface Record
    {
        void writeTo(JFWriter out) throws IOException;
    }

    /**
     * List order is drawing order, with later layers on top; the constructor, readPage and
     * setLayerItemList each leave at least one layer.
     */
    private List<JFLayer> layers = new ArrayList<JFLayer>();

    private JFLayer currentLayer;

    private JFPageFormat pageFormat = new JFPageFormat();

    private double scaleValue = 1.0;

    private int scaleUnit = 0;

    private int screenUnit = 0;

    /**
     * Applied only in draw and not written by writeTo, so a reloaded page keeps its in-memory
     * zoom.
     */
    private double zoomScale = 1.0;

    private boolean modified = false;

    public JFPage()
    {
        currentLayer = new JFLayer();
        layers.add(currentLayer);
    }

    //---------------------------------------------
    // 图层
    //---------------------------------------------
    public List<JFLayer> getLayers()
    {
        return layers;
    }

    public JFLayer getCurrentLayer()
    {
        return currentLayer;
    }

    /**
     * The layer is not checked against the list; if it is absent, writeTo stores index -1 and
     * readPage then falls back to layer 0.
     */
    public void setCurrentLayer(JFLayer layer)
    {
        currentLayer = layer;
    }

    /**
     * 图层列表，供图层设置对话框使用：勾选表示图层可见
     */
    public List getLayerItemList()
    {
        List items = new ArrayList();
        for (JFLayer layer : layers)
        {
            CheckItem item = new CheckItem();
            item.setId(layer.getId());
            item.setLabel(layer.getName());
            item.setChecked(layer.isVisible());
            items.add(item);
        }
        return items;
    }

    /**
     * 按对话框的结果重建图层：按列表顺序排列，新建的图层加入，改名的改名，删除的（removedItems，
     * 状态3）连同其中的图形去掉；第一个勾选的图层成为当前图层。
     */
    public void setLayerItemList(List items, List removedItems)
    {
        // Example: layers with ids 1 and 2 and items [2 unchecked, 3 checked] give layers [2, 3].
        // Layer 2 keeps its shapes, 3 is new and empty, 1 is dropped with its shapes, and 3
        // becomes current.
        List<JFLayer> newLayers = new ArrayList<JFLayer>();
        JFLayer firstChecked = null;
        Iterator it = items.iterator();
        while (it.hasNext())
        {
            CheckItem item = (CheckItem) it.next();
            // Existing layers are reused by id so their shapes survive; an id listed twice puts
            // the same layer object in the list twice.
            JFLayer layer = findLayer(item.getId());
            if (layer == null)
                layer = new JFLayer(item.getId(), item.getLabel());
            layer.setName(item.getLabel());
            layer.setVisible(item.getChecked());
            newLayers.add(layer);
            if (firstChecked == null && item.getChecked())
                firstChecked = layer;
        }
        // An empty item list changes nothing, not even modified, so the page never loses its last
        // layer.
        if (newLayers.isEmpty())
            return;
        layers = newLayers;
        // With no checked item, the first layer becomes current even though it is hidden.
        currentLayer = firstChecked != null ? firstChecked : newLayers.get(0);
        modified = true;
    }

    private JFLayer findLayer(int id)
    {
        for (JFLayer layer : layers)
        {
            if (layer.getId() == id)
                return layer;
        }
        return null;
    }

    /**
     * 可见图层中的全部图形，按绘制顺序
     */
    public List<AbstractShape> getAllShapes()
    {
        List<AbstractShape> shapes = new ArrayList<AbstractShape>();
        for (JFLayer layer : layers)
        {
            if (layer.isVisible())
                shapes.addAll(layer.getShapeList().getList());
        }
        return shapes;
    }

    /**
     * 图形所在的图层
     */
    public JFLayer getLayerOf(AbstractShape shape)
    {
        // Hidden layers are searched too; the result is null when no layer's list holds the shape.
        for (JFLayer layer : layers)
        {
            if (layer.getShapeList().getList().contains(shape))
                return layer;
        }
        return null;
    }

    /**
     * 全页面（所有图层）唯一的新对象编号
     */
    public int newObjectId()
    {
        // Takes the largest id that any layer's list proposes, with a floor of 1; proposals of 5
        // and 9 give 9.
        int id = 0;
        for (JFLayer layer : layers)
            id = Math.max(id, layer.getShapeList().newObjectId());
        return Math.max(id, 1);
    }

    public AbstractShape findShape(int objectId)
    {
        // Only each layer's top-level list is searched, hidden layers included; shapes inside a
        // group are not reached, and the first matching id wins.
        for (JFLayer layer : layers)
        {
            Iterator it = layer.getShapeList().getList().iterator();
            while (it.hasNext())
            {
                AbstractShape shape = (AbstractShape) it.next();
                if (shape.getObjectId() == objectId)
                    return shape;
            }
        }
        return null;
    }

    //---------------------------------------------
    // 端口绑定
    //---------------------------------------------
    /**
     * 把所给图形中互相重合（距离不超过 tolerance）的端口两两绑定，返回绑定的对数
     */
    public int bindPorts(List shapes, double tolerance)
    {
        int count = 0;
        // Each unordered pair of shapes is tried once because j starts after i, so three shapes
        // give the pairs (0,1), (0,2) and (1,2).
        for (int i = 0; i < shapes.size(); i++)
        {
            AbstractShape a = (AbstractShape) shapes.get(i);
            for (int j = i + 1; j < shapes.size(); j++)
            {
                AbstractShape b = (AbstractShape) shapes.get(j);
                for (int pa = 0; pa < a.getPorts().size(); pa++)
                {
                    AbstractShape.Port portA = a.getPorts().get(pa);
                    // For each port of a, only the port of b that getPortIndexAt returns is bound;
                    // a negative index means no port lies within tolerance.
                    int pb = b.getPortIndexAt(portA.point, tolerance);
                    if (pb < 0)
                        continue;
                    AbstractShape.Port portB = b.getPorts().get(pb);
                    // Both sides are written and any earlier binding is overwritten; a port that
                    // matches in several pairs ends up bound to the last one.
                    portA.bindShapeId = b.getObjectId();
                    portA.bindPortIndex = pb;
                    portB.bindShapeId = a.getObjectId();
                    portB.bindPortIndex = pa;
                    count++;
                }
            }
        }
        if (count > 0)
            modified = true;
        return count;
    }

    /**
     * 解除所给图形的全部端口绑定（对方的端口也一起解除）
     */
    public void unbindPorts(List shapes)
    {
        Iterator it = shapes.iterator();
        while (it.hasNext())
        {
            AbstractShape shape = (AbstractShape) it.next();
            for (AbstractShape.Port port : shape.getPorts())
            {
                AbstractShape other = port.isBound() ? findShape(port.bindShapeId) : null;
                // The partner is looked up by object id; the size check skips a stored index that
                // no longer exists on the partner.
                if (other != null && port.bindPortIndex < other.getPorts().size())
                    other.getPorts().get(port.bindPortIndex).unbind();
                port.unbind();
            }
        }
        modified = true;
    }

    /**
     * 图形变动之后调用：与变动图形绑定、且与节点重合的端口（线的端点）跟随到对方端口的新位置。
     * 变动的线自己离开了没有变动的图形时，解除这一对绑定。
     */
    public void followBindings(Collection moved)
    {
        // Every port of every shape in every layer is checked, hidden layers included.
        for (JFLayer layer : layers)
        {
            Iterator it = layer.getShapeList().getList().iterator();
            while (it.hasNext())
            {
                AbstractShape shape = (AbstractShape) it.next();
                List<AbstractShape.Port> ports = shape.getPorts();
                for (int i = 0; i < ports.size(); i++)
                {
                    AbstractShape.Port port = ports.get(i);
                    AbstractShape other = port.isBound() ? findShape(port.bindShapeId) : null;
                    // Unbound ports, partners that are gone and stale port indexes are skipped.
                    if (other == null || port.bindPortIndex >= other.getPorts().size())
                        continue;
                    AbstractShape.Port target = other.getPorts().get(port.bindPortIndex);
                    if (target.point.distance(port.point) < 1e-9)
                        continue;
                    // Only ports tied to a node (nodeIndex >= 0) react. If the partner moved and
                    // this shape did not, this shape's port is dragged onto the partner. If this
                    // shape moved alone, the pair is unbound. If both or neither moved, nothing
                    // changes, and modified is not touched here.
                    if (moved.contains(other) && !moved.contains(shape) && port.nodeIndex >= 0)
                        shape.movePortTo(i, target.point);
                    else if (moved.contains(shape) && !moved.contains(other) && port.nodeIndex >= 0)
                    {
                        target.unbind();
                        port.unbind();
                    }
                }
            }
        }
    }

    //---------------------------------------------
    // 绘制
    //---------------------------------------------
    /**
     * 按缩放比例绘制可见图层中的图形；showDesign 为真时画出设计用的辅助内容（端口、隐藏图形的外框）
     */
    public void draw(Graphics g, boolean showDesign)
    {
        Graphics2D g2 = (Graphics2D) g.create();
        // Zoom is applied to a copy of g, so the caller's transform stays as it was, and shapes
        // draw in page units.
        g2.scale(zoomScale, zoomScale);
        for (AbstractShape shape : getAllShapes())
        {
            // Sets the flag on each visible shape, so it stays set after drawing.
            shape.setShowDesign(showDesign);
            shape.draw(g2);
        }
        g2.dispose();
    }

    /**
     * 可见图形的外包范围，没有图形时为 (0,0,0,0)
     */
    public Rect getBounds()
    {
        Rect bounds = null;
        for (AbstractShape shape : getAllShapes())
        {
            Rect r = shape.getBounds();
            bounds = bounds == null ? r : bounds.union(r);
        }
        return bounds == null ? new Rect(0, 0, 0, 0) : bounds;
    }

    //---------------------------------------------
    // 属性
    //---------------------------------------------
    public JFPageFormat getPageFormat()
    {
        return pageFormat;
    }

    public double getScaleValue()
    {
        return scaleValue;
    }

    public int getScaleUnit()
    {
        return scaleUnit;
    }

    public int getScreenUnit()
    {
        return screenUnit;
    }

    public double getZoomScale()
    {
        return zoomScale;
    }

    public void setZoomScale(double zoomScale)
    {
        this.zoomScale = zoomScale;
    }

    /**
     * 是否画设计用的辅助内容由 draw(g, showDesign) 的参数决定，页面不必记下
     */
    public void setShowDesign(boolean showDesign)
    {
    }

    public boolean isModified()
    {
        return modified;
    }

    public void setModified(boolean modified)
    {
        this.modified = modified;
    }

    /**
     * 深拷贝：图层和图形都复制一份
     */
    public Object clone()
    {
        try
        {
            // super.clone copies the scalar fields; layers and pageFormat are then replaced so the
            // copy shares neither the list nor the format with this page.
            JFPage page = (JFPage) super.clone();
            page.layers = new ArrayList<JFLayer>();
            for (JFLayer layer : layers)
            {
                JFLayer copy = layer.copy();
                page.layers.add(copy);
                // The current layer is mapped to its copy by identity, so the clone's current
                // layer sits inside its own list.
                if (layer == currentLayer)
                    page.currentLayer = copy;
            }
            page.pageFormat = (JFPageFormat) pageFormat.clone();
            return page;
        }
        catch (CloneNotSupportedException e)
        {
            throw new InternalError(e.toString());
        }
    }

    //---------------------------------------------
    // 读写
    //---------------------------------------------
    public void writeTo(JFWriter out) throws IOException
    {
        // Layout: magic, version, page format, scale value, scale unit, screen unit, layer count,
        // current index, then each layer; readPage reads this exact order, and zoomScale and
        // modified are not stored.
        out.writeInt(FILE_MAGIC);
        out.writeInt(JFVersion.FILE_VERSION);
        pageFormat.writeTo(out);
        out.writeDouble(scaleValue);
        out.writeInt(scaleUnit);
        out.writeInt(screenUnit);
        out.writeInt(layers.size());
        out.writeInt(layers.indexOf(currentLayer));
        for (JFLayer layer : layers)
            layer.writeTo(out);
    }

    /**
     * 读入一个页面；不是 .ibx 文件或文件不完整时抛出 IOException，本页面保持原样
     */
    public void readFrom(JFReader in) throws IOException
    {
        try
        {
            readPage(in);
        }
        catch (RuntimeException e)
        {
            // Runtime errors thrown while parsing reach callers as IOException, and the page stays
            // unchanged because readPage assigns fields only at the end.
            throw new IOException("corrupt .ibx file: " + e, e);
        }
    }

    private void readPage(JFReader in) throws IOException
    {
        if (in.readInt() != FILE_MAGIC)
            throw new IOException("not an .ibx file");
        int version = in.readInt();
        // Versions from 1 up to JFVersion.FILE_VERSION are accepted; 0, negative and newer
        // versions are refused.
        if (version < 1 || version > JFVersion.FILE_VERSION)
            throw new IOException("unsupported .ibx version " + version);
        JFPageFormat format = new JFPageFormat();
        format.readFrom(in);
        double sv = in.readDouble();
        int su = in.readInt();
        int scu = in.readInt();
        int n = AbstractShape.checkCount(in.readInt());
        int current = in.readInt();
        List<JFLayer> newLayers = new ArrayList<JFLayer>();
        for (int i = 0; i < n; i++)
        {
            JFLayer layer = new JFLayer();
            layer.readFrom(in);
            newLayers.add(layer);
        }
        // A file with zero layers still yields one default layer, keeping the page's rule of at
        // least one layer.
        if (newLayers.isEmpty())
            newLayers.add(new JFLayer());
        // Fields change only here, after every layer was read, so an exception above leaves this
        // page as it was.
        pageFormat = format;
        scaleValue = sv;
        scaleUnit = su;
        screenUnit = scu;
        layers = newLayers;
        // A stored index outside the list, such as -1, or 5 when there are 3 layers, selects layer
        // 0.
        currentLayer = layers.get(current >= 0 && current < layers.size() ? current : 0);
        setZoomScale(zoomScale);
        modified = false;
    }

    public byte[] toBytes()
    {
        return toBytes(this::writeTo);
    }

    public void fromBytes(byte[] data) throws IOException
    {
        readFrom(reader(data));
    }

    static byte[] toBytes(Record record)
    {
        try
        {
            // Writing goes to memory, so an IOException is not expected; it is rethrown as
            // IllegalStateException rather than declared.
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            record.writeTo(new JFBinaryWriter(out));
            out.flush();
            return bytes.toByteArray();
        }
        catch (IOException e)
        {
            throw new IllegalStateException(e);
        }
    }

    static JFReader reader(byte[] data)
    {
        return new JFBinaryReader(new DataInputStream(new ByteArrayInputStream(data)));
    }

    /**
     * 保存为 .ibx 文件（远程文件时上传到服务器），成功返回真
     */
    public boolean saveToBinary(String fileName)
    {
        try
        {
            // The page is turned into bytes before any file is opened, so the file is only created
            // once the whole page is ready.
            byte[] data = toBytes();
            if (ObvilorUtil.getInstance().isRemoteFile())
            {
                ObvilorUtil.getInstance().SaveFile(fileName, data);
                modified = false;
                return true;
            }
            FileOutputStream out = new FileOutputStream(fileName);
            try
            {
                out.write(data);
            }
            finally
            {
                out.close();
            }
            // Only a completed write clears modified; an IOException is logged and reported as
            // false.
            modified = false;
            return true;
        }
        catch (IOException e)
        {
            logger.error("saveToBinary " + fileName + ": " + e);
            return false;
        }
    }

    /**
     * 读入 .ibx 文件；本页正显示在画布上时刷新画布，仿真刷新表换成本页的测点
     */
    public void loadFromBinary(String fileName, DrawCanvas canvas) throws IOException
    {
        loadFromBinary(fileName);
        // Runs only after a successful read and only when the canvas shows this very page; the
        // selection and operation manager are cleared because the shapes they held were replaced.
        if (canvas != null && canvas.getDrawPage() == this)
        {
            canvas.getSelection().clear();
            canvas.getOperationManager().reset();
            canvas.refresh();
            ObvilorUtil.getInstance().setRefreshPage(this);
        }
    }

    /**
     * 读入 .ibx 文件：网络地址（CommonUtil.isURLFile）用 DownloadURLFile 下载，否则读本地文件
     */
    public void loadFromBinary(String fileName) throws IOException
    {
        InputStream in = CommonUtil.isURLFile(fileName)
                ? DownloadURLFile.openDownloadStream(fileName)
                : new FileInputStream(fileName);
        // A null stream is turned into an IOException before reading starts.
        if (in == null)
            throw new IOException("cannot open " + fileName);
        try
        {
            readFrom(new JFBinaryReader(new DataInputStream(new BufferedInputStream(in))));
        }
        finally
        {
            in.close();
        }
    }
}
