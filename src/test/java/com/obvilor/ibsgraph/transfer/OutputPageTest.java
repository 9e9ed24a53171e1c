/*
 * Checks OutputPage's image size and tiling for a page holding one rectangle of a given width at
 * the origin. The image is page-sized while the drawing fits, and otherwise follows the drawing.
 * Rulers and grid add a fixed band, and tiling splits a wide drawing into columns of the printable
 * width.
 */
package com.obvilor.ibsgraph.transfer;

import static org.junit.Assert.assertEquals;

import com.obvilor.ibsgraph.geom.Rect;
import com.obvilor.ibsgraph.shape.rectangle.JFRectangle;
import com.obvilor.ibsgraph.shape.union.JFPage;

import java.awt.image.BufferedImage;

import org.junit.Test;

/**
 * OutputPage 在模型上的输出尺寸和平铺（缺省 A4 纵向：页面 595x841，可打印区 523x769）
 */
public class OutputPageTest
{
    /**
     * The rectangle is 100 high, so only its width decides how many tiles across are needed.
     */
    private static OutputPage output(double width)
    {
        JFPage page = new JFPage();
        page.getCurrentLayer().getShapeList().add(new JFRectangle(JFRectangle.KIND_RECT, 0, 0, width, 100));
        OutputPage out = new OutputPage();
        out.setPage(page, 1.0);
        return out;
    }

    @Test
    public void imageIsPageSizeOrDrawingPlusMarginAndRulersAdd18()
    {
        OutputPage out = output(100);
        BufferedImage image = out.getImage();
        assertEquals(595, image.getWidth());
        assertEquals(841, image.getHeight());
        out.setExportWithRuler(true);
        out.setExportWithGrid(true);
        image = out.getImage();
        // 595 + 18 = 613 and 841 + 18 = 859 with ruler and grid on.
        assertEquals(613, image.getWidth());
        assertEquals(859, image.getHeight());

        // 图形超出页面时按图形范围加 50
        out = output(1000);
        out.setExportWithRuler(true);
        assertEquals(1050 + 18, out.getImage().getWidth());
    }

    @Test
    public void wideDrawingIsTiledInColumnsOfThePrintableWidth()
    {
        assertEquals(1, output(523).getTiledPageCount());
        // 1100 + 10 = 1110 跨 2.12 个可打印宽度：3 列 1 行
        OutputPage out = output(1100);
        assertEquals(3, out.getTiledPageCount());
        // Tile index 2 is the third column: it starts at 2 * 523 = 1046 and is one printable width
        // wide.
        Rect tile = out.getTiledPageArea(2);
        assertEquals(1046, tile.getX(), 1e-9);
        assertEquals(523, tile.getWidth(), 1e-9);
        // 超出两列不到 5% 时不另起一列：1040 + 10 = 1050 为 2.008 列
        assertEquals(2, output(1040).getTiledPageCount());
    }
}
