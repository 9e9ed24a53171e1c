/*
 * Paints a horizontal or vertical ruler strip 18 pixels thick, with tick marks and numbers.
 * Callers set the orientation, unit system, zoom, length and page scale through the setters and
 * then call draw, which reads only these fields. Tick spacing comes from 72 page units per inch
 * times the zoom. Each label is the count of whole centimeters or inches multiplied by scaleValue.
 * draw restores the graphics font but leaves the color set to the foreground.
 */
package com.obvilor.ibsgraph.shape.decorate;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;

/**
 * 标尺：水平（0）或竖直（1），米制每毫米一个刻度、每厘米标数，英制每 1/8 英寸一个刻度、
 * 每英寸标数；数值乘以比例值。1 英寸 = 72 页面单位，乘以缩放比例即为像素。
 */
public class JFRuler
{
    /** 标尺的宽度（像素） */
    public static final int RULER_SIZE = 18;

    public static final int HORIZONTAL = 0;

    public static final int VERTICAL = 1;

    /**
     * Small enough to fit above the long tick marks at the fixed text offsets used in draw.
     */
    private static final Font RULER_FONT = new Font("Dialog", Font.PLAIN, 9);

    /** 数字之间至少相隔的像素 */
    private static final double LABEL_SPACE = 30;

    private int orientation = HORIZONTAL;

    /**
     * Metric places 10 ticks per centimeter; otherwise there are 8 ticks per inch.
     */
    private boolean isMetric = true;

    private double zoomScale = 1.0;

    private int width = 0;

    private int height = 0;

    private double scaleValue = 1.0;

    private int scaleUnit = 0;

    private int screenUnit = 0;

    public JFRuler()
    {
    }

    public void setOrientation(int orientation)
    {
        this.orientation = orientation;
    }

    public void setIsMetric(boolean isMetric)
    {
        this.isMetric = isMetric;
    }

    public void setZoomScale(double zoomScale)
    {
        this.zoomScale = zoomScale;
    }

    public void setWidth(int width)
    {
        this.width = width;
    }

    public void setHeight(int height)
    {
        this.height = height;
    }

    /**
     * 页面比例：屏幕上一个单位代表 scaleValue 个实际单位
     */
    public void setScale(double scaleValue, int scaleUnit, int screenUnit)
    {
        this.scaleValue = scaleValue;
        this.scaleUnit = scaleUnit;
        this.screenUnit = screenUnit;
    }

    public void draw(Graphics2D g, Color background, Color foreground, boolean drawBackground)
    {
        boolean horizontal = orientation == HORIZONTAL;
        // Only the extent along the ruler is used; the thickness is always RULER_SIZE.
        int length = horizontal ? width : height;
        if (drawBackground)
        {
            g.setColor(background);
            if (horizontal)
            {
                g.fillRect(0, 0, length, RULER_SIZE);
            }
            else
            {
                g.fillRect(0, 0, RULER_SIZE, length);
            }
        }
        g.setColor(foreground);
        Font oldFont = g.getFont();
        g.setFont(RULER_FONT);
        if (horizontal)
        {
            g.drawLine(0, RULER_SIZE - 1, length, RULER_SIZE - 1);
        }
        else
        {
            g.drawLine(RULER_SIZE - 1, 0, RULER_SIZE - 1, length);
        }

        // 一个标数单位（厘米或英寸）的像素数，及其中的刻度数
        double unit = (isMetric ? 72 / 2.54 : 72) * zoomScale;
        int ticks = isMetric ? 10 : 8;
        // At zoom 1, metric gives about 28.35 px per centimeter and a 2.835 px tick; imperial
        // gives 72 px per inch and a 9 px tick.
        double tick = unit / ticks;
        // A zero or negative zoom draws no ticks; returning here also keeps the loop below from
        // running forever on a zero tick.
        if (tick <= 0)
        {
            g.setFont(oldFont);
            return;
        }
        // 数字太密时隔几个单位标一次
        int labelEvery = 1;
        // Doubles until labels are at least 30 px apart. For metric at zoom 1, 28.35 px per unit
        // gives labelEvery 2; at zoom 0.5 it gives 4. The earlier tick check guarantees that unit
        // is positive, so the loop ends.
        while (labelEvery * unit < LABEL_SPACE)
        {
            labelEvery *= 2;
        }
        for (int i = 0; i * tick <= length; i++)
        {
            int pos = (int) Math.round(i * tick);
            int size;
            // Whole units are 14 px long and half units 8 px; quarter inches on the imperial scale
            // are 6 px, and all other ticks are 4 px.
            if (i % ticks == 0)
            {
                size = RULER_SIZE - 4;
            }
            else if (i % (ticks / 2) == 0)
            {
                size = 8;
            }
            else if (!isMetric && i % 2 == 0)
            {
                size = 6;
            }
            else
            {
                size = 4;
            }
            // 刻度太密时只画半单位以上的刻度
            if (size < 8 && tick < 3)
            {
                continue;
            }
            if (horizontal)
            {
                g.drawLine(pos, RULER_SIZE - 1 - size, pos, RULER_SIZE - 1);
            }
            else
            {
                g.drawLine(RULER_SIZE - 1 - size, pos, RULER_SIZE - 1, pos);
            }
            // Labels fall only on whole units, whose 14 px ticks are never skipped by the density
            // check above.
            if (i % (ticks * labelEvery) == 0)
            {
                // i is a multiple of ticks here, so the integer division is exact: for metric, i =
                // 20 with scaleValue 0.5 gives 2 times 0.5, shown as "1".
                String text = formatNumber(i / ticks * scaleValue);
                if (horizontal)
                {
                    g.drawString(text, pos + 2, 9);
                }
                else
                {
                    g.drawString(text, 1, pos + 10);
                }
            }
        }
        g.setFont(oldFont);
    }

    /**
     * 整数不带小数点，其余保留两位小数
     */
    private static String formatNumber(double v)
    {
        // For example, 2.0 becomes "2" and 1.234 becomes "1.23".
        if (v == Math.rint(v))
        {
            return String.valueOf((long) v);
        }
        return String.valueOf(Math.round(v * 100) / 100.0);
    }
}
