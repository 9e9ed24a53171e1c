/*
 * Renders the page with createImage(true) and writes binary PPM. The header gives the magic P6,
 * width, height and maximum value 255, followed by raw pixel bytes row by row from the top.
 */
package com.obvilor.ibsgraph.transfer;

import java.awt.image.BufferedImage;
import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * 导出为 PPM 图像（二进制 P6：文件头后每个像素三个字节 R、G、B）
 */
public class ExportPPM extends ExportBase
{
    protected void writeFile(String fileName) throws IOException
    {
        BufferedImage image = createImage(true);
        int w = image.getWidth();
        int h = image.getHeight();
        try (OutputStream out = new BufferedOutputStream(new FileOutputStream(fileName)))
        {
            // The header is ASCII text, and the single newline after 255 is the one separator
            // allowed before binary data.
            out.write(("P6\n" + w + " " + h + "\n255\n").getBytes(StandardCharsets.US_ASCII));
            for (int y = 0; y < h; y++)
            {
                for (int x = 0; x < w; x++)
                {
                    int rgb = image.getRGB(x, y);
                    // OutputStream.write keeps only the low 8 bits, so the shifts emit red, green
                    // and blue in turn. Alpha in the top byte is never written.
                    out.write(rgb >> 16);
                    out.write(rgb >> 8);
                    out.write(rgb);
                }
            }
        }
    }

    public String getExportFileExt()
    {
        return "ppm";
    }

    public String getExportFileDesc()
    {
        return "PPM图像文件 (*.ppm)";
    }
}
