/*
 * An open, smooth curve through the nodes: each pair of neighbouring nodes is joined by a
 * Catmull-Rom segment converted to a cubic Bezier. The list constructor copies the points into
 * nodes and puts ports on the first and last node.
 */
package com.obvilor.ibsgraph.shape.line;

import com.obvilor.ibsgraph.geom.JFPoint;
import com.obvilor.ibsgraph.shape.base.AbstractShape;

import java.awt.Shape;
import java.awt.geom.GeneralPath;
import java.util.List;

/**
 * 曲线：经过各节点的光滑曲线，相邻两节点之间是一段三次贝塞尔曲线
 */
public class JFCurve extends AbstractShape
{
    public JFCurve()
    {
        initFormats(true, false, true);
    }

    /**
     * points must hold at least one point; the coordinates are copied, so later changes to the
     * caller's list do not move the curve.
     */
    public JFCurve(List<JFPoint> points)
    {
        this();
        for (JFPoint p : points)
            nodes.add(new JFPoint(p.getX(), p.getY()));
        JFPoint first = nodes.get(0);
        JFPoint last = nodes.get(nodes.size() - 1);
        ports.add(new Port(first.getX(), first.getY(), 0));
        // As with the first port, the last argument is the index of the node under the port.
        ports.add(new Port(last.getX(), last.getY(), nodes.size() - 1));
        centerLabel();
    }

    public int getShapeType()
    {
        return TYPE_CURVE;
    }

    public boolean isClosed()
    {
        return false;
    }

    /**
     * Catmull-Rom 样条换算成贝塞尔控制点：P1 + (P2 - P0) / 6 和 P2 - (P3 - P1) / 6
     */
    public Shape getPath()
    {
        GeneralPath path = new GeneralPath();
        int n = nodes.size();
        path.moveTo(nodes.get(0).getX(), nodes.get(0).getY());
        // A single node yields just the moveTo, an empty curve.
        for (int i = 0; i < n - 1; i++)
        {
            // The neighbours are clamped at the ends. For nodes (0,0), (60,0), (60,60), the first
            // segment has p0 = p1 and p3 = (60,60), giving control points (10,0) and (50,-10).
            JFPoint p0 = nodes.get(Math.max(i - 1, 0));
            JFPoint p1 = nodes.get(i);
            JFPoint p2 = nodes.get(i + 1);
            JFPoint p3 = nodes.get(Math.min(i + 2, n - 1));
            path.curveTo(p1.getX() + (p2.getX() - p0.getX()) / 6, p1.getY() + (p2.getY() - p0.getY()) / 6,
                    p2.getX() - (p3.getX() - p1.getX()) / 6, p2.getY() - (p3.getY() - p1.getY()) / 6,
                    p2.getX(), p2.getY());
        }
        return path;
    }
}
