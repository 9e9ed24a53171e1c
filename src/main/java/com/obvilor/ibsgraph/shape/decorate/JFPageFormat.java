/*
 * Wraps a java.awt.print.PageFormat for the drawing page. It starts as A4 portrait with 36-point
 * margins and writes or reads the orientation, paper size and imageable area. Page units are
 * points, and getScreenDimension treats them as pixels one to one. setValue and clone give an
 * independent copy by cloning the wrapped PageFormat, while getPageFormat and setPageFormat share
 * the instance they pass.
 */
package com.obvilor.ibsgraph.shape.decorate;

import com.obvilor.utils.io.JFReader;
import com.obvilor.utils.io.JFWriter;

import java.awt.Dimension;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.io.IOException;

/**
 * 页面格式：纸张大小、方向和可打印区域，单位为点（1/72 英寸），也就是页面单位。
 * 缺省为 A4 纵向，四边各留 36 点。
 */
public class JFPageFormat
{
    /** A4 纸的宽和高（点） */
    private static final double A4_WIDTH = 210 * 72 / 25.4;

    /**
     * 297 mm times 72/25.4 is about 841.9 points; the width works out to about 595.3.
     */
    private static final double A4_HEIGHT = 297 * 72 / 25.4;

    /**
     * Half an inch on each side, which leaves a printable area of about 523.3 by 769.9 points on
     * A4.
     */
    private static final double MARGIN = 36;

    private PageFormat pageFormat = new PageFormat();

    public JFPageFormat()
    {
        Paper paper = new Paper();
        paper.setSize(A4_WIDTH, A4_HEIGHT);
        paper.setImageableArea(MARGIN, MARGIN, A4_WIDTH - 2 * MARGIN, A4_HEIGHT - 2 * MARGIN);
        pageFormat.setPaper(paper);
        // For landscape, PageFormat swaps the reported width and height, which is why getWidth and
        // getHeight go through it and not through the paper.
        pageFormat.setOrientation(PageFormat.PORTRAIT);
    }

    public PageFormat getPageFormat()
    {
        return pageFormat;
    }

    public void setPageFormat(PageFormat pageFormat)
    {
        this.pageFormat = pageFormat;
    }

    /**
     * 页面宽度（页面单位，已考虑方向）
     */
    public double getWidth()
    {
        return pageFormat.getWidth();
    }

    public double getHeight()
    {
        return pageFormat.getHeight();
    }

    /**
     * 页面单位换算为屏幕像素：72 dpi 下两者相同
     */
    public Dimension getScreenDimension(Dimension pageUnits)
    {
        // Returns a new Dimension, so the caller's object is not shared with the result.
        return new Dimension(pageUnits);
    }

    public void setValue(JFPageFormat other)
    {
        // Clones the other page format so that later edits to either object do not affect the
        // other.
        pageFormat = (PageFormat) other.pageFormat.clone();
    }

    public Object clone()
    {
        JFPageFormat copy = new JFPageFormat();
        copy.setValue(this);
        return copy;
    }

    public void writeTo(JFWriter out) throws IOException
    {
        Paper paper = pageFormat.getPaper();
        // Order is orientation, paper width, paper height, then imageable x, y, width and height;
        // the paper values are stored before rotation by the orientation.
        out.writeInt(pageFormat.getOrientation());
        out.writeDouble(paper.getWidth());
        out.writeDouble(paper.getHeight());
        out.writeDouble(paper.getImageableX());
        out.writeDouble(paper.getImageableY());
        out.writeDouble(paper.getImageableWidth());
        out.writeDouble(paper.getImageableHeight());
    }

    public void readFrom(JFReader in) throws IOException
    {
        int orientation = in.readInt();
        Paper paper = new Paper();
        // Java evaluates arguments left to right, so these reads take width then height, and then
        // x, y, width and height, matching writeTo.
        paper.setSize(in.readDouble(), in.readDouble());
        paper.setImageableArea(in.readDouble(), in.readDouble(), in.readDouble(), in.readDouble());
        // A fresh PageFormat is built, so an instance passed in earlier through setPageFormat is
        // not modified.
        pageFormat = new PageFormat();
        pageFormat.setPaper(paper);
        pageFormat.setOrientation(orientation);
    }
}
