/*
 * Mutable double-precision point; setValue changes it in place, so every holder of the same
 * reference sees the new coordinates.
 */
package com.obvilor.ibsgraph.geom;

/**
 * 平面上的一个点（页面坐标）
 */
public class JFPoint
{
    private double x;

    private double y;

    public JFPoint(double x, double y)
    {
        this.x = x;
        this.y = y;
    }

    public double getX()
    {
        return x;
    }

    public double getY()
    {
        return y;
    }

    public void setValue(double x, double y)
    {
        this.x = x;
        this.y = y;
    }

    public void setValue(JFPoint p)
    {
        setValue(p.x, p.y);
    }

    public double distance(JFPoint p)
    {
        // Euclidean distance via hypot; for example, (0,0) to (3,4) gives 5.
        return Math.hypot(x - p.x, y - p.y);
    }
}
