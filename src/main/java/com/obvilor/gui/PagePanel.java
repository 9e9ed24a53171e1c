/*
 * Builds a paging bar for ConfigPanel: a page-size combo, a "共 N 条" record count, and previous and
 * next buttons around a page number field. Changing the page size sends the new size to
 * ConfigPanel and makes it reload its table. The buttons, page field and count label are public,
 * so the code that owns this bar can attach its handlers and set the count. clearInfo resets the
 * bar to an empty state.
 */
package com.obvilor.gui;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * <p>Title: PagePanel</p>
 * <p>Description: 页面面板</p>
 *
 */
public class PagePanel extends JPanel
{
	public JButton m_preButton;
	public JButton m_nextButton;
	public JTextField m_pageText;
	public JComboBox pageCombo;
	private JLabel totalLabel;
	private JLabel unitLabel;
	public JLabel countLabel;
	private ConfigPanel configPanel;
	
	public PagePanel(ConfigPanel configPanel)
	{
		super();
		
		this.configPanel = configPanel;
		
		try
		{
			// If building fails, the stack trace is printed and the panel stays empty.
			JPanel pageJPanel = buildPanel();
			this.add(pageJPanel);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}		
	}
	
	private JPanel buildPanel()
	{
		GridBagLayout layout = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();
		
		JPanel pageJPanel = new JPanel(layout);
		
		// One constraints object is reused for every component; with default relative grid
		// positions they line up in one row, and weightx 1 shares extra width equally.
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.weightx = 1;
		
		m_preButton = new JButton("<<");
		m_nextButton = new JButton(">>");
		m_pageText = new JTextField();
		pageCombo = new JComboBox();
		pageCombo.addItem("20");
		pageCombo.addItem("30");
		pageCombo.addItem("50");
		pageCombo.addItem("100");
		pageCombo.addItem("500");
		// The default of 50 is selected before the listener is attached, so construction does not
		// call setTableData.
		pageCombo.setSelectedIndex(2);	// 默认显示50条数据
		pageCombo.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e)
			{
				String size = (String) pageCombo.getSelectedItem();
				// Items are fixed numeric strings, so parseInt succeeds; with no selection the
				// size falls back to 20.
				int nSize = size == null ? 20 : Integer.parseInt(size);
				configPanel.setPageSize(nSize);
				configPanel.setTableData();
			}
		
		});
		
		totalLabel = new JLabel("共");
		unitLabel = new JLabel("条");
		countLabel = new JLabel();
		
		m_preButton.setPreferredSize(new Dimension(50, 20));
		m_nextButton.setPreferredSize(new Dimension(50, 20));
		totalLabel.setPreferredSize(new Dimension(20, 20));
		unitLabel.setPreferredSize(new Dimension(20, 20));
		m_pageText.setPreferredSize(new Dimension(40, 20));
		countLabel.setPreferredSize(new Dimension(30, 20));
				
		// Add order is the display order left to right: size combo, "共", count, "条", <<, page
		// field, >>.
		pageJPanel.add(pageCombo, gbc);
		pageJPanel.add(totalLabel, gbc);
		pageJPanel.add(countLabel, gbc);
		pageJPanel.add(unitLabel, gbc);
		pageJPanel.add(m_preButton, gbc);
		pageJPanel.add(m_pageText, gbc);
		pageJPanel.add(m_nextButton, gbc);
		
		return pageJPanel;
	}
	
	public void clearInfo()
	{
		// Disables both paging buttons, blanks the page number and shows a count of 0.
		m_nextButton.setEnabled(false);
		m_preButton.setEnabled(false);
		m_pageText.setText("");
		countLabel.setText("0");
	}
}
