/*
 * Turns a toolbar change to shape properties into an undo step on the active canvas and marks its
 * page modified. Nothing happens when there is no canvas or when the shape list is null or empty.
 */
package com.obvilor.ibsdraw.draw;

import com.obvilor.ibsdraw.gui.DrawAdapter;
import com.obvilor.ibsdraw.gui.DrawCanvas;
import com.obvilor.ibsgraph.shape.base.ObjectList;

/**
 * 把工具栏对图形属性的修改通知到画布：记录撤销步骤并标记页面已修改
 */
public class GraphEventDispatcher
{
    private DrawAdapter drawAdapter;

    public GraphEventDispatcher(DrawAdapter drawAdapter)
    {
        this.drawAdapter = drawAdapter;
    }

    public void fireShapePropertyChanged(ObjectList shapes)
    {
        DrawCanvas canvas = drawAdapter.getDrawCanvas();
        if (canvas == null || shapes == null || shapes.size() == 0)
            return;
        // commit records a step only when the page bytes differ from the last snapshot.
        canvas.getOperationManager().commit();
        canvas.getDrawPage().setModified(true);
    }
}
