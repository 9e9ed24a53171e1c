/*
 * Rectangle stored as its top-left corner plus width and height, with no setters; union returns a
 * new Rect and leaves both inputs unchanged.
 */
package com.obvilor.ibsgraph.geom;

/**
 * 矩形区域：左上角及宽高（页面坐标）
 */
public class Rect
{
    private double x;

    private double y;

    private double width;

    private double height;

    public Rect(double x, double y, double width, double height)
    {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public double getX()
    {
        return x;
    }

    public double getY()
    {
        return y;
    }

    public double getWidth()
    {
        return width;
    }

    public double getHeight()
    {
        return height;
    }

    public JFPoint getCenter()
    {
        return new JFPoint(x + width / 2, y + height / 2);
    }

    /**
     * 两个区域的外包矩形
     */
    public Rect union(Rect r)
    {
        // Example: (0,0,10,10) union (5,-5,10,10) gives min (0,-5) and max (15,10), so the result
        // is Rect(0,-5,15,15).
        double minX = Math.min(x, r.x);
        double minY = Math.min(y, r.y);
        double maxX = Math.max(x + width, r.x + r.width);
        double maxY = Math.max(y + height, r.y + r.height);
        return new Rect(minX, minY, maxX - minX, maxY - minY);
    }
}
