/*
 * Base for drawing objects that holds an id, a bind string and a tooltip. The two string setters
 * map null to "", so those getters never return null.
 */
package com.obvilor.ibsgraph.shape.base;

/**
 * 所有图形对象的基类：对象编号、绑定信息和提示信息
 */
public abstract class AbstractObject
{
    private int objectId;

    /**
     * 绑定信息，形如 key1=value1$key2=value2（见 ObvilorUtil.getBindData）
     */
    private String bindInfo = "";

    private String toolTip = "";

    public int getObjectId()
    {
        return objectId;
    }

    public void setObjectId(int objectId)
    {
        this.objectId = objectId;
    }

    public String getBindInfo()
    {
        return bindInfo;
    }

    public void setBindInfo(String bindInfo)
    {
        this.bindInfo = bindInfo == null ? "" : bindInfo;
    }

    public String getToolTip()
    {
        return toolTip;
    }

    public void setToolTip(String toolTip)
    {
        this.toolTip = toolTip == null ? "" : toolTip;
    }
}
