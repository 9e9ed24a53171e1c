package com.obvilor;

import static org.junit.Assert.assertNotNull;

import com.obvilor.ibsdraw.gui.DrawAdapter;
import com.obvilor.ibsdraw.gui.DrawCanvas;
import com.obvilor.ibsdraw.gui.DrawPane;
import com.obvilor.ibsdraw.gui.resource.CADResource;
import com.obvilor.ibsgraph.geom.JFPoint;
import com.obvilor.ibsgraph.shape.base.AbstractShape;
import com.obvilor.ibsgraph.shape.union.JFPage;
import com.obvilor.util.ObvilorUtil;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.Arrays;
import java.util.function.Consumer;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.rules.Timeout;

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
        // An array, so the anonymous Runnable can hand the throwable back to this thread.
        final Throwable[] error = new Throwable[1];
        try
        {
            // Must not be called from the event thread: invokeAndWait then throws an Error, which
            // the catch below does not take.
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
                        // Caught here rather than left for invokeAndWait to wrap, so the caller
                        // sees the original throwable as the cause.
                        error[0] = t;
                    }
                }
            });
        }
        catch (Exception e)
        {
            // An interrupt while waiting also ends up here.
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
                // Called directly, so a modal dialog that the command opens blocks this onEdt call
                // until it is answered. An Answer must therefore be started before the command.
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
                // A drag step at the midpoint, so the move reaches the target in two steps. For
                // (60,50) to (80,80) the midpoint is (70,65).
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
        // BUTTON1_DOWN_MASK is added to every event, including the release, on top of the given
        // modifiers.
        c.dispatchEvent(new MouseEvent(c, id, System.currentTimeMillis(),
                modifiers | InputEvent.BUTTON1_DOWN_MASK, x, y, count, false, MouseEvent.BUTTON1));
    }

    /**
     * Answers the next showing dialog that which accepts, from a thread started before the command
     * that opens it: action runs on the event thread. await() fails when no such dialog showed
     * within 10 s (the dialogs then showing are closed, so the command cannot hang) or when action
     * failed (the dialog is then closed).
     */
    public static class Answer extends Thread
    {
        private final Predicate<Dialog> which;

        private final Consumer<Dialog> action;

        private volatile Dialog dialog;

        /** The message of the option pane in the dialog, or null */
        public volatile String message;

        private volatile Throwable error;

        public Answer(Predicate<Dialog> which, Consumer<Dialog> action)
        {
            this.which = which;
            this.action = action;
            // A daemon thread, so an answer left waiting does not keep the JVM alive. Starting it
            // in the constructor makes polling begin before the command opens its dialog.
            setDaemon(true);
            start();
        }

        /**
         * Answers the next modal dialog that holds a component of the given type.
         */
        public Answer(Class<?> holding, Consumer<Dialog> action)
        {
            this(d -> d.isModal() && find(d, holding) != null, action);
        }

        public void run()
        {
            // Polls every 50 ms for up to 10 s. If several dialogs match in one pass, the last one
            // in Window.getWindows() is kept.
            for (long end = System.currentTimeMillis() + 10000; dialog == null && System.currentTimeMillis() < end; )
            {
                for (Window w : Window.getWindows())
                    if (w instanceof Dialog && w.isShowing() && which.test((Dialog) w))
                        dialog = (Dialog) w;
                try
                {
                    Thread.sleep(50);
                }
                catch (InterruptedException e)
                {
                    // Returns without posting anything to the event thread, so no dialog is
                    // closed, and await fails on the null dialog.
                    return;
                }
            }
            // Runs on the event thread. A modal dialog keeps dispatching events while the command
            // waits inside it, so this still runs.
            SwingUtilities.invokeLater(() -> {
                if (dialog == null)
                {
                    // On a timeout every showing dialog is disposed, so the blocked command
                    // returns and later tests do not hang behind it.
                    for (Window w : Window.getWindows())
                        if (w instanceof Dialog && w.isShowing())
                            w.dispose();
                    return;
                }
                try
                {
                    JOptionPane option = find(dialog, JOptionPane.class);
                    // Read before the action runs, because the action may close the dialog.
                    message = option == null ? null : String.valueOf(option.getMessage());
                    action.accept(dialog);
                }
                catch (Throwable t)
                {
                    error = t;
                    // Disposed on failure so the modal loop ends and the command can return.
                    dialog.dispose();
                }
            });
        }

        public Answer await() throws InterruptedException
        {
            // join waits for the polling to finish. The empty onEdt then waits until the block
            // posted by invokeLater has run, because events run in order, so dialog, message and
            // error are all settled.
            join();
            onEdt(() -> { });
            assertNotNull("no dialog to answer", dialog);
            if (error != null)
                throw new AssertionError(error);
            return this;
        }
    }

    /**
     * Presses the first button, in the next dialog that shows one, whose text is one of texts.
     */
    public static Answer answerDialog(String... texts)
    {
        // Unlike the class-based constructor, this does not require the dialog to be modal.
        return new Answer(d -> button(d, texts) != null, d -> press(d, texts));
    }

    /**
     * Answers the next option pane with value.
     */
    public static Answer option(int value)
    {
        // Setting the value is what closes a dialog built by JOptionPane.
        return new Answer(JOptionPane.class, d -> find(d, JOptionPane.class).setValue(value));
    }

    /**
     * Approves file in the next file chooser.
     */
    public static Answer chooser(File file)
    {
        return new Answer(JFileChooser.class, d -> {
            JFileChooser chooser = find(d, JFileChooser.class);
            chooser.setSelectedFile(file);
            chooser.approveSelection();
        });
    }

    /**
     * Presses the showing button in c whose text is one of texts.
     */
    public static void press(Container c, String... texts)
    {
        // Throws NullPointerException when no showing button matches.
        button(c, texts).doClick();
    }

    private static AbstractButton button(Container c, String... texts)
    {
        // Button text is compared exactly, including letter case, and buttons that are not showing
        // are skipped.
        return find(c, AbstractButton.class, b -> b.isShowing() && Arrays.asList(texts).contains(b.getText()));
    }

    /**
     * Closes the dialog by its window's close control.
     */
    public static void closeWindow(Dialog d)
    {
        // Goes through the dialog's own close handling and listeners instead of disposing it
        // directly.
        d.dispatchEvent(new WindowEvent(d, WindowEvent.WINDOW_CLOSING));
    }

    /**
     * Presses the dialog's confirm button.
     */
    public static void confirm(Dialog d)
    {
        // Looks the label up from the resources so it matches the current language.
        press(d, CADResource.getString("button.confirm"));
    }

    /**
     * Starts an applet through the applet host stand-in (stubs/AppletViewer, in the default
     * package, hence reflection): args[0] the applet class, then name=value parameters.
     */
    public static java.applet.Applet startApplet(String... args) throws Exception
    {
        // A class in the default package can only be reached by name. The method is static, so the
        // target is null. The (Object) cast passes args as one argument rather than spreading it
        // as varargs.
        return (java.applet.Applet) Class.forName("AppletViewer").getMethod("start", String[].class)
                .invoke(null, (Object) args);
    }

    /**
     * The first component of the given class inside c (with text: the first button with that
     * text), or null.
     */
    public static <T> T find(Container c, Class<T> type, String... text)
    {
        // Only text[0] is used. Passing text with a type that is not a button throws
        // ClassCastException.
        return find(c, type, t -> text.length == 0 || text[0].equals(((AbstractButton) t).getText()));
    }

    /**
     * The first component of the given class inside c that which accepts, or null.
     */
    public static <T> T find(Container c, Class<T> type, Predicate<T> which)
    {
        for (Component child : c.getComponents())
        {
            // Depth-first, parent before children; c itself is never tested.
            if (type.isInstance(child) && which.test(type.cast(child)))
                return type.cast(child);
            T found = child instanceof Container ? find((Container) child, type, which) : null;
            if (found != null)
                return found;
        }
        return null;
    }

    /**
     * The shape's nodes as "(x,y)" in whole units.
     */
    public static String nodes(AbstractShape s)
    {
        StringBuilder b = new StringBuilder();
        for (JFPoint p : s.getNodes())
            b.append(String.format("(%.0f,%.0f)", p.getX(), p.getY()));
        return b.toString();
    }

    /**
     * Edit mode, a new empty page at zoom 1.0 and the pick tool, before each test.
     */
    public static void emptyPage(DrawCanvas canvas)
    {
        onEdt(() -> {
            ObvilorUtil.getInstance().setChangeModel(true);
            // A fresh page drops the shapes left by the previous test.
            canvas.setDrawPage(new JFPage());
            canvas.setZoomScale(1.0);
            canvas.setTool(DrawCanvas.TOOL_PICK);
        });
    }

    /**
     * Base of the tests on a DrawPane, as the applets build it, shown in a frame of its own, with an
     * empty page before each test.
     */
    public abstract static class DrawPaneTest
    {
        /** An unanswered dialog fails the test instead of hanging it */
        @Rule
        public Timeout timeout = Timeout.seconds(60);

        /**
         * Static, so every test in a subclass shares one pane and one frame.
         */
        protected static DrawPane pane;

        protected static DrawCanvas canvas;

        @BeforeClass
        public static void showPane()
        {
            onEdt(() -> {
                pane = new DrawPane();
                JFrame frame = new JFrame();
                frame.getContentPane().add(pane);
                frame.setSize(900, 700);
                frame.setVisible(true);
            });
            // Read after onEdt has returned, so pane is already set.
            canvas = pane.getDrawCanvas();
        }

        @AfterClass
        public static void closePane()
        {
            onEdt(() -> SwingUtilities.getWindowAncestor(pane).dispose());
        }

        @Before
        public void resetPage()
        {
            emptyPage(canvas);
        }
    }
}
