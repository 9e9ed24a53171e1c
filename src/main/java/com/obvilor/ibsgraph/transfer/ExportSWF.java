/*
 * Writes the page as SWF by passing a FreeHEP SWFGraphics2D, sized to the export size and writing
 * to a buffered file stream, to exportVector. The try block closes the file.
 */
package com.obvilor.ibsgraph.transfer;

import org.freehep.graphicsio.swf.SWFGraphics2D;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 导出为 SWF 文件（FreeHEP SWFGraphics2D）
 */
public class ExportSWF extends ExportBase
{
    protected void writeFile(String fileName) throws IOException
    {
        try (OutputStream out = new BufferedOutputStream(new FileOutputStream(fileName)))
        {
            exportVector(new SWFGraphics2D(out, getExportSize()));
        }
    }

    public String getExportFileExt()
    {
        return "swf";
    }

    public String getExportFileDesc()
    {
        return "Flash动画文件 (*.swf)";
    }
}
