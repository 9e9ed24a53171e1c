/*
 * Renders either a whole page or a set of shapes onto a Graphics2D for export, and subclasses
 * supply the file writer and extension. setPage and setList each set up one mode and clear the
 * other, and one of them must be called before sizing or drawing. getExportSize and drawExport
 * branch on whether shapeList is set. Bitmap writers take their image from createImage; vector
 * writers pass a VectorGraphics to exportVector. export reports failures in a dialog, while
 * exportRMI writes a temporary file and uploads its bytes.
 */
package com.obvilor.ibsgraph.transfer;

import com.obvilor.ibsdraw.gui.resource.CADResource;
import com.obvilor.ibsgraph.geom.Rect;
import com.obvilor.ibsgraph.shape.base.AbstractShape;
import com.obvilor.ibsgraph.shape.base.ObjectList;
import com.obvilor.ibsgraph.shape.decorate.GridFormat;
import com.obvilor.ibsgraph.shape.union.JFPage;
import com.obvilor.util.ObvilorUtil;
import com.obvilor.utils.log.JFLogManager;
import com.obvilor.utils.log.JFLogger;

import org.freehep.graphics2d.VectorGraphics;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Iterator;

import javax.swing.JOptionPane;

/**
 * 导出的基类：整个页面（经 OutputPage 画出，可带网格和标尺）或选中的图形（裁剪到它们的范围）
 * 画到一个 Graphics2D 上。位图格式从 createImage 取图像，矢量格式把同样大小的 VectorGraphics
 * 交给 exportVector，两者都经 drawExport 绘制。
 */
public abstract class ExportBase
{
    /**
     * 导出选中图形时四周留出的空白（页面单位）
     */
    public static final int LIST_MARGIN = 5;

    private static JFLogger logger = JFLogManager.getLogger(ExportBase.class);

    /**
     * Set by setPage and cleared by setList; after either call only the chosen mode's field is
     * set.
     */
    private OutputPage outputPage;

    private ObjectList shapeList;

    /**
     * Union of the listed shapes' bounds in page units, or (0,0,0,0) for an empty list.
     */
    private Rect listBounds;

    private double listZoom = 1.0;

    /**
     * 导出整个页面
     */
    public void setPage(JFPage page, boolean deepcopy, double zoom, boolean withGrid,
            boolean withRuler, boolean isMetric, GridFormat gridFormat)
    {
        outputPage = new OutputPage();
        outputPage.setExportWithGrid(withGrid);
        outputPage.setExportWithRuler(withRuler);
        outputPage.setIsMetric(isMetric);
        if (gridFormat != null)
            outputPage.setGridFormat(gridFormat);
        outputPage.setPage(page, zoom, deepcopy);
        shapeList = null;
    }

    /**
     * 只导出列表中的图形，图像大小为它们的范围加上四周的空白
     */
    public void setList(ObjectList list, boolean deepcopy, double zoom)
    {
        // Without deepcopy the caller's list and shapes are used directly, and drawExport later
        // changes their showDesign flag.
        shapeList = deepcopy ? (ObjectList) list.clone() : list;
        listZoom = zoom;
        listBounds = null;
        Iterator it = shapeList.getList().iterator();
        while (it.hasNext())
        {
            Rect r = ((AbstractShape) it.next()).getBounds();
            listBounds = listBounds == null ? r : listBounds.union(r);
        }
        if (listBounds == null)
            listBounds = new Rect(0, 0, 0, 0);
        outputPage = null;
    }

    /**
     * 导出图像的大小（像素）
     */
    public Dimension getExportSize()
    {
        // Bounds of 100 by 50, margin 5 and zoom 2 give ceil(110*2) = 220 by ceil(60*2) = 120
        // pixels.
        if (shapeList != null)
            return new Dimension((int) Math.ceil((listBounds.getWidth() + 2 * LIST_MARGIN) * listZoom),
                    (int) Math.ceil((listBounds.getHeight() + 2 * LIST_MARGIN) * listZoom));
        // Page mode asks OutputPage to compute its size on every call.
        outputPage.prepareExport(outputPage.isUsePageBounds());
        return new Dimension(outputPage.getExportWidth(), outputPage.getExportHeight());
    }

    /**
     * 白色背景上画出页面或选中的图形，所有格式都经过这里
     */
    protected void drawExport(Graphics2D g)
    {
        Dimension size = getExportSize();
        g.setColor(Color.white);
        // The background covers the whole export size, so every format drawn through here starts
        // from white.
        g.fillRect(0, 0, size.width, size.height);
        if (shapeList == null)
        {
            outputPage.draw(g);
            return;
        }
        Graphics2D g2 = (Graphics2D) g.create();
        // Scale comes first, so the translation is in page units: with bounds starting at x 30 and
        // zoom 2, x 30 maps to 5 and then to pixel 10.
        g2.scale(listZoom, listZoom);
        g2.translate(LIST_MARGIN - listBounds.getX(), LIST_MARGIN - listBounds.getY());
        Iterator it = shapeList.getList().iterator();
        while (it.hasNext())
        {
            AbstractShape shape = (AbstractShape) it.next();
            // Design aids are turned off on the shapes themselves before drawing.
            shape.setShowDesign(false);
            shape.draw(g2);
        }
        g2.dispose();
    }

    /**
     * 位图格式用的 RGB 图像；不抗锯齿时颜色只有图形本身的那几种
     */
    protected BufferedImage createImage(boolean antialias)
    {
        // A page export with antialiasing takes OutputPage's own image instead of drawing through
        // drawExport here.
        if (outputPage != null && antialias)
            return outputPage.getImage();
        Dimension size = getExportSize();
        BufferedImage image = new BufferedImage(size.width, size.height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        // The hints are set before drawing, so they affect everything drawExport paints.
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, antialias
                ? RenderingHints.VALUE_ANTIALIAS_ON : RenderingHints.VALUE_ANTIALIAS_OFF);
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, antialias
                ? RenderingHints.VALUE_TEXT_ANTIALIAS_ON : RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
        drawExport(g);
        g.dispose();
        return image;
    }

    /**
     * 矢量格式：g 的大小为 getExportSize()，画完后写出并关闭输出
     */
    protected void exportVector(VectorGraphics g)
    {
        g.startExport();
        drawExport(g);
        g.endExport();
    }

    /**
     * 写出文件；失败时给出提示，不抛出异常
     */
    public void export(String fileName)
    {
        try
        {
            writeFile(fileName);
        }
        catch (Exception e)
        {
            logger.error("export " + fileName + ": " + e);
            // The dialog is shown only when a display exists, so headless runs just log the
            // failure.
            if (!GraphicsEnvironment.isHeadless())
                JOptionPane.showMessageDialog(null, "导出文件失败：" + fileName + "\n" + e.getMessage(),
                        CADResource.getString("sys.warn"), JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * 写出同样的文件并上传到服务器，fileName 为服务器上的文件名
     */
    public void exportRMI(String fileName)
    {
        try
        {
            // The temporary file carries the format's extension and is deleted in finally, whether
            // or not the upload worked.
            File temp = File.createTempFile("export", "." + getExportFileExt());
            try
            {
                writeFile(temp.getAbsolutePath());
                ObvilorUtil.getInstance().SaveFile(fileName, Files.readAllBytes(temp.toPath()));
            }
            finally
            {
                temp.delete();
            }
        }
        catch (Exception e)
        {
            // Unlike export, failures here are only logged and never shown.
            logger.error("exportRMI " + fileName + ": " + e);
        }
    }

    /**
     * 按本格式写出文件
     */
    protected abstract void writeFile(String fileName) throws IOException;

    /**
     * 扩展名，不带点
     */
    public abstract String getExportFileExt();

    /**
     * 文件选择框中的说明
     */
    public abstract String getExportFileDesc();
}
