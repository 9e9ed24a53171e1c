/*
 * Shows one reused dialog for binding the selected drawing objects to a location or
 * engineering-drawing record, or for viewing and removing such a binding. getInstance fills the
 * dialog through jbinit, which stores the selection, action and bind data before building the
 * BindPanel tabs, because each panel reads them while it is built. Each panel turns its filter
 * fields and page position into a count query and a paged query, runs both through ObvilorUtil and
 * fills its table. Its action button is enabled only after a click on a loaded row, and it writes
 * or strips bind keys on every selected object before disposing the dialog.
 */
package com.obvilor.gui;

import com.obvilor.ibsdraw.draw.Selection;
import com.obvilor.ibsdraw.gui.DrawAdapter;
import com.obvilor.ibsgraph.shape.base.AbstractObject;
import com.obvilor.util.ObvilorUtil;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableModel;

public class BindGraphDialog extends BaseDialog {
	private JTabbedPane tabbedPane=new JTabbedPane();
	/**
	 * Shared across calls to getInstance, so each call reuses the same window and replaces its
	 * tabs.
	 */
	private static BindGraphDialog instance = null;
	/**
	 * Command name from the caller's data; it decides which tabs appear and whether the panels
	 * bind or unbind.
	 */
	private String action="";
	/**
	 * Panel type keys, compared with equals in BindPanel to pick the columns, filter fields and
	 * bind-string prefix.
	 */
	public final static String LocGraphPanel="LocGraphBind";
	public final static String ProjGraphPanel="ProjGrapBind";
	private Selection selection=null;
	
	/**
	 * Caller-supplied map: in view mode its bindtable entry picks the tab, and its id entry, when
	 * present, narrows each panel's query to one record.
	 */
	private HashMap bindData;
	public BindGraphDialog(){
		super("");
		this.setLayout(new BorderLayout());
		this.add(tabbedPane,BorderLayout.CENTER);
		this.setSize(640,400);
		this.setResizable(false);
		super.centerFrame();		
	}
	/**
	 * Creates the dialog only on first use; later calls rebuild its contents from data and show it
	 * again. data must hold title and action, since both are read with toString.
	 */
	public static  BindGraphDialog getInstance(Hashtable data){
		if (instance==null){
			instance=new BindGraphDialog();
		}
		instance.jbinit(data);
		instance.setVisible(true);
		return instance;
	}
	/**
	 * Removes the old tabs before adding new ones. In view mode one tab is added, chosen by
	 * bindData's bindtable (locgraph or equipdraw), so bindData must then be non-null. Bind mode
	 * adds both tabs, and any other action leaves the dialog with no tabs.
	 */
	public void jbinit(Hashtable data){
		this.tabbedPane.removeAll();
		this.setTitle(data.get("title").toString());
		this.selection=(Selection)data.get("select");
		this.action= data.get("action").toString();
		this.bindData=(HashMap)data.get("bindData");
		if(this.action.equals("cmd.grap.viewbindgraph")){
			if(this.bindData.get("bindtable").equals("locgraph"))
				this.tabbedPane.add("已绑定的位置图层",new BindPanel(LocGraphPanel));
			else if(this.bindData.get("bindtable").equals("equipdraw")){
				this.tabbedPane.add("已绑定的工程图层",new BindPanel(ProjGraphPanel));
			}
		}
		else if(this.action.equals("cmd.grap.bindgraph")){
			this.tabbedPane.add("绑定位置图",new BindPanel(LocGraphPanel));
			this.tabbedPane.add("绑定工程图",new BindPanel(ProjGraphPanel));
		}
	}
	// 转义SQL字符串中的单引号
	private static String escapeSql(String value){
		return value==null?null:value.replace("'", "''");
	}
	class BindPanel extends JPanel implements ActionListener{
		private String panelType="";
		private JTextField locCodeField;
		private JTextField locDescField;
		private JTextField drawNumField;
		private JTextField drawDescField;
		private JTextField drawPathField;
		
		private JButton filterButton;
		private JTable table;
		private String[] columnNames;
		private DefaultTableModel tableModel;
		private JPanel panel;
		private JButton previousButton;
		private JButton nextButton;
		private JComboBox selectCount;
		private JTextField pageInfoField;
		private JButton  okButton;
		/**
		 * Rows of the last paged query, each a HashMap keyed by upper-case column names; table
		 * rows 0 to size-1 follow this order.
		 */
		private Vector records;

		private int perPageCount;// 每页显示的记录数
		private int currentPage=1; // 当前页
		private  int allPage; // 总页数
		private int totalCount; // 总记录数
		private JLabel totalCountlabel;
	    /**
	     * Table row last clicked; used as an index into records when binding.
	     */
	    private int selectedRow;
	    /**
	     * Bound record id taken from bindData; when non-empty, every query adds an id filter so
	     * only that record is listed.
	     */
	    private String id="";
	    
		public BindPanel(String panelType){
			super();
			this.panelType=panelType;
			this.setLayout(new BorderLayout());
			this.add(this.getPanel(),BorderLayout.CENTER);
		}
		/**
		 * Builds the filter bar, table and paging bar for the panel type. Location panels get two
		 * filter fields and every other type gets the three drawing fields, so drawNumField,
		 * drawDescField and drawPathField exist only on drawing panels. When bindData carries an
		 * id the first search runs at once; otherwise the table stays blank until Filter is
		 * pressed.
		 */
		public JPanel getPanel(){
			JPanel  contentPanel=null;
			if(this.panelType.equals(LocGraphPanel)){
				columnNames = new String[] { "位置编号", "位置描述" };
			}
			else if(this.panelType.equals(ProjGraphPanel)){
				columnNames = new String[] { "图形编号", "图形描述","文件路径" };
			}
			this.locCodeField=new JTextField(8);
			this.locDescField=new JTextField(8);
			this.selectCount=new JComboBox();
			this.selectCount.addItem("20");
			this.selectCount.addItem("50");
			this.selectCount.addItem("120");
			this.selectCount.addItem("500");
			// Index 1 makes 50 rows per page the default.
			this.selectCount.setSelectedIndex(1);
			this.previousButton = new JButton("<<");
			this.nextButton=new JButton(">>");
			this.pageInfoField=new JTextField(8);
			this.okButton=new JButton(BindGraphDialog.this.getKey("location"));
			this.filterButton=new JButton(BindGraphDialog.this.getKey("filter"));
			// Replaces the button made just above, so the label reads bind or unbind according to
			// the action.
			if(BindGraphDialog.this.action.equals("cmd.grap.bindgraph")){
				this.okButton=new JButton("绑定图层");
			}
			else{
				this.okButton=new JButton("解除绑定");
			}
			this.totalCountlabel=new JLabel(BindGraphDialog.this.getKey("total")+"0"+BindGraphDialog.this.getKey("resultNum"));
			
			// Starts with 12 blank rows so the empty table shows grid lines.
			tableModel = new DefaultTableModel(columnNames,12) {
				// 不允许编辑
				public boolean isCellEditable(int rowIndex, int columnIndex) {
					return false;
				}
			};
			table=new JTable(tableModel);
			JScrollPane scrollpanel=new JScrollPane(table);
			contentPanel=new JPanel(new BorderLayout());
			JPanel first=new JPanel(new FlowLayout(FlowLayout.CENTER));
			JPanel second=new JPanel(new FlowLayout(FlowLayout.LEFT));
			if(this.panelType.equals(LocGraphPanel)){
				first.add(new JLabel("位置编号"));
				first.add(this.locCodeField);
				first.add(new JLabel("位置描述"));
				first.add(this.locDescField);
				this.table.getColumn(columnNames[0]).setPreferredWidth(200);
				this.table.getColumn(columnNames[1]).setPreferredWidth(380);
				this.table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
			}
			else{
				this.drawDescField=new JTextField(8);
				this.drawNumField=new JTextField(8);
				this.drawPathField=new JTextField(8);
				first.add(new JLabel("图形编号"));
				first.add(this.drawNumField);
				first.add(new JLabel("图形描述"));
				first.add(this.drawDescField);
				first.add(new JLabel("图形路径"));
				this.table.getColumn(columnNames[0]).setPreferredWidth(100);
				this.table.getColumn(columnNames[1]).setPreferredWidth(280);
				this.table.getColumn(columnNames[2]).setPreferredWidth(200);
				this.table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
				first.add(this.drawPathField);
			}
			first.add(filterButton);
			second.add(new JLabel(BindGraphDialog.this.getKey("pageResult")));
			second.add(this.selectCount);
			second.add(this.totalCountlabel);
			second.add(Box.createHorizontalStrut(120));
			second.add(this.previousButton);
			second.add(this.pageInfoField);
			second.add(this.nextButton);
			second.add(this.okButton);
			
			// Stays disabled until a click on a loaded row, so binding always has a record to use.
			this.okButton.setEnabled(false);
			contentPanel.add(first,BorderLayout.NORTH);
			contentPanel.add(scrollpanel,BorderLayout.CENTER);
			contentPanel.add(second,BorderLayout.SOUTH);
			
			this.filterButton.addActionListener(this);
			this.previousButton.addActionListener(this);
			this.nextButton.addActionListener(this);
			this.okButton.addActionListener(this);
			this.table.addMouseListener(new tableListener());
			if(BindGraphDialog.this.bindData!=null&&BindGraphDialog.this.bindData.get("id")!=null)
			{
				this.id=(String)BindGraphDialog.this.bindData.get("id");
				Search();
			}
			return contentPanel;
		}
		/**
		 * Rebuilds both queries from the current fields on each call and rereads the page size
		 * from the combo box, so a changed size takes effect on the next search. Each non-empty
		 * field adds a LIKE filter with quotes doubled by escapeSql. Returns the row-count query
		 * under COUNT and the page query under sql.
		 */
		public Hashtable<String, String> getSql() {
			String sql = "";
			String countsql = "";
			String condition = " where 1=1 ";
			Hashtable<String, String> retValue = new Hashtable<String, String>();
			this.perPageCount = Integer.parseInt(this.selectCount.getSelectedItem().toString());// 每页显示条数

			if (this.panelType.equals(LocGraphPanel)) {
				if (!locCodeField.getText().equals(""))
					condition += " and location like '%" + escapeSql(locCodeField.getText())
							+ "%'";
				if (!locDescField.getText().equals(""))
					condition += " and description like'%" + escapeSql(locDescField.getText())
							+ "%'";
				if(!this.id.equals(""))
					condition+=" and id ='"+escapeSql(this.id)+"'";

				countsql = "select count(*)  as COUNT from locations " + condition;
				// A page below 1, as after Previous on page 1, is clamped back to the first page.
				if(this.currentPage<1){
					this.currentPage=1;
				}
				// Database type 1 uses ROWNUM paging: page 2 of 50 gives ROWNUM<=100 and rn>50,
				// i.e. rows 51 to 100.
				int rownum1=this.perPageCount  * (this.currentPage);
				int rownum2=this.perPageCount * (this.currentPage - 1);
				if(ObvilorUtil.getInstance().getDatabaseType() == 1)
				{
					String str="";
					str=" select id,location,description,type from (select id,location,description,type,ROWNUM RN from locations "+condition+" and ROWNUM<="+rownum1;
					str=str+" ) where rn>"+rownum2;
					sql=str;
				}
				else{
					// Other database types page with TOP: for page 3 at 50 per page it takes the
					// top 50 rows whose location is not among the first 100 by location. On page 1
					// the subquery asks for top 0, which excludes nothing.
					sql=" select top "+this.perPageCount+" ID,LOCATION,DESCRIPTION,TYPE from locations "+condition+" and (location not in(select top "+this.perPageCount*(this.currentPage-1)+" location from locations "+condition+" order by location)) order by location";
				}
			} else if (this.panelType.equals(ProjGraphPanel)) {
				if (!drawNumField.getText().equals(""))
					condition += " and drawnum like '%" + escapeSql(drawNumField.getText()) + "%'";
				if (!drawDescField.getText().equals(""))
					condition += " and description like '%" + escapeSql(drawDescField.getText()) + "%'";
				if (!drawPathField.getText().equals(""))
					condition += " and drawpath like '%" + escapeSql(drawPathField.getText()) + "%'";
				if(!this.id.equals(""))
					condition+=" and id ='"+escapeSql(this.id)+"'";

				countsql = "select count(*)  as COUNT from equipdraw " + condition;
				if(this.currentPage<1){
					this.currentPage=1;
				}
				int rownum1=this.perPageCount  * (this.currentPage);
				int rownum2=this.perPageCount * (this.currentPage - 1);
				if(ObvilorUtil.getInstance().getDatabaseType() == 1){
					String str="";
					str=" select id,drawnum,description,drawpath from (select id,drawnum,description,drawpath,ROWNUM RN from equipdraw "+condition+" and ROWNUM<="+rownum1;
					str=str+" ) where rn>"+rownum2;
					sql=str;
				}
				else{
					// Same TOP paging keyed on id in descending order, so page 1 lists the highest
					// ids.
					sql=" select top "+this.perPageCount+" ID,DRAWNUM,DESCRIPTION,DRAWPATH from equipdraw "+condition+" and (id not in(select top "+this.perPageCount*(this.currentPage-1)+" id from equipdraw "+condition+" order by id desc)) order by id desc";
				}
			}
			retValue.put("COUNT", countsql);
			retValue.put("sql", sql);
			return retValue;
		}
		/**
		 * The action button binds or unbinds and closes the dialog, Previous and Next move one
		 * page, and Filter returns to page 1. Every path, the action button included, ends in a
		 * fresh Search.
		 */
		public void actionPerformed(ActionEvent evt){
			Object source=evt.getSource();
			if(source==this.okButton){//绑定或解除绑定图形
				if(BindGraphDialog.this.action.equals("cmd.grap.bindgraph")){
					// selectedRow indexes a loaded record here, because the button is enabled only
					// by a click on such a row and each Search disables it again.
					HashMap hashMap=(HashMap)this.records.get(this.selectedRow);
					AbstractObject tempObj = null; 
					Iterator it = BindGraphDialog.this.selection.getList().getList().iterator();
					while(it != null && it.hasNext()){
						tempObj = (AbstractObject)it.next();
						if(this.panelType.equals(LocGraphPanel)){
							// Bind info is a $-separated list of key=value pairs: table name,
							// display key, description and record id, taken from the chosen row.
							ObvilorUtil.addBindInfo(tempObj,"bindtable=locgraph$keyvalue=" + hashMap.get("LOCATION")+"$desc="+hashMap.get("DESCRIPTION") +"$id="+hashMap.get("ID"));
						}
						else if(this.panelType.equals(ProjGraphPanel)){
							ObvilorUtil.addBindInfo(tempObj, "bindtable=equipdraw$keyvalue=" + hashMap.get("DRAWNUM")+"$desc="+hashMap.get("DESCRIPTION") +"$id="+hashMap.get("ID"));
						}
					}
					// Flags the open drawing page as modified, so the new bind info counts as an
					// unsaved change.
					DrawAdapter adapter=ObvilorUtil.getInstance().getDrawPane();
					if(adapter!=null&&adapter.getDrawCanvas()!=null)
						adapter.getDrawCanvas().getDrawPage().setModified(true);
					JOptionPane.showConfirmDialog(this.getParent(), BindGraphDialog.this.getKey("cmd.dialog.add.bind"), BindGraphDialog.this.getKey("cmd.dialog.opt.suss"), JOptionPane.DEFAULT_OPTION);
					BindGraphDialog.this.dispose();

				}
				else{
					AbstractObject tempObj = null; 
					Iterator it = BindGraphDialog.this.selection.getList().getList().iterator();
					while(it != null && it.hasNext()){
						tempObj = (AbstractObject)it.next();
						// Removes the table, key and id entries; the desc entry written when
						// binding is not removed here.
						ObvilorUtil.removeBindInfo(tempObj, "bindtable");
						ObvilorUtil.removeBindInfo(tempObj, "keyvalue");
						ObvilorUtil.removeBindInfo(tempObj, "id");
					}
					BindGraphDialog.this.getKey("cmd.dialog.opt.suss");
					JOptionPane.showConfirmDialog(ObvilorUtil.getInstance().getParent(), BindGraphDialog.this.getKey("cmd.dialog.removie.bind"), BindGraphDialog.this.getKey("cmd.dialog.opt.suss"), JOptionPane.DEFAULT_OPTION);
					BindGraphDialog.this.dispose();
				}
			}

			if (source == previousButton) {
				this.currentPage--;
			}
			if (source == nextButton) {
				this.currentPage++;
			}
			if (source == filterButton) {
				this.currentPage = 1; // 当前页
				this.allPage=1;
			}
			this.Search();
		}
		/**
		 * Runs the count query first to set the total, the page count and the page label, then
		 * runs the page query and refreshes the table and buttons.
		 */
		public void Search(){
			String sql ="";
			String countsql="";
			Hashtable<String, String> findSql=getSql();
			sql=findSql.get("sql");
			countsql=findSql.get("COUNT");
			Vector thistotal = ObvilorUtil.getInstance().executeDBQuery(countsql);
			if ((thistotal != null)&& (!thistotal.isEmpty())) {
				HashMap map = (HashMap) thistotal.get(0);
				totalCount = Integer.parseInt(map.get("COUNT").toString());
				// Ceiling division: 101 rows at 50 per page give (101+49)/50 = 3 pages, and zero
				// rows give 0 pages. If the count query returns nothing, the total and the page
				// count keep their earlier values.
				this.allPage = (this.totalCount+this.perPageCount-1) / this.perPageCount;
				totalCountlabel.setText(BindGraphDialog.this.getKey("total")+this.totalCount+BindGraphDialog.this.getKey("resultNum"));
				this.pageInfoField.setText(this.currentPage+"/"+this.allPage);
			}
			// Replaces records, so any earlier row selection no longer matches the table: the
			// button waits for a click on a new row.
			this.records = ObvilorUtil.getInstance().executeDBQuery(sql);
			setTableData(this.records);
			this.okButton.setEnabled(false);
			if (this.currentPage <= 1) {
				this.previousButton.setEnabled(false);
			}
			else{
				this.previousButton.setEnabled(true);
			}
			// With no rows allPage is 0, so page 1 already counts as the last page and Next stays
			// off.
			if(this.currentPage >=this.allPage){
				this.nextButton.setEnabled(false);
			}
			else{
				this.nextButton.setEnabled(true);
			}
		}
		/**
		 * 设置数据表格的数据
		 * @param records
		 */
		public void setTableData(Vector records){
			// Clears the old rows, and for a non-empty result sets the row count to the record
			// count, then inserts each record at its own index. The filled rows therefore sit at 0
			// to size-1, matching records, and the rows after them are blank. For a null or empty
			// result the table keeps 10 blank rows.
			DefaultTableModel tableModel =(DefaultTableModel)this.table.getModel();
			tableModel.getDataVector().clear();
			tableModel.setRowCount(10);
			if(this.panelType.equals(LocGraphPanel)){
				if (records == null || records.isEmpty())
					return;
				tableModel.setRowCount(records.size());
				for (int i = 0; i < records.size(); i++) {
					HashMap hashMap = (HashMap) records.get(i);
					Object[] value = new Object[hashMap.size()];
					value[0] = hashMap.get("LOCATION");
					value[1] = hashMap.get("DESCRIPTION");
					// Location rows carry TYPE as a third value, beyond the two table columns.
					value[2] = hashMap.get("TYPE");
					tableModel.insertRow(i, value);
				}
			}
			else if(this.panelType.equals(ProjGraphPanel)){
				if (records == null || records.isEmpty())
					return;
				tableModel.setRowCount(records.size());
				for (int i = 0; i < records.size(); i++) {
					HashMap hashMap = (HashMap) records.get(i);
					Object[] value = new Object[hashMap.size()];
					value[0] = hashMap.get("DRAWNUM");
					value[1] = hashMap.get("DESCRIPTION");
					value[2] = hashMap.get("DRAWPATH");
					tableModel.insertRow(i, value);
				}
			}

		}
		class tableListener extends MouseAdapter{
			public void mouseClicked(MouseEvent evt){
				// Enables the action button only when the clicked row indexes a loaded record; a
				// click on the blank rows below the data disables it.
				selectedRow=BindPanel.this.table.getSelectedRow();
				if(records!=null&&selectedRow>=0&&selectedRow<records.size()){
					BindPanel.this.okButton.setEnabled(true);
				}
				else{
					BindPanel.this.okButton.setEnabled(false);
				}

			}
		}
		
	}
}
