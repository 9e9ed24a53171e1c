/*
 * Plain bean for one row of the layer dialog; JFPage.getLayerItemList fills id, label and checked
 * from a layer, and setLayerItemList reads them back by id.
 */
package com.obvilor.ibsgraph.shape.union;

/**
 * 可勾选的列表项，用于图层设置：编号、名称、是否勾选（图层可见）和状态
 */
public class CheckItem
{
    private int id;

    /**
     * The label is never null; setLabel stores an empty string instead.
     */
    private String label = "";

    private boolean checked;

    /**
     * 状态：0 未变，1 新建，2 改名，3 删除
     */
    private int state = 0;

    public int getId()
    {
        return id;
    }

    public void setId(int id)
    {
        this.id = id;
    }

    public String getLabel()
    {
        return label;
    }

    public void setLabel(String label)
    {
        this.label = label == null ? "" : label;
    }

    public boolean getChecked()
    {
        return checked;
    }

    public void setChecked(boolean checked)
    {
        this.checked = checked;
    }

    public int getState()
    {
        return state;
    }

    public void setState(int state)
    {
        this.state = state;
    }
}
