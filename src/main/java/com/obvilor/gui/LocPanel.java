/*
 * Shows the location hierarchy of one system as a lazily loaded tree and links it to the equipment
 * table and the drawing canvas. initTreeData sets the system id used by every later query and
 * builds a root with an empty value map, which the other methods treat as the root marker. It then
 * loads the top-level locations. loadChildNodes and loadSubNodes always fetch one level deeper
 * than what is visible, so nodes with children show an expand handle; expanding a node re-queries
 * its subtree. A single click loads the location's equipment into EquipPanel. The popup and
 * LeftTopContainer both reach openDrawWindow, which opens the selected location's drawing.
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

/**
 * <p>Title: LocPanel</p>
 * <p>Description: 位置树面板</p>
 *
 */
public class LocPanel extends JPanel implements ActionListener {

	/** 绘图适配器 */
	private DrawAdapter drawAdapter;

	/** 位置树 */
	private JTree locTree;

	/** 位置树表格Model */
	private DefaultTreeModel treeModel;
	/** 右击鼠标菜单 */
	private JPopupMenu popupMenu;

	/** 系统ID */
	private String systemid;

	/** 设备面板 */
	private EquipPanel equipPanel;
	
	public String getSystemid() {
		return systemid;
	}

	public void setSystemid(String systemid) {
		this.systemid = systemid;
	}

	/**
	 * 构造函数
	 */
	public LocPanel(DrawAdapter drawAdapter) {
		this.setLayout(new BorderLayout());
		this.drawAdapter = drawAdapter;

		// Both fields are still null during construction, so the tree starts with a single
		// placeholder root until initTreeData installs a real model.
		if (locTree == null || treeModel == null) {
			DefaultMutableTreeNode root = new DefaultMutableTreeNode("没有位置数据！");
			treeModel = new DefaultTreeModel(root);
			locTree = new JTree(treeModel);
		}

		// 树中右击后弹出的菜单
		popupMenu = new JPopupMenu();
		JMenuItem openItem = new JMenuItem("打开图形");
		openItem.setActionCommand("OPEN_LOCATION_DRAW");
		openItem.addActionListener(this);
		JMenuItem deleteLocation = new JMenuItem("删除位置");
		openItem.setActionCommand("OPEN_LOCATION_DRAW");
		deleteLocation.addActionListener(this);
		popupMenu.add(openItem);
		popupMenu.add(deleteLocation);

		this.add(new JScrollPane(locTree), BorderLayout.CENTER);

		// 展开节点事件
		locTree.addTreeExpansionListener(new TreeExpansionListener() {
			// Every expansion reloads the expanded node: its children and, for those marked as
			// having children, their children too. The next level down therefore has nodes ready
			// before it is shown.
			public void treeExpanded(TreeExpansionEvent treeEvent) {
				TreePath selectedPath = treeEvent.getPath();
				Object node = selectedPath.getLastPathComponent();
				if (node != null) {
					CustomTreeNode treenode = (CustomTreeNode) node;
					loadChildNodes(treenode);	// 动态加载节点
				}
			}

			public void treeCollapsed(TreeExpansionEvent treeEvent) {
				
			}
		});

		// 鼠标点击事件
		locTree.addMouseListener(new MouseListener() {
			public void mouseClicked(MouseEvent e) {
				if (e.getClickCount()==2) { // 双击

				} 
				else if (e.getClickCount() == 1) {
					// mousePressed runs before mouseClicked and has already selected the row under
					// the pointer, so the selection read here is the clicked location.
					if (locTree.getSelectionPath() != null) {
						Object node = locTree.getSelectionPath().getLastPathComponent();
						if (node != null && node instanceof CustomTreeNode) {
							CustomTreeNode tempNode = (CustomTreeNode) node;
							HashMap valueMap = tempNode.getValueMap();
							// The equipment query matches the node's LOC value with its quotes
							// doubled, and the resulting rows replace the equipment table's data.
							String location = (String) valueMap.get("LOC");
							String sql = "select EQNUM,DESCRIPTION,DEPTNUM"
									+ " from equipment where location='"
									+ escapeSql(location) + "'";

							Vector list = ObvilorUtil.getInstance().executeDBQuery(sql);
							getEquipPanel().setTableData(list);
						}
					}
				}
			}

			public void mouseEntered(MouseEvent e) {

			}

			public void mouseExited(MouseEvent e) {

			}

			public void mousePressed(MouseEvent e) {
				// A press on empty space returns at once and leaves the selection unchanged.
				// Otherwise the row is selected first, so a right-click menu acts on the row under
				// the pointer.
				TreePath treePath = locTree.getPathForLocation(e.getX(), e.getY());
				if (treePath == null) return;
				locTree.setSelectionPath(treePath);
				if (e.getButton() == MouseEvent.BUTTON3) {// 弹出菜单
					popupMenu.show(locTree, e.getX(), e.getY());
				}
			}

			public void mouseReleased(MouseEvent e) {

			}
		});
	}


	/**
	 * 设置倒挂树数据
	 * @param systemid String
	 */
	public void initTreeData(String systemid, String systemDesc) {
		// Must run before any loading method, because every query filters on the system id stored
		// here.
		setSystemid(systemid);

		CustomTreeNode root = new CustomTreeNode(systemDesc);
		// The root's empty value map is how loadChildNodes, loadSubNodes and openDrawWindow
		// recognise the root.
		root.setValueMap(new HashMap());
		treeModel = new DefaultTreeModel(root);
		locTree.setModel(treeModel);
		
		// Single selection keeps the equipment query and the open command tied to one location.
		locTree.getSelectionModel().setSelectionMode(
				TreeSelectionModel.SINGLE_TREE_SELECTION);

		// 设置树的图标
		DefaultTreeCellRenderer tcr = new DefaultTreeCellRenderer() {
			@Override
			public Icon getClosedIcon() {
				return ToolFactory.createIcon("ibs/img_location");
			}

			@Override
			public Icon getOpenIcon() {
				return ToolFactory.createIcon("ibs/img_location");
			}

			@Override
			public Icon getLeafIcon() {
				return ToolFactory.createIcon("ibs/img_location");
			}
		};
		// The renderer returns the same location icon for closed, open and leaf nodes, so all
		// nodes look alike whatever their state.
		locTree.setCellRenderer(tcr);
		

		// 首次加载位置树时，只加载LOCSTRUCT表中parent为空的位置节点数据，按 s.orderby 排序
		String sql = "select l.location as LOC, l.description as LOCDESC, s.haschild as HASCHILD"
				+ " from locations l, locstruct s, locsystem y where l.location=s.location"
				+ " and s.parent is null"
				+ " and s.systemid=y.systemid"
				+ " and y.systemid='" + escapeSql(getSystemid())
				+ "' order by s.orderby";
		// Only top-level rows, those with a null parent in locstruct for this system, are fetched
		// here; deeper levels come from loadChildNodes.
		Vector list = ObvilorUtil.getInstance().executeDBQuery(sql);
		boolean expandRoot = false;
		for (int i = 0; i < list.size(); i++) {
			HashMap valueMap = (HashMap) list.get(i);
			String description = (String) valueMap.get("LOCDESC");
			String location = (String) valueMap.get("LOC");
			String hasChild = (String) valueMap.get("HASCHILD");
			CustomTreeNode childNode = new CustomTreeNode(description + "[" + location + "]");
			childNode.setValueMap(valueMap);
			// Inserting each row at index 0 reverses the query order: rows sorted A, B, C appear
			// as C, B, A under the root.
			treeModel.insertNodeInto(childNode, root, 0);

			// HASCHILD is compared with the literal value "是"; a node whose flag is anything else,
			// or null, is left without children until it is expanded.
			if (hasChild != null && hasChild.equals("是")) {
				loadChildNodes(childNode);
				expandRoot = true;
			}
		}
		// Row 0 is the root row, so the root is selected and expanded to show the loaded nodes.
		// This waits until every row is in: expanding reloads the root's rows from the database.
		if (expandRoot) {
			locTree.setSelectionRow(0);
			locTree.expandRow(0);
		}
	}


	/**
	 * 加载子节点，并为有下级的子节点加载其下一层节点
	 * @param parentNode CustomTreeNode
	 */
	private void loadChildNodes(CustomTreeNode parentNode) {
		if (parentNode == null) return;
		// Children are dropped without model events. The reload before the method returns tells the
		// tree about the whole change.
		parentNode.removeAllChildren();
		
		String pCondition = "";
		HashMap valueMap = parentNode.getValueMap();

		// For the root (empty map) the parent condition accepts both null and empty-string
		// parents. For any other node it matches the node's LOC, e.g. s.parent='A01'.
		if (valueMap.isEmpty())
			pCondition = "(s.parent is null or s.parent='')";
		else
			pCondition = "(s.parent='"
					+ escapeSql(valueMap.get("LOC")) + "')";

		// 按 s.orderby 排序
		String sql = "select l.location as LOC, l.description as LOCDESC, s.haschild as HASCHILD"
				+ " from locations l, locstruct s, locsystem y where l.location=s.location and "
				+ pCondition
				+ " and s.systemid=y.systemid and y.systemid='"
				+ escapeSql(getSystemid()) + "' order by s.orderby";
		Vector list = ObvilorUtil.getInstance().executeDBQuery(sql);
		
		// With no rows the emptied node is reloaded at once, so the tree drops its old children.
		if (list.isEmpty() == true) {
			treeModel.reload(parentNode);
			return;
		}

		for (int i = 0; i < list.size(); i++) {
			HashMap map = (HashMap) list.get(i);
			String description = (String) map.get("LOCDESC");
			String location = (String) map.get("LOC");
			String hasChild = (String) map.get("HASCHILD");
			CustomTreeNode childNode = new CustomTreeNode(description + "["
					+ location + "]");
			childNode.setValueMap(map);
			treeModel.insertNodeInto(childNode, parentNode, 0);// 从第一个位置开始插入节点,产生倒序
			// Only flagged children get their own children, one level deep. loadSubNodes does not
			// read HASCHILD and recurses no further, so deeper levels wait for an expansion.
			if (hasChild != null && hasChild.equals("是")) {
				loadSubNodes(childNode);	// 动态加载子节点
			}
		}
		treeModel.reload(parentNode);
	}
	
	/***********************************************************************
	 * <p>Title: loadSubNodes</p>
	 * <p>Description: 动态加载子节点</p>
	 * 
	 **********************************************************************
	 */
	private void loadSubNodes(CustomTreeNode parentNode) {
		if (parentNode == null) return;
		// Old children are cleared even when the method then returns early, so the root or a node
		// with no rows ends up childless.
		parentNode.removeAllChildren();
		HashMap valueMap = parentNode.getValueMap();
		if (valueMap.isEmpty())
			return;

		// Same join as loadChildNodes but without the HASCHILD column, since nothing here decides
		// on a further level.
		String sql = "select l.location as LOC, l.description as LOCDESC"
				+ " from locations l, locstruct s, locsystem y where l.location=s.location"
				+ " and s.parent='"
				+ escapeSql(valueMap.get("LOC")) + "'"
				+ " and s.systemid=y.systemid and y.systemid='"
				+ escapeSql(getSystemid()) + "' order by s.orderby";
		Vector list = ObvilorUtil.getInstance().executeDBQuery(sql);
		if (list.isEmpty() == true)
			return;

		for (int i = 0; i < list.size(); i++) {
			HashMap map = (HashMap) list.get(i);
			String description = (String) map.get("LOCDESC");
			String location = (String) map.get("LOC");
			CustomTreeNode childNode = new CustomTreeNode(description + "["
					+ location + "]");
			childNode.setValueMap(map);
			// Insertions fire model events one by one, and the caller's reload afterwards repaints
			// the whole parent subtree.
			treeModel.insertNodeInto(childNode, parentNode, 0);// 从第一个位置开始插入节点,产生倒序
		}
	}
	

	/**
	 * actionPerformed
	 *
	 * @param e ActionEvent
	 */
	public void actionPerformed(ActionEvent e) {
		String cmd = e.getActionCommand();

		// Only the open command is acted on; any other command leaves the tree and canvas
		// unchanged.
		if (cmd != null && "OPEN_LOCATION_DRAW".equals(cmd)) {	// 打开图形
			Object node = locTree.getSelectionPath().getLastPathComponent();
			if (node != null && node instanceof CustomTreeNode) {
				openDrawWindow();
			}
		}
	}

	/**
	 * 打开图形
	 */
	public void openDrawWindow() {
		TreePath selectionPath = locTree.getSelectionPath();
		if (selectionPath == null)
			return;
		Object node = selectionPath.getLastPathComponent();
		if (node != null && node instanceof CustomTreeNode) {
			CustomTreeNode tempNode = (CustomTreeNode) node;
			HashMap valueMap = tempNode.getValueMap();
			if (valueMap.isEmpty())
				return;

			String location = (String) valueMap.get("LOC");
			// The drawing file is named after the location, e.g. LOC A01 gives
			// /eqdraw/location/A01.ibx, which getDocPath maps to the path handed to the adapter.
			String path = "/eqdraw/location/" + location + ".ibx";

			String drawPath = ObvilorUtil.getInstance().getDocPath(path);
			// With no canvas open, both prompts are skipped and the file is opened directly.
			DrawCanvas editView = drawAdapter.getDrawCanvas();
			if (editView != null) {
				JFPage drawDoc = editView.getDrawPage();
				if (drawDoc.isModified()) { // 若在绘图修改后，应提示用户是否保存修改内容
					int nReturn = JOptionPane.showConfirmDialog(
							ObvilorUtil.getInstance().getParent(),
							"目前的图形已经被修改，是否保存当前的修改？",
							"是否保存当前的修改？", JOptionPane.YES_NO_CANCEL_OPTION);

					// Cancel or closing the prompt aborts the open. No discards the edits and
					// continues to the open prompt.
					if (nReturn == JOptionPane.CANCEL_OPTION || nReturn == JOptionPane.CLOSED_OPTION) return;
					else if (nReturn == JOptionPane.YES_OPTION) {
						// The remote-file flag is set only for the length of the save and cleared
						// afterwards, whether the save succeeds or not.
						ObvilorUtil.getInstance().setIsRemoteFile(true);
						String filePath = ObvilorUtil.getInstance().getFilePath();
						boolean saved = filePath != null && !filePath.equals("")
								&& filePath.endsWith("ibx") && drawDoc.saveToBinary(filePath);
						ObvilorUtil.getInstance().setIsRemoteFile(false);
						// Without a drawing path, or when the save fails, the edits stay open.
						if (!saved) return;
					}
				}

				// Reached after a No or a successful save, or when nothing was modified; only Yes
				// goes on to open the file.
				int optionValue = JOptionPane.showConfirmDialog(
						ObvilorUtil.getInstance().getParent(), "是否确定打开新的图形文件"
								+ path + "？", "是否打开？", JOptionPane.YES_NO_OPTION);
				if (optionValue != JOptionPane.YES_OPTION)
					return;
			}

			drawAdapter.OpenURLBinFile(drawPath);
		}
	}

	/** 设备面板 */
	public EquipPanel getEquipPanel() {
		return equipPanel;
	}

	/** 设备面板 */
	public void setEquipPanel(EquipPanel equipPanel) {
		this.equipPanel = equipPanel;
	}

	/**
	 * 将值转换为SQL字符串字面量内容（单引号加倍）
	 */
	private static String escapeSql(Object value) {
		// Doubles single quotes so the value stays inside a quoted SQL literal, e.g. O'Hara
		// becomes O''Hara; a null value becomes the text "null" through String.valueOf.
		return String.valueOf(value).replace("'", "''");
	}

	

}
