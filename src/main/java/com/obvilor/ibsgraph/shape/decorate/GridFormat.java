/*
 * Draws an evenly spaced grid over a pixel area set by setSize, and rounds page coordinates to the
 * grid. draw works in pixels with a spacing of gridSize times zoom, while snap works in page units
 * with the raw gridSize.
 */
package com.obvilor.ibsgraph.shape.decorate;

import java.awt.Color;
import java.awt.Graphics;

/**
 * 网格格式：是否显示、网格间距（页面单位）、颜色，以及要画满的区域大小（像素）。
 */
public class GridFormat
{
    private boolean showGrid = false;

    private int gridSize = 10;

    private Color gridColor = new Color(200, 200, 200);

    /**
     * Pixel extent of the grid; with the initial 0 by 0, draw produces only degenerate lines at
     * the origin.
     */
    private int width = 0;

    private int height = 0;

    public GridFormat()
    {
    }

    public boolean isShowGrid()
    {
        return showGrid;
    }

    public void setShowGrid(boolean showGrid)
    {
        this.showGrid = showGrid;
    }

    public void setSize(int width, int height)
    {
        this.width = width;
        this.height = height;
    }

    /**
     * 在 width x height 像素内每隔 gridSize*zoom 像素画一条网格线
     */
    public void draw(Graphics g, double zoom)
    {
        double step = gridSize * zoom;
        // Below one pixel of spacing nothing is drawn; this also keeps a zero or negative step
        // from leaving the loops unable to advance.
        if (step < 1)
        {
            return;
        }
        Color oldColor = g.getColor();
        g.setColor(gridColor);
        for (double x = 0; x <= width; x += step)
        {
            // Positions accumulate as doubles and are rounded per line, so a 12.5 px step gives
            // lines at 0, 13, 25 and 38 instead of drifting.
            int ix = (int) Math.round(x);
            g.drawLine(ix, 0, ix, height);
        }
        for (double y = 0; y <= height; y += step)
        {
            int iy = (int) Math.round(y);
            g.drawLine(0, iy, width, iy);
        }
        g.setColor(oldColor);
    }

    /**
     * 取最近的网格倍数
     */
    public double snap(double v)
    {
        if (gridSize <= 0)
        {
            return v;
        }
        // With gridSize 10, 23 becomes 20, 25 becomes 30 and -25 becomes -20, because Math.round
        // rounds halves toward positive infinity.
        return Math.round(v / gridSize) * (double) gridSize;
    }

    public void setValue(GridFormat other)
    {
        showGrid = other.showGrid;
        gridSize = other.gridSize;
        gridColor = other.gridColor;
        width = other.width;
        height = other.height;
    }
}
