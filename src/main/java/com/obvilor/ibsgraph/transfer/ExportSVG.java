/*
 * Writes the page as SVG through FreeHEP's SVGGraphics2D at the export size. It first sets a
 * property so text stays as text elements, then passes the graphics to exportVector. The file
 * stream is closed when the try block ends.
 */
package com.obvilor.ibsgraph.transfer;

import org.freehep.graphicsio.svg.SVGGraphics2D;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Properties;

/**
 * 导出为 SVG 文件（FreeHEP SVGGraphics2D）
 */
public class ExportSVG extends ExportBase
{
    protected void writeFile(String fileName) throws IOException
    {
        try (OutputStream out = new BufferedOutputStream(new FileOutputStream(fileName)))
        {
            SVGGraphics2D g = new SVGGraphics2D(out, getExportSize());
            // 文字写成 text 元素而不是轮廓，便于检索和编辑
            Properties properties = new Properties();
            properties.setProperty(SVGGraphics2D.TEXT_AS_SHAPES, "false");
            // The properties must be set before exportVector draws anything, or the text would
            // already have been written with the default setting.
            g.setProperties(properties);
            exportVector(g);
        }
    }

    public String getExportFileExt()
    {
        return "svg";
    }

    public String getExportFileDesc()
    {
        return "SVG矢量图形文件 (*.svg)";
    }
}
