/*
 * Shows a tree of document libraries from doclibary, limited to those linked to the EQUIPDRAW app
 * in Docapplib, with each library's docversion documents beneath it, and opens a chosen document
 * in the drawing canvas. initTreeData picks the first root row, addChildNodes rebuilds a node each
 * time it is expanded, and addLeafNodes loads one level further so nodes show expand handles.
 * Library nodes carry LIBNUM, DESCRIPTION and HASCHILD; document nodes carry DESCRIPTION, URLPATH
 * and FILENAME, and only document nodes can be opened.
 */
package com.obvilor.gui;

import com.obvilor.ibsdraw.gui.DrawAdapter;
import com.obvilor.ibsdraw.gui.DrawCanvas;
import com.obvilor.ibsdraw.gui.ToolFactory;
import com.obvilor.ibsgraph.shape.union.JFPage;
import com.obvilor.util.ObvilorUtil;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

public class GraphProjectPanel_bak
extends JPanel
implements ActionListener {
	/**
	 * Supplies the canvas checked for unsaved edits and the call that loads the chosen document.
	 */
	private DrawAdapter drawAdapter;
	private JTree tree;
	/**
	 * Every insertion and reload goes through this field; initTreeData replaces it with a model
	 * rooted at the first library.
	 */
	private DefaultTreeModel treeModel;
	private JPopupMenu popupMenu;
	
	public GraphProjectPanel_bak(DrawAdapter adapter){
		setLayout(new BorderLayout());
		drawAdapter = adapter;
		// Both fields are still null here, so this placeholder tree is always built; its message
		// stays only when initTreeData finds no root library.
		if(this.tree == null || this.treeModel == null){
			DefaultMutableTreeNode root = new DefaultMutableTreeNode("没有文档目录数据！");
			treeModel = new DefaultTreeModel(root);
			tree = new JTree(treeModel);
		}
		// Runs before the expansion listener is added, so the expandRow inside initTreeData does
		// not reload the same children a second time.
		initTreeData();
		
		popupMenu = new JPopupMenu();
		JMenuItem openDocument = new JMenuItem("打开图形");
		openDocument.setActionCommand("OPEN_LOCATION_DRAW");
		openDocument.addActionListener(this);
		popupMenu.add(openDocument);
		
		add(new JScrollPane(tree),BorderLayout.CENTER);
		tree.addTreeExpansionListener(new TreeExpansionListener() {

			public void treeCollapsed(TreeExpansionEvent event) {

			}

			public void treeExpanded(TreeExpansionEvent event) {
				// reload the children of the expanded node from the database
				Object comp = event.getPath().getLastPathComponent();
				// Expanding a library rebuilds both its documents and its sub-libraries, so both
				// lists reflect the tables at the moment it is opened.
				if(comp != null){
					addChildNodes((CustomTreeNode) comp);
				}
				
			}
			
		});
		tree.addMouseListener(new MouseListener() {

			public void mouseClicked(MouseEvent event) {
				if(event.getClickCount() == 2){
					//doubleclick
				}else if(event.getClickCount() == 1){
					Object comp = tree.getSelectionPath() == null ? null : tree.getSelectionPath().getLastPathComponent();
					if(comp != null && comp instanceof CustomTreeNode){
					}
				}
			}

			public void mouseEntered(MouseEvent e) {}

			public void mouseExited(MouseEvent e) {}

			public void mousePressed(MouseEvent event) {
				// Selecting on press makes the popup act on the row under the pointer; a press
				// outside any row keeps the old selection and shows no popup.
				TreePath path = tree.getPathForLocation(event.getX(), event.getY());
				if(path == null){
					return;
				}
				tree.setSelectionPath(path);
				if(event.getButton() == MouseEvent.BUTTON3){
					popupMenu.show(tree, event.getX(), event.getY());
				}
			}

			public void mouseReleased(MouseEvent e){}  
		});
	}
	
	/**
	 * A library counts as a root when its parent is empty or is not itself an EQUIPDRAW library,
	 * so an EQUIPDRAW library under another app's library still reaches the top. Only the first
	 * such row becomes the tree root.
	 */
	public void initTreeData() {
		String sql = "select LIBNUM,DESCRIPTION,HASCHILD from doclibary where ((parent is null or parent='') or parent not in(select l.libnum from Docapplib l where l.app='EQUIPDRAW')) and libnum in(select li.libnum from Docapplib li where li.app='EQUIPDRAW')";
		Iterator iter = ObvilorUtil.getInstance().executeDBQuery(sql).iterator();
		if(iter.hasNext()) {
			HashMap map = (HashMap) iter.next();
			String name = (String) map.get("DESCRIPTION");
			String libnum = (String) map.get("LIBNUM");
			String haschild = (String) map.get("HASCHILD");
			CustomTreeNode root = new CustomTreeNode(name);
			root.setValueMap(map);
			treeModel = new DefaultTreeModel(root);
			tree.setModel(treeModel);
			tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
			tree.setCellRenderer(new DefaultTreeCellRenderer() {
				public Icon getClosedIcon() {
					return ToolFactory.createIcon("ibs/img_location");
				}
				public Icon getOpenIcon() {
					return ToolFactory.createIcon("ibs/img_location");
				}
				public Icon getLeafIcon() {
					return ToolFactory.createIcon("ibs/img_location");
				}
			}); 
			// A root whose HASCHILD is not "是" gets no children and stays collapsed; otherwise the
			// root row is selected and expanded.
			if(haschild != null && haschild.equals("是")){
				addChildNodes(root);
				tree.setSelectionRow(0);
				tree.expandRow(0);
			}
		}
	}
	
	/**
	 * Works in two passes: first the documents whose libnum is this library, then the EQUIPDRAW
	 * sub-libraries whose parent it is. Both insert at index 0, so sub-libraries end above
	 * documents, each group reversed: documents D1, D2 and sub-library L1 show as L1, D2, D1.
	 */
	private void addChildNodes(CustomTreeNode root){
		if(root == null){
			return;
		}
		// Clearing on the node itself sends no model event; the reload calls below make the tree
		// drop the old children.
		root.removeAllChildren();
		StringBuffer buf = new StringBuffer();
		HashMap map = root.getValueMap();
		String sql = "";
		// A node without a value map stands for the top level: it gets no documents, and its
		// sub-libraries are matched on an empty parent.
		if(map == null || map.isEmpty()){
			sql = "(parent is null or parent='')";
		}else{
			// Single quotes are doubled once here and the result serves both the document query
			// and the sub-library condition, so L'1 becomes L''1 in each literal.
			String parent = String.valueOf(map.get("LIBNUM")).replace("'", "''");
			sql = "parent = '" + parent + "'";
			// documents stored directly in this library
			String docSql = "select DESCRIPTION,URLPATH,FILENAME from docversion where libnum='" + parent + "'";
			Vector vec = ObvilorUtil.getInstance().executeDBQuery(docSql);
			for(Iterator iter = vec.iterator(); iter.hasNext(); ) {
				HashMap newMap = (HashMap) iter.next();
				String name = (String) newMap.get("DESCRIPTION");
				CustomTreeNode node = new CustomTreeNode(name);
				node.setValueMap(newMap);
				treeModel.insertNodeInto(node, root, 0);
			}
		}
		buf.append("select LIBNUM,DESCRIPTION,HASCHILD from doclibary where ");
		// The app filter follows the parent condition, so only sub-libraries linked to EQUIPDRAW
		// are listed.
		buf.append(sql + " and libnum in(select li.libnum from Docapplib li where li.app='EQUIPDRAW')");
		sql = buf.toString();
		Vector vec = ObvilorUtil.getInstance().executeDBQuery(sql);
		if(vec.isEmpty()){
			// the documents added above and the removed children reach the tree too
			treeModel.reload(root);
			return;
		}
		for(Iterator iter = vec.iterator(); iter.hasNext(); ) {
			HashMap newMap = (HashMap) iter.next();
			String name = (String) newMap.get("DESCRIPTION");
			String haschild = (String) newMap.get("HASCHILD");
			
			CustomTreeNode node = new CustomTreeNode(name);
			node.setValueMap(newMap);
			treeModel.insertNodeInto(node, root, 0);
			
			// Unlike the root, each sub-library gets its next level loaded whatever its HASCHILD
			// says, so any library holding documents or sub-libraries shows an expand handle.
			addLeafNodes(node);
		}
		// Announces that the subtree under root changed, covering the documents, the sub-libraries
		// and the level added by addLeafNodes.
		treeModel.reload(root);
	}
	
	/**
	 * Same two passes as addChildNodes but one level only, with no reload; the reload in
	 * addChildNodes makes these nodes visible.
	 */
	private void addLeafNodes(CustomTreeNode root){
		if(root == null){
			return;
		}
		root.removeAllChildren();
		StringBuffer buf = new StringBuffer();
		HashMap map = root.getValueMap();
		String sql = "";
		if(map == null || map.isEmpty()){
			sql = "(parent is null or parent='')";
		}else{
			String parent = String.valueOf(map.get("LIBNUM")).replace("'", "''");
			sql = "parent = '" + parent + "'";
			// documents stored directly in this library
			String docSql = "select DESCRIPTION,URLPATH,FILENAME from docversion where libnum='" + parent + "'";
			Vector vec = ObvilorUtil.getInstance().executeDBQuery(docSql);
			for(Iterator iter = vec.iterator(); iter.hasNext(); ) {
				HashMap newMap = (HashMap) iter.next();
				String name = (String) newMap.get("DESCRIPTION");
				CustomTreeNode node = new CustomTreeNode(name);
				node.setValueMap(newMap);
				treeModel.insertNodeInto(node, root, 0);
			}
		}
		buf.append("select LIBNUM,DESCRIPTION,HASCHILD from doclibary where ");
		buf.append(sql + " and libnum in(select li.libnum from Docapplib li where li.app='EQUIPDRAW')");
		sql = buf.toString();
		Vector vec = ObvilorUtil.getInstance().executeDBQuery(sql);
		if(vec.isEmpty()){
			return;
		}
		for(Iterator iter = vec.iterator(); iter.hasNext(); ) {
			HashMap newMap = (HashMap) iter.next();
			String name = (String) newMap.get("DESCRIPTION");
			
			CustomTreeNode node = new CustomTreeNode(name);
			node.setValueMap(newMap);
			treeModel.insertNodeInto(node, root, 0);
		}
	}

	public void actionPerformed(ActionEvent event){
		String actionCommand = event.getActionCommand();
		if(actionCommand == null){
			return;
		}
		// Must match the action command set on the popup item in the constructor.
		if("OPEN_LOCATION_DRAW".equals(actionCommand)){
			Object comp = tree.getSelectionPath().getLastPathComponent();
			if(comp == null){
				return;
			}
			if(comp instanceof CustomTreeNode){
				openDrawWindow();
			}
		}
	}

	/**
	 * A document node opens its URLPATH followed by its FILENAME, as a docversion binding does; a
	 * library node has no drawing. The save, cancel and confirm sequence is the same as in
	 * GraphProjectPanel.
	 */
	public void openDrawWindow() {
		Object comp = tree.getSelectionPath().getLastPathComponent();
		if(comp == null){
			return;
		}
		if(comp instanceof CustomTreeNode){
			CustomTreeNode root = (CustomTreeNode) comp;
			HashMap map = root.getValueMap();
			if(map == null || map.isEmpty()){
				return;
			}
			// Library rows carry no FILENAME column, so library nodes stop here.
			if(map.get("FILENAME") == null){
				return;
			}
			// The two columns are joined with nothing between them: URLPATH /docs/ and FILENAME
			// a.ibx give /docs/a.ibx.
			String url = (String) map.get("URLPATH") + map.get("FILENAME");
			String remoteurl = ObvilorUtil.getInstance().getDocPath(url);
			DrawCanvas canvas = drawAdapter.getDrawCanvas();
			// With no canvas there is nothing to save or confirm, and the document opens at once.
			if(canvas != null){
				JFPage drawPage = canvas.getDrawPage();
				if(drawPage.isModified()){
					int res = JOptionPane.showConfirmDialog(ObvilorUtil.getInstance().getParent(),
							"目前的图形已经被修改，是否保存当前的修改？", "是否保存当前的修改？", JOptionPane.YES_NO_CANCEL_OPTION);
					if (res == JOptionPane.CANCEL_OPTION || res == JOptionPane.CLOSED_OPTION) {
						return;
					} else if (res == JOptionPane.YES_OPTION) { // 当前图形的保存
						// The remote-file flag is on only while the save path is read and the page
						// written, and is reset before the result is checked.
						ObvilorUtil.getInstance().setIsRemoteFile(true);
						String fileName = ObvilorUtil.getInstance().getFilePath();
						boolean saved = fileName != null && !fileName.equals("") && fileName.endsWith("ibx")
								&& drawPage.saveToBinary(fileName);
						ObvilorUtil.getInstance().setIsRemoteFile(false);
						// Without a drawing path, or when the save fails, the edits stay open.
						if(!saved){
							return;
						}
					}
				}
				// The question shows the joined URLPATH and FILENAME, not the location returned by
				// getDocPath.
				if(JOptionPane.showConfirmDialog(ObvilorUtil.getInstance().getParent(),
						"是否确定打开新的图形文件" + url + "？", "是否打开？",
						JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
					return;
				}
			}
			drawAdapter.OpenURLBinFile(remoteurl);
		}
	}
}
