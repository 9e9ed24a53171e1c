/*
 * Holds one shared static buffer of objects between a copy and later pastes. copy wraps the given
 * list in an ObjectList and replaces the buffer with its clone, and getContents hands out the list
 * of a fresh clone on every call. finishLoading gives an object and its children consecutive ids,
 * depth first.
 */
package com.obvilor.ibsgraph.transfer;

import com.obvilor.ibsgraph.shape.base.AbstractObject;
import com.obvilor.ibsgraph.shape.base.AbstractShape;
import com.obvilor.ibsgraph.shape.base.ObjectList;

import java.util.Iterator;
import java.util.List;

/**
 * 剪贴板：复制的图形副本，以及新建或粘贴图形时分配编号
 */
public class JFClipboard
{
    private static ObjectList buffer = new ObjectList();

    /**
     * 复制一组图形（深拷贝）
     */
    public static void copy(List shapes)
    {
        ObjectList list = new ObjectList();
        list.setList(shapes);
        buffer = (ObjectList) list.clone();
    }

    public static boolean isEmpty()
    {
        return buffer.size() == 0;
    }

    /**
     * 剪贴板内容的一份新副本
     */
    public static List getContents()
    {
        return ((ObjectList) buffer.clone()).getList();
    }

    /**
     * 新图形（或粘贴的副本）取得编号 objectId，组合图形的成员依次取后面的编号；
     * 原有的端口绑定指向别的图形，一并解除。返回下一个可用的编号。
     */
    public static int finishLoading(AbstractObject obj, int objectId)
    {
        // The post-increment numbers obj first. For example, a shape given 5 with two childless
        // child shapes takes 5, its children take 6 and 7, and 8 is returned for the next caller.
        obj.setObjectId(objectId++);
        if (obj instanceof AbstractShape)
        {
            AbstractShape shape = (AbstractShape) obj;
            shape.unbindAllPorts();
            Iterator it = shape.getChildren().iterator();
            while (it.hasNext())
                objectId = finishLoading((AbstractObject) it.next(), objectId);
        }
        return objectId;
    }
}
