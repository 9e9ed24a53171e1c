/*
 * Holds one layer's id, name, visibility and shapes. copy clones the shape list. The binary layout
 * is fixed: id, name, visible flag, shape count, then each shape.
 */
package com.obvilor.ibsgraph.shape.union;

import com.obvilor.ibsgraph.shape.base.AbstractShape;
import com.obvilor.ibsgraph.shape.base.ObjectList;
import com.obvilor.utils.io.JFReader;
import com.obvilor.utils.io.JFWriter;

import java.io.IOException;
import java.util.Iterator;

/**
 * 图层：名称、是否可见和其中的图形
 */
public class JFLayer
{
    public static final String LAYER_NAME_DEFAULT = "图层1";

    /**
     * A new layer starts with id 1 and the default name; JFPage matches layers to dialog items by
     * this id.
     */
    private int id = 1;

    private String name = LAYER_NAME_DEFAULT;

    private boolean visible = true;

    private ObjectList shapeList = new ObjectList();

    public JFLayer()
    {
    }

    public JFLayer(int id, String name)
    {
        this.id = id;
        this.name = name;
    }

    public int getId()
    {
        return id;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public boolean isVisible()
    {
        return visible;
    }

    public void setVisible(boolean visible)
    {
        this.visible = visible;
    }

    public ObjectList getShapeList()
    {
        return shapeList;
    }

    public JFLayer copy()
    {
        JFLayer layer = new JFLayer(id, name);
        layer.visible = visible;
        // The copy gets the list's clone rather than the same ObjectList, which JFPage.clone
        // relies on for its per-layer copies.
        layer.shapeList = (ObjectList) shapeList.clone();
        return layer;
    }

    public void writeTo(JFWriter out) throws IOException
    {
        out.writeInt(id);
        out.writeUTF(name);
        out.writeBoolean(visible);
        out.writeInt(shapeList.size());
        Iterator it = shapeList.getList().iterator();
        while (it.hasNext())
            AbstractShape.writeShape(out, (AbstractShape) it.next());
    }

    public void readFrom(JFReader in) throws IOException
    {
        // Fields are read in the order writeTo writes them; any mismatch shifts every later value.
        id = in.readInt();
        name = in.readUTF();
        visible = in.readBoolean();
        int n = AbstractShape.checkCount(in.readInt());
        shapeList = new ObjectList();
        for (int i = 0; i < n; i++)
            shapeList.add(AbstractShape.readShape(in));
    }
}
