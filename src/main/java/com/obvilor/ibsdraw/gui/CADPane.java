/*
 * A desktop multi-document drawing pane: each new or opened page lives in its own internal frame
 * holding a DrawCanvas. The selected frame is the one getDrawCanvas and getFileName report, so
 * commands inherited from DrawAdapter act on it. Activating a frame pushes its file path, refresh
 * page, layer name and selection into the shared ObvilorUtil and the toolbars. Closing a frame or
 * quitting goes through askSaveModified for each frame, and the Window menu is rebuilt from the
 * frame titles whenever frames or names change. main parses name=value arguments, configures
 * ObvilorUtil, builds the window, then opens a file or a blank page.
 */
package com.obvilor.ibsdraw.gui;

import com.obvilor.ibsgraph.shape.base.ObjectList;
import com.obvilor.ibsgraph.shape.union.JFPage;
import com.obvilor.util.ObvilorUtil;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyVetoException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JDesktopPane;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

/**
 * 桌面程序的绘图面板：多文档，每个打开的图形一个内部窗口；带主工具栏、快捷格式工具栏和窗口菜单
 */
public class CADPane extends DrawAdapter implements ItemListener
{
    private JDesktopPane desktop = new JDesktopPane();

    private ToolFactory toolFactory = new ToolFactory();

    private JToolBar toolBar;

    private JToolBar quickToolBar;

    /**
     * Numbers untitled frames; it only grows, so closing an untitled frame never frees its number.
     */
    private int untitledCount = 0;

    /**
     * 一个图形的内部窗口
     */
    private class DrawFrame extends JInternalFrame
    {
        DrawCanvas canvas = new DrawCanvas(CADPane.this);

        /**
         * Empty while the page has no file; the title then keeps its untitled name.
         */
        String fileName = "";

        DrawFrame()
        {
            super("", true, true, true, true);
            getContentPane().add(canvas.createScrollPane());
            // closeFrame handles closing, so the user can be asked to save and can cancel.
            setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
            addInternalFrameListener(new InternalFrameAdapter()
            {
                public void internalFrameClosing(InternalFrameEvent e)
                {
                    closeFrame(DrawFrame.this);
                }

                public void internalFrameActivated(InternalFrameEvent e)
                {
                    // 服务器保存（saveasURLFile）存到当前窗口的文件，仿真刷新当前窗口的测点
                    ObvilorUtil.getInstance().setFilePath(fileName);
                    ObvilorUtil.getInstance().setRefreshPage(canvas.getDrawPage());
                    setLayerName(canvas.getDrawPage().getCurrentLayer().getName());
                    // Brings the toolbars in line with the selection kept in this frame's canvas.
                    notifySelectionChanged(canvas.getSelection().getList());
                }
            });
        }
    }

    public CADPane()
    {
        setLayout(new BorderLayout());
        toolBar = toolFactory.createToolBar(this);
        // The pane is both the action listener and the item listener for the quick toolbar.
        quickToolBar = toolFactory.createQuickToolBar(this, this);
        JPanel bars = new JPanel(new BorderLayout());
        bars.add(toolBar, BorderLayout.NORTH);
        bars.add(quickToolBar, BorderLayout.SOUTH);
        add(bars, BorderLayout.NORTH);
        add(desktop, BorderLayout.CENTER);
        desktop.setPreferredSize(new Dimension(1000, 650));
    }

    /**
     * 菜单栏：ToolFactory 的完整菜单（含资产数据菜单），帮助菜单前加窗口菜单
     */
    public JMenuBar createMenuBar()
    {
        JMenuBar bar = ToolFactory.createMenuBar(this);
        // Inserted at index getMenuCount() - 1, which places the Window menu just before the last
        // menu.
        bar.add(ToolFactory.createWindowMenu(this), bar.getMenuCount() - 1);
        return bar;
    }

    private DrawFrame getCurrentFrame()
    {
        // The cast holds because this class only ever adds DrawFrame instances to the desktop; the
        // result is null when no frame is selected.
        return (DrawFrame) desktop.getSelectedFrame();
    }

    public DrawCanvas getDrawCanvas()
    {
        DrawFrame frame = getCurrentFrame();
        return frame == null ? null : frame.canvas;
    }

    public String getFileName()
    {
        DrawFrame frame = getCurrentFrame();
        return frame == null ? "" : frame.fileName;
    }

    protected void setFileName(String fileName)
    {
        DrawFrame frame = getCurrentFrame();
        if (frame == null)
            return;
        frame.fileName = fileName == null ? "" : fileName;
        // A blank name leaves the current title, such as the untitled name, in place instead of
        // blanking it.
        if (frame.fileName.length() > 0)
            frame.setTitle(frame.fileName);
        refreshWindowMenu();
    }

    public boolean isForApplet()
    {
        return false;
    }

    public void setLayerName(String layerName)
    {
        toolFactory.setLayerName(layerName);
    }

    public void notifySelectionChanged(ObjectList selected)
    {
        toolFactory.notifyObjectSelected(selected);
    }

    /**
     * 编辑模式显示快捷工具栏，仿真模式隐藏
     */
    public void showQuickToolBar(boolean flag)
    {
        quickToolBar.setVisible(flag);
        revalidate();
    }

    /**
     * 新建或打开的页面放在一个新的内部窗口中
     */
    protected boolean showPage(JFPage page, String fileName)
    {
        // Overrides the base version without a save prompt, because the current page stays open in
        // its own frame.
        DrawFrame frame = new DrawFrame();
        frame.canvas.setDrawPage(page);
        frame.fileName = fileName;
        // Untitled pages get a running number; e.g. the third untitled page created is titled
        // 未命名-3.
        frame.setTitle(fileName.length() > 0 ? fileName : "未命名-" + (++untitledCount));
        // Each new frame is offset 20 pixels per frame already open; e.g. with 2 frames open, the
        // new one starts at (40, 40). It is sized to three quarters of the desktop, but at least
        // 600 by 400.
        int n = desktop.getAllFrames().length;
        frame.setBounds(20 * n, 20 * n, Math.max(desktop.getWidth() * 3 / 4, 600),
                Math.max(desktop.getHeight() * 3 / 4, 400));
        desktop.add(frame);
        frame.setVisible(true);
        selectFrame(frame);
        setLayerName(page.getCurrentLayer().getName());
        refreshWindowMenu();
        return true;
    }

    /**
     * 关闭内部窗口，图形修改过时先询问是否保存；返回假表示用户取消
     */
    private boolean closeFrame(DrawFrame frame)
    {
        // Selecting the frame first makes askSaveModified, which reads getDrawCanvas, check this
        // frame's page.
        selectFrame(frame);
        if (!askSaveModified())
            return false;
        frame.dispose();
        desktop.remove(frame);
        JInternalFrame[] frames = desktop.getAllFrames();
        // Another frame is selected so that getDrawCanvas does not return null while frames
        // remain.
        if (frames.length > 0)
            selectFrame((DrawFrame) frames[0]);
        refreshWindowMenu();
        desktop.repaint();
        return true;
    }

    private void selectFrame(JInternalFrame frame)
    {
        try
        {
            // A vetoed de-iconify or selection is ignored, and the frame is still brought to the
            // front.
            frame.setIcon(false);
            frame.setSelected(true);
        }
        catch (PropertyVetoException e)
        {
        }
        frame.toFront();
    }

    private void refreshWindowMenu()
    {
        List titles = new ArrayList();
        JInternalFrame[] frames = desktop.getAllFrames();
        for (int i = frames.length - 1; i >= 0; i--)
            titles.add(frames[i].getTitle());
        toolFactory.appendTitlesToWindowMenu(titles, this);
    }

    public void itemStateChanged(ItemEvent e)
    {
        toolFactory.fireItemStateChanged(this, e);
    }

    public void actionPerformed(ActionEvent e)
    {
        // ToolFactory gets the first chance at each command; true means it consumed it.
        if (toolFactory.fireAction(this, e))
            return;
        String cmd = e.getActionCommand();
        JInternalFrame[] frames = desktop.getAllFrames();
        if ("cmd.window.cascade".equals(cmd))
        {
            for (int i = 0; i < frames.length; i++)
            {
                // Frames are walked backwards and each is selected as it is placed, so the first
                // one in getAllFrames ends up selected on top; each frame is offset a further 25
                // pixels.
                JInternalFrame frame = frames[frames.length - 1 - i];
                selectFrame(frame);
                frame.setBounds(25 * i, 25 * i, desktop.getWidth() * 3 / 4, desktop.getHeight() * 3 / 4);
            }
        }
        else if ("cmd.window.tile".equals(cmd))
        {
            // The grid is the smallest square that fits; e.g. 5 frames give cols = 3 and rows = 2,
            // and each cell is a third of the desktop width by half its height. cols and rows are
            // only divided by inside the loop, which does not run when there are no frames.
            int cols = (int) Math.ceil(Math.sqrt(frames.length));
            int rows = cols == 0 ? 0 : (int) Math.ceil(frames.length / (double) cols);
            for (int i = 0; i < frames.length; i++)
            {
                int w = desktop.getWidth() / cols;
                int h = desktop.getHeight() / rows;
                try
                {
                    // Each frame is de-iconified and un-maximized so that the tile bounds apply to
                    // a normal frame.
                    frames[i].setIcon(false);
                    frames[i].setMaximum(false);
                }
                catch (PropertyVetoException ex)
                {
                }
                frames[i].setBounds((i % cols) * w, (i / cols) * h, w, h);
            }
        }
        else if ("cmd.window.maximize".equals(cmd) || "cmd.window.minimize".equals(cmd))
        {
            JInternalFrame frame = getCurrentFrame();
            try
            {
                if (frame != null && "cmd.window.maximize".equals(cmd))
                    frame.setMaximum(true);
                else if (frame != null)
                    frame.setIcon(true);
            }
            catch (PropertyVetoException ex)
            {
            }
        }
        else if ("cmd.window.toggle".equals(cmd))
        {
            // Window menu items carry the frame title as their text. Every frame with a matching
            // title is selected, so with duplicate titles the last match ends up selected.
            String title = ((javax.swing.AbstractButton) e.getSource()).getText();
            for (int i = 0; i < frames.length; i++)
            {
                if (frames[i].getTitle().equals(title))
                    selectFrame(frames[i]);
            }
        }
        else if ("cmd.quit".equals(cmd))
            quit();
        else
            super.actionPerformed(e);
    }

    /**
     * 退出：逐个关闭窗口（修改过的先询问是否保存），有一个取消就不退出
     */
    public void quit()
    {
        JInternalFrame[] frames = desktop.getAllFrames();
        for (int i = 0; i < frames.length; i++)
        {
            // Stops at the first cancelled save prompt; frames closed before it stay closed and
            // the program keeps running.
            if (!closeFrame((DrawFrame) frames[i]))
                return;
        }
        System.exit(0);
    }

    /**
     * 桌面程序的入口：参数同小程序的参数，写成 name=value
     */
    public static void main(String[] args)
    {
        final java.util.Map<String, String> params = new java.util.HashMap<String, String>();
        for (int i = 0; i < args.length; i++)
        {
            // eq > 0 skips arguments that have no '=' or an empty name; e.g. fileName=a.ibx gives
            // key fileName and value a.ibx. A repeated name keeps its last value.
            int eq = args[i].indexOf('=');
            if (eq > 0)
                params.put(args[i].substring(0, eq), args[i].substring(eq + 1));
        }
        // All setup runs on the event dispatch thread, because it builds Swing components.
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                ObvilorUtil util = ObvilorUtil.getInstance();
                util.clearData();
                util.setApplet(false);
                if (params.containsKey("jndiName"))
                    util.setJndiName(params.get("jndiName"));
                util.setFilePath(params.containsKey("fileName") ? params.get("fileName") : "");
                // 用户组要向服务器查询，没有服务器时不查
                if (params.containsKey("jndiName"))
                    util.setUserId(params.containsKey("userId") ? params.get("userId") : "ADMIN");
                util.setDrawLibRoot(params.containsKey("drawLibRoot") ? params.get("drawLibRoot") : "");
                if (params.containsKey("databaseType"))
                    util.setDatabaseType(Integer.parseInt(params.get("databaseType")));
                util.setHttpURL(params.get("httpURL"));
                util.setEditMode(true);
                if (params.containsKey("jndiName"))
                    util.readFile();

                JFrame frame = new JFrame("IBS图形编辑器");
                CADPane pane = new CADPane();
                util.setParentFrame(frame);
                util.setDrawPane(pane);
                frame.setJMenuBar(pane.createMenuBar());
                frame.getContentPane().add(pane);
                frame.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
                frame.addWindowListener(new WindowAdapter()
                {
                    public void windowClosing(WindowEvent e)
                    {
                        // quit decides whether to exit, so closing the window does nothing when a
                        // save prompt is cancelled.
                        pane.quit();
                    }
                });
                frame.pack();
                // 窗口不超出屏幕的可用区域
                java.awt.Rectangle screen = java.awt.GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();
                // Clamps the size to the usable screen area and places the window at that area's
                // top left corner.
                frame.setBounds(screen.x, screen.y, Math.min(frame.getWidth(), screen.width), Math.min(frame.getHeight(), screen.height));
                frame.setVisible(true);
                // CADPane's showPage opens the file in a new frame; no page is open yet, so there
                // is nothing to save first.
                if (util.getFilePath().length() > 0)
                    pane.OpenURLBinFile(util.getFilePath());
                // 没有指定文件或文件打不开时，打开一个空白图形
                if (pane.getDrawCanvas() == null)
                    pane.newFile();
            }
        });
    }
}
