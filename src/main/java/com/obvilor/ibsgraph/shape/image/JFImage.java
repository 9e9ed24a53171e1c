/*
 * A shape that shows a bitmap stretched over its bounding box. The picture is kept in two forms:
 * PNG bytes, which go to the file, and a decoded BufferedImage, which is used for drawing.
 * setImage and readFrom set both forms. For hit testing, any point inside the box counts, and
 * otherwise the superclass test decides.
 */
package com.obvilor.ibsgraph.shape.image;

import com.obvilor.ibsgraph.geom.JFPoint;
import com.obvilor.ibsgraph.shape.base.AbstractShape;
import com.obvilor.utils.io.JFReader;
import com.obvilor.utils.io.JFWriter;

import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * 图像：外框内的一幅图片，以 PNG 格式保存在文件中
 */
public class JFImage extends AbstractShape
{
    /**
     * Encoded PNG bytes, empty until an image is set; written after the superclass data with a
     * length prefix.
     */
    private byte[] imageData = new byte[0];

    /**
     * transient, so Java serialization skips it; readFrom rebuilds it from imageData.
     */
    private transient BufferedImage image;

    public JFImage()
    {
        initFormats(false, false, false);
    }

    /**
     * 左上角在 (x, y)，外框与图片同样大小
     */
    public JFImage(double x, double y, BufferedImage image) throws IOException
    {
        this();
        // The box starts at the image's pixel size, giving one page unit per image pixel.
        initBox(x, y, image.getWidth(), image.getHeight());
        setImage(image);
        centerLabel();
    }

    public BufferedImage getImage()
    {
        return image;
    }

    /**
     * 更换图片，外框不变
     */
    public void setImage(BufferedImage image) throws IOException
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // If encoding throws, both fields stay as they were, because they are assigned only
        // afterwards.
        ImageIO.write(image, "png", bytes);
        this.imageData = bytes.toByteArray();
        this.image = image;
    }

    public int getShapeType()
    {
        return TYPE_IMAGE;
    }

    public Shape getPath()
    {
        return getBoxTransform().createTransformedShape(new Rectangle2D.Double(0, 0, 1, 1));
    }

    public boolean contains(JFPoint p, double tolerance)
    {
        return getPath().contains(p.getX(), p.getY()) || super.contains(p, tolerance);
    }

    protected void drawShape(Graphics2D g2)
    {
        if (image == null)
            return;
        AffineTransform t = getBoxTransform();
        // The scale is applied to image coordinates before the box transform, so an image of any
        // pixel size, such as 200 by 100, maps onto the unit square and fills the box.
        t.scale(1.0 / image.getWidth(), 1.0 / image.getHeight());
        g2.drawImage(image, t, null);
    }

    public void writeTo(JFWriter out) throws IOException
    {
        super.writeTo(out);
        out.writeInt(imageData.length);
        out.write(imageData);
    }

    public void readFrom(JFReader in) throws IOException
    {
        super.readFrom(in);
        // The length prefix goes through checkCount before the array is allocated.
        int n = checkCount(in.readInt());
        imageData = new byte[n];
        int off = 0;
        // read may return fewer bytes than requested, so the loop keeps reading until n bytes
        // arrive; a negative result means the stream ended early.
        while (off < n)
        {
            int r = in.read(imageData, off, n - off);
            if (r < 0)
                throw new IOException("corrupt file: image data");
            off += r;
        }
        // ImageIO.read returns null for bytes it cannot decode; drawShape then draws nothing
        // because of its null check.
        image = ImageIO.read(new ByteArrayInputStream(imageData));
    }
}
