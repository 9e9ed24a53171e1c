/*
 * Tests JFPage's binary round trip, its refusal of damaged files, and editing layers through check
 * items. fullPage builds a two-layer page holding every shape class, with decorated properties and
 * one port binding. The save test compares the reloaded page byte for byte through toBytes, then
 * checks single fields. The load test writes a truncated file and a non-drawing file, expects
 * loadFromBinary to throw, and expects the page to keep its earlier bytes.
 */
package com.obvilor.ibsgraph.shape.union;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.obvilor.ibsgraph.geom.JFPoint;
import com.obvilor.ibsgraph.shape.base.AbstractShape;
import com.obvilor.ibsgraph.shape.base.Property;
import com.obvilor.ibsgraph.shape.image.JFImage;
import com.obvilor.ibsgraph.shape.line.JFCurve;
import com.obvilor.ibsgraph.shape.line.JFLine;
import com.obvilor.ibsgraph.shape.polygon.JFPolygon;
import com.obvilor.ibsgraph.shape.rectangle.JFArc;
import com.obvilor.ibsgraph.shape.rectangle.JFEllipse;
import com.obvilor.ibsgraph.shape.rectangle.JFRectangle;
import com.obvilor.ibsgraph.shape.text.JFText;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * 页面：.ibx 读写、图层设置、端口绑定
 */
public class JFPageTest
{
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Gives each shape an id from the page before adding it to the current layer, so ids are
     * distinct and port bindings can refer to shapes by id.
     */
    private static AbstractShape add(JFPage page, AbstractShape s)
    {
        s.setObjectId(page.newObjectId());
        page.getCurrentLayer().getShapeList().add(s);
        return s;
    }

    /** 两个图层，含每一种图形 */
    private static JFPage fullPage() throws IOException
    {
        JFPage page = new JFPage();
        List<JFPoint> pts = Arrays.asList(new JFPoint(0, 0), new JFPoint(40, 30), new JFPoint(80, 0));
        // Line kinds 0 to 2, rectangle kinds 0 to 5 and arc kinds 0 to 3 are each added once, so
        // the first layer ends with 3 + 1 + 6 + 1 + 4 + 3 = 18 shapes, counting the curve, the
        // ellipse and the three polygons.
        for (int k = 0; k <= 2; k++)
            add(page, new JFLine(k, 0, 10 * k, 100, 10 * k + 30));
        add(page, new JFCurve(pts));
        for (int k = 0; k <= 5; k++)
            add(page, new JFRectangle(k, 10 * k, 100, 60, 40));
        add(page, new JFEllipse(0, 200, 80, 40));
        for (int k = 0; k <= 3; k++)
            add(page, new JFArc(k, 10 * k, 300, 60, 40));
        add(page, new JFPolygon(pts));
        add(page, new JFPolygon(JFPolygon.KIND_ISOSCELES_TRIANGLE, 0, 400, 50, 40));
        add(page, new JFPolygon(JFPolygon.KIND_HEXAGON, 100, 400, 50, 40));

        // The second layer becomes current, so the text, image and group go there, and the loaded
        // page must report it as the current layer.
        JFLayer second = new JFLayer(2, "设备");
        page.getLayers().add(second);
        page.setCurrentLayer(second);
        JFText text = (JFText) add(page, new JFText(0, 500, "第一行\n第二行"));
        text.setAlignment(JFText.ALIGN_RIGHT);
        // One opaque green pixel in a 3x2 image lets the round trip be checked at pixel level.
        BufferedImage img = new BufferedImage(3, 2, BufferedImage.TYPE_INT_ARGB);
        img.setRGB(1, 1, 0xff00ff00);
        add(page, new JFImage(200, 500, img));
        JFGroup group = (JFGroup) add(page, new JFGroup(new ArrayList(Arrays.asList(
                new JFRectangle(0, 600, 600, 20, 20), new JFLine(0, 600, 600, 620, 620)))));

        // Index 5 of the first layer is the rectangle built with kind 1, coming after three lines,
        // the curve and the kind-0 rectangle.
        JFRectangle r = (JFRectangle) page.getLayers().get(0).getShapeList().get(5);
        r.getLineFormat().setLineColor(Color.red);
        r.getFillFormat().setFillStyle(12);
        r.getFontFormat().setFontStyle(3);
        r.getLabel().setText("变压器");
        r.setBindInfo("meaType=1$key=7");
        r.setToolTip("提示");
        r.setDisableMotion(true);
        r.addPort(100, 30);
        Property p = new Property();
        p.setName("容量");
        p.setType(Property.TYPE_INTEGER);
        p.setValue("500");
        r.getPropertyList().add(p);
        JFLine line = (JFLine) page.getLayers().get(0).getShapeList().get(0);
        line.getArrow().setEndArrow(2);
        assertEquals(1, page.bindPorts(Arrays.asList(line, r), 0.5));
        group.getLabel().setText("组");
        return page;
    }

    @Test
    public void pageWithEveryShapeSavesAndLoadsBackEqual() throws IOException
    {
        JFPage page = fullPage();
        File file = tmp.newFile("all.ibx");
        assertTrue(page.saveToBinary(file.getPath()));
        JFPage loaded = new JFPage();
        loaded.loadFromBinary(file.getPath());
        // Equal toBytes output checks every stored field at once; the asserts after it pin the
        // fields that must survive by name.
        assertArrayEquals(page.toBytes(), loaded.toBytes());

        assertEquals(2, loaded.getLayers().size());
        assertEquals("设备", loaded.getCurrentLayer().getName());
        List first = loaded.getLayers().get(0).getShapeList().getList();
        assertEquals(18, first.size());
        JFRectangle r = (JFRectangle) first.get(5);
        // Kind 1 reads back as KIND_ROUNDED, and index 14, the last arc built with kind 3, reads
        // back as KIND_QUADRANT.
        assertEquals(JFRectangle.KIND_ROUNDED, r.getKind());
        assertEquals(Color.red, r.getLineFormat().getLineColor());
        assertEquals(12, r.getFillFormat().getFillStyle());
        assertEquals(3, r.getFontFormat().getFontStyle());
        assertEquals("变压器", r.getLabel().getText());
        assertEquals("meaType=1$key=7", r.getBindInfo());
        assertEquals("提示", r.getToolTip());
        assertTrue(r.isDisableMotion());
        assertEquals("500", ((Property) r.getPropertyList().get(0)).getValue());
        AbstractShape.Port port = r.getPorts().get(0);
        assertEquals(((AbstractShape) first.get(0)).getObjectId(), port.bindShapeId);
        assertEquals(1, port.bindPortIndex);
        assertEquals(2, ((JFLine) first.get(0)).getArrow().getEndArrow());
        assertEquals(JFArc.KIND_QUADRANT, ((JFArc) first.get(14)).getKind());

        List second = loaded.getCurrentLayer().getShapeList().getList();
        assertEquals("第一行\n第二行", ((JFText) second.get(0)).getText());
        assertEquals(0xff00ff00, ((JFImage) second.get(1)).getImage().getRGB(1, 1));
        assertEquals(2, ((JFGroup) second.get(2)).getChildren().size());
    }

    @Test
    public void truncatedOrForeignFileIsRefusedAndPageKept() throws IOException
    {
        JFPage page = fullPage();
        byte[] bytes = page.toBytes();
        File cut = tmp.newFile("cut.ibx");
        // Dropping the last 40 bytes leaves a file that starts correctly but lacks data, while the
        // UTF-8 text is not a drawing file at all.
        Files.write(cut.toPath(), Arrays.copyOf(bytes, bytes.length - 40));
        File foreign = tmp.newFile("note.ibx");
        Files.write(foreign.toPath(), "这不是图形文件".getBytes("UTF-8"));
        for (File f : new File[]{cut, foreign})
        {
            try
            {
                page.loadFromBinary(f.getPath());
                fail("accepted " + f.getName());
            }
            catch (IOException expected)
            {
            }
            // The test expects the same bytes after each refused load, so a failed load must leave
            // the page as it was.
            assertArrayEquals(bytes, page.toBytes());
        }
    }

    @Test
    public void layerItemsAddRenameAndRemoveLayers()
    {
        JFPage page = new JFPage();
        add(page, new JFEllipse(0, 0, 10, 10));
        JFLayer old = new JFLayer(2, "旧图层");
        page.getLayers().add(old);
        page.setCurrentLayer(old);
        add(page, new JFEllipse(50, 50, 10, 10));

        List items = page.getLayerItemList();
        CheckItem renamed = (CheckItem) items.get(0);
        renamed.setLabel("底图");
        renamed.setChecked(false);
        // Removing item 1 drops the layer that is current; the removed item goes in as the second
        // argument, and a new item with id 3 is appended to the list.
        CheckItem removed = (CheckItem) items.remove(1);
        CheckItem added = new CheckItem();
        added.setId(3);
        added.setLabel("新图层");
        added.setChecked(true);
        items.add(added);

        page.setLayerItemList(items, Collections.singletonList(removed));
        assertEquals(2, page.getLayers().size());
        JFLayer base = page.getLayers().get(0);
        assertEquals("底图", base.getName());
        assertFalse(base.isVisible());
        assertEquals(1, base.getShapeList().size());
        // With the current layer removed, the added layer, now at index 1, is expected to become
        // current; the renamed base layer keeps its one ellipse and turns invisible because its
        // item was unchecked.
        assertSame(page.getLayers().get(1), page.getCurrentLayer());
        assertEquals("新图层", page.getCurrentLayer().getName());
    }
}
