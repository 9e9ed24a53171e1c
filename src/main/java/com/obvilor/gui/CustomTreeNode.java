package com.obvilor.gui;

import java.util.HashMap;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Tree node that carries its own configuration map along with its label.
 */
public class CustomTreeNode extends DefaultMutableTreeNode
{
    /**
     * Null until setValueMap is called.
     */
    private HashMap valueMap;	//本节点配置
    
	/**
	 * 构造器
	 */
	public CustomTreeNode(String userObject){
		super(userObject);
	}

	/**
	 * @return the valueMap
	 */
	public HashMap getValueMap() {
		return valueMap;
	}

	/**
	 * @param valueMap the valueMap to set
	 */
	public void setValueMap(HashMap valueMap) {
		this.valueMap = valueMap;
	}
}
