package com.obvilor;

import com.obvilor.ibsdraw.gui.DrawAdapter;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.List;

import javax.swing.SwingUtilities;

/**
 * Helpers for tests that drive the editor the way a user does: commands, mouse events, and
 * answers to the modal dialogs those commands open.
 */
public class GuiTestSupport
{
    /**
     * Runs r on the event thread and waits for it; an exception in r fails the caller.
     */
    public static void onEdt(final Runnable r)
    {
        final Throwable[] error = new Throwable[1];
        try
        {
            SwingUtilities.invokeAndWait(new Runnable()
            {
                public void run()
                {
                    try
                    {
                        r.run();
                    }
                    catch (Throwable t)
                    {
                        error[0] = t;
                    }
                }
            });
        }
        catch (Exception e)
        {
            throw new IllegalStateException(e);
        }
        if (error[0] != null)
            throw new IllegalStateException(error[0]);
    }

    /**
     * Dispatches an action command to the pane as a menu item or toolbar button would.
     */
    public static void command(final DrawAdapter pane, final String cmd)
    {
        onEdt(new Runnable()
        {
            public void run()
            {
                pane.actionPerformed(new ActionEvent(pane, ActionEvent.ACTION_PERFORMED, cmd));
            }
        });
    }

    /**
     * Presses the left button at (x1, y1), drags to (x2, y2) and releases there.
     */
    public static void drag(final Component c, final int x1, final int y1, final int x2, final int y2)
    {
        onEdt(new Runnable()
        {
            public void run()
            {
                mouse(c, MouseEvent.MOUSE_PRESSED, x1, y1, 1, 0);
                mouse(c, MouseEvent.MOUSE_DRAGGED, (x1 + x2) / 2, (y1 + y2) / 2, 0, 0);
                mouse(c, MouseEvent.MOUSE_DRAGGED, x2, y2, 0, 0);
                mouse(c, MouseEvent.MOUSE_RELEASED, x2, y2, 1, 0);
            }
        });
    }

    /**
     * A left click (press, release, click) with the given click count and modifiers.
     */
    public static void click(final Component c, final int x, final int y, final int count, final int modifiers)
    {
        onEdt(new Runnable()
        {
            public void run()
            {
                mouse(c, MouseEvent.MOUSE_PRESSED, x, y, count, modifiers);
                mouse(c, MouseEvent.MOUSE_RELEASED, x, y, count, modifiers);
                mouse(c, MouseEvent.MOUSE_CLICKED, x, y, count, modifiers);
            }
        });
    }

    private static void mouse(Component c, int id, int x, int y, int count, int modifiers)
    {
        c.dispatchEvent(new MouseEvent(c, id, System.currentTimeMillis(),
                modifiers | InputEvent.BUTTON1_DOWN_MASK, x, y, count, false, MouseEvent.BUTTON1));
    }

    /**
     * From a background thread, waits (up to 10 s) for a modal dialog to show and presses its first
     * button whose text is one of texts. Call it before the action that opens the dialog; join the
     * returned thread afterwards to be sure the dialog was answered.
     */
    public static Thread answerDialog(final String... texts)
    {
        final List<String> wanted = Arrays.asList(texts);
        Thread t = new Thread()
        {
            public void run()
            {
                long end = System.currentTimeMillis() + 10000;
                while (System.currentTimeMillis() < end)
                {
                    for (Window w : Window.getWindows())
                    {
                        if (!(w instanceof Dialog) || !w.isShowing())
                            continue;
                        final javax.swing.AbstractButton b = findButton(w, wanted);
                        if (b != null)
                        {
                            SwingUtilities.invokeLater(new Runnable()
                            {
                                public void run()
                                {
                                    b.doClick();
                                }
                            });
                            return;
                        }
                    }
                    try
                    {
                        Thread.sleep(50);
                    }
                    catch (InterruptedException e)
                    {
                        return;
                    }
                }
                throw new IllegalStateException("no dialog with a button " + wanted);
            }
        };
        t.setDaemon(true);
        t.start();
        return t;
    }

    /**
     * From a background thread, waits (up to 10 s) for a file chooser dialog and approves file in it.
     */
    public static Thread answerFileChooser(final java.io.File file)
    {
        Thread t = new Thread()
        {
            public void run()
            {
                long end = System.currentTimeMillis() + 10000;
                while (System.currentTimeMillis() < end)
                {
                    for (Window w : Window.getWindows())
                    {
                        final javax.swing.JFileChooser chooser = w instanceof Dialog && w.isShowing()
                                ? findChooser(w) : null;
                        if (chooser != null)
                        {
                            SwingUtilities.invokeLater(new Runnable()
                            {
                                public void run()
                                {
                                    chooser.setSelectedFile(file);
                                    chooser.approveSelection();
                                }
                            });
                            return;
                        }
                    }
                    try
                    {
                        Thread.sleep(50);
                    }
                    catch (InterruptedException e)
                    {
                        return;
                    }
                }
            }
        };
        t.setDaemon(true);
        t.start();
        return t;
    }

    private static javax.swing.JFileChooser findChooser(Container c)
    {
        for (Component child : c.getComponents())
        {
            if (child instanceof javax.swing.JFileChooser)
                return (javax.swing.JFileChooser) child;
            if (child instanceof Container && findChooser((Container) child) != null)
                return findChooser((Container) child);
        }
        return null;
    }

    /**
     * Starts an applet through the applet host stand-in (stubs/AppletViewer, in the default
     * package, hence reflection): args[0] the applet class, then name=value parameters.
     */
    public static java.applet.Applet startApplet(String... args) throws Exception
    {
        return (java.applet.Applet) Class.forName("AppletViewer").getMethod("start", String[].class)
                .invoke(null, (Object) args);
    }

    /**
     * A DrawPane, as the applets build it, shown in a frame of its own.
     */
    public static com.obvilor.ibsdraw.gui.DrawPane showDrawPane()
    {
        final com.obvilor.ibsdraw.gui.DrawPane[] pane = new com.obvilor.ibsdraw.gui.DrawPane[1];
        onEdt(new Runnable()
        {
            public void run()
            {
                pane[0] = new com.obvilor.ibsdraw.gui.DrawPane();
                javax.swing.JFrame frame = new javax.swing.JFrame();
                frame.getContentPane().add(pane[0]);
                frame.setSize(900, 700);
                frame.setVisible(true);
            }
        });
        return pane[0];
    }

    /**
     * Edit mode, a new empty page at zoom 1.0 and the pick tool, before each test.
     */
    public static void emptyPage(final com.obvilor.ibsdraw.gui.DrawCanvas canvas)
    {
        onEdt(new Runnable()
        {
            public void run()
            {
                com.obvilor.util.ObvilorUtil.getInstance().setChangeModel(true);
                canvas.setDrawPage(new com.obvilor.ibsgraph.shape.union.JFPage());
                canvas.setZoomScale(1.0);
                canvas.setTool(com.obvilor.ibsdraw.gui.DrawCanvas.TOOL_PICK);
            }
        });
    }

    /**
     * The first component of the given class inside c (with text: the first button with that
     * text), or null.
     */
    public static <T> T find(Container c, Class<T> type, String... text)
    {
        for (Component child : c.getComponents())
        {
            if (type.isInstance(child)
                    && (text.length == 0 || text[0].equals(((javax.swing.AbstractButton) child).getText())))
                return type.cast(child);
            T found = child instanceof Container ? find((Container) child, type, text) : null;
            if (found != null)
                return found;
        }
        return null;
    }

    private static javax.swing.AbstractButton findButton(Container c, List<String> texts)
    {
        for (Component child : c.getComponents())
        {
            if (child instanceof javax.swing.AbstractButton && child.isShowing()
                    && texts.contains(((javax.swing.AbstractButton) child).getText()))
                return (javax.swing.AbstractButton) child;
            if (child instanceof Container)
            {
                javax.swing.AbstractButton b = findButton((Container) child, texts);
                if (b != null)
                    return b;
            }
        }
        return null;
    }
}
