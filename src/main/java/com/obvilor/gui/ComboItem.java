/*
 * Holds an id and description pair for a list entry.
 */
package com.obvilor.gui;

public class ComboItem {
	private String systemid;
	private String systemDesc;
	public ComboItem(String id, String desc) {
		systemid = id;
		systemDesc = desc;
	}
	public String getSystemid() {
		return systemid;
	}
	public void setSystemid(String value) {
		this.systemid = value;
	}
	/**
	 * Returns the description, which is the text a JComboBox shows for the item.
	 */
	public String toString() {
		return getSystemDesc();
	}
	public String getSystemDesc(){
		return systemDesc;
	}
	public void setSystemDesc(String desc){
		systemDesc=desc;
	}
}
