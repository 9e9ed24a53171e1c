/*
 * Arc-family shapes are defined in unit coordinates and mapped through the box transform. Open
 * kinds (arc, quadrant) keep an arrow but get no fill format, while closed kinds (chord, pie) keep
 * the fill and drop the arrow.
 */
package com.obvilor.ibsgraph.shape.rectangle;

import com.obvilor.ibsgraph.shape.base.AbstractShape;

import java.awt.Shape;
import java.awt.geom.Arc2D;

/**
 * 弧类图形：弧（上半椭圆）、弓形、扇形和四分之一圆弧，都是单位圆上的弧映射到外框上。
 * 弧和四分之一圆弧是开放的线，弓形和扇形是封闭图形。
 */
public class JFArc extends AbstractShape
{
    public static final int KIND_ARC = 0;
    public static final int KIND_CHORD = 1;
    public static final int KIND_PIE = 2;
    public static final int KIND_QUADRANT = 3;

    public JFArc()
    {
        initFormats(true, true, true);
    }

    public JFArc(int kind, double x, double y, double w, double h)
    {
        this();
        this.kind = kind;
        initBox(x, y, w, h);
        // isClosed depends on kind, so kind has to be assigned first, as it is above.
        if (isClosed())
            arrow = null;
        else
            fillFormat = null;
        centerLabel();
    }

    public int getShapeType()
    {
        return TYPE_ARC;
    }

    public boolean isClosed()
    {
        return kind == KIND_CHORD || kind == KIND_PIE;
    }

    public Shape getPath()
    {
        Arc2D arc;
        switch (kind)
        {
            case KIND_CHORD:
                // In unit coordinates the arc runs 270 degrees counter-clockwise from 3 o'clock,
                // leaving out the lower-right quarter; CHORD closes it with a straight chord, and
                // PIE closes it through the center.
                arc = new Arc2D.Double(0, 0, 1, 1, 0, 270, Arc2D.CHORD);
                break;
            case KIND_PIE:
                arc = new Arc2D.Double(0, 0, 1, 1, 0, 270, Arc2D.PIE);
                break;
            case KIND_QUADRANT:
                // 圆心在外框右下角，弧从右上角到左下角
                arc = new Arc2D.Double(0, 0, 2, 2, 90, 90, Arc2D.OPEN);
                break;
            default:
                // The default and KIND_ARC draw the upper half of the ellipse from 0 to 180
                // degrees, open.
                arc = new Arc2D.Double(0, 0, 1, 1, 0, 180, Arc2D.OPEN);
        }
        return getBoxTransform().createTransformedShape(arc);
    }
}
