/*
 * Holds the arrowhead codes for the start and end of a line and draws one arrowhead at a time.
 * draw takes the code for the end being drawn and the line's LineFormat. It builds a path whose
 * size grows with the line width, then fills and outlines that path in the line colour. setValue,
 * clone, writeTo and readFrom copy or stream the two codes in a fixed order. getDefaultArrow hands
 * out a copy of the global default.
 */
package com.obvilor.ibsgraph.shape.decorate;

import com.obvilor.ibsdraw.gui.GlobalSettings;
import com.obvilor.utils.io.JFReader;
import com.obvilor.utils.io.JFWriter;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Stroke;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;
import java.io.IOException;

/**
 * 线两端的箭头。箭头代码是 ARROW_NAMES 的下标，0 为无箭头；名称也用作图标名 "arrow/<name>32"。
 */
public class Arrow
{
    public static final int ARROW_NONE = 0;

    public static final int ARROW_OPEN = 1;

    public static final int ARROW_TRIANGLE = 2;

    public static final int ARROW_TRIANGLE_HOLLOW = 3;

    public static final int ARROW_CIRCLE = 4;

    public static final String[] ARROW_NAMES = {
        "none",
        "arrow_open",
        "arrow_triangle",
        "arrow_triangle_hollow",
        "arrow_circle",
        "arrow_diamond"};

    private int startArrow = ARROW_NONE;

    private int endArrow = ARROW_NONE;

    public Arrow()
    {
    }

    /**
     * 全局缺省箭头的副本
     */
    public static Arrow getDefaultArrow()
    {
        // Cloning keeps edits to the returned arrow from changing the global default.
        return (Arrow) GlobalSettings.getInstance().getArrow().clone();
    }

    public int getStartArrow()
    {
        return startArrow;
    }

    public void setStartArrow(int startArrow)
    {
        this.startArrow = startArrow;
    }

    public int getEndArrow()
    {
        return endArrow;
    }

    public void setEndArrow(int endArrow)
    {
        this.endArrow = endArrow;
    }

    /**
     * 在 (tipX, tipY) 画一个箭头，方向为从 (fromX, fromY) 指向箭尖；大小随线宽增大
     */
    public void draw(Graphics2D g, double tipX, double tipY, double fromX, double fromY, int code, LineFormat lf)
    {
        double dx = tipX - fromX;
        double dy = tipY - fromY;
        double d = Math.sqrt(dx * dx + dy * dy);
        // A zero-length segment has no direction, so returning here also avoids dividing by zero
        // below.
        if (code == ARROW_NONE || d == 0)
        {
            return;
        }
        // 单位方向 (ux, uy) 和法向 (-uy, ux)
        double ux = dx / d;
        double uy = dy / d;
        float width = lf.getLineWidthValue();
        // Worked example: width 2 gives len 14 and half 5.6. With tip (100,0) and from (0,0), u is
        // (1,0) and the base point (bx,by) is (86,0).
        double len = 8 + 3 * width;
        double half = len * 0.4;
        double bx = tipX - ux * len;
        double by = tipY - uy * len;

        GeneralPath path = new GeneralPath();
        switch (code)
        {
            case ARROW_OPEN:
                // The open arrow is two strokes meeting at the tip, for example (86,5.6) to
                // (100,0) to (86,-5.6). It is never filled.
                path.moveTo((float) (bx - uy * half), (float) (by + ux * half));
                path.lineTo((float) tipX, (float) tipY);
                path.lineTo((float) (bx + uy * half), (float) (by - ux * half));
                break;
            case ARROW_TRIANGLE:
            case ARROW_TRIANGLE_HOLLOW:
                path.moveTo((float) tipX, (float) tipY);
                path.lineTo((float) (bx - uy * half), (float) (by + ux * half));
                path.lineTo((float) (bx + uy * half), (float) (by - ux * half));
                path.closePath();
                break;
            case ARROW_CIRCLE:
                // This is a circle of radius half, centred half a unit-length back from the tip so
                // its edge touches the tip. In the example the centre is (94.4,0).
                path.append(new Ellipse2D.Double(tipX - ux * half - half, tipY - uy * half - half,
                        2 * half, 2 * half), false);
                break;
            default:
                // Code 5 (arrow_diamond) and any other unlisted code draw a diamond: the tip, a
                // side point at mid-length, the base point, then the other side point. In the
                // example the mid-length point is (93,0).
                double mx = tipX - ux * len / 2;
                double my = tipY - uy * len / 2;
                path.moveTo((float) tipX, (float) tipY);
                path.lineTo((float) (mx - uy * half), (float) (my + ux * half));
                path.lineTo((float) bx, (float) by);
                path.lineTo((float) (mx + uy * half), (float) (my - ux * half));
                path.closePath();
                break;
        }

        Paint oldPaint = g.getPaint();
        Stroke oldStroke = g.getStroke();
        // The outline always uses a solid stroke of the line's width, so a dashed line still gets
        // a solid head.
        g.setStroke(LineFormat.createStroke(LineFormat.LINESTYLE_SOLID, width));
        if (code != ARROW_OPEN)
        {
            // 空心三角用白色填充，遮住其下的线
            g.setColor(code == ARROW_TRIANGLE_HOLLOW ? Color.white : lf.getLineColor());
            g.fill(path);
        }
        // The outline is drawn after the fill, so the edge stays in the line colour, including
        // around a white hollow triangle.
        g.setColor(lf.getLineColor());
        g.draw(path);
        // Restores the caller's stroke and paint so that later drawing is unaffected.
        g.setStroke(oldStroke);
        g.setPaint(oldPaint);
    }

    public void setValue(Arrow other)
    {
        startArrow = other.startArrow;
        endArrow = other.endArrow;
    }

    public Object clone()
    {
        Arrow copy = new Arrow();
        copy.setValue(this);
        return copy;
    }

    public void writeTo(JFWriter out) throws IOException
    {
        // This order must match readFrom: the start code first, then the end code.
        out.writeInt(startArrow);
        out.writeInt(endArrow);
    }

    public void readFrom(JFReader in) throws IOException
    {
        startArrow = in.readInt();
        endArrow = in.readInt();
    }
}
