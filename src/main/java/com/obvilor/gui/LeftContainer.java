/*
 * Builds the left-hand panel: a tab pane with tabs along the top, holding a LeftTopContainer and a
 * GraphProjectPanel, both given the same DrawAdapter.
 */
package com.obvilor.gui;

import com.obvilor.ibsdraw.gui.DrawAdapter;
import com.obvilor.ibsdraw.gui.GUIConst;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * 左侧容器，以选项卡显示位置目录和工程目录
 */
public class LeftContainer
extends JPanel {
	private DrawAdapter drawAdapter;
	public LeftContainer(DrawAdapter adapter) {
		super();
		setLayout(new BorderLayout());
		JTabbedPane tabSelect = new JTabbedPane(JTabbedPane.TOP);
		tabSelect.setFont(GUIConst.FONT_LABEL);
		
		LeftTopContainer top = new LeftTopContainer(adapter);
		GraphProjectPanel panel = new GraphProjectPanel(adapter);
		
		tabSelect.addTab("位置目录", top);
		tabSelect.addTab("工程目录", panel);
		
		add(tabSelect,BorderLayout.CENTER);
	}
}
