/*
 * Writes the page as EPS by passing a FreeHEP EPSGraphics2D, sized to the export size and writing
 * to a buffered file stream, to exportVector. The stream is closed when the try block exits.
 */
package com.obvilor.ibsgraph.transfer;

import org.freehep.graphicsio.ps.EPSGraphics2D;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 导出为 EPS 文件（FreeHEP EPSGraphics2D）
 */
public class ExportEPS extends ExportBase
{
    protected void writeFile(String fileName) throws IOException
    {
        try (OutputStream out = new BufferedOutputStream(new FileOutputStream(fileName)))
        {
            exportVector(new EPSGraphics2D(out, getExportSize()));
        }
    }

    public String getExportFileExt()
    {
        return "eps";
    }

    public String getExportFileDesc()
    {
        return "EPS文件 (*.eps)";
    }
}
