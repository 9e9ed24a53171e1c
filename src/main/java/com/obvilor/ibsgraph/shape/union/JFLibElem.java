/*
 * Wraps a single shape as a library entry; AbstractLibrary builds one for each added or read shape
 * and draws its element.
 */
package com.obvilor.ibsgraph.shape.union;

import com.obvilor.ibsgraph.shape.base.AbstractShape;

/**
 * 库中的一个元素：一个图形（多个图形时为组合图形），提示信息即图形的 toolTip
 */
public class JFLibElem
{
    private AbstractShape element;

    public JFLibElem(AbstractShape element)
    {
        this.element = element;
    }

    public AbstractShape getElement()
    {
        return element;
    }
}
