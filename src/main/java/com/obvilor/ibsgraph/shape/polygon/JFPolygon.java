/*
 * A closed polygon built from nodes: either the given points, or a vertex template in the unit
 * square scaled into an x, y, w, h box. getPath joins the nodes in list order and closes the
 * outline.
 */
package com.obvilor.ibsgraph.shape.polygon;

import com.obvilor.ibsgraph.geom.JFPoint;
import com.obvilor.ibsgraph.shape.base.AbstractShape;

import java.awt.Shape;
import java.awt.geom.GeneralPath;
import java.util.List;

/**
 * 多边形：任意多边形（逐点绘制）、等腰三角形、六边形（由外框生成顶点）
 */
public class JFPolygon extends AbstractShape
{
    public static final int KIND_ISOSCELES_TRIANGLE = 1;
    public static final int KIND_HEXAGON = 2;

    public JFPolygon()
    {
        initFormats(true, true, false);
    }

    public JFPolygon(List<JFPoint> points)
    {
        this();
        // Coordinates are copied, so the caller's points are not shared.
        for (JFPoint p : points)
            nodes.add(new JFPoint(p.getX(), p.getY()));
        centerLabel();
    }

    public JFPolygon(int kind, double x, double y, double w, double h)
    {
        this();
        this.kind = kind;
        // The templates hold x,y pairs in the unit square; any kind other than HEXAGON gets the
        // triangle. A triangle at (10,20) with w 40 and h 30 has vertices (30,20), (50,50) and
        // (10,50).
        double[] unit = kind == KIND_HEXAGON
                ? new double[]{0.25, 0, 0.75, 0, 1, 0.5, 0.75, 1, 0.25, 1, 0, 0.5}
                : new double[]{0.5, 0, 1, 1, 0, 1};
        for (int i = 0; i < unit.length; i += 2)
            nodes.add(new JFPoint(x + unit[i] * w, y + unit[i + 1] * h));
        centerLabel();
    }

    public int getShapeType()
    {
        return TYPE_POLYGON;
    }

    public Shape getPath()
    {
        GeneralPath path = new GeneralPath();
        path.moveTo(nodes.get(0).getX(), nodes.get(0).getY());
        for (int i = 1; i < nodes.size(); i++)
            path.lineTo(nodes.get(i).getX(), nodes.get(i).getY());
        // closePath joins the last node back to the first, so the list does not repeat the first
        // point; at least one node is required.
        path.closePath();
        return path;
    }
}
