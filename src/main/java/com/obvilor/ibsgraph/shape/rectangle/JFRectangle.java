/*
 * A family of four-sided shapes, each defined as a template in the unit square and mapped onto the
 * box through getBoxTransform. The kind chosen in the constructor selects the template, and any
 * kind not listed draws a plain rectangle.
 */
package com.obvilor.ibsgraph.shape.rectangle;

import com.obvilor.ibsgraph.shape.base.AbstractShape;

import java.awt.Shape;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;

/**
 * 矩形类图形：矩形、圆角矩形、菱形、平行四边形、梯形、等腰梯形。
 * 外框由节点0、1、2确定，各种形状先在单位正方形中定义，再映射到外框上。
 */
public class JFRectangle extends AbstractShape
{
    public static final int KIND_RECT = 0;
    public static final int KIND_ROUNDED = 1;
    public static final int KIND_DIAMOND = 2;
    public static final int KIND_PARALLEL = 3;
    public static final int KIND_TRAPEZOID = 4;
    public static final int KIND_ISOSCELES_TRAPEZOID = 5;

    public JFRectangle()
    {
        initFormats(true, true, false);
    }

    public JFRectangle(int kind, double x, double y, double w, double h)
    {
        this();
        this.kind = kind;
        initBox(x, y, w, h);
        centerLabel();
    }

    public int getShapeType()
    {
        return TYPE_RECTANGLE;
    }

    public Shape getPath()
    {
        Shape unit;
        switch (kind)
        {
            case KIND_ROUNDED:
                // The corner arcs are 0.2 of the unit square and scale with the box; an
                // axis-aligned 100 by 50 box gets corner arcs 20 wide and 10 high.
                unit = new RoundRectangle2D.Double(0, 0, 1, 1, 0.2, 0.2);
                break;
            case KIND_DIAMOND:
                unit = polygon(new double[]{0.5, 0, 1, 0.5, 0.5, 1, 0, 0.5});
                break;
            case KIND_PARALLEL:
                // The top edge is shifted right by a quarter of the width, and the bottom edge
                // ends a quarter short, so both edges are 0.75 long.
                unit = polygon(new double[]{0.25, 0, 1, 0, 0.75, 1, 0, 1});
                break;
            case KIND_TRAPEZOID:
                // Keeps a vertical left side and slants only the right side; the isosceles kind
                // below moves both top corners in by a quarter.
                unit = polygon(new double[]{0, 0, 0.75, 0, 1, 1, 0, 1});
                break;
            case KIND_ISOSCELES_TRAPEZOID:
                unit = polygon(new double[]{0.25, 0, 0.75, 0, 1, 1, 0, 1});
                break;
            default:
                unit = new Rectangle2D.Double(0, 0, 1, 1);
        }
        return getBoxTransform().createTransformedShape(unit);
    }

    /**
     * 由坐标序列 x0,y0,x1,y1... 构成的封闭多边形
     */
    public static GeneralPath polygon(double[] xy)
    {
        // xy must hold an even number of values, at least two, read as x,y pairs.
        GeneralPath path = new GeneralPath();
        path.moveTo(xy[0], xy[1]);
        for (int i = 2; i < xy.length; i += 2)
            path.lineTo(xy[i], xy[i + 1]);
        path.closePath();
        return path;
    }
}
