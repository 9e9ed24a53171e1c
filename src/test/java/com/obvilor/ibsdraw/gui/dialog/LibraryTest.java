/*
 * Drives the library pane of the sample applet from end to end. The library root is set to a fresh
 * temporary folder before the applet starts. A rectangle with a tooltip is then added to a library
 * and saved through the file chooser. A second LibPanel finds and opens the saved file, and a
 * double click on the first panel's library canvas inserts a copy of the element into the drawing.
 */
package com.obvilor.ibsdraw.gui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.obvilor.GuiTestSupport;
import com.obvilor.ibsdraw.gui.DrawCanvas;
import com.obvilor.ibsdraw.gui.DrawPane;
import com.obvilor.ibsgraph.geom.JFPoint;
import com.obvilor.ibsgraph.shape.base.AbstractShape;
import com.obvilor.ibsgraph.shape.rectangle.JFRectangle;
import com.obvilor.ibsgraph.shape.union.JFLibElem;
import com.obvilor.ibsgraph.shape.union.JFPage;
import com.obvilor.util.ObvilorUtil;

import java.applet.Applet;
import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;

/**
 * The library pane of the sample applet: add the selection to a new library, save it, open it
 * again, and insert an element into the drawing with a double click.
 */
public class LibraryTest
{
    @Test
    public void addSaveReopenAndInsert() throws Exception
    {
        File root = Files.createTempDirectory("drawlib").toFile();
        // Set before the applet starts, so the library file is written to and later listed from
        // the temporary folder.
        ObvilorUtil.getInstance().setDrawLibRoot(root.getAbsolutePath());
        Applet applet = GuiTestSupport.startApplet("com.obvilor.ibsdraw.applet.JFDrawAppletSample");
        final DrawPane pane = GuiTestSupport.find(applet, DrawPane.class);
        final DrawCanvas canvas = pane.getDrawCanvas();
        GuiTestSupport.onEdt(new Runnable()
        {
            public void run()
            {
                JFRectangle rect = new JFRectangle(JFRectangle.KIND_RECT, 10, 10, 40, 20);
                rect.setToolTip("泵");
                canvas.addShape(rect);
            }
        });
        GuiTestSupport.command(pane, "cmd.edit.addtolib");
        final LibPanel panel = LibHelper.getInstance().getLibraryPanel();
        assertTrue(panel.isModified());

        File file = new File(root, "pumps.ibl");
        // The chooser answer is registered before saveLibrary runs, because saving opens the file
        // chooser that this answer fills in with the target file.
        GuiTestSupport.Answer answer = GuiTestSupport.chooser(file);
        GuiTestSupport.onEdt(new Runnable()
        {
            public void run()
            {
                panel.saveLibrary();
            }
        });
        answer.await();
        assertTrue(file.exists());
        assertFalse(panel.isModified());

        // A separate panel on the same pane checks the saved file as read from disk, not the first
        // panel's in-memory library.
        LibPanel other = new LibPanel(1, pane);
        assertTrue(other.listLibraryFiles().contains(file.getAbsolutePath()));
        assertTrue(other.openLibrary(file.getAbsolutePath()));
        List<JFLibElem> elements = GuiTestSupport.find(other, LibCanvas.class).getLibrary().getElements();
        assertEquals(1, elements.size());
        assertEquals("泵", elements.get(0).getElement().getToolTip());

        // A double click at (20,20), on the one element, inserts a copy: the copy gets a new
        // object id, lands centred on the view within half a unit and becomes the selection.
        GuiTestSupport.click(GuiTestSupport.find(panel, LibCanvas.class), 20, 20, 2, 0);
        JFPage page = canvas.getDrawPage();
        List<AbstractShape> shapes = page.getAllShapes();
        assertEquals(2, shapes.size());
        AbstractShape copy = shapes.get(1);
        assertNotEquals(shapes.get(0).getObjectId(), copy.getObjectId());
        JFPoint centre = canvas.getViewCenter();
        assertEquals(centre.getX(), copy.getBounds().getCenter().getX(), 0.5);
        assertEquals(centre.getY(), copy.getBounds().getCenter().getY(), 0.5);
        assertTrue(canvas.getSelection().contains(copy));
    }
}
