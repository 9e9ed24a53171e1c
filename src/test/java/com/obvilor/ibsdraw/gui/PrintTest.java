/*
 * Prints and exports pages through the GUI layer and checks the results against DrawAdapter's
 * tiling. The first test prints a wide drawing to an in-memory PostScript stream print service, so
 * no printer is needed, and counts the pages in the output. The second test shows a DrawPane in a
 * frame and answers the page-setup dialog with landscape. It then checks that the page format, the
 * tile count and an exported PNG all follow the new orientation.
 */
package com.obvilor.ibsdraw.gui;

import static com.obvilor.GuiTestSupport.command;
import static com.obvilor.GuiTestSupport.find;
import static com.obvilor.GuiTestSupport.onEdt;
import static com.obvilor.GuiTestSupport.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obvilor.GuiTestSupport.Answer;
import com.obvilor.ibsdraw.action.FileAction;
import com.obvilor.ibsgraph.shape.line.JFLine;
import com.obvilor.ibsgraph.shape.union.JFPage;
import com.obvilor.ibsgraph.transfer.ExportPNG;
import com.obvilor.util.ObvilorUtil;

import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.PrinterJob;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;

import javax.imageio.ImageIO;
import javax.print.DocFlavor;
import javax.print.StreamPrintServiceFactory;
import javax.swing.JFrame;
import javax.swing.JRadioButton;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * 页面设置与打印：平铺分页、PostScript 流打印服务代替打印机
 */
public class PrintTest
{
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Builds a page whose current layer holds one horizontal line at y=100 from x=20 to x2, so x2
     * sets how far the drawing reaches to the right.
     */
    private static JFPage pageWithLine(double x2)
    {
        JFPage page = new JFPage();
        page.getCurrentLayer().getShapeList().add(new JFLine(JFLine.KIND_LINE, 20, 100, x2, 100));
        return page;
    }

    @Test
    public void wideDrawingPrintsOnePagePerTile() throws Exception
    {
        JFPage page = pageWithLine(1300);
        // The expected count comes from an output page of the same JFPage that the printable is
        // built from, which ties printed pages to tiles rather than to a fixed number.
        int tiles = DrawAdapter.createOutputPage(page).getTiledPageCount();

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrinterJob job = PrinterJob.getPrinterJob();
        // Takes the first stream print service factory that can turn a pageable into PostScript
        // and binds its service to the in-memory stream.
        job.setPrintService(StreamPrintServiceFactory.lookupStreamPrintServiceFactories(
                DocFlavor.SERVICE_FORMATTED.PAGEABLE, "application/postscript")[0].getPrintService(out));
        job.setPrintable(DrawAdapter.createPrintable(page), page.getPageFormat().getPageFormat());
        job.print();
        // ISO-8859-1 maps every byte to one character, so binary data in the PostScript cannot
        // break decoding; the -1 limit keeps trailing empty strings, so a page marker at the very
        // end is still counted.
        String ps = new String(out.toByteArray(), StandardCharsets.ISO_8859_1);
        assertEquals(tiles, ps.split("%%Page:", -1).length - 1);
    }

    @Test
    public void landscapePageSetupChangesPageBoundsAndTiles() throws Exception
    {
        DrawPane pane = new DrawPane();
        JFrame frame = new JFrame();
        onEdt(() -> {
            ObvilorUtil.getInstance().setChangeModel(true);
            frame.getContentPane().add(pane);
            frame.setSize(600, 400);
            frame.setVisible(true);
            pane.getDrawCanvas().setDrawPage(pageWithLine(700));
        });
        JFPage page = pane.getDrawCanvas().getDrawPage();
        // In portrait a line reaching x=700 needs two tiles across; after the switch to landscape
        // the same drawing is expected to fit on one.
        assertEquals(2, DrawAdapter.createOutputPage(page).getTiledPageCount());
        try
        {
            // Registered before the command, since the dialog it handles opens while the
            // page-setup command runs; it matches the dialog by class simple name and accepts
            // either the English or the Chinese button label.
            Answer answer = new Answer(d -> d.getClass().getSimpleName().equals("ServiceDialog"), d -> {
                find(d, JRadioButton.class, b -> b.getText().equals("Landscape") || b.getText().equals("横向")).doClick();
                press(d, "OK", "确定");
            });
            command(pane, "cmd.file.pagesetup");
            answer.await();
            assertEquals(PageFormat.LANDSCAPE, page.getPageFormat().getPageFormat().getOrientation());
            assertEquals(1, DrawAdapter.createOutputPage(page).getTiledPageCount());
            File png = tmp.newFile("landscape.png");
            onEdt(() -> new FileAction(pane).exportingFile(new ExportPNG(), false, png.getPath()));
            BufferedImage image = ImageIO.read(png);
            assertTrue(image.getWidth() > image.getHeight());
            // The exported PNG must be as wide as the landscape page format, so the export follows
            // the changed format as well.
            assertEquals((int) page.getPageFormat().getPageFormat().getWidth(), image.getWidth());
        }
        finally
        {
            onEdt(frame::dispose);
        }
    }
}
