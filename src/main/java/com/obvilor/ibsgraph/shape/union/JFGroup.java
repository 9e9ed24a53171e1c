/*
 * Composite shape that forwards path building, hit testing, drawing, transforms and design-mode
 * changes to every member in list order, so the members act as one shape. Serialization writes the
 * base shape's fields, then a member count, then each member through writeShape; readFrom rebuilds
 * the list in the same order.
 */
package com.obvilor.ibsgraph.shape.union;

import com.obvilor.ibsgraph.geom.JFPoint;
import com.obvilor.ibsgraph.shape.base.AbstractShape;
import com.obvilor.ibsgraph.shape.base.ObjectList;
import com.obvilor.utils.io.JFReader;
import com.obvilor.utils.io.JFWriter;

import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;

/**
 * 组合图形：多个图形作为一个整体移动、缩放、旋转
 */
public class JFGroup extends AbstractShape
{
    private ObjectList members = new ObjectList();

    public JFGroup()
    {
        initFormats(false, false, false);
    }

    public JFGroup(List shapes)
    {
        this();
        members.setList(shapes);
        centerLabel();
    }

    public List getChildren()
    {
        return members.getList();
    }

    public int getShapeType()
    {
        return TYPE_GROUP;
    }

    public Shape getPath()
    {
        // Members are appended unconnected, so each keeps its own subpaths.
        GeneralPath path = new GeneralPath();
        Iterator it = members.getList().iterator();
        while (it.hasNext())
            path.append(((AbstractShape) it.next()).getPath(), false);
        return path;
    }

    public boolean contains(JFPoint p, double tolerance)
    {
        Iterator it = members.getList().iterator();
        while (it.hasNext())
        {
            // The first member that reports a hit ends the search.
            if (((AbstractShape) it.next()).contains(p, tolerance))
                return true;
        }
        return false;
    }

    protected void drawShape(Graphics2D g2)
    {
        Iterator it = members.getList().iterator();
        while (it.hasNext())
            ((AbstractShape) it.next()).draw(g2);
    }

    public void transform(AffineTransform t)
    {
        // The group's own base-class state and each member get the same transform, so they stay in
        // step.
        super.transform(t);
        Iterator it = members.getList().iterator();
        while (it.hasNext())
            ((AbstractShape) it.next()).transform(t);
    }

    public void setShowDesign(boolean showDesign)
    {
        super.setShowDesign(showDesign);
        Iterator it = members.getList().iterator();
        while (it.hasNext())
            ((AbstractShape) it.next()).setShowDesign(showDesign);
    }

    public Object clone()
    {
        // Replacing members after super.clone gives the copy the list's clone rather than this
        // group's ObjectList reference.
        JFGroup g = (JFGroup) super.clone();
        g.members = (ObjectList) members.clone();
        return g;
    }

    public void writeTo(JFWriter out) throws IOException
    {
        super.writeTo(out);
        out.writeInt(members.size());
        Iterator it = members.getList().iterator();
        while (it.hasNext())
            writeShape(out, (AbstractShape) it.next());
    }

    public void readFrom(JFReader in) throws IOException
    {
        super.readFrom(in);
        // A new list replaces members, so reading into a used group does not keep its old
        // children.
        int n = checkCount(in.readInt());
        members = new ObjectList();
        for (int i = 0; i < n; i++)
            members.add(readShape(in));
    }
}
