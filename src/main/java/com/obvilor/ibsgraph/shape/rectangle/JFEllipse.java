/*
 * An ellipse that fills its bounding box: the circle inscribed in the unit square is passed
 * through the box transform. The constructor sets the box and centers the label.
 */
package com.obvilor.ibsgraph.shape.rectangle;

import com.obvilor.ibsgraph.shape.base.AbstractShape;

import java.awt.Shape;
import java.awt.geom.Ellipse2D;

/**
 * 椭圆：单位圆映射到外框上
 */
public class JFEllipse extends AbstractShape
{
    public JFEllipse()
    {
        initFormats(true, true, false);
    }

    public JFEllipse(double x, double y, double w, double h)
    {
        this();
        initBox(x, y, w, h);
        centerLabel();
    }

    public int getShapeType()
    {
        return TYPE_ELLIPSE;
    }

    public Shape getPath()
    {
        return getBoxTransform().createTransformedShape(new Ellipse2D.Double(0, 0, 1, 1));
    }
}
