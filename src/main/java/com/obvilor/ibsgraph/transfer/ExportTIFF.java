/*
 * Renders the page with createImage(true) and saves it through ImageIO's TIFF writer. If ImageIO
 * finds no writer for the format, the export fails with an IOException.
 */
package com.obvilor.ibsgraph.transfer;

import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * 导出为 TIFF 图像
 */
public class ExportTIFF extends ExportBase
{
    protected void writeFile(String fileName) throws IOException
    {
        if (!ImageIO.write(createImage(true), "tiff", new File(fileName)))
            throw new IOException("no tiff writer");
    }

    public String getExportFileExt()
    {
        return "tiff";
    }

    public String getExportFileDesc()
    {
        return "TIFF图像文件 (*.tiff)";
    }
}
