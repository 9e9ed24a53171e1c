/*
 * Writes the page as PDF by passing a FreeHEP PDFGraphics2D, sized to the export size over a
 * buffered file stream, to exportVector. The try block closes the file afterwards.
 */
package com.obvilor.ibsgraph.transfer;

import org.freehep.graphicsio.pdf.PDFGraphics2D;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 导出为 PDF 文件（FreeHEP PDFGraphics2D）
 */
public class ExportPDF extends ExportBase
{
    protected void writeFile(String fileName) throws IOException
    {
        try (OutputStream out = new BufferedOutputStream(new FileOutputStream(fileName)))
        {
            exportVector(new PDFGraphics2D(out, getExportSize()));
        }
    }

    public String getExportFileExt()
    {
        return "pdf";
    }

    public String getExportFileDesc()
    {
        return "PDF文件 (*.pdf)";
    }
}
