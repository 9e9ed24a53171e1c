/*
 * Wraps a mutable list of shapes and properties kept in insertion order. newObjectId scans the
 * list to hand out the next unused id, recursing into the children of each AbstractShape. clone
 * builds a new list in which shapes and properties are replaced by their own clone() results,
 * while any other element is shared.
 */
package com.obvilor.ibsgraph.shape.base;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 对象列表：图形或属性的有序集合
 */
public class ObjectList implements Cloneable
{
    private List list = new ArrayList();

    public void add(Object obj)
    {
        list.add(obj);
    }

    public void remove(Object obj)
    {
        list.remove(obj);
    }

    public void removeByIndex(int index)
    {
        list.remove(index);
    }

    public Object get(int index)
    {
        return list.get(index);
    }

    public int size()
    {
        return list.size();
    }

    public void clear()
    {
        list.clear();
    }

    public List getList()
    {
        // Returns the internal list itself, so changes made through it change this object.
        return list;
    }

    public void setList(List newList)
    {
        // Copies the given list's elements into a fresh ArrayList, so later changes to newList are
        // not seen here.
        list = new ArrayList(newList);
    }

    /**
     * 比列表中（含组合图形的成员）最大的对象编号大一的新编号
     */
    public int newObjectId()
    {
        return maxObjectId(list) + 1;
    }

    static int maxObjectId(List objects)
    {
        // Starts at 0, so an empty list makes newObjectId return 1. For example, a top-level id 3
        // and a child with id 7 make newObjectId return 8.
        int max = 0;
        Iterator it = objects.iterator();
        while (it.hasNext())
        {
            Object obj = it.next();
            if (obj instanceof AbstractObject)
                max = Math.max(max, ((AbstractObject) obj).getObjectId());
            // This is a separate if, not an else, so an object of both kinds has its own id and
            // its children's ids counted.
            if (obj instanceof AbstractShape)
                max = Math.max(max, maxObjectId(((AbstractShape) obj).getChildren()));
        }
        return max;
    }

    /**
     * 深拷贝：图形和属性都复制一份
     */
    public Object clone()
    {
        ObjectList copy = new ObjectList();
        Iterator it = list.iterator();
        while (it.hasNext())
        {
            Object obj = it.next();
            // Only shapes and properties are cloned; any other element is added to the copy as the
            // same reference.
            if (obj instanceof AbstractShape)
                copy.add(((AbstractShape) obj).clone());
            else if (obj instanceof Property)
                copy.add(((Property) obj).clone());
            else
                copy.add(obj);
        }
        return copy;
    }
}
