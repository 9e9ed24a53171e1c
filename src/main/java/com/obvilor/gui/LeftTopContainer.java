/*
 * Builds the upper-left panel: a system selector and a library button across the top, with the
 * location tree above the equipment table in a vertical split below. Systems are read from the
 * locsystem table into the combo. Choosing a system rebuilds the location tree in LocPanel. The
 * library button pops up a menu whose single item opens the drawing for the tree's selected
 * location. Clicking a location fills the equipment table through the EquipPanel link set up here.
 */
package com.obvilor.gui;

import com.obvilor.ibsdraw.gui.DrawAdapter;
import com.obvilor.ibsdraw.gui.GUIConst;
import com.obvilor.ibsdraw.gui.ToolFactory;
import com.obvilor.util.ObvilorUtil;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JSplitPane;

/**
 * <p>
 * Title: LeftTopContainer
 * </p>
 * 
 * <p>
 * Description: 左侧上方的面板，包括位置树、设备表格等信息。
 * </p>
 *
 */
public class LeftTopContainer extends JPanel implements ActionListener,
		ComponentListener, ItemListener
{
	/**
	 * Action commands of the library button and of its popup item; actionPerformed dispatches on
	 * these two strings.
	 */
	public static final String CMD_BTN_CLICK = "CMD_BTN_CLICK";
	public static final String CMD_OPEN_DRAW = "CMD_OPEN_DRAW";

	/** 系统ID的下拉框  */
	private JComboBox systemCombo;
	/** 工具按钮  */
	private JButton libraryButton;
	
	/** 弹出行按钮菜单  */
	private JPopupMenu popupMenu;
	private DrawAdapter drawAdapter;
	
	/** 倒挂树位置面板 */
	private LocPanel locPanel;

	/** 设备面板 */
	private EquipPanel equipPanel;
	
	/**
	 * 构造函数
	 */
	public LeftTopContainer(DrawAdapter drawAdapter)
	{
		// 工具按钮点击后弹出的菜单
		this.drawAdapter = drawAdapter;
		// The popup is shown by the library button, not by a right-click, and holds one item that
		// opens the drawing of the tree's selected location.
		popupMenu = new JPopupMenu();
		popupMenu.setFont(GUIConst.FONT_MENU);

		JMenuItem openItem = new JMenuItem("打开图形");
		openItem.setActionCommand(CMD_OPEN_DRAW);
		openItem.addActionListener(this);
		popupMenu.add(openItem);
		
		ImageIcon icon = ToolFactory.createIcon("general/library16");
		libraryButton = new JButton(icon);
		libraryButton.setPreferredSize(new Dimension(25, 25));
		libraryButton.setActionCommand(CMD_BTN_CLICK);
		libraryButton.addActionListener(this);
		
		JPanel leftTopComp = new JPanel();
		systemCombo = new JComboBox();
		systemCombo.setFont(GUIConst.FONT_LABEL);
		systemCombo.addItemListener(this);
		systemCombo.setPreferredSize(new Dimension(50, 25));
		systemCombo.setLightWeightPopupEnabled(false);

		// 添加下拉框列表项的状态改变的监听器
		systemCombo.addItemListener(this);
		leftTopComp.setLayout(new BoxLayout(leftTopComp, BoxLayout.X_AXIS));
		leftTopComp.setPreferredSize(new Dimension(100, 25));

		leftTopComp.add(systemCombo);
		leftTopComp.add(libraryButton);
		
		locPanel = new LocPanel(drawAdapter);
		equipPanel = new EquipPanel(drawAdapter);
		// The location panel keeps the equipment panel so a single click on a location can load
		// that location's equipment into the table.
		locPanel.setEquipPanel(equipPanel);
		JSplitPane nodeJSP = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
		nodeJSP.setTopComponent(locPanel);
		nodeJSP.setBottomComponent(equipPanel);
		// The divider starts 450 pixels from the top, which leaves most of the height to the tree.
		nodeJSP.setDividerLocation(450);

		this.setLayout(new BorderLayout());
		this.add(leftTopComp, BorderLayout.NORTH);
		this.add(nodeJSP, BorderLayout.CENTER);
		
		// 初始化SystemID的下拉框
		Vector list = ObvilorUtil.getInstance().executeDBQuery(
				"select SYSTEMID,DESCRIPTION,ISDEFAULT"
						+ " from locsystem order by isdefault desc");
		// The item listener is attached and locPanel exists before this loop runs. So the first
		// item added to the empty combo becomes selected, fires itemStateChanged and loads the
		// tree for that system. Sorting by ISDEFAULT descending puts default systems first.
		for (int i = 0; i < list.size(); i++)
		{
			HashMap xHashMap = (HashMap) list.get(i);
			String strSystemID = (String) xHashMap.get("SYSTEMID");
			String strDescription = (String) xHashMap.get("DESCRIPTION");
			ComboItem xItem = new ComboItem(strSystemID, strDescription);
			systemCombo.addItem(xItem);
		}
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		String command = e.getActionCommand();
		if (CMD_BTN_CLICK.equals(command)) {
			showPopupMenu(e);
		}
		else if (CMD_OPEN_DRAW.equals(command)) {
			locPanel.openDrawWindow();
		}
	}
	
	/**
	 * Anchors the popup to the button's top-right corner: x is the button's own width (25 for the
	 * library button) and y is 0.
	 */
	private void showPopupMenu(ActionEvent e) {
		Component sourceComp = (Component)e.getSource();
		Rectangle sourceBounds = sourceComp.getBounds();
		popupMenu.show(sourceComp, sourceBounds.width, 0);
	}
	
	/**
	 * The component listener callbacks are empty; resizing or showing the panel triggers nothing.
	 */
	public void componentHidden(ComponentEvent e)
	{

	}

	public void componentMoved(ComponentEvent e)
	{

	}

	public void componentResized(ComponentEvent e)
	{

	}

	public void componentShown(ComponentEvent e)
	{

	}

	/**
	 * 当下拉框的选项改变时触发的监听器方法
	 */
	public void itemStateChanged(ItemEvent e)
	{
		// Passes the event's system id and description to initTreeData, which discards the old
		// tree model and queries the new system's top-level locations.
		ComboItem xItem = (ComboItem) e.getItem();
		locPanel.initTreeData(xItem.getSystemid(), xItem.getSystemDesc()); // 再次加载位置树数据  
	}


}
