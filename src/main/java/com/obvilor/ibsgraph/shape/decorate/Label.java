/*
 * Holds a shape's caption and its anchor point in page coordinates, and draws the text centered on
 * the anchor with a FontFormat that the caller supplies. setText maps null to an empty string, so
 * draw can test the length directly. writeTo and readFrom use the same field order.
 */
package com.obvilor.ibsgraph.shape.decorate;

import com.obvilor.utils.io.JFReader;
import com.obvilor.utils.io.JFWriter;

import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.io.IOException;

/**
 * 图形的标签：文字及其锚点（页面坐标），文字以锚点为中心画出。
 */
public class Label
{
    private String text = "";

    private double xOffset = 0;

    private double yOffset = 0;

    public Label()
    {
    }

    public String getText()
    {
        return text;
    }

    /**
     * null 视为空文字
     */
    public void setText(String text)
    {
        this.text = text == null ? "" : text;
    }

    public double getXOffset()
    {
        return xOffset;
    }

    public void setXOffset(double xOffset)
    {
        this.xOffset = xOffset;
    }

    public double getYOffset()
    {
        return yOffset;
    }

    public void setYOffset(double yOffset)
    {
        this.yOffset = yOffset;
    }

    /**
     * 用字体格式画标签：水平居中于锚点，文字的竖直中线在锚点上
     */
    public void draw(Graphics2D g, FontFormat font)
    {
        if (text.length() == 0)
        {
            return;
        }
        // The metrics come from the format's font, not from the graphics' current font, so the
        // width matches what FontFormat.drawString renders.
        FontMetrics fm = g.getFontMetrics(font.getFont());
        // A text 40 px wide at anchor x 100 starts at 80.
        double x = xOffset - fm.stringWidth(text) / 2.0;
        // With ascent 10, descent 2 and anchor y 50, the baseline is 54, so the glyphs span 44 to
        // 56 around the anchor.
        double y = yOffset + (fm.getAscent() - fm.getDescent()) / 2.0;
        font.drawString(g, text, x, y);
    }

    public void setValue(Label other)
    {
        text = other.text;
        xOffset = other.xOffset;
        yOffset = other.yOffset;
    }

    public Object clone()
    {
        Label copy = new Label();
        copy.setValue(this);
        return copy;
    }

    public void writeTo(JFWriter out) throws IOException
    {
        out.writeUTF(text);
        out.writeDouble(xOffset);
        out.writeDouble(yOffset);
    }

    public void readFrom(JFReader in) throws IOException
    {
        text = in.readUTF();
        xOffset = in.readDouble();
        yOffset = in.readDouble();
    }
}
