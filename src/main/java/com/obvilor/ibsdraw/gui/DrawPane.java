/*
 * Panel that puts a single DrawCanvas, created with this pane as its owner, in the centre inside
 * the scroll pane the canvas builds. It also keeps the current file name, which is never null.
 */
package com.obvilor.ibsdraw.gui;

import java.awt.BorderLayout;

/**
 * 小程序用的绘图面板：一个带标尺的画布，左侧可显示位置结构导航
 */
public class DrawPane extends DrawAdapter
{
    private DrawCanvas drawCanvas;

    private String fileName = "";

    public DrawPane()
    {
        setLayout(new BorderLayout());
        drawCanvas = new DrawCanvas(this);
        add(drawCanvas.createScrollPane(), BorderLayout.CENTER);
    }

    public DrawCanvas getDrawCanvas()
    {
        return drawCanvas;
    }

    public String getFileName()
    {
        return fileName;
    }

    protected void setFileName(String fileName)
    {
        // A null name is stored as an empty string.
        this.fileName = fileName == null ? "" : fileName;
    }

    public boolean isForApplet()
    {
        return true;
    }
}
