/*
 * Renders the page with createImage(true) and writes it through ImageIO's JPEG writer. A false
 * return from ImageIO.write, meaning no writer was found, becomes an IOException.
 */
package com.obvilor.ibsgraph.transfer;

import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * 导出为 JPG 图像
 */
public class ExportJPG extends ExportBase
{
    protected void writeFile(String fileName) throws IOException
    {
        if (!ImageIO.write(createImage(true), "jpeg", new File(fileName)))
            throw new IOException("no jpeg writer");
    }

    public String getExportFileExt()
    {
        return "jpg";
    }

    public String getExportFileDesc()
    {
        return "JPG图像文件 (*.jpg)";
    }
}
