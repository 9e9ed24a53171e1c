/*
 * Writes the page as EMF by handing a FreeHEP EMFGraphics2D, built over a buffered file stream at
 * the export size, to exportVector. The try block closes the file even if drawing fails.
 */
package com.obvilor.ibsgraph.transfer;

import org.freehep.graphicsio.emf.EMFGraphics2D;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 导出为 EMF 文件（FreeHEP EMFGraphics2D）
 */
public class ExportEMF extends ExportBase
{
    protected void writeFile(String fileName) throws IOException
    {
        try (OutputStream out = new BufferedOutputStream(new FileOutputStream(fileName)))
        {
            exportVector(new EMFGraphics2D(out, getExportSize()));
        }
    }

    public String getExportFileExt()
    {
        return "emf";
    }

    public String getExportFileDesc()
    {
        return "Windows增强型图元文件 (*.emf)";
    }
}
