/*
 * Shows one page at a time of database rows for a configured tab in a read-only table, with a
 * paging bar underneath. The constructor takes the tab name, bind value and owning dialog from the
 * params table. getConfigPanel then loads that tab's settings through ObvilorUtil.getValue: table
 * name, column lists, widths, and a where-clause template into which the quoted bind value is
 * substituted. setTableData runs a count query, updates the paging bar, and builds a
 * dialect-specific page query whose rows fill the model. The next and previous buttons change
 * currentPage and reload through the same path.
 */
package com.obvilor.gui;

import com.obvilor.util.ObvilorUtil;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;
import java.util.regex.Matcher;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

public class ConfigPanel extends JPanel implements ActionListener {
	private static final long serialVersionUID = -4570514173463161949L;
	private JTable table;
	private DefaultTableModel tableModel;
	private String[] columnDescs; // 列描述
	private String tabbedName;
	private String[] columnWidths;
	private String[] columns;
	private String columnsText;
	private PagePanel pagePanel; // 分页
	private int currentPage = 1;// 当前页
	private int pageSize = 20;// 每页显示条数
	private String tableName;
	private String keyField;// 查询条件
	private String bindValue;// 关联属性
	private Hashtable<String, Object> params; // 用户配置的测点数据
	private ConfigDataDilog parentDialog = null;
	/**
	 * Regular expression taken from the tab settings; each match in the keyfield template is
	 * replaced by the bind value.
	 */
	private String repl = "";

	/**
	 * 构造器
	 */
	public ConfigPanel(Hashtable<String, Object> params) {
		this.params = params;
		// params must hold "tabbedName", "bindvalue" and "parent" (a ConfigDataDilog); a missing
		// name or bind value makes toString throw a NullPointerException.
		this.tabbedName = params.get("tabbedName").toString();
		this.bindValue = params.get("bindvalue").toString();
		this.parentDialog = (ConfigDataDilog) params.get("parent");
		jbinit();
	}

	public void jbinit() {
		this.setLayout(new BorderLayout());

		// getConfigPanel has to run first because it sets tableName, keyField, columns and
		// tableModel; setTableData, called last, needs those fields and pagePanel.
		this.add(getConfigPanel(), BorderLayout.CENTER);
		this.add(getPagePanel(), BorderLayout.SOUTH);

		// Both buttons report to actionPerformed, which tells them apart by comparing the event
		// source.
		this.pagePanel.m_nextButton.addActionListener(this);
		this.pagePanel.m_preButton.addActionListener(this);

		// 最先执行,填充数据
		setTableData();
	}

	/**
	 * 获取分页信息
	 */
	public PagePanel getPagePanel() {
		this.pagePanel = new PagePanel(this);
		return this.pagePanel;
	}

	/**
	 * 获取配置信息
	 */
	public JPanel getConfigPanel() {
		JPanel p = new JPanel(new BorderLayout());
		try {
			// 通过配置获取
			Hashtable<String, Object> ht = ObvilorUtil.getInstance().getValue(this.tabbedName);
			if (ht != null) {
				repl = (String) ht.get("repl");
				this.keyField = (String) ht.get("keyfield");
				// 需要替换的data，替换
				keyField = keyField.replaceAll(this.repl, Matcher.quoteReplacement(toSqlLiteralText(this.bindValue)));

				this.tableName = (String) ht.get("tableName");
				this.columnsText = (String) ht.get("colums");
				this.columns = this.columnsText.split(",");
				this.columnDescs = ((String) ht.get("columsdesc")).split(",");

				// 表单
				this.tableModel = new DefaultTableModel(this.columnDescs, 12) {
					@Override
					public boolean isCellEditable(int rowIndex, int mColIndex) {
						return false;
					}
				};
				this.table = new JTable(this.tableModel);
				this.columnWidths = ((String) ht.get("columswidth")).split(",");
				// Widths are matched to column descriptions by position; a non-numeric width or
				// more widths than descriptions throws, and the catch below handles it.
				this.table.getColumn(this.columnDescs[0]).setPreferredWidth(Integer.parseInt(this.columnWidths[0]));
				for (int i = 1; i < this.columnWidths.length; i++) {
					this.table.getColumn(this.columnDescs[i]).setPreferredWidth(Integer.parseInt(this.columnWidths[i]));
				}
				JScrollPane sp = new JScrollPane(this.table);
				this.table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
				p.add(sp, java.awt.BorderLayout.CENTER);
			}
		} catch (Exception e) {
			// On any failure, including a missing settings key, the user sees an error dialog and
			// the panel is returned without a table; fields set before the failure keep their
			// values.
			JOptionPane.showConfirmDialog(ObvilorUtil.getInstance().getParent(), "配置文件有误(请修改)", "错误",
					JOptionPane.DEFAULT_OPTION);
		}
		return p;
	}

	private static String toSqlLiteralText(String value) {
		return value.replace("'", "''");
	}

	public void setTableData() {
		String sql = "";
		// keyField is used as the complete where condition, so the count covers the same rows that
		// the page query filters.
		sql = "select count(*) as COUNT from " + this.tableName + " where " + this.keyField;
		HashMap<String, Object> hm = (HashMap<String, Object>) ObvilorUtil.getInstance().executeDBQuery(sql)
				.get(0);
		int total = Integer.parseInt(hm.get("COUNT").toString());
		// Ceiling division: 45 rows at 20 per page gives 2 with remainder 5, so 3 pages; 0 rows
		// gives 0 pages.
		int totalPage = total / this.pageSize;
		if (total % this.pageSize > 0) {
			totalPage++;
		}
		// Wraps back to page 1 when the page is past the end, e.g. page 3 after the row count
		// drops to 30. With 0 rows the label reads "1/0" and both buttons are disabled.
		if (this.currentPage > totalPage) {
			this.currentPage = 1;
		}
		this.pagePanel.countLabel.setText(total + "");
		this.pagePanel.m_pageText.setText(this.currentPage + "/" + totalPage);

		if (this.currentPage <= 1) {
			pagePanel.m_preButton.setEnabled(false);
		} else {
			pagePanel.m_preButton.setEnabled(true);
		}
		if (this.currentPage >= totalPage) {
			pagePanel.m_nextButton.setEnabled(false);
		} else {
			pagePanel.m_nextButton.setEnabled(true);
		}
		// Clamped only after the button states are set, so a page of 0 or less is queried as page
		// 1.
		if (this.currentPage <= 1) {
			this.currentPage = 1;
		}
		// 1: ROWNUM 分页，否则 top 分页
		if (ObvilorUtil.getInstance().getDatabaseType() == 1) {
			sql = "select " + this.columnsText + " from (select " + this.columnsText + " ,ROWNUM RN from "
					+ this.tableName + "  where " + this.keyField + " and ROWNUM<=" + (this.currentPage * this.pageSize)
					+ ") where  rn>" + ((this.currentPage - 1) * this.pageSize);
		} else {
			// TOP form: skips the first pageSize*(page-1) ids, newest first, and takes the next
			// pageSize. On page 1 the subquery is "top 0", so nothing is excluded. Assumes the
			// table has an id column.
			sql = "select top " + this.pageSize + " " + this.columnsText.toUpperCase() + " from " + this.tableName
					+ "  where " + this.keyField + " and (id not in(select top " + (this.pageSize * (this.currentPage - 1))
					+ " id from " + this.tableName + " where " + this.keyField + " order by id desc)) order by id desc";
		}
		// 填充数据
		this.setTableData(ObvilorUtil.getInstance().executeDBQuery(sql));
	}

	@SuppressWarnings("rawtypes")
	public void setTableData(Vector v) {
		// The model is emptied and then padded to 10 blank rows. Each result row i is inserted at
		// index i ahead of the padding, so query order is kept and 10 blank rows follow the data.
		this.tableModel.getDataVector().clear();
		this.tableModel.setRowCount(10);
		Object[] obj = null;
		if (v != null && !v.isEmpty()) {
			// One array is reused for every row; insertRow copies its values into a new row
			// vector.
			obj = new Object[this.columns.length];
			for (int i = 0; i < v.size(); i++) {
				@SuppressWarnings("unchecked")
				HashMap<String, Object> hm = (HashMap<String, Object>) v.get(i);

				for (int j = 0; j < obj.length; j++) {
					// Result maps are read by the upper-cased configured column name.
					obj[j] = hm.get(this.columns[j].toUpperCase());
				}
				this.tableModel.insertRow(i, obj);
			}
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		Object obj = e.getSource();
		if (obj == this.pagePanel.m_nextButton) {
			this.currentPage++;
			setTableData();
		} else if (obj == this.pagePanel.m_preButton) {
			this.currentPage--;
			setTableData();
		} else {
			this.parentDialog.close();// 关闭面板
		}
	}

	/**
	 * @return the pageSize
	 */
	public int getPageSize() {
		return pageSize;
	}

	/**
	 * @param pageSize the pageSize to set
	 */
	public void setPageSize(int pageSize) {
		// The new size takes effect on the next setTableData call.
		this.pageSize = pageSize;
	}
}
