/*
 * Minimal editor applet with the same toolbar, menu and split-pane layout as JFDrawApplet. In init
 * it reads only the httpURL parameter. It opens no file and starts no timer. The toolbars and
 * menus are wired straight to the draw pane, so no command is intercepted on the way. The library
 * pane is always visible at 140 pixels, and a file can be loaded later through loadFile.
 */
package com.obvilor.ibsdraw.applet;

import com.obvilor.ibsdraw.gui.DrawCanvas;
import com.obvilor.ibsdraw.gui.DrawPane;
import com.obvilor.ibsdraw.gui.ToolFactory;
import com.obvilor.ibsdraw.gui.dialog.LibContainer;
import com.obvilor.ibsdraw.gui.dialog.LibHelper;
import com.obvilor.ibsgraph.shape.union.JFPage;
import com.obvilor.util.ObvilorUtil;
import com.obvilor.utils.log.JFLogManager;
import com.obvilor.utils.log.JFLogger;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.event.ActionListener;

import javax.swing.JApplet;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JToolBar;

/**
 * Minimal applet with the same layout as JFDrawApplet; of its parameters only httpURL is read. The
 * library pane is always shown.
 */
public class JFDrawAppletSample extends JApplet {
	private DrawPane drawPane;
	/**
	 * Used only by loadFile to report a failed load.
	 */
	private JFLogger logger = JFLogManager.getLogger(this.getClass());

	public void init() {
		// getParameter returns null when httpURL is absent, and that null is stored as is, with no
		// default.
		ObvilorUtil.getInstance().setHttpURL(getParameter("httpURL"));
		ToolFactory toolFactory = new ToolFactory();
		Container cp = getContentPane();
		cp.setLayout(new BorderLayout());
		// Like the host applet's local pane, it only forwards setLayerName to the ToolFactory
		// created at the start of init.
		class AppletDrawPane extends DrawPane{
			ToolFactory toolFactory;
			final JFDrawAppletSample sample;

			public AppletDrawPane(JFDrawAppletSample sample, ToolFactory toolFactory){
				super();
				this.sample = sample;
				this.toolFactory = toolFactory;
			}
			
	    	public void setLayerName(String name){
	    		this.toolFactory.setLayerName(name);
	    	}
		}
		drawPane = new AppletDrawPane(this, toolFactory);
		//创建控制栏；
		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new BorderLayout());
		JToolBar buttonbar = null;
		// The draw pane is the listener here, so its actionPerformed receives every button and
		// menu command directly.
		buttonbar = createToolBar1(drawPane);
		buttonPanel.add(BorderLayout.NORTH, buttonbar);
        buttonbar = createToolBar2(drawPane);
        buttonPanel.add(BorderLayout.CENTER, buttonbar);
		cp.add(BorderLayout.NORTH, buttonPanel);
		
        //创建菜单栏；
        JMenuBar menuBar = createMenuBar(drawPane);
        setJMenuBar(menuBar);
        //-----------------------------------------------------------
        //创建图元库和模板库，初始化LibHelper中的图元库、模板库面板；
        //-----------------------------------------------------------
        LibHelper libHelper = LibHelper.getInstance();
        libHelper.setLibraryType(LibHelper.LIBRARY_VISIBLETYPE_EXTERNAL);
		LibContainer libContainer = new LibContainer(drawPane);
		libHelper.setLibraryPanel(libContainer.getLibraryPanel());
		libHelper.setTemplatePanel(libContainer.getTemplatePanel());
        //-----------------------------------------------------------
		//创建面板分割窗口；
		//-----------------------------------------------------------
        JSplitPane splitPane = new JSplitPane();
		splitPane.setLeftComponent(libContainer);
		splitPane.setRightComponent(drawPane);
        splitPane.setDividerLocation(140);
        splitPane.setOneTouchExpandable(true);			
		cp.add(BorderLayout.CENTER,splitPane);
        //-----------------------------------------------------------
	}

	/**
	 * Loads a binary drawing into the canvas's current page and repaints. Any exception is logged
	 * and not rethrown, so callers cannot tell whether the load worked.
	 */
	public void loadFile(String fileName) {
		try {
			DrawCanvas drawCanvas = drawPane.getDrawCanvas();
			JFPage jfpage = drawCanvas.getDrawPage();
			jfpage.loadFromBinary(fileName, drawCanvas);
			repaint();
		} catch (Exception e) {
			logger.error("loadFile: " + e);
		}
	}
	
	public void paint(Graphics g){
		super.paint(g);
		drawPane.repaint();
	}

	/**
	 * Same menus as the host applet's menu bar, plus a Help menu at the end.
	 */
	public static JMenuBar createMenuBar(ActionListener listener){
		JMenuBar menuBar = new JMenuBar();
		menuBar.add(ToolFactory.createDocMenu(listener, true));
		menuBar.add(ToolFactory.createEditMenu(listener, false));
		menuBar.add(ToolFactory.createViewMenu(listener, true, true));
		menuBar.add(ToolFactory.createShapeMenu(listener));
		menuBar.add(ToolFactory.createDrawMenu(listener));
		menuBar.add(ToolFactory.createSetMenu(listener));
		menuBar.add(ToolFactory.createHelpMenu(listener));
		return menuBar;
	}
	
	public JToolBar createToolBar1(ActionListener listener) {
		JToolBar toolbar = new JToolBar();
		toolbar.setFloatable(false);
		ToolFactory toolFactory = new ToolFactory();
		toolFactory.addFileButtons(toolbar, listener);
		toolbar.addSeparator();
		toolFactory.addAlignmentButtons(toolbar, listener);
		toolbar.addSeparator();
		toolFactory.addLayerButtons(toolbar, listener);
		return toolbar;
	}

	public JToolBar createToolBar2(ActionListener listener) {
		JToolBar toolbar = new JToolBar();
		toolbar.setFloatable(false);
		ToolFactory toolFactory = new ToolFactory();
		toolFactory.addGraphDrawButtons(toolbar, listener);
		toolbar.addSeparator();
		toolFactory.addGraphProcessButtons(toolbar, listener);
		return toolbar;
	}

}
