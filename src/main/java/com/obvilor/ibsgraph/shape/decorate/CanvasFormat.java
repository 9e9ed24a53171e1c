/*
 * Captures the screen size once, when the object is constructed; there are no setters, so the
 * values never change afterwards.
 */
package com.obvilor.ibsgraph.shape.decorate;

import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;

/**
 * 显示设备的尺寸（像素）；无显示设备时为 1024 x 768。
 */
public class CanvasFormat
{
    private double screenWidth = 1024;

    private double screenHeight = 768;

    public CanvasFormat()
    {
        // Toolkit.getScreenSize throws HeadlessException when there is no display, so it is only
        // called when a display exists.
        if (!GraphicsEnvironment.isHeadless())
        {
            Dimension size = Toolkit.getDefaultToolkit().getScreenSize();
            screenWidth = size.getWidth();
            screenHeight = size.getHeight();
        }
    }

    public double getScreenWidth()
    {
        return screenWidth;
    }

    public double getScreenHeight()
    {
        return screenHeight;
    }
}
