/*
 * Shows the equipdraw table as a tree that loads as it is opened, and opens the drawing of a
 * chosen node in the drawing canvas. The constructor builds a placeholder tree, then initTreeData
 * swaps in a model rooted at the first root row and loads two levels under it. Each later
 * expansion calls addChildNodes, which rereads that node's children and, through addLeafNodes, one
 * level of grandchildren, so nodes with children show an expand handle before they are opened. A
 * right-click selects the row under the pointer and shows a popup whose one item reaches
 * openDrawWindow through actionPerformed.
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

public class GraphProjectPanel
extends JPanel
implements ActionListener {
	/**
	 * Supplies the canvas that openDrawWindow checks for unsaved edits and the call that loads the
	 * chosen file.
	 */
	private DrawAdapter drawAdapter;
	private JTree tree;
	/**
	 * Every insertion and reload goes through this field; initTreeData replaces it, so the add
	 * methods work on whichever model is current.
	 */
	private DefaultTreeModel treeModel;
	/**
	 * Built once in the constructor with the open item, and shown by mousePressed on a
	 * right-click.
	 */
	private JPopupMenu popupMenu;
	
	public GraphProjectPanel(DrawAdapter adapter){
		setLayout(new BorderLayout());
		drawAdapter = adapter;
		// Both fields are still null here, so this placeholder tree is always built; its message
		// stays visible only when initTreeData finds no root row.
		if(this.tree == null || this.treeModel == null){
			DefaultMutableTreeNode root = new DefaultMutableTreeNode("没有文档目录数据！");
			treeModel = new DefaultTreeModel(root);
			tree = new JTree(treeModel);
		}
		// Runs before the expansion listener is added below, so the expandRow inside initTreeData
		// does not start a second load of the same children.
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
				if(comp != null){
					// Rebuilding on every expansion means a reopened node picks up rows added to
					// the table since it was last opened.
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
				// Selecting on press, before the popup appears, makes the popup act on the row
				// under the pointer; a press outside any row keeps the old selection and shows no
				// popup.
				TreePath path = tree.getPathForLocation(event.getX(), event.getY());
				if(path == null){
					return;
				}
				tree.setSelectionPath(path);
				// BUTTON3 is the right button; other presses only change the selection.
				if(event.getButton() == MouseEvent.BUTTON3){
					popupMenu.show(tree, event.getX(), event.getY());
				}
			}

			public void mouseReleased(MouseEvent e){}  
		});
	}
	
	/**
	 * Only the first row of the root query becomes the tree root; further rows with an empty
	 * parent are not shown. The renderer gives every node the same icon, whether open, closed or a
	 * leaf.
	 */
	public void initTreeData() {
		String sql = "select DRAWNUM,DESCRIPTION,HASCHILD from equipdraw where parent is null or parent=''";
		Iterator iter = ObvilorUtil.getInstance().executeDBQuery(sql).iterator();
		if(iter.hasNext()) {
			HashMap map = (HashMap) iter.next();
			String name = (String) map.get("DESCRIPTION");
			String drawnum = (String) map.get("DRAWNUM");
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
			// A root whose HASCHILD is not "是" gets no children and stays collapsed; otherwise row
			// 0, the root itself, is selected and expanded so its children show at once.
			if(haschild != null && haschild.equals("是")){
				addChildNodes(root);
				tree.setSelectionRow(0);
				tree.expandRow(0);
			}
		}
	}
	
	/**
	 * A node with no value map is taken as the top level and matched on an empty parent; otherwise
	 * its DRAWNUM goes into the query with each single quote doubled, so A'1 becomes A''1 inside
	 * the literal.
	 */
	private void addChildNodes(CustomTreeNode root){
		if(root == null){
			return;
		}
		// Clearing on the node itself sends no model event; the reload calls below are what make
		// the tree drop the old children.
		root.removeAllChildren();
		StringBuffer buf = new StringBuffer();
		HashMap map = root.getValueMap();
		String sql = "";
		if(map == null || map.isEmpty()){
			sql = "(parent is null or parent='')";
		}else{
			String parent = String.valueOf(map.get("DRAWNUM")).replace("'", "''");
			sql = "parent = '" + parent + "'";
		}
		buf.append("select DRAWNUM,DESCRIPTION,HASCHILD from equipdraw where ");
		buf.append(sql);
		sql = buf.toString();
		Vector vec = ObvilorUtil.getInstance().executeDBQuery(sql);
		if(vec.isEmpty()){
			// the removed children leave the tree too
			treeModel.reload(root);
			return;
		}
		for(Iterator iter = vec.iterator(); iter.hasNext(); ) {
			HashMap newMap = (HashMap) iter.next();
			String name = (String) newMap.get("DESCRIPTION");
			String drawnum = (String) newMap.get("DRAWNUM");
			String haschild = (String) newMap.get("HASCHILD");
			
			CustomTreeNode node = new CustomTreeNode(name);
			node.setValueMap(newMap);
			// Inserting at index 0 puts each row above the ones before it, so rows R1, R2, R3 from
			// the query show as R3, R2, R1.
			treeModel.insertNodeInto(node, root, 0);
			if(haschild != null && haschild.equals("是")){
				// Loading the grandchildren now gives this node children, so the tree draws it as
				// expandable before it is opened.
				addLeafNodes(node);
			}
		}
		// Announces that the whole subtree under root changed, covering the removed children and
		// the grandchildren from addLeafNodes.
		treeModel.reload(root);
	}
	
	/**
	 * Same query as addChildNodes but one level only: it neither recurses nor reloads, and relies
	 * on addChildNodes reloading afterwards.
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
			String parent = String.valueOf(map.get("DRAWNUM")).replace("'", "''");
			sql = "parent = '" + parent + "'";
		}
		buf.append("select DRAWNUM,DESCRIPTION,HASCHILD from equipdraw where ");
		buf.append(sql);
		sql = buf.toString();
		Vector vec = ObvilorUtil.getInstance().executeDBQuery(sql);
		if(vec.isEmpty()){
			return;
		}
		for(Iterator iter = vec.iterator(); iter.hasNext(); ) {
			HashMap newMap = (HashMap) iter.next();
			String name = (String) newMap.get("DESCRIPTION");
			String drawnum = (String) newMap.get("DRAWNUM");
			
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
	 * The path comes from DRAWNUM, so DRAWNUM D01 gives /eqdraw/project/D01.ibx, which getDocPath
	 * turns into the location handed to OpenURLBinFile. A node without a value map opens nothing.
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
			String drawnum = (String) map.get("DRAWNUM");
			String url = "/eqdraw/project/" + drawnum + ".ibx";
			String remoteurl = ObvilorUtil.getInstance().getDocPath(url);
			DrawCanvas canvas = drawAdapter.getDrawCanvas();
			// With no canvas there is nothing to save or confirm, and the file opens at once.
			if(canvas != null){
				JFPage drawPage = canvas.getDrawPage();
				if(drawPage.isModified()){
					int res = JOptionPane.showConfirmDialog(ObvilorUtil.getInstance().getParent(),
							"目前的图形已经被修改，是否保存当前的修改？", "是否保存当前的修改？", JOptionPane.YES_NO_CANCEL_OPTION);
					if (res == JOptionPane.CANCEL_OPTION || res == JOptionPane.CLOSED_OPTION) {
						return;
					} else if (res == JOptionPane.YES_OPTION) { // 当前图形的保存
						// The remote-file flag is on only while the save path is read and the page
						// written, and is turned off before the result is checked, so a failed
						// save resets it too.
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
				// The second confirmation follows a save or a No; any answer but Yes keeps the
				// current drawing open.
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
