/*
 * Renders a JFPage onto a Graphics or into an RGB BufferedImage, with optional rulers and grid,
 * and splits large drawings into printable-page tiles. setPage stores the page (a clone by
 * default) with design display off and the given zoom. prepareExport derives
 * exportWidth/exportHeight from that stored page, and draw and getImage both call it before
 * painting. draw paints the rulers, then the grid and the page behind a 19-pixel offset.
 * computeTileGrid and getPrintableScreenSize feed getTiledPageCount and getTiledPageArea, which
 * number tiles row by row.
 */
package com.obvilor.ibsgraph.transfer;

import com.obvilor.ibsgraph.geom.Rect;
import com.obvilor.ibsgraph.shape.base.JFVersion;
import com.obvilor.ibsgraph.shape.decorate.CanvasFormat;
import com.obvilor.ibsgraph.shape.decorate.GridFormat;
import com.obvilor.ibsgraph.shape.decorate.JFPageFormat;
import com.obvilor.ibsgraph.shape.decorate.JFRuler;
import com.obvilor.ibsgraph.shape.union.JFPage;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

/**
 * 把屏幕里的内容输出为图像，支持多页平铺输出
 *
 **/
public class OutputPage {
    private boolean exportWithGrid=false;
    private boolean exportWithRuler=false;
    private boolean isMetric=true;                       //真为米制,否则为英制
    /**
     * setGridFormat copies values into this instance rather than keeping the caller's object, and
     * draw resizes it to the screen size before painting.
     */
    private GridFormat gridFormat = new GridFormat();
    private JFPage page = new JFPage();

    /**
     * Pixel size of the export, written only by prepareExport; both getters report 0 until draw or
     * getImage has run.
     */
    private int exportWidth = 0;
    private int exportHeight = 0;
    /**
     * When true, prepareExport grows the export size to cover the drawing bounds; draw and
     * getImage pass the current value back in, so a change applies on the next export.
     */
    private boolean usePageBounds =true;

    public boolean isUsePageBounds() {
        return usePageBounds;
    }

    public void setUsePageBounds(boolean usePageBounds) {
        this.usePageBounds = usePageBounds;
    }

    public int getExportWidth() {
        return exportWidth;
    }

    public int getExportHeight() {
        return exportHeight;
    }

    public void setExportWithGrid(boolean _grid) {
        exportWithGrid = _grid;
    }

    public void setExportWithRuler(boolean _ruler) {
        exportWithRuler = _ruler;
    }

    public void setGridFormat(GridFormat _format) {
        gridFormat.setValue(_format);
    }

    public JFPage getPage() {
        return page;
    }

    public void setPage(JFPage _page, double _curZoom) {
        setPage(_page, _curZoom,true);
    }

    /**
     * If clone throws, the exception is swallowed and page keeps its previous value; with deepcopy
     * false, the design flag and zoom changes below are applied to the caller's own page.
     */
    public void setPage(JFPage _page, double _curZoom, boolean deepcopy) {
        try{
            if (deepcopy) {
                page=(JFPage)_page.clone();
            } else {
                page = _page;
            }
            page.setShowDesign(false);
            if (page.getZoomScale() != _curZoom) {
                page.setZoomScale(_curZoom);
            }
        } catch (Exception err) {
        }
    }

    public void setIsMetric(boolean is_metric){
        this.isMetric = is_metric;
    }

    protected void prepareExport(boolean useUserPageBounds) {
        usePageBounds = useUserPageBounds;
        if (page == null) return;
        // 计算屏幕页面的尺寸
        double curZoom = page.getZoomScale();
        JFPageFormat pageFormat = page.getPageFormat();
        Dimension screenSize = pageFormat.getScreenDimension(
                new Dimension((int) (pageFormat.getPageFormat().getWidth() * curZoom),
                                             (int) (pageFormat.getPageFormat().getHeight() * curZoom)));   // 页面缩放
        exportWidth = (int) screenSize.getWidth();
        exportHeight = (int) screenSize.getHeight();
        if (usePageBounds) {                                               // 使用页面范围
            int xWidth = 0;
            int yWidth = 0;
            Rect bounds = page.getBounds();
            // Example: bounds x=100, width=400 at zoom 2 gives (100+400+50)*2=1100; against a page
            // screen width of 800, exportWidth becomes 1100. The bounds only ever enlarge the
            // size, never shrink it below the page.
            xWidth = (int) ((bounds.getX() + bounds.getWidth() + 50) * curZoom);              // 扩大50
            yWidth = (int) ((bounds.getY() + bounds.getHeight() + 50) * curZoom);

            if (xWidth > exportWidth) exportWidth = xWidth;
            if (yWidth > exportHeight) exportHeight = yWidth;
        }
        if(exportWithRuler) {
            // Reserves one ruler strip along each axis.
            exportWidth = exportWidth+JFRuler.RULER_SIZE;
            exportHeight = exportHeight+JFRuler.RULER_SIZE;
        }
        // 考虑系统设置
        exportWidth = (int) (exportWidth * JFVersion.getGraphSetup());
        // Both dimensions are multiplied by the getGraphSetup factor last, after the ruler strip,
        // so the strip is scaled too; e.g. 1100 at a factor of 1.25 becomes 1375.
        exportHeight = (int) (exportHeight * JFVersion.getGraphSetup());
    }

    public void draw(Graphics g) {
        draw(g, page);
    }

    // 可以指定JFPage，方便多页输出
    public void draw(Graphics g, JFPage _page) {
        // 首先计算尺寸
        prepareExport(usePageBounds);

        // The export size comes from the stored page, not from _page. g must be a Graphics2D, or
        // this cast throws ClassCastException.
        Graphics2D g2 = (Graphics2D) g;
        double sx = 0;
        double sy = 0;
        // Ruler lengths and grid size use the display device size, not the export size computed
        // above.
        CanvasFormat canvas = new CanvasFormat();                                   // 获取显示设备的尺寸
        int screenWidth = (int) canvas.getScreenWidth();
        int screenHeight = (int) canvas.getScreenHeight();
        if (exportWithRuler) {                                               // 输出标尺
            drawRulers(_page, g2, sx, sy, screenWidth, screenHeight, isMetric);
            // The grid and page are shifted by a literal 19 pixels, which is separate from the
            // JFRuler.RULER_SIZE added in prepareExport.
            sx += 19;
            sy += 19;
        }
        if (exportWithGrid && gridFormat != null) {                          // 输出网格
            gridFormat.setSize(screenWidth,screenHeight);
            drawGrid(g2, _page.getZoomScale(), sx, sy, gridFormat);
        }
        drawPage(_page, g2, sx, sy);
    }

    private static void drawRulers(JFPage page, Graphics g, double _x, double _y, int w,
                                   int h, boolean isMetric) {
        JFRuler ruler = new JFRuler();
        Graphics2D g2 = (Graphics2D) g;
        // 垂直
        ruler.setOrientation(JFRuler.VERTICAL);
        ruler.setIsMetric(isMetric);
        ruler.setZoomScale(page.getZoomScale());
        ruler.setHeight(h);
        ruler.setScale(page.getScaleValue(), page.getScaleUnit(), page.getScreenUnit());
        // The vertical ruler starts one ruler size down, leaving the corner free; each translate
        // is undone so the caller's origin is restored.
        g2.translate(0, JFRuler.RULER_SIZE);
        ruler.draw(g2, Color.white, Color.black, true);
        g2.translate(0, -JFRuler.RULER_SIZE);
        // 水平
        ruler.setOrientation(JFRuler.HORIZONTAL);
        ruler.setIsMetric(isMetric);
        ruler.setZoomScale(page.getZoomScale());
        ruler.setWidth(w);
        ruler.setScale(page.getScaleValue(), page.getScaleUnit(), page.getScreenUnit());
        g2.translate(JFRuler.RULER_SIZE, 0);
        ruler.draw(g2, Color.white, Color.black, true);
        g2.translate(-JFRuler.RULER_SIZE, 0);
    }

    private static void drawGrid(Graphics g, double curZoom, double sx, double sy, GridFormat gridFormat) {
        // Offsets are truncated to int for this test, so a shift under one pixel on both axes
        // draws without translating.
        if ((int) sx == 0 && (int) sy == 0) {
            gridFormat.draw(g, curZoom);
        } else {
            Graphics2D g2 = (Graphics2D) g;
            g2.translate(sx, sy);
            gridFormat.draw(g2, curZoom);
            g2.translate(-sx, -sy);
        }
    }

    private static void drawPage(JFPage page, Graphics g, double sx, double sy) {
        if ((int) sx == 0 && (int) sy == 0) {
            // Same translate-and-restore scheme as drawGrid; the false flag is passed straight to
            // page.draw.
            page.draw(g, false);
        } else {
            Graphics2D g2 = (Graphics2D) g;
            g2.translate(sx, sy);
            page.draw(g2, false);
            g2.translate(-sx, -sy);
        }
    }

    public BufferedImage getImage() {
        prepareExport( this.usePageBounds );
        // TYPE_INT_RGB has no alpha, so the white fill below provides the background; draw
        // recomputes the same size before painting.
        BufferedImage image = new BufferedImage(exportWidth, exportHeight,
                BufferedImage.TYPE_INT_RGB);
        Graphics2D g2 = image.createGraphics();
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_ON);
        g2.setColor(Color.white);
        g2.fillRect(0, 0, exportWidth, exportHeight);
        draw(g2);
        g2.dispose();
        return image;
    }

    // 计算平铺输出所需的列数和行数
    private Dimension computeTileGrid() {
        // Each tile is the printable area of one page, converted to screen pixels.
        Dimension screen = getPrintableScreenSize();
        int sw = (int) screen.getWidth();
        int sh = (int) screen.getHeight();
        double curZoom = page.getZoomScale();
        Rect bounds = page.getBounds();
        int xWidth = (int) (bounds.getX() * curZoom + bounds.getWidth() * curZoom);
        int yWidth = (int) (bounds.getY() * curZoom + bounds.getHeight() * curZoom);
        // The unscaled drawing extent is compared first; the getGraphSetup factor and a 10-pixel
        // pad apply only once tiling is needed.
        if (xWidth <= sw && yWidth <= sh) {
            return new Dimension(1, 1);
        }

        xWidth = (int) (xWidth *  JFVersion.getGraphSetup())+10;
        yWidth = (int) (yWidth *  JFVersion.getGraphSetup())+10;


        // Adding 0.95 before truncation rounds up most fractions: 2100/1000 gives 3.05, so 3
        // columns, but 2040/1000 gives 2.99, so an overflow under 5% of a tile adds no column.
        int nx =(int)(xWidth * 1.0 / sw + 0.95);
        int ny =(int)(yWidth * 1.0 / sh + 0.95);
        if (nx <=0) {
            nx=1;
        }
        if (ny <= 0) {
            ny = 1;
        }
        return new Dimension(nx,ny);
    }

    private Dimension getPrintableScreenSize() {
        JFPageFormat pageFormat = page.getPageFormat();
        double curZoom = page.getZoomScale();
        int sw = (int) (pageFormat.getPageFormat().getImageableWidth() * curZoom);      //  页面可视部分的宽度
        int sh = (int) (pageFormat.getPageFormat().getImageableHeight() * curZoom);     //  页面可视部分的高度
        // Keeps the imageable size at least 1 pixel on each axis before conversion to screen
        // pixels.
        if (sw <= 1) sw = 1;
        if (sh <= 1) sh = 1;
        return pageFormat.getScreenDimension(new Dimension(sw, sh));
    }

    // 获取每个平铺区域的范围
    public Rect getTiledPageArea(int _count) {
        Dimension tileGrid = computeTileGrid();
        int ny = (int) tileGrid.getHeight();
        int nx = (int) tileGrid.getWidth();
        // Out-of-range indexes are clamped to the first or last tile rather than rejected.
        if (_count < 0) _count=0;
        if (_count >= nx * ny) _count = nx * ny - 1;
        Dimension screen = getPrintableScreenSize();
        int sw = (int) screen.getWidth();
        int sh = (int) screen.getHeight();
        // Tiles are numbered row by row: with nx=3, _count=4 gives ry=2, rx=2, so the area starts
        // at (sw, sh).
        int ry = _count / nx + 1;
        int rx = _count % nx + 1;
        double x = (rx - 1) * sw;
        double y = (ry - 1) * sh;
        return new Rect(x, y, sw, sh);
    }

    /**
     * At least 1, since computeTileGrid never returns fewer than one column or row.
     */
    public int getTiledPageCount() {
        Dimension tileGrid = computeTileGrid();
        return ((int) tileGrid.getWidth() *(int) tileGrid.getHeight());
    }
}
