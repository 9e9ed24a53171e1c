/*
 * Holds the selected shapes in the order they were picked, ignores a shape that is already
 * present, and can compute the union of their bounds.
 */
package com.obvilor.ibsdraw.draw;

import com.obvilor.ibsgraph.geom.Rect;
import com.obvilor.ibsgraph.shape.base.AbstractShape;
import com.obvilor.ibsgraph.shape.base.ObjectList;

import java.util.Iterator;

/**
 * 当前选中的图形，按选中的先后排列
 */
public class Selection
{
    private ObjectList list = new ObjectList();

    public ObjectList getList()
    {
        return list;
    }

    public int size()
    {
        return list.size();
    }

    public void clear()
    {
        list.clear();
    }

    public void add(AbstractShape shape)
    {
        if (!contains(shape))
            list.add(shape);
    }

    public void remove(AbstractShape shape)
    {
        list.remove(shape);
    }

    public boolean contains(AbstractShape shape)
    {
        return list.getList().contains(shape);
    }

    /**
     * 选中图形的外包范围，没有选中时为 null
     */
    public Rect getBounds()
    {
        Rect bounds = null;
        Iterator it = list.getList().iterator();
        while (it.hasNext())
        {
            Rect r = ((AbstractShape) it.next()).getBounds();
            // The first shape's bounds start the union and each later rectangle is merged in, so
            // an empty selection returns null.
            bounds = bounds == null ? r : bounds.union(r);
        }
        return bounds;
    }
}
