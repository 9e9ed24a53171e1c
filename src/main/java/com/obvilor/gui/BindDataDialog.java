/*
 * Lets the user search location, equipment or graph-file records in a paged table and bind the
 * chosen record to every object in a drawing selection, or unbind them. getInstance reuses one
 * dialog, and jbinit reads the title, selection, action and bind data from a Hashtable and
 * rebuilds the BindPanel tabs. In each BindPanel, getSql builds SQL from the filter fields and
 * paging state, Search runs a count query and a page query through ObvilorUtil, and setTableData
 * fills the table. A table click records rowIndex and enables the action button, whose handler
 * writes or removes bind info on the selected objects.
 */
package com.obvilor.gui;

import com.obvilor.ibsdraw.draw.Selection;
import com.obvilor.ibsdraw.gui.DrawAdapter;
import com.obvilor.ibsdraw.gui.resource.CADResource;
import com.obvilor.ibsgraph.shape.base.AbstractObject;
import com.obvilor.util.ObvilorUtil;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.math.BigDecimal;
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
import javax.swing.table.TableColumn;

public class BindDataDialog extends BaseDialog {

  /**
   * One shared dialog. getInstance creates it once and reinitialises it on every call.
   */
  private static BindDataDialog instance;

  private JTabbedPane tabbedPane = new JTabbedPane();

  /**
   * Compared with com.grap.addbind and com.grap.viewbind below. jbinit sets it before any
   * BindPanel is built, because panels read it for their button label and handler.
   */
  private String action = "";

  /**
   * The three panel-type keys choose the column names, filter fields, SQL table and bind string
   * inside BindPanel.
   */
  public static final String LocationPanel = "LocationBind";

  public static final String EquipmentPanel = "EquitmentBind";

  public static final String GraphPanel = "GrapBind";

  /**
   * Objects to bind or unbind; the action handler iterates its list.
   */
  private Selection selection = null;

  /**
   * Bind info of the object being viewed. For viewbind its bindtable picks the tab, and its id,
   * when present, limits each search to that record. It may be null for addbind.
   */
  private HashMap bindData;

  /**
   * The size is fixed before centering, so centerFrame works with 640x400.
   */
  public BindDataDialog() {
    super("");
    this.setLayout(new BorderLayout());
    this.add(tabbedPane, BorderLayout.CENTER);
    this.setSize(640, 400);
    this.setResizable(false);
    super.centerFrame();
  }

  /**
   * Each call reinitialises and shows the same dialog, so tabs and fields from the previous use
   * are discarded.
   */
  public static BindDataDialog getInstance(Hashtable data ) {
	if (instance == null) {
	  instance = new BindDataDialog();
	}
	instance.jbinit(data);
	instance.setVisible(true);
	return instance;
  }
  
  /**
   * data must hold title and action. For viewbind, bindData is also required because its bindtable
   * is read. Any other action value leaves the dialog with no tabs.
   */
  public void jbinit(Hashtable data) {
	tabbedPane.removeAll();
	this.setTitle(data.get("title").toString() );
	selection = (Selection) (data.get("select"));
	action= data.get("action").toString();
	bindData = (HashMap) data.get("bindData");
	
	// Adding offers both kinds of target. Viewing shows only the table the object is already bound
	// to, either locations or equipment.
	if( action.equals( "com.grap.addbind" ) ) {
	  tabbedPane.add("绑定位置", new BindPanel(LocationPanel));
	  tabbedPane.add("绑定设备", new BindPanel(EquipmentPanel));
	  
	}else if(action.equals( "com.grap.viewbind" ) ) {
	  if(bindData.get("bindtable").equals("locations") ) {
		tabbedPane.add(getKey( "locationBind" ), new BindPanel(LocationPanel));
	  }else if(bindData.get("bindtable").equals("equipment") ) {
	    tabbedPane.add(getKey( "equipmentBind" ), new BindPanel(EquipmentPanel));
	  }
	}
  }

  @Override
  public String getKey(String key) {
	return CADResource.getString(key);
  }

  /**
   * One tab holds a filter row, a paged result table and a status row with page size, page
   * navigation and the bind or unbind button.
   */
  class BindPanel extends JPanel implements ActionListener {

	private JTextField idText, graphDescText, nameText, descText, snText, pathText, locationText, parentText,
		typeField, pageText;

	private JButton filterButton, actionButton, previousButton, nextButton;

	private JTable table;

	private String[] columnNames;

	private DefaultTableModel tableModel;

	private JPanel panel;

	private JComboBox resultCountCombo;

	private JLabel resultCountLabel;

	/**
	 * Row maps from the last page query, keyed by upper-case column names; rowIndex indexes into
	 * this list.
	 */
	private Vector rows;

	/**
	 * pageIndex is 1-based. resultCount is the page size from the combo, and pageCount is derived
	 * from recordCount in Search.
	 */
	private int resultCount, pageIndex = 1, pageCount, recordCount;

	/**
	 * The table row from the last click. The bind handler uses it only while the action button is
	 * enabled.
	 */
	private int rowIndex;

	private String panelType = "";

	/**
	 * The bound record id taken from bindData. When it is non-empty, every query adds an id
	 * condition.
	 */
	private String idString = "";

	public BindPanel(String type) {
	  super();
	  panelType = type;
	  this.setLayout(new BorderLayout());
	  this.add(getPanel(), BorderLayout.CENTER);
	}

	/**
	 * Builds the widgets for panelType. Only the GraphPanel branch creates idText, nameText,
	 * pathText and graphDescText, and getSql reads them only in that branch.
	 */
	public JPanel getPanel() {

	  if (panelType.equals(LocationPanel)) {
		columnNames = new String[]{"位置编号", "位置描述", "位置类型"};
	  } else if (panelType.equals(EquipmentPanel)) {
		columnNames = new String[]{"设备编号", "设备描述", "设备位置", "父级"};
	  }else if( panelType.equals(GraphPanel ) ) {
		columnNames = new String[]{"ID", "图形文件", "版本", "图形描述", "路径" };
	  }
	  snText = new JTextField(8);
	  descText = new JTextField(8);
	  locationText = new JTextField(8);
	  parentText = new JTextField(8);
	  typeField = new JTextField(5);

	  resultCountCombo = new JComboBox();
	  resultCountCombo.addItem("20");
	  resultCountCombo.addItem("50");
	  resultCountCombo.addItem("120");
	  resultCountCombo.addItem("500");
	  // The default page size is 50.
	  resultCountCombo.setSelectedIndex(1);

	  previousButton = new JButton("<<");
	  nextButton = new JButton(">>");

	  pageText = new JTextField(8);
	  actionButton = new JButton(getKey("location"));
	  filterButton = new JButton(CADResource.getString("filter"));

	  // The label follows the dialog's action: bind when adding, remove when viewing.
	  if (action.equals("com.grap.addbind")) {
		actionButton = new JButton(getKey("bind"));
	  } else {
		actionButton = new JButton(getKey("removeBind"));
	  }
	  
	  resultCountLabel = new JLabel(getKey("total") + "0" + getKey("resultNum"));

	  // Starts with 12 blank read-only rows, so the table is not empty before the first search.
	  tableModel = new DefaultTableModel(columnNames, 12) {
		public boolean isCellEditable(int row, int col) {
		  return false;
		}
	  };

	  table = new JTable(tableModel);
	  JScrollPane scrollPane = new JScrollPane(table);


	  panel = new JPanel(new BorderLayout());
	  JPanel conditionPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));

	  if (panelType.equals(LocationPanel)) {
		conditionPanel.add(new JLabel("位置编号"));
		conditionPanel.add(snText);
		conditionPanel.add(new JLabel("位置描述"));
		conditionPanel.add(descText);
		conditionPanel.add(new JLabel("位置类型"));
		conditionPanel.add(typeField);

	  } else if (panelType.equals(EquipmentPanel)) {
		conditionPanel.add(new JLabel("设备"));
		conditionPanel.add(snText);
		conditionPanel.add(new JLabel("描述"));
		conditionPanel.add(descText);
		conditionPanel.add(new JLabel("位置"));
		conditionPanel.add(locationText);
		conditionPanel.add(new JLabel("父级"));
		conditionPanel.add(parentText);
	  } else {
		  
		idText = new JTextField(8);
	    nameText = new JTextField(8);
	    pathText = new JTextField(8);
	    graphDescText = new JTextField(8);
		conditionPanel.add(new JLabel(CADResource.getString("ID")));
		conditionPanel.add(idText);
		conditionPanel.add(new JLabel( CADResource.getString("name") ));
		conditionPanel.add(nameText);
		conditionPanel.add(new JLabel( CADResource.getString("path") ));
		conditionPanel.add(pathText);
		conditionPanel.add(new JLabel( CADResource.getString("description") ));
		conditionPanel.add(graphDescText);
		
		TableColumn column = table.getColumn( columnNames[0] );
		column.setPreferredWidth(30);
		column.setMaxWidth(30);
		column.setMinWidth(30);
		column = table.getColumn( columnNames[1] );
		column.setPreferredWidth(150);
		column = table.getColumn( columnNames[2] );
		column.setPreferredWidth(60);
		column = table.getColumn( columnNames[3] );
		column.setPreferredWidth(200);
		column = table.getColumn( columnNames[4] );
		column.setPreferredWidth(180);
		// With auto resize off, the widths above hold, and a horizontal scroll bar appears when
		// they exceed the view.
		table.setAutoResizeMode( JTable.AUTO_RESIZE_OFF);
	  }
	  conditionPanel.add(filterButton);

	  JPanel statePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
	  statePanel.add(new JLabel(CADResource.getString("pageResult")));
	  statePanel.add(resultCountCombo);
	  statePanel.add(resultCountLabel);
	  statePanel.add(Box.createHorizontalStrut(120));
	  statePanel.add(previousButton);
	  statePanel.add(pageText);
	  statePanel.add(nextButton);
	  statePanel.add(actionButton);

	  // Stays disabled until a click on a result row enables it.
	  actionButton.setEnabled(false);

	  panel.add(conditionPanel, BorderLayout.NORTH);
	  panel.add(scrollPane, BorderLayout.CENTER);
	  panel.add(statePanel, BorderLayout.SOUTH);

	  filterButton.addActionListener(this);
	  previousButton.addActionListener(this);
	  nextButton.addActionListener(this);
	  actionButton.addActionListener(this);
	  table.addMouseListener(new tableListener());

	  // For an object that is already bound, the panel searches at once so the bound record is
	  // shown.
	  if(bindData!=null && bindData.get( "id" )!=null ) {
		  idString = (String) bindData.get( "id" );
		  Search();
	  }
	  return panel;
	}

	// doubles single quotes so the text can sit inside an SQL string literal
	private String escapeSql(String text) {
	  return text.replace("'", "''");
	}

	// the bound id is numeric; any other value matches no row
	private String idCondition() {
	  try {
		// BigDecimal accepts only a number, so the id is appended as digits. For example, " 42 "
		// becomes " and id =42", and "1E3" becomes 1000 through toPlainString.
		return " and id =" + new BigDecimal(idString.trim()).toPlainString();
	  } catch (NumberFormatException e) {
		return " and 1=0";
	  }
	}

	/**
	 * Returns the count query under COUNT and the page query under sql. A filter is added only for
	 * a non-empty field, as a LIKE with quotes doubled. The 1=1 base lets every clause start with
	 * "and".
	 */
	public Hashtable<String, String> getSql() {
	  String sql = "";
	  String CountSql = "";
	  String where = " where 1=1 ";
	  Hashtable<String, String> data = new Hashtable();
	  // The page size is read here, so a change in the combo takes effect at the next search.
	  resultCount = Integer.parseInt(resultCountCombo.getSelectedItem().toString());
	  if (panelType.equals(LocationPanel)) {
		if (!snText.getText().equals("")) {
		  where += " and location like '%" + escapeSql(snText.getText()) + "%'";
		}
		if (!descText.getText().equals("")) {
		  where += " and description like'%" + escapeSql(descText.getText()) + "%'";
		}
		if (!typeField.getText().equals("")) {
		  where += " and type like '%" + escapeSql(typeField.getText()) + "%'";
		}

		if (!idString.equals("")) {
		  where += idCondition();
		}
		CountSql = "select count(*)  as COUNT from locations " + where;
		// Clamps pageIndex, so a request below 1 fetches page 1.
		if (pageIndex < 1)
		  pageIndex = 1;
		// Database type 1 pages by ROWNUM. With page size 50 and page 3, the inner query keeps
		// rows up to 150 and the outer one keeps rn above 100, giving rows 101 to 150.
		if (ObvilorUtil.getInstance().getDatabaseType() == 1) {
		  sql = " select id,location,description,type from "
			  + "(select id,location,description,type,ROWNUM RN from locations " + where
			  + " and ROWNUM<=" + pageIndex * resultCount + " ) where rn>"
			  + ((pageIndex - 1) * resultCount);
		} else {
		  // Other types page with TOP: take the first 50 locations in order whose location is not
		  // among the first 100, so page 3 again gives rows 101 to 150. Page 1 uses top 0 and
		  // excludes nothing.
		  sql = " select top " + resultCount
			  + " ID,LOCATION,DESCRIPTION,TYPE from locations " + where
			  + " and (location not in(select top " + resultCount * (pageIndex - 1)
			  + " location from locations " + where + " order by location)) order by location";
		}

	  } else if (panelType.equals(EquipmentPanel)) {
		if (!parentText.getText().equals("")) {
		  where += " and parent like '%" + escapeSql(parentText.getText()) + "%'";
		}
		if (!locationText.getText().equals("")) {
		  where += " and location like '%" + escapeSql(locationText.getText()) + "%'";
		}
		if (!descText.getText().equals("")) {
		  where += " and description like '%" + escapeSql(descText.getText()) + "%'";
		}
		if (!snText.getText().equals("")) {
		  where += " and eqnum like '%" + escapeSql(snText.getText()) + "%'";
		}
		if (!idString.equals("")) {
		  where += idCondition();
		}

		CountSql = "select count(*)  as COUNT from equipment " + where;
		if (pageIndex < 1)
		  pageIndex = 1;
		if (ObvilorUtil.getInstance().getDatabaseType() == 1) {
		  sql = " select id,location,description,parent,eqnum from "
			  + "(select id,location,description,parent,eqnum,ROWNUM RN  from equipment " + where
			  + " and ROWNUM<=" + pageIndex * resultCount + " ) where rn>"
			  + ((pageIndex - 1) * resultCount);
		} else {
		  // The same TOP paging, keyed on eqnum.
		  sql = " select top " + resultCount
			  + " ID,EQNUM,DESCRIPTION,LOCATION,PARENT from equipment " + where
			  + " and (eqnum not in(select top " + resultCount * (pageIndex - 1)
			  + " eqnum from equipment " + where + " order by eqnum)) order by eqnum";
		}

	  }else if( panelType.equals(GraphPanel ) ) {
		String str;
		if( !nameText.getText().equals( "" ) ) {
		  str = " and filename like '%" + escapeSql(nameText.getText()) + "%'";
		  where += str;
		}
		if( !graphDescText.getText().equals( "" ) ) {
		  str=" and description like '%" + escapeSql(graphDescText.getText()) + "%'";
		  where += str;
		}
		
		if( !pathText.getText().equals("") ) {
		  str = " and urlpath like '%" + escapeSql(pathText.getText()) + "%'" ;
		  where += str;
		}
		
		
		if (!idString.equals("")) {
		  where += idCondition();
		}
		
		where += " and filename like '%.ibx'";
		// Graph rows are limited to file names ending in .ibx.
		CountSql = "select count(*)  as COUNT from docversion " + where;

		if (pageIndex < 1)
		  pageIndex = 1;

		if (ObvilorUtil.getInstance().getDatabaseType() == 1 ) {
		  sql = " select id,filename,description,urlpath,version from "
			  + "(select id,filename,description,urlpath,version ,ROWNUM RN  from docversion "
			  + where + " and filename like '%.ibx'and ROWNUM<=" + pageIndex * resultCount + " ) where rn>"
			  + ( (pageIndex - 1) * resultCount);
		} else {
		  String ibxWhere = where + " and filename like '%.ibx'";
		  // Graph pages are ordered by descending id, highest first.
		  sql = " select top " + resultCount
		  	  + " ID,FILENAME,DESCRIPTION,URLPATH,VERSION from docversion " + ibxWhere
		  	  + " and (id not in(select top " + resultCount * (pageIndex - 1)
		  	  + " id from docversion " + ibxWhere + " order by id desc)) order by id desc";
		}
	  }

	  data.put("COUNT", CountSql);
	  data.put("sql", sql);
	  return data;
	}

	/**
	 * Every event ends in Search after any button-specific step, so the page is rebuilt from the
	 * new pageIndex.
	 */
	public void actionPerformed(ActionEvent evt) {
	  Object source = evt.getSource();
	  // Binds or unbinds every object in the current selection, then closes the dialog; rowIndex
	  // comes from the last table click on the rows now shown.
	  if (source == actionButton) {
		if (action.equals("com.grap.addbind")) {
		  // rowIndex lies within rows here because the button is enabled only after such a click,
		  // and each Search disables it again.
		  HashMap map = (HashMap) rows.get(rowIndex);
		  Iterator it = selection.getList().getList().iterator();

		  while (it != null && it.hasNext()) {
			AbstractObject gs = (AbstractObject) it.next();
			if (panelType.equals( LocationPanel)) {
			  // Bind info is one string of key=value pairs joined by $: table name, key value and
			  // record id. For graph files the key value is the path followed by the file name.
			  ObvilorUtil.addBindInfo(gs, "bindtable=locations$keyvalue=" + map.get("LOCATION")
				  + "$id=" + map.get("ID"));
			} else if (panelType.equals( EquipmentPanel)) {
			  ObvilorUtil.addBindInfo(gs, "bindtable=equipment$keyvalue=" + map.get("EQNUM")
				  + "$id=" + map.get("ID"));
			} else if( panelType.equals(GraphPanel ) ) {
			  ObvilorUtil.addBindInfo(gs, "bindtable=docversion$keyvalue=" + map.get("URLPATH")
					  + map.get("FILENAME") + "$id=" + map.get("ID") );
			}

		  }

		  // Marks the page modified only when a draw pane and its canvas exist.
		  DrawAdapter jd = ObvilorUtil.getInstance().getDrawPane();
		  if (jd != null && jd.getDrawCanvas() != null) {
			jd.getDrawCanvas().getDrawPage().setModified(true);
		  }
		  JOptionPane.showConfirmDialog(getParent(), getKey("cmd.dialog.add.bind"), getKey("cmd.dialog.opt.suss"), JOptionPane.DEFAULT_OPTION);
		  dispose();
		} else {
		  // Unbinding removes the three keys that binding writes.
		  Iterator it = selection.getList().getList().iterator();
		  while (it != null && it.hasNext()) {
			AbstractObject gs = (AbstractObject) it.next();
			ObvilorUtil.removeBindInfo(gs, "bindtable");
			ObvilorUtil.removeBindInfo(gs, "keyvalue");
			ObvilorUtil.removeBindInfo(gs, "id");
		  }

		  CADResource.getString("cmd.dialog.opt.suss");
		  JOptionPane.showConfirmDialog(ObvilorUtil.getInstance().getParent(), getKey("cmd.dialog.removie.bind"),
			  getKey("cmd.dialog.opt.suss"), JOptionPane.DEFAULT_OPTION);
		  dispose();
		}
	  }

	  // Previous and next move one page. getSql clamps the low end, and Search disables each
	  // button at its limit.
	  if (source == previousButton) {
		pageIndex--;
	  }
	  if (source == nextButton) {
		pageIndex++;
	  }
	  // A new filter starts again from the first page.
	  if (source == filterButton) {
		pageIndex = 1;
		pageCount = 1;
	  }
	  Search();
	}

	public void Search() {
	  String sql = "", countSql = "";
	  Hashtable<String, String> dataSql = getSql();

	  sql = dataSql.get("sql");
	  countSql = dataSql.get("COUNT");

	  // The count query runs first, so pageCount is known for the button states. With 101 records
	  // and page size 50, pageCount is (101+49)/50 = 3. With no records it is 0, the text reads
	  // 1/0 and next stays disabled. A null or empty result keeps the previous counts.
	  Vector rs = ObvilorUtil.getInstance().executeDBQuery(countSql);
	  if (rs != null && !rs.isEmpty()) {
		recordCount = Integer.parseInt(((HashMap) rs.get(0)).get("COUNT").toString());
		pageCount = (recordCount + resultCount - 1) / resultCount;
		resultCountLabel.setText(getKey("total") + recordCount + getKey("resultNum"));
		pageText.setText(pageIndex + "/" + pageCount);
	  }

	  rows = ObvilorUtil.getInstance().executeDBQuery(sql);
	  setTableData(rows);
	  // The new rows have no selection yet; the action waits for a click on one of them.
	  actionButton.setEnabled(false);

	  // Previous is off on the first page; next is off on the last page or beyond it.
	  if (pageIndex <= 1) {
		previousButton.setEnabled(false);
	  } else {
		previousButton.setEnabled(true);
	  }
	  if (pageIndex >= pageCount) {
		nextButton.setEnabled(false);
	  } else {
		nextButton.setEnabled(true);
	  }

	}

	/**
	 * Clears the model. When rows exist, it sets that many blank rows and inserts each result at
	 * its index ahead of them, so n results are followed by n blank rows. With no results, 10
	 * blank rows remain. Columns are read by upper-case keys.
	 */
	public void setTableData(Vector rows) {
	  DefaultTableModel model = (DefaultTableModel) table.getModel();
	  model.getDataVector().clear();
	  model.setRowCount(10);
	  if (panelType.equals(LocationPanel)) {
		if (rows != null && !rows.isEmpty()) {
		  model.setRowCount(rows.size());
		  for (int i = 0; i < rows.size(); i++) {
			HashMap map = (HashMap) rows.get(i);
			Object[] data = new Object[map.size()];
			data[0] = map.get("LOCATION");
			data[1] = map.get("DESCRIPTION");
			data[2] = map.get("TYPE");
			model.insertRow(i, data);
		  }
		}

	  } else if (panelType.equals(EquipmentPanel)) {
		if (rows != null && !rows.isEmpty()) {
		  model.setRowCount(rows.size());
		  for (int i = 0; i < rows.size(); i++) {
			HashMap map = (HashMap) rows.get(i);
			Object[] data = new Object[map.size()];
			data[0] = map.get("EQNUM");
			data[1] = map.get("DESCRIPTION");
			data[2] = map.get("LOCATION");
			data[3] = map.get("PARENT");
			model.insertRow(i, data);
		  }
		}
	  }else if( panelType.equals(GraphPanel ) ) {
		  if( rows!=null && !rows.isEmpty() ) {
			model.setRowCount( rows.size() );
			for(int i=0;i<rows.size();i++) {
			  HashMap map = (HashMap) rows.get(i);
			  Object[] data= new Object[map.size() ] ;
			  data[0]=map.get( "ID" );
			  data[1]=map.get( "FILENAME" );
			  data[2]=map.get( "VERSION" );
			  data[3]=map.get( "DESCRIPTION" );
			  data[4]=map.get( "URLPATH" );
			  model.insertRow( i, data );
			}
		  }
	  }
	  
	}

	// 表格监听内部类
	class tableListener extends MouseAdapter {
	  @Override
	  public void mouseClicked(MouseEvent e) {
		// rowIndex is shared with actionPerformed, which reads it when the action button is
		// pressed.
		rowIndex = table.getSelectedRow();
		// No selection (-1) and blank filler rows beyond the results disable the action.
		if (rows != null && rowIndex >= 0 && rowIndex < rows.size()) {
		  actionButton.setEnabled(true);
		} else {
		  actionButton.setEnabled(false);
		}
	  }
	}

  }

}
