/*
 * Multi-line text shape whose box is sized from its font and whose lines are drawn left, centred
 * or right inside that box. The constructor, setText and setFontFormat all end in fitBox. fitBox
 * measures every line with off-screen font metrics, then stretches the box's two edge nodes out
 * from the corner node to the measured width and height. drawShape works in the box's local
 * coordinates with the same metrics to place each line.
 */
package com.obvilor.ibsgraph.shape.text;

import com.obvilor.ibsgraph.geom.JFPoint;
import com.obvilor.ibsgraph.shape.base.AbstractShape;
import com.obvilor.ibsgraph.shape.decorate.FontFormat;
import com.obvilor.utils.io.JFReader;
import com.obvilor.utils.io.JFWriter;

import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.IOException;

/**
 * 文字：外框内按左、中、右对齐排列的多行文字，字体取图形的字体格式
 */
public class JFText extends AbstractShape
{
    public static final int ALIGN_LEFT = 0;
    public static final int ALIGN_MIDDLE = 1;
    public static final int ALIGN_RIGHT = 2;

    private String text = "";

    private int alignment = ALIGN_LEFT;

    public JFText()
    {
        initFormats(false, false, false);
    }

    /**
     * 左上角在 (x, y)，外框大小按文字的尺寸计算
     */
    public JFText(double x, double y, String text)
    {
        this();
        this.text = text == null ? "" : text;
        // The box must exist before fitBox, which reads nodes 0 to 2 and divides by the current
        // width and height; starting at 1 by 1 makes both divisors 1.
        initBox(x, y, 1, 1);
        fitBox();
        centerLabel();
    }

    /**
     * 按当前字体重新计算外框大小，左上角和方向不变
     */
    private void fitBox()
    {
        FontMetrics fm = getFontMetrics();
        String[] lines = getLines();
        double w = 1;
        for (int i = 0; i < lines.length; i++)
            w = Math.max(w, fm.stringWidth(lines[i]));
        double h = Math.max(1, lines.length * fm.getHeight());
        JFPoint p0 = nodes.get(0);
        double ow = getBoxWidth();
        double oh = getBoxHeight();
        JFPoint p1 = nodes.get(1);
        JFPoint p2 = nodes.get(2);
        // Each edge node is moved along its own direction from p0 by the ratio new size / old
        // size, which keeps position and rotation; for example p0 (10,10), p1 (11,10), ow 1 and w
        // 40 puts p1 at (50,10).
        p1.setValue(p0.getX() + (p1.getX() - p0.getX()) * w / ow, p0.getY() + (p1.getY() - p0.getY()) * w / ow);
        p2.setValue(p0.getX() + (p2.getX() - p0.getX()) * h / oh, p0.getY() + (p2.getY() - p0.getY()) * h / oh);
    }

    private FontMetrics getFontMetrics()
    {
        Graphics2D g = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB).createGraphics();
        FontMetrics fm = g.getFontMetrics(fontFormat.getFont());
        g.dispose();
        return fm;
    }

    private String[] getLines()
    {
        // The -1 limit keeps trailing empty strings, so "a" followed by a newline gives two lines
        // and the box grows by the blank last line.
        return text.split("\n", -1);
    }

    public String getText()
    {
        return text;
    }

    public void setText(String text)
    {
        this.text = text == null ? "" : text;
        fitBox();
    }

    /**
     * 字体变了，外框随之重新计算
     */
    public void setFontFormat(FontFormat fontFormat)
    {
        super.setFontFormat(fontFormat);
        fitBox();
    }

    public void setAlignment(int alignment)
    {
        this.alignment = alignment;
    }

    public int getShapeType()
    {
        return TYPE_TEXT;
    }

    public Shape getPath()
    {
        return getBoxTransform().createTransformedShape(new Rectangle2D.Double(0, 0, 1, 1));
    }

    /**
     * 文字占满外框，外框内任何一点都算选中
     */
    public boolean contains(JFPoint p, double tolerance)
    {
        return getPath().contains(p.getX(), p.getY()) || super.contains(p, tolerance);
    }

    protected void drawShape(Graphics2D g2)
    {
        Graphics2D g = (Graphics2D) g2.create();
        g.transform(getBoxLocalTransform());
        FontMetrics fm = g.getFontMetrics(fontFormat.getFont());
        double w = getBoxWidth();
        String[] lines = getLines();
        for (int i = 0; i < lines.length; i++)
        {
            double lw = fm.stringWidth(lines[i]);
            // For box width 100 and line width 40: right gives x 60, middle gives 30, and left or
            // any other value gives 0.
            double x = alignment == ALIGN_RIGHT ? w - lw : alignment == ALIGN_MIDDLE ? (w - lw) / 2 : 0;
            // The baseline of line i is one ascent below the box top plus i line heights, matching
            // the height fitBox gave the box.
            fontFormat.drawString(g, lines[i], x, fm.getAscent() + i * fm.getHeight());
        }
        g.dispose();
    }

    public void writeTo(JFWriter out) throws IOException
    {
        super.writeTo(out);
        out.writeUTF(text);
        out.writeInt(alignment);
    }

    public void readFrom(JFReader in) throws IOException
    {
        super.readFrom(in);
        text = in.readUTF();
        alignment = in.readInt();
    }
}
