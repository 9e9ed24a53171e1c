/*
 * Describes a stroke by a style code, a width code and a color, and builds the matching Java2D
 * Stroke. The width code is an index into LINE_WIDTHS, and createStroke turns the style code into
 * a dash pattern scaled by that width. setValue and clone copy the three fields. writeTo and
 * readFrom share one order and store the color as an ARGB int.
 */
package com.obvilor.ibsgraph.shape.decorate;

import com.obvilor.ibsdraw.gui.GlobalSettings;
import com.obvilor.utils.io.JFReader;
import com.obvilor.utils.io.JFWriter;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Stroke;
import java.io.IOException;

/**
 * 线型格式：线的样式、宽度和颜色。样式和宽度的代码是 LineFormatDialog 中字符串数组的下标。
 */
public class LineFormat
{
    public static final int LINESTYLE_SOLID = 0;

    public static final int LINESTYLE_DOT = 1;

    public static final int LINESTYLE_DASH = 2;

    public static final int LINESTYLE_DASHDOT = 3;

    public static final int LINESTYLE_DASHDOTDOT = 4;

    /** 线样式名称，下标即样式代码，也用作图标名 "line/<name>32" */
    public static final String[] LINESTYLE_NAMES = {
        "style_solid",
        "style_dot",
        "style_dash",
        "style_dashdot",
        "style_dashdotdot"};

    /** 线宽代码对应的像素宽度 */
    public static final float[] LINE_WIDTHS = {1.0f, 2.0f, 3.0f, 4.0f, 6.0f, 8.0f};

    /** 线宽名称，下标即线宽代码，也用作图标名 "line/<name>32" */
    public static final String[] LINEWIDTH_NAMES = {
        "width_1",
        "width_2",
        "width_3",
        "width_4",
        "width_6",
        "width_8"};

    private int lineStyle = LINESTYLE_SOLID;

    /**
     * This is a code, not pixels: 0 means 1.0 px and 4 means 6.0 px.
     */
    private int lineWidth = 0;

    private Color lineColor = Color.black;

    public LineFormat()
    {
    }

    /**
     * 全局缺省线型的副本
     */
    public static LineFormat getDefaultLineFormat()
    {
        return (LineFormat) GlobalSettings.getInstance().getLineFormat().clone();
    }

    public int getLineStyle()
    {
        return lineStyle;
    }

    public void setLineStyle(int lineStyle)
    {
        this.lineStyle = lineStyle;
    }

    /**
     * 线宽代码（LINE_WIDTHS 的下标）
     */
    public int getLineWidth()
    {
        return lineWidth;
    }

    public void setLineWidth(int lineWidth)
    {
        this.lineWidth = lineWidth;
    }

    /**
     * 线宽的像素值
     */
    public float getLineWidthValue()
    {
        // lineWidth must lie in 0..5, the range of LINE_WIDTHS.
        return LINE_WIDTHS[lineWidth];
    }

    public Color getLineColor()
    {
        return lineColor;
    }

    public void setLineColor(Color lineColor)
    {
        this.lineColor = lineColor;
    }

    public Stroke getStroke()
    {
        return createStroke(lineStyle, getLineWidthValue());
    }

    /**
     * 按线样式和宽度生成画笔；虚线的间隔随线宽放大
     */
    public static Stroke createStroke(int style, float width)
    {
        // The dash unit is at least 1, so thin lines still get visible dashes. At width 3, DASH
        // gives 18 on and 9 off; at width 0.5, DOT gives 1 on and 2 off.
        float u = Math.max(width, 1.0f);
        float[] dash;
        switch (style)
        {
            case LINESTYLE_DOT:
                dash = new float[] {u, 2 * u};
                break;
            case LINESTYLE_DASH:
                dash = new float[] {6 * u, 3 * u};
                break;
            case LINESTYLE_DASHDOT:
                // Repeats a long dash, a gap, a dot and another gap; DASHDOTDOT adds a second dot
                // and gap.
                dash = new float[] {6 * u, 2 * u, u, 2 * u};
                break;
            case LINESTYLE_DASHDOTDOT:
                dash = new float[] {6 * u, 2 * u, u, 2 * u, u, 2 * u};
                break;
            default:
                // SOLID and any unrecognized style code both get an undashed stroke.
                return new BasicStroke(width, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER);
        }
        // A miter limit of 10 with dash phase 0 starts the pattern at the beginning of the path.
        return new BasicStroke(width, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10.0f, dash, 0.0f);
    }

    public void setValue(LineFormat other)
    {
        lineStyle = other.lineStyle;
        lineWidth = other.lineWidth;
        lineColor = other.lineColor;
    }

    public Object clone()
    {
        LineFormat copy = new LineFormat();
        copy.setValue(this);
        return copy;
    }

    public void writeTo(JFWriter out) throws IOException
    {
        out.writeInt(lineStyle);
        out.writeInt(lineWidth);
        out.writeInt(lineColor.getRGB());
    }

    public void readFrom(JFReader in) throws IOException
    {
        lineStyle = in.readInt();
        lineWidth = in.readInt();
        // hasAlpha true keeps the alpha that writeTo stored with getRGB.
        lineColor = new Color(in.readInt(), true);
    }
}
