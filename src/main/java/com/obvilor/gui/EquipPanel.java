/*
 * Shows equipment rows in a read-only table of three fixed columns: equipment, description and
 * department. setTableData fills the table from a vector of row maps, reading the EQNUM,
 * DESCRIPTION and DEPTNUM keys into those columns.
 */
package com.obvilor.gui;

import com.obvilor.ibsdraw.gui.DrawAdapter;

import java.awt.BorderLayout;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

public class EquipPanel extends JPanel {
	private DrawAdapter drawAdapter;
	DefaultTableModel tableModel;

	public EquipPanel(DrawAdapter drawAdapter) {
		this.setLayout(new BorderLayout());
		String[] columnDescs = { "设备", "描述", "部门" };
		tableModel = new DefaultTableModel(columnDescs, 12) {
			@Override
			public boolean isCellEditable(int rowIndex, int mColIndex) {
				return false;
			}
		};
		JTable table = new JTable(tableModel);
		table.getColumn("设备").setPreferredWidth(50);
		table.getColumn("描述").setPreferredWidth(100);
		table.getColumn("部门").setPreferredWidth(50);

		JScrollPane sp = new JScrollPane(table);
		table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		this.add(sp, java.awt.BorderLayout.CENTER);
	}

	@SuppressWarnings("rawtypes")
	public void setTableData(Vector v) {
		// Clears the rows and pads to 10 blank ones; each result row i is inserted at index i,
		// ahead of the padding, so query order is kept.
		tableModel.getDataVector().clear();
		tableModel.setRowCount(10);
		Object[] obj = null;
		if (v != null && !v.isEmpty()) {
			// One array is reused for every row; insertRow copies its values into a new row
			// vector.
			obj = new Object[3];
			for (int i = 0; i < v.size(); i++) {
				@SuppressWarnings("unchecked")
				HashMap<String, Object> hm = (HashMap<String, Object>) v.get(i);
				obj[0] = hm.get("EQNUM");
				obj[1] = hm.get("DESCRIPTION");
				obj[2] = hm.get("DEPTNUM");
				tableModel.insertRow(i, obj);
			}
		}
	}
}
