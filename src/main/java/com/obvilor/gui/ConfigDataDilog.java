/*
 * Shows a tabbed information dialog for an object's bind info. jbinit parses the bind string and
 * looks up the bound location or equipment description in the database for the title. It then
 * reads the matching tabbed_location or tabbed_equipment config section and adds one ConfigPanel
 * per entry, each given the bound value and this dialog as parent.
 */
package com.obvilor.gui;

import com.obvilor.util.ObvilorUtil;

import java.awt.BorderLayout;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JTabbedPane;

public class ConfigDataDilog  extends BaseDialog{
	private JTabbedPane tabbedPane = new JTabbedPane();
	private HashMap bindData;

	/**
	 * With null data the dialog only gets a no-data title and is not shown.
	 */
	public void showDataDialog(Hashtable<String, String> data) {
		jbinit(data);
		if (data != null) {
			this.setVisible(true);
		}
	}

	public ConfigDataDilog() {
		super("");
		this.setLayout(new BorderLayout());
		this.add(tabbedPane, BorderLayout.CENTER);
		this.setSize(280, 360);
		int height=0;
		int width=0;
		width=ObvilorUtil.getInstance().getParentFrame().getWidth();
		height=ObvilorUtil.getInstance().getParentFrame().getHeight();
		// Parent frames narrower than the dialog and its margin fall back to centring, so the
		// dialog is never placed off the left edge.
		if(width<290){
			super.centerFrame();
		}
		else{
			// Places the dialog near the parent frame's bottom right: a 1024x768 frame gives (734,
			// 398), which is 290 pixels in from the right edge and 10 up from the bottom.
			this.setLocation(width - 290, height - this.getHeight() - 10);
		}
	}

	// 转义SQL字符串中的单引号
	private static String escapeSql(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	public void jbinit(Hashtable<String, String> data) {
		tabbedPane.removeAll();
		if (data == null) {
			this.setTitle("没有绑定数据信息");
			return;
		}
		// Only the bindtable values locations and equipment pick a section and a title; any other
		// value leaves section empty.
		this.bindData = ObvilorUtil.getBindData(data.get("bindInfo"));
		String section = "";// 配置文件中[]节点
		if (this.bindData.get("bindtable") != null) {
			Hashtable param = new Hashtable();
			String bindTable = (String) this.bindData.get("bindtable");
			String bindvalue = "";// 绑定的值
			if (bindTable.equals("locations")) {
				section = "[tabbed_location]";
				bindvalue = (String) this.bindData.get("keyvalue");
				String textDesc = "";
				Vector result = ObvilorUtil.getInstance().executeDBQuery("select DESCRIPTION from locations where location='"+ escapeSql(bindvalue) + "'");
				if ((result != null) && (!result.isEmpty())) {
					textDesc = (String) ((HashMap) result.get(0)).get("DESCRIPTION");
				}
				this.setTitle("位置：" + textDesc + "[" + bindvalue + "]");
			} else if (bindTable.equals("equipment")) {
				section = "[tabbed_equipment]";
				bindvalue = (String) this.bindData.get("keyvalue");
				String textDesc = "";
				Vector result = ObvilorUtil.getInstance().executeDBQuery("select DESCRIPTION from equipment where eqnum='"+ escapeSql(bindvalue) + "'");
				if ((result != null) && (!result.isEmpty())) {
					textDesc = (String) ((HashMap) result.get(0)).get("DESCRIPTION");
				}
				this.setTitle("设备：" + textDesc + "[" + bindvalue + "]");
			}
			// 获取tabbed 标签数据
			Hashtable tabbed = ObvilorUtil.getInstance().getValue(section);
			if (tabbed != null) {
				Vector keys = new Vector(tabbed.keySet());
				param.put("bindvalue", bindvalue);
				param.put("parent", this);
				// Walks the section's keys from last to first; each key becomes a bracketed
				// tabbedName for a ConfigPanel and its value becomes the tab title. Every panel
				// gets the same param table, whose tabbedName entry is overwritten on each pass.
				for (int i = keys.size() - 1; i >= 0; i--) {
					String tabbedName = keys.get(i).toString();// 得到tabbed名称
					param.put("tabbedName", "[" + tabbedName + "]");
					ConfigPanel panel = new ConfigPanel(param);
					tabbedPane.add(panel, tabbed.get(tabbedName));
				}
			}
		}

	}

	public void close() {
		this.dispose();
	}
}
