/*
 * Writes the page as a GIF. It renders with createImage(false), where the other raster exporters
 * pass true. It counts distinct colours and snaps every pixel to a 6-level-per-channel palette
 * only when there are more than 256. The result then goes to the project's Gif89Encoder.
 */
package com.obvilor.ibsgraph.transfer;

import com.obvilor.utils.image.Gif89Encoder;

import java.awt.image.BufferedImage;
import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashSet;
import java.util.Set;

/**
 * 导出为 GIF 图像（项目自己的 GIF89 编码器）。图像不抗锯齿地画出；渐变、透明等仍使颜色
 * 超过 256 种时，每个颜色分量取 0、51、...、255 中最近的一个（216 色）。
 */
public class ExportGIF extends ExportBase
{
    protected void writeFile(String fileName) throws IOException
    {
        BufferedImage image = createImage(false);
        // Images with 256 colours or fewer are encoded unchanged, without quantising.
        if (countColors(image) > 256)
            reduceColors(image);
        try (OutputStream out = new BufferedOutputStream(new FileOutputStream(fileName)))
        {
            new Gif89Encoder(image).encode(out);
        }
    }

    private static int countColors(BufferedImage image)
    {
        Set<Integer> colors = new HashSet<Integer>();
        for (int y = 0; y < image.getHeight(); y++)
        {
            // Counting stops once 257 colours are seen, since that already proves the limit is
            // exceeded. The result is therefore at most 257.
            for (int x = 0; x < image.getWidth() && colors.size() <= 256; x++)
                colors.add(image.getRGB(x, y));
        }
        return colors.size();
    }

    private static void reduceColors(BufferedImage image)
    {
        for (int y = 0; y < image.getHeight(); y++)
        {
            for (int x = 0; x < image.getWidth(); x++)
            {
                int rgb = image.getRGB(x, y);
                // Each channel is rounded to the nearest multiple of 51. For example, 130/51 ≈
                // 2.55 rounds to 3, giving 153. This leaves at most 6×6×6 = 216 colours.
                int r = Math.round(((rgb >> 16) & 0xff) / 51f) * 51;
                int g = Math.round(((rgb >> 8) & 0xff) / 51f) * 51;
                int b = Math.round((rgb & 0xff) / 51f) * 51;
                image.setRGB(x, y, 0xff000000 | (r << 16) | (g << 8) | b);
            }
        }
    }

    public String getExportFileExt()
    {
        return "gif";
    }

    public String getExportFileDesc()
    {
        return "GIF图像文件 (*.gif)";
    }
}
