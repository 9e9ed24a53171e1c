/*
 * Exports one page through the raster, vector and CGM exporters and reads each file back. The page
 * holds a filled rectangle, a line and text, and is built fresh before every test. Each file is
 * checked for its format, its size, the fill colour where the rectangle was drawn, or the text.
 * The export helper sets up an exporter for the page and writes into the temporary folder. A last
 * test exports only a selection and checks that the image is cropped to its bounds plus a margin.
 */
package com.obvilor.ibsgraph.transfer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obvilor.ibsgraph.shape.base.ObjectList;
import com.obvilor.ibsgraph.shape.decorate.FillFormat;
import com.obvilor.ibsgraph.shape.decorate.GridFormat;
import com.obvilor.ibsgraph.shape.line.JFLine;
import com.obvilor.ibsgraph.shape.rectangle.JFRectangle;
import com.obvilor.ibsgraph.shape.text.JFText;
import com.obvilor.ibsgraph.shape.union.JFPage;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * 十一种导出格式：一页上有填充矩形 (50,60,100,80)、直线和文字
 */
public class ExportTest
{
    /**
     * Fill colour of the rectangle, compared with sampled pixels and with the CGM fill colours.
     */
    private static final Color FILL = new Color(0x33, 0x66, 0xcc);

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private JFPage page;

    private JFRectangle rect;

    @Before
    public void buildPage()
    {
        page = new JFPage();
        rect = new JFRectangle(JFRectangle.KIND_RECT, 50, 60, 100, 80);
        rect.getFillFormat().setFillStyle(FillFormat.FILL_SOLID);
        rect.getFillFormat().setFillColor(FILL);
        page.getCurrentLayer().getShapeList().add(rect);
        page.getCurrentLayer().getShapeList().add(new JFLine(JFLine.KIND_LINE, 200, 50, 300, 150));
        page.getCurrentLayer().getShapeList().add(new JFText(60, 200, "Hello IBS"));
    }

    private File export(ExportBase export, boolean withGridAndRuler) throws IOException
    {
        // The file name holds the grid-and-ruler flag and the format's extension, so both variants
        // of a format can sit in the folder side by side.
        File file = new File(tmp.getRoot(), "page" + withGridAndRuler + "." + export.getExportFileExt());
        export.setPage(page, true, 1.0, withGridAndRuler, withGridAndRuler, true, new GridFormat());
        export.export(file.getPath());
        return file;
    }

    /**
     * Compares red, green and blue separately, each within the tolerance; alpha plays no part
     * because Color(int) builds an opaque colour.
     */
    private static void assertColor(Color expected, int rgb, int tolerance)
    {
        Color c = new Color(rgb);
        assertTrue(c.toString(), Math.abs(c.getRed() - expected.getRed()) <= tolerance
                && Math.abs(c.getGreen() - expected.getGreen()) <= tolerance
                && Math.abs(c.getBlue() - expected.getBlue()) <= tolerance);
    }

    /**
     * 导出失败时弹出提示框，测试会停在那里：用超时结束
     */
    @Test(timeout = 30000)
    public void rasterFilesReadBackWithTheRectangleWhereItWasDrawn() throws IOException
    {
        ExportBase[] exports = {new ExportPNG(), new ExportJPG(), new ExportTIFF(), new ExportGIF()};
        for (ExportBase export : exports)
        {
            BufferedImage image = ImageIO.read(export(export, false));
            assertEquals(export.getExportSize().width, image.getWidth());
            // (100,100) lies inside the rectangle spanning 50..150 by 60..140, and (20,20) lies
            // outside every shape; JPEG is lossy, so its channels may differ by up to 8.
            assertColor(FILL, image.getRGB(100, 100), export instanceof ExportJPG ? 8 : 0);
            assertColor(Color.white, image.getRGB(20, 20), export instanceof ExportJPG ? 8 : 0);
        }

        // 两个渐变使不抗锯齿的图像也超过 256 色：GIF 先减色再编码
        for (int i = 0; i < 2; i++)
        {
            JFRectangle gradient = new JFRectangle(JFRectangle.KIND_RECT, 50, 300 + 100 * i, 400, 60);
            gradient.getFillFormat().setFillStyle(FillFormat.FILL_GRADIENT_LEFTRIGHT);
            gradient.getFillFormat().setFillColor(i == 0 ? Color.red : Color.green);
            gradient.getFillFormat().setFillColor2(i == 0 ? Color.blue : Color.yellow);
            page.getCurrentLayer().getShapeList().add(gradient);
        }
        // This export has grid and ruler on, and the sample point (119,119) stays inside the
        // rectangle's 50..150 by 60..140 area even when the drawing is moved right and down by up
        // to 19.
        BufferedImage gif = ImageIO.read(export(new ExportGIF(), true));
        assertColor(FILL, gif.getRGB(100 + 19, 100 + 19), 0);
        // The gradients are shapes 3 and 4; removing index 4 first keeps index 3 pointing at the
        // first gradient, which leaves the three original shapes for the PPM check.
        page.getCurrentLayer().getShapeList().removeByIndex(4);
        page.getCurrentLayer().getShapeList().removeByIndex(3);

        byte[] ppm = Files.readAllBytes(export(new ExportPPM(), false).toPath());
        // A binary PPM of the default 595x841 page: the header is 3 + 8 + 4 = 15 bytes, followed
        // by 3 bytes per pixel, row by row.
        String header = "P6\n595 841\n255\n";
        assertEquals(header, new String(ppm, 0, header.length(), StandardCharsets.US_ASCII));
        // Pixel (100,100) starts at 15 + (100 * 595 + 100) * 3 = 178815, and the whole file must
        // be 15 + 595 * 841 * 3 = 1501200 bytes.
        int at = header.length() + (100 * 595 + 100) * 3;
        assertColor(FILL, ((ppm[at] & 0xff) << 16) | ((ppm[at + 1] & 0xff) << 8) | (ppm[at + 2] & 0xff), 0);
        assertEquals(header.length() + 595 * 841 * 3, ppm.length);
    }

    @Test
    public void vectorFilesHaveTheirFormatAndHoldTheText() throws Exception
    {
        assertTrue(head(export(new ExportPDF(), false), 5).equals("%PDF-"));
        assertTrue(head(export(new ExportEPS(), false), 30).startsWith("%!PS-Adobe-3.0 EPSF"));
        String swf = head(export(new ExportSWF(), false), 3);
        // An SWF file starts with FWS when uncompressed or CWS when zlib-compressed.
        assertTrue(swf, swf.equals("FWS") || swf.equals("CWS"));
        byte[] emf = Files.readAllBytes(export(new ExportEMF(), false).toPath());
        assertEquals(1, emf[0]);                                    // EMR_HEADER
        // The EMF header record carries the signature " EMF" at byte offset 40.
        assertEquals(" EMF", new String(emf, 40, 4, StandardCharsets.US_ASCII));

        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // Turning off external DTD loading lets the SVG be parsed without fetching any DTD it
        // references.
        factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        org.w3c.dom.Document svg = factory.newDocumentBuilder().parse(export(new ExportSVG(), false));
        assertEquals("svg", svg.getDocumentElement().getTagName());
        assertTrue(svg.getDocumentElement().getTextContent().contains("Hello IBS"));
    }

    private static String head(File file, int n) throws IOException
    {
        return new String(Files.readAllBytes(file.toPath()), 0, n, StandardCharsets.ISO_8859_1);
    }

    /**
     * 逐个读出 CGM 图元（短格式、长格式及分段），直到 END METAFILE
     */
    @Test
    public void cgmIsAWellFramedMetafileWithPolygonPolylineAndText() throws IOException
    {
        List<String> elements = new ArrayList<String>();
        String text = null;
        List<String> fillColours = new ArrayList<String>();
        try (DataInputStream in = new DataInputStream(new FileInputStream(export(new ExportCGM(), false))))
        {
            String name;
            do
            {
                // Each element starts with a 16-bit word: class in the top 4 bits, element id in
                // the next 7 and parameter length in the low 5. For example, 0x0022 gives the name
                // "0/1" with 2 parameter bytes.
                int h = in.readUnsignedShort();
                name = (h >> 12) + "/" + ((h >> 5) & 0x7f);
                ByteArrayOutputStream params = new ByteArrayOutputStream();
                int len = h & 0x1f;
                boolean more = false;
                do
                {
                    // A short-form length of 31 marks the long form: each partition is preceded by
                    // a word whose top bit says another partition follows and whose low 15 bits
                    // give its length.
                    if ((h & 0x1f) == 31)
                    {
                        int w = in.readUnsignedShort();
                        more = (w & 0x8000) != 0;
                        len = w & 0x7fff;
                    }
                    byte[] b = new byte[len];
                    in.readFully(b);
                    params.write(b);
                    // Parameter data is padded to an even byte count, so one byte is skipped after
                    // a partition of odd length.
                    in.skipBytes(len % 2);
                }
                while (more);
                byte[] p = params.toByteArray();
                // For a TEXT element (4/4) the string's length byte is at offset 10 and its
                // characters start at offset 11; a FILL COLOUR element (5/23) starts with one byte
                // each for red, green and blue.
                if (name.equals("4/4"))
                    text = new String(p, 11, p[10] & 0xff, StandardCharsets.ISO_8859_1);
                if (name.equals("5/23"))
                    fillColours.add(new Color(p[0] & 0xff, p[1] & 0xff, p[2] & 0xff).toString());
                elements.add(name);
            }
            while (!name.equals("0/2"));
            // After END METAFILE (0/2) the stream must be at its end, so nothing may follow the
            // last element.
            assertEquals(-1, in.read());
        }
        assertEquals("0/1", elements.get(0));
        // These are METAFILE VERSION, BEGIN PICTURE, VDC EXTENT, BEGIN PICTURE BODY, POLYGON,
        // POLYLINE and END PICTURE; only BEGIN METAFILE is checked for its position.
        assertTrue(elements.containsAll(List.of("1/1", "0/3", "2/6", "0/4", "4/7", "4/1", "0/5")));
        assertEquals("Hello IBS", text);
        assertTrue(fillColours.contains(FILL.toString()));
    }

    @Test
    public void selectionIsCroppedToItsBounds() throws IOException
    {
        ObjectList selection = new ObjectList();
        selection.add(rect);
        ExportPNG png = new ExportPNG();
        png.setList(selection, true, 1.0);
        File file = new File(tmp.getRoot(), "selection.png");
        png.export(file.getPath());
        BufferedImage image = ImageIO.read(file);
        // The selection's bounds are 100x80, so with LIST_MARGIN m on each side the image is (100
        // + 2m) by (80 + 2m); (m+2, m+2) lies inside the rectangle and (1,1) in the margin, which
        // must be white.
        int m = ExportBase.LIST_MARGIN;
        assertEquals(100 + 2 * m, image.getWidth());
        assertEquals(80 + 2 * m, image.getHeight());
        assertColor(FILL, image.getRGB(m + 2, m + 2), 0);
        assertColor(Color.white, image.getRGB(1, 1), 0);
    }
}
