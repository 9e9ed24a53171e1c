/*
 * Describes how a shape's interior is painted and does the painting. fill picks one of three paths
 * by style code. FILL_NONE paints nothing. Codes of 8 and up use a GradientPaint across the
 * shape's bounding box. Other codes get a solid fill in fillColor, and every one of them except
 * FILL_SOLID also gets hatch lines drawn over it. setValue and clone copy the five fields, and
 * writeTo and readFrom stream them in one fixed order, storing colours as ARGB ints.
 */
package com.obvilor.ibsgraph.shape.decorate;

import com.obvilor.ibsdraw.gui.GlobalSettings;
import com.obvilor.utils.io.JFReader;
import com.obvilor.utils.io.JFWriter;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.geom.Area;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.io.IOException;

/**
 * 填充格式。样式代码是 FillFormatDialog.styleStrings 的下标：0 不填充，1 实心，2..7 阴影线，
 * 8..15 渐变；填充线样式代码同 LineFormat 的线样式。
 */
public class FillFormat
{
    public static final int FILL_NONE = 0;

    public static final int FILL_SOLID = 1;

    public static final int FILL_SLASH = 2;

    public static final int FILL_SLASH_REVERSE = 3;

    public static final int FILL_LINE_VERTICAL = 4;

    public static final int FILL_LINE_HORIZONTAL = 5;

    public static final int FILL_GRID = 6;

    public static final int FILL_GRID_INCLINED = 7;

    public static final int FILL_GRADIENT_LEFTRIGHT = 8;

    public static final int FILL_GRADIENT_RIGHTLEFT = 9;

    public static final int FILL_GRADIENT_UPDOWN = 10;

    public static final int FILL_GRADIENT_DOWNUP = 11;

    public static final int FILL_GRADIENT_UPLEFT_RIGHTDOWN = 12;

    public static final int FILL_GRADIENT_UPRIGHT_LEFTDOWN = 13;

    public static final int FILL_GRADIENT_DOWNLEFT_RIGHTUP = 14;

    /** 阴影线间距（页面单位） */
    private static final double HATCH_SPACE = 8.0;

    /**
     * The defaults describe a solid white fill. fillColor2 is used only as the gradient end
     * colour, and fillLineStyle and fillLineColor are used only for hatching.
     */
    private int fillStyle = FILL_SOLID;

    private Color fillColor = Color.white;

    private Color fillColor2 = new Color(153, 204, 255);

    private int fillLineStyle = LineFormat.LINESTYLE_SOLID;

    private Color fillLineColor = Color.black;

    public FillFormat()
    {
    }

    /**
     * 全局缺省填充格式的副本
     */
    public static FillFormat getDefaultFillFormat()
    {
        // Returns a copy, so editing the result leaves the global default untouched.
        return (FillFormat) GlobalSettings.getInstance().getFillFormat().clone();
    }

    public int getFillStyle()
    {
        return fillStyle;
    }

    public void setFillStyle(int fillStyle)
    {
        this.fillStyle = fillStyle;
    }

    public Color getFillColor()
    {
        return fillColor;
    }

    public void setFillColor(Color fillColor)
    {
        this.fillColor = fillColor;
    }

    public Color getFillColor2()
    {
        return fillColor2;
    }

    public void setFillColor2(Color fillColor2)
    {
        this.fillColor2 = fillColor2;
    }

    public int getFillLineStyle()
    {
        return fillLineStyle;
    }

    public void setFillLineStyle(int fillLineStyle)
    {
        this.fillLineStyle = fillLineStyle;
    }

    public Color getFillLineColor()
    {
        return fillLineColor;
    }

    public void setFillLineColor(Color fillLineColor)
    {
        this.fillLineColor = fillLineColor;
    }

    /**
     * 按填充样式填充图形 s
     */
    public void fill(Graphics2D g, Shape s)
    {
        if (fillStyle == FILL_NONE)
        {
            return;
        }
        Paint oldPaint = g.getPaint();
        // Every code of 8 or more takes the gradient path, including unnamed codes such as 15.
        if (fillStyle >= FILL_GRADIENT_LEFTRIGHT)
        {
            g.setPaint(createGradient(s.getBounds2D()));
            g.fill(s);
        }
        else
        {
            // setColor replaces the current Paint, which is why the Paint saved above is restored
            // at the end for both branches.
            g.setColor(fillColor);
            g.fill(s);
            // Codes 2 to 7 get hatch lines over the solid fill, and so does any other code below 8
            // apart from 0 and 1.
            if (fillStyle != FILL_SOLID)
            {
                drawHatch(g, s);
            }
        }
        g.setPaint(oldPaint);
    }

    /**
     * 渐变：从 fillColor 到 fillColor2，方向由样式决定
     */
    private GradientPaint createGradient(Rectangle2D b)
    {
        // The bounds are narrowed to float because GradientPaint takes float coordinates. The
        // centre coordinates keep the horizontal and vertical gradients axis-aligned.
        float x1 = (float) b.getMinX();
        float y1 = (float) b.getMinY();
        float x2 = (float) b.getMaxX();
        float y2 = (float) b.getMaxY();
        float cx = (float) b.getCenterX();
        float cy = (float) b.getCenterY();
        switch (fillStyle)
        {
            case FILL_GRADIENT_LEFTRIGHT:
                return new GradientPaint(x1, cy, fillColor, x2, cy, fillColor2);
            case FILL_GRADIENT_RIGHTLEFT:
                return new GradientPaint(x2, cy, fillColor, x1, cy, fillColor2);
            case FILL_GRADIENT_UPDOWN:
                return new GradientPaint(cx, y1, fillColor, cx, y2, fillColor2);
            case FILL_GRADIENT_DOWNUP:
                return new GradientPaint(cx, y2, fillColor, cx, y1, fillColor2);
            case FILL_GRADIENT_UPLEFT_RIGHTDOWN:
                // The diagonal styles run corner to corner. For bounds 0..20 by 0..10, this one
                // runs from (0,0) in fillColor to (20,10) in fillColor2.
                return new GradientPaint(x1, y1, fillColor, x2, y2, fillColor2);
            case FILL_GRADIENT_UPRIGHT_LEFTDOWN:
                return new GradientPaint(x2, y1, fillColor, x1, y2, fillColor2);
            case FILL_GRADIENT_DOWNLEFT_RIGHTUP:
                return new GradientPaint(x1, y2, fillColor, x2, y1, fillColor2);
            default:
                // Code 15 and any other unmatched code run from the bottom-right corner to the
                // top-left.
                return new GradientPaint(x2, y2, fillColor, x1, y1, fillColor2);
        }
    }

    /**
     * 阴影线：用填充线颜色和线样式画线，线条按几何方式截取在图形之内（矢量格式的裁剪不可靠）
     */
    private void drawHatch(Graphics2D g, Shape s)
    {
        GeneralPath lines = new GeneralPath();
        Rectangle2D b = s.getBounds2D();
        double x1 = b.getMinX();
        double y1 = b.getMinY();
        double x2 = b.getMaxX();
        double y2 = b.getMaxY();
        double h = b.getHeight();
        // FILL_GRID turns on both vertical and horizontal lines, and FILL_GRID_INCLINED turns on
        // both diagonal directions. That is why each loop below is controlled by its own flag.
        boolean vertical = fillStyle == FILL_LINE_VERTICAL || fillStyle == FILL_GRID;
        boolean horizontal = fillStyle == FILL_LINE_HORIZONTAL || fillStyle == FILL_GRID;
        boolean slash = fillStyle == FILL_SLASH || fillStyle == FILL_GRID_INCLINED;
        boolean reverse = fillStyle == FILL_SLASH_REVERSE || fillStyle == FILL_GRID_INCLINED;
        // Example: for bounds x 0..20 and y 0..10, vertical lines fall at x = 0, 8 and 16. The
        // horizontal loop follows the same rule and gives lines at y = 0 and 8.
        for (double x = x1; vertical && x <= x2; x += HATCH_SPACE)
        {
            lines.append(new Line2D.Double(x, y1, x, y2), false);
        }
        for (double y = y1; horizontal && y <= y2; y += HATCH_SPACE)
        {
            lines.append(new Line2D.Double(x1, y, x2, y), false);
        }
        // 斜线从上边 x 到下边 x - h（"/"）或 x - h 到 x（"\"），覆盖整个外框
        for (double x = x1; (slash || reverse) && x <= x2 + h; x += HATCH_SPACE)
        {
            // In the example h is 10, so x runs 0, 8, 16, 24, stopping before 32 because the limit
            // is x2 + h = 30. Lines keep starting past the right edge until their lower ends have
            // crossed the whole bottom edge; the last "/" line runs from (24,0) to (14,10).
            if (slash)
            {
                lines.append(new Line2D.Double(x, y1, x - h, y2), false);
            }
            if (reverse)
            {
                lines.append(new Line2D.Double(x - h, y1, x, y2), false);
            }
        }
        // The lines are widened into a 1-unit outline in the fill line style, turned into an Area
        // and intersected with the shape. Only the parts inside s are filled, so lines that are
        // inside the bounding box but outside the shape drop away.
        Area hatch = new Area(LineFormat.createStroke(fillLineStyle, 1.0f).createStrokedShape(lines));
        hatch.intersect(new Area(s));
        g.setColor(fillLineColor);
        g.fill(hatch);
    }

    public void setValue(FillFormat other)
    {
        fillStyle = other.fillStyle;
        // The Color objects are shared rather than copied. java.awt.Color is immutable, so the
        // copy cannot be changed through them.
        fillColor = other.fillColor;
        fillColor2 = other.fillColor2;
        fillLineStyle = other.fillLineStyle;
        fillLineColor = other.fillLineColor;
    }

    public Object clone()
    {
        FillFormat copy = new FillFormat();
        copy.setValue(this);
        return copy;
    }

    public void writeTo(JFWriter out) throws IOException
    {
        // This order must match readFrom: style, fillColor, fillColor2, line style, then line
        // colour. getRGB includes the alpha byte.
        out.writeInt(fillStyle);
        out.writeInt(fillColor.getRGB());
        out.writeInt(fillColor2.getRGB());
        out.writeInt(fillLineStyle);
        out.writeInt(fillLineColor.getRGB());
    }

    public void readFrom(JFReader in) throws IOException
    {
        fillStyle = in.readInt();
        // The true flag keeps the stored alpha, so transparent colours survive a save and a load.
        fillColor = new Color(in.readInt(), true);
        fillColor2 = new Color(in.readInt(), true);
        fillLineStyle = in.readInt();
        fillLineColor = new Color(in.readInt(), true);
    }
}
