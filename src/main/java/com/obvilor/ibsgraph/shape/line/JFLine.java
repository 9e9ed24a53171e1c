/*
 * A straight segment between exactly two nodes, in three kinds. The constructor snaps the end
 * point of a regular line and puts a port on each end. drawLabel pins the label of the label kind
 * to the midpoint before the superclass draws it.
 */
package com.obvilor.ibsgraph.shape.line;

import com.obvilor.ibsgraph.geom.JFPoint;
import com.obvilor.ibsgraph.shape.base.AbstractShape;

import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.Line2D;

/**
 * 直线：普通直线、规则直线（角度为45度的整数倍）、标签线（标签显示在线的中点）
 */
public class JFLine extends AbstractShape
{
    public static final int KIND_LINE = 0;
    public static final int KIND_REGULAR = 1;
    public static final int KIND_LABEL = 2;

    public JFLine()
    {
        initFormats(true, false, true);
    }

    public JFLine(int kind, double x1, double y1, double x2, double y2)
    {
        this();
        this.kind = kind;
        JFPoint end = new JFPoint(x2, y2);
        if (kind == KIND_REGULAR)
            end = regularEnd(new JFPoint(x1, y1), end);
        nodes.add(new JFPoint(x1, y1));
        nodes.add(end);
        ports.add(new Port(x1, y1, 0));
        ports.add(new Port(end.getX(), end.getY(), 1));
        centerLabel();
    }

    /**
     * 把终点调整到起点的 45 度整数倍方向上，长度不变
     */
    public static JFPoint regularEnd(JFPoint start, JFPoint end)
    {
        double dx = end.getX() - start.getX();
        double dy = end.getY() - start.getY();
        double len = Math.hypot(dx, dy);
        double step = Math.PI / 4;
        // Start (0,0) and end (10,3) give atan2 of about 0.29 rad, which rounds to 0 steps, so the
        // end becomes (10.44, 0). End (10,8) rounds to 45 degrees and becomes (9.06, 9.06).
        double angle = Math.round(Math.atan2(dy, dx) / step) * step;
        return new JFPoint(start.getX() + len * Math.cos(angle), start.getY() + len * Math.sin(angle));
    }

    public int getShapeType()
    {
        return TYPE_LINE;
    }

    public boolean isClosed()
    {
        return false;
    }

    public Shape getPath()
    {
        JFPoint p1 = nodes.get(0);
        JFPoint p2 = nodes.get(1);
        return new Line2D.Double(p1.getX(), p1.getY(), p2.getX(), p2.getY());
    }

    /**
     * 标签线的标签总在线的中点
     */
    protected void drawLabel(Graphics2D g2)
    {
        if (kind == KIND_LABEL)
        {
            // The midpoint is recomputed on every draw, so the label follows node edits and
            // overwrites any stored offset.
            label.setXOffset((nodes.get(0).getX() + nodes.get(1).getX()) / 2);
            label.setYOffset((nodes.get(0).getY() + nodes.get(1).getY()) / 2);
        }
        super.drawLabel(g2);
    }
}
