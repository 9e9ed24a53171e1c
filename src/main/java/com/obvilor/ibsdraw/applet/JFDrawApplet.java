/*
 * Applet host that reads its page parameters into the shared ObvilorUtil instance before it builds
 * any UI. init runs initdata first, because the split-pane mode and the initial file both depend
 * on those values. It then builds the draw pane, two toolbars, a menu bar and the library
 * container, and registers itself and the pane with ObvilorUtil. Finally it loads the configured
 * file, starts the timer and swaps the UI fonts. The toolbars and menus send their commands to
 * this applet, whose actionPerformed can handle a save itself before forwarding everything else to
 * the draw pane.
 */
package com.obvilor.ibsdraw.applet;

import com.obvilor.ibsdraw.action.FileAction;
import com.obvilor.ibsdraw.gui.DrawPane;
import com.obvilor.ibsdraw.gui.ToolFactory;
import com.obvilor.ibsdraw.gui.dialog.LibContainer;
import com.obvilor.ibsdraw.gui.dialog.LibHelper;
import com.obvilor.ibsgraph.transfer.ExportBase;
import com.obvilor.ibsgraph.transfer.ExportJPG;
import com.obvilor.util.ObvilorUtil;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JApplet;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JToolBar;
import javax.swing.UIManager;
import javax.swing.plaf.FontUIResource;

/**
 * Applet host for the editor. It reads page parameters into ObvilorUtil, builds toolbars, menus
 * and the library pane, and intercepts save.
 */
public class JFDrawApplet extends JApplet  implements ActionListener {	
	public DrawPane m_drawPane;
    /**
     * Kept as a field so that setSplitPanel can show or hide the library pane after init.
     */
    JSplitPane splitPane;
    //用户定义路径；
    private String filePath="";
    /**
     * Together with filePath, a non-empty value makes the save command bypass the draw pane; see
     * actionPerformed.
     */
    private String exportPath = "";
    
	public void init() {
		initdata();
		ToolFactory toolFactory = new ToolFactory();
		Container cp = getContentPane();
		cp.setLayout(new BorderLayout());
		// Local subclass whose only addition is to forward layer-name changes to the ToolFactory
		// created at the top of init.
		class AppletDrawPane extends DrawPane{
			ToolFactory toolFactory;
			final JFDrawApplet applet;
			public AppletDrawPane(JFDrawApplet applet, ToolFactory toolFactory){
				super();
				
				this.applet = applet;
				this.toolFactory = toolFactory;
			}
			
	    	public void setLayerName(String name){
	    		this.toolFactory.setLayerName(name);
	    	}
		}
		m_drawPane = new AppletDrawPane(this, toolFactory);
		//创建控制栏；
		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new BorderLayout());
		JToolBar buttonbar = null;
		// The applet, not the draw pane, is the listener, so every toolbar and menu command passes
		// through actionPerformed here first.
		buttonbar = createToolBar1(this);
		buttonPanel.add(BorderLayout.NORTH, buttonbar);
        buttonbar = createToolBar2(this);
        buttonPanel.add(BorderLayout.CENTER, buttonbar);
		cp.add(BorderLayout.NORTH, buttonPanel);
        
        //创建菜单栏；
        JMenuBar menuBar = createMenuBar(this);
        setJMenuBar(menuBar);
        //-----------------------------------------------------------
        //创建图元库和模板库，初始化LibHelper中的图元库、模板库面板；
        //-----------------------------------------------------------
        LibHelper libHelper = LibHelper.getInstance();
        // The library type is set before LibContainer is built and its panels are registered with
        // the LibHelper singleton.
        libHelper.setLibraryType(LibHelper.LIBRARY_VISIBLETYPE_EXTERNAL);
		LibContainer libContainer = new LibContainer(m_drawPane);
		libHelper.setLibraryPanel(libContainer.getLibraryPanel());
		libHelper.setTemplatePanel(libContainer.getTemplatePanel());
        //-----------------------------------------------------------
		//创建面板分割窗口；
		//-----------------------------------------------------------
        splitPane = new JSplitPane();
		splitPane.setLeftComponent(libContainer);
		splitPane.setRightComponent(m_drawPane);
		// In edit mode the library pane starts 140 pixels wide and can be collapsed. Otherwise it
		// is hidden and cannot be expanded.
		if(ObvilorUtil.getInstance().getEditMode()){
        	splitPane.setDividerLocation(140);
        	splitPane.setOneTouchExpandable(true);
		}else{
			splitPane.setOneTouchExpandable(false);
			splitPane.getLeftComponent().setVisible(false);
		}
		
		cp.add(BorderLayout.CENTER,splitPane);
        //-----------------------------------------------------------
		ObvilorUtil.getInstance().setMainApplet(this);
		ObvilorUtil.getInstance().setDrawPane(m_drawPane);
		// getFilePath cannot be null here, because initdata always sets it, either from the
		// parameter or from its default.
		if (!ObvilorUtil.getInstance().getFilePath().equals(""))
			m_drawPane.OpenURLBinFile(ObvilorUtil.getInstance().getFilePath());
		else{
			ObvilorUtil.getInstance().setJFreeApplet();
		}
		
		ObvilorUtil.getInstance().setChangeModel(false);
		// 以仿真模式启动，测点随即开始刷新
		ObvilorUtil.getInstance().startTimer();
		// Applied last: every FontUIResource default in the UIManager is replaced with this
		// 12-point plain font.
		FontUIResource fontRes = new FontUIResource("宋体", Font.PLAIN, 12);
		this.setUIFont(fontRes);	//使用字体替换所有的字体;
	}
	
	/*
	 * 读取applet参数，初始化全局设置；
	 */
	public void initdata(){
		//清楚以前的缓存内存数据；
		ObvilorUtil.getInstance().clearData();
		
		// Each parameter falls back to a built-in default when the page does not supply it.
		String  jndiName = getParameter("jndiName");
		if (jndiName!=null){
			ObvilorUtil.getInstance().setJndiName(jndiName);
		}else{
			//默认服务器；
			ObvilorUtil.getInstance().setJndiName("rmi://drawhost.example:1095/IBSServer");
		}

		String  fileName = getParameter("fileName");
		if (fileName!=null){
			ObvilorUtil.getInstance().setFilePath(fileName);
		}else{
			ObvilorUtil.getInstance().setFilePath("c:/doclib/文档库/图形设备/样例单位/v1/样例单位_v1.ibx");
		}
		
		String  userId = getParameter("userId");
		if (userId!=null){
			ObvilorUtil.getInstance().setUserId(userId);
		}else{
			ObvilorUtil.getInstance().setUserId("ADMIN");
		}
		//从参数中加载；		
    	String drawLibRoot = getParameter("drawLibRoot");
    	if (drawLibRoot!=null){
    		ObvilorUtil.getInstance().setDrawLibRoot(drawLibRoot);
    	}else{
    		ObvilorUtil.getInstance().setDrawLibRoot("c:/doclib/eqdrawlib");
    	}

		String  editMold = getParameter("editMold");
		if (editMold!=null){
			// Only the exact string "true" turns edit mode on. Any other value, including "TRUE",
			// turns it off, and a missing parameter turns it on.
			if (editMold.equals("true"))
				ObvilorUtil.getInstance().setEditMode(true);
			else
				ObvilorUtil.getInstance().setEditMode(false);
		}else{
			ObvilorUtil.getInstance().setEditMode(true);
		}
		
		String databaseType = getParameter("databaseType");
		if (databaseType!=null){
			// A non-numeric databaseType makes Integer.parseInt throw NumberFormatException, which
			// escapes initdata and therefore init.
			ObvilorUtil.getInstance().setDatabaseType(Integer.parseInt(databaseType));
		}else{
			ObvilorUtil.getInstance().setDatabaseType(1);
		}
		
		String aURL = getParameter("httpURL");
		if (aURL!=null){
			ObvilorUtil.getInstance().setHttpURL(aURL);
		}else{
			ObvilorUtil.getInstance().setHttpURL("http://drawhost.example:7008/obvilor");
		}
		ObvilorUtil.getInstance().setViewApplet(false);
		
		//装截个人库数据；
		try{
			// Any failure while reading is swallowed, so init carries on without that data.
			ObvilorUtil.getInstance().readFile();
		}catch(Exception e){
		}		
    	
	}
	
	/**
	 * Unlike init, this also makes the left component visible again, so it can undo an earlier
	 * hide.
	 */
	public void setSplitPanel(){
		// Uses isChange, not getEditMode, to decide whether the library pane is shown.
		if(ObvilorUtil.getInstance().isChange()){
        	splitPane.setDividerLocation(140);
			splitPane.getLeftComponent().setVisible(true);
        	splitPane.setOneTouchExpandable(true);
		}else{
			splitPane.setOneTouchExpandable(false);
			splitPane.getLeftComponent().setVisible(false);
		}
	}
	
	public void paint(Graphics g){
		super.paint(g);
		// The draw pane is asked to repaint after the applet's own paint.
		m_drawPane.repaint();
	}
	
	public void actionPerformed(ActionEvent e){
	    String cmd = e.getActionCommand();
	    boolean saveHandled = false;
	    // For example, with both paths set, one save writes the drawing to filePath and a JPG of
	    // the whole page to exportPath, with no dialogs. With neither set, the command falls
	    // through to the draw pane.
	    if("cmd.file.save".equals(cmd)){
	    	//保存url文件;
	    	if (filePath!=null && !filePath.equals("")){
	    		m_drawPane.saveFile(filePath);
	    		saveHandled = true;
	    	}	    	
	   		if (exportPath!=null && !exportPath.equals("")){
	   			FileAction fileAction = new FileAction(m_drawPane);
	   			ExportBase dlg = new ExportJPG();
	   			boolean selection = false;	   			
	   			// A non-empty exportPath skips the chooser. Because selection is false, the whole
	   			// page is exported, and the remote or local branch is chosen inside FileAction.
	   			fileAction.exportingFile(dlg, selection, exportPath);
	   			saveHandled = true;
	   		}
	    	
	    	if (saveHandled)
	    		return;
	    }
	    // All non-save commands, and saves with no configured path, go to the draw pane unchanged.
	    m_drawPane.actionPerformed(e);
	}
	
	
	/**
	 * Static, and all six menus share the one listener given.
	 */
	public static JMenuBar createMenuBar(ActionListener listener){
		JMenuBar menuBar = new JMenuBar();
		menuBar.add(ToolFactory.createDocMenu(listener, true));
		menuBar.add(ToolFactory.createEditMenu(listener, false));
		menuBar.add(ToolFactory.createViewMenu(listener, true, true));
		menuBar.add(ToolFactory.createShapeMenu(listener));
		menuBar.add(ToolFactory.createDrawMenu(listener));
		menuBar.add(ToolFactory.createSetMenu(listener));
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
	
	
    public void setUIFont (javax.swing.plaf.FontUIResource f)
    {
        // Walks every key in the UIManager defaults and replaces only those whose value is a
        // FontUIResource. Other entries keep their values.
        java.util.Enumeration keys = UIManager.getDefaults().keys();

        while (keys.hasMoreElements())
        {
            Object key = keys.nextElement();
            Object value = UIManager.get(key);

            if (value != null && value instanceof javax.swing.plaf.FontUIResource)
            {
                UIManager.put(key, f);
            }
        }
    }
	
    public void destroy(){
    	super.destroy();
    }

}
