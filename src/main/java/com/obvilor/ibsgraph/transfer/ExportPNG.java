/*
 * Renders the page with createImage(true) and saves it through ImageIO's PNG writer. If ImageIO
 * reports no writer for the format, the export fails with an IOException.
 */
package com.obvilor.ibsgraph.transfer;

import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * 导出为 PNG 图像
 */
public class ExportPNG extends ExportBase
{
    protected void writeFile(String fileName) throws IOException
    {
        if (!ImageIO.write(createImage(true), "png", new File(fileName)))
            throw new IOException("no png writer");
    }

    public String getExportFileExt()
    {
        return "png";
    }

    public String getExportFileDesc()
    {
        return "PNG图像文件 (*.png)";
    }
}
