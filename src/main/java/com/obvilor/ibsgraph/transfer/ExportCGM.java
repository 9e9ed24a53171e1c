/*
 * Writes the page as a binary CGM metafile by handing a CGMGraphics over the file stream to
 * exportVector, which draws the page onto it. The FreeHEP base class keeps the transform, clip,
 * paint, stroke and font as state. Each drawing hook here reads that state at the moment it runs
 * and emits complete CGM elements. writeHeader opens the metafile and picture, and writeTrailer
 * closes them. Every element is built in two steps: the encoding helpers append parameters to one
 * shared buffer, then element() writes the header and drains that buffer. One element's parameters
 * must therefore never be interleaved with another's.
 */
package com.obvilor.ibsgraph.transfer;

import org.freehep.graphicsio.AbstractVectorGraphicsIO;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.TexturePaint;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.RenderedImage;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * 导出为 CGM 文件（ISO 8632-3 二进制编码，版本 1）。页面经 drawExport 画到 CGMGraphics 上：
 * 线条展平为 POLYLINE，填充为 POLYGON / POLYGON SET，文字为 TEXT，图像为 CELL ARRAY。
 * 颜色为直接颜色（RGB 各 8 位），VDC 为定点实数，一个 VDC 单位为一个像素。
 */
public class ExportCGM extends ExportBase
{
    protected void writeFile(String fileName) throws IOException
    {
        // The try-with-resources block closes the file even when drawing throws, including the
        // UncheckedIOException that draw and fill use to wrap write failures.
        try (OutputStream out = new BufferedOutputStream(new FileOutputStream(fileName)))
        {
            exportVector(new CGMGraphics(out, getExportSize()));
        }
    }

    public String getExportFileExt()
    {
        return "cgm";
    }

    public String getExportFileDesc()
    {
        return "CGM图元文件 (*.cgm)";
    }

    /**
     * 把 Graphics2D 的绘制写成 CGM 图元。变换、裁剪、颜色、线型由 FreeHEP 的基类记录，
     * 每个图元按当时的状态写出；坐标先变换到设备空间，再把 y 轴翻转为 CGM 的向上方向。
     */
    private static class CGMGraphics extends AbstractVectorGraphicsIO
    {
        /**
         * This is the maximum distance, in device pixels, between a curve and its flattened line
         * segments. Shapes are transformed to device space before flattening, so the tolerance
         * does not depend on zoom.
         */
        private static final double FLATNESS = 0.25;

        private DataOutputStream out;

        /**
         * This is the page height in pixels, used by point() to flip y. A child graphics copies it
         * so that all of them flip against the same page.
         */
        private int height;

        /**
         * Every encoding helper writes through data into this buffer, and element() empties it
         * after each element.
         */
        private ByteArrayOutputStream params = new ByteArrayOutputStream();

        private DataOutputStream data = new DataOutputStream(params);

        CGMGraphics(OutputStream os, Dimension size)
        {
            super(size, false);
            out = new DataOutputStream(os);
            height = size.height;
        }

        CGMGraphics(CGMGraphics parent)
        {
            super(parent, true);
            // A child graphics from create() writes straight to the parent's stream. Its elements
            // interleave with the parent's in call order.
            out = parent.out;
            height = parent.height;
        }

        //---------------------------------------------
        // 编码：命令头为类（15-12 位）、编号（11-5 位）、参数长度（4-0 位，>=31 时用长格式）
        //---------------------------------------------
        private void element(int elementClass, int id) throws IOException
        {
            // The parameters are taken and the buffer is reset before anything is written, so the
            // next element starts from an empty buffer. For example, POLYLINE (class 4, id 1) with
            // 6 parameter bytes gets the header (4<<12)|(1<<5)|6 = 0x4026.
            byte[] bytes = params.toByteArray();
            params.reset();
            int len = bytes.length;
            if (len < 31)
            {
                out.writeShort((elementClass << 12) | (id << 5) | len);
                out.write(bytes);
                // Parameter lists are padded to an even byte count so the next header starts on a
                // 16-bit boundary.
                if (len % 2 == 1)
                    out.write(0);
                return;
            }
            out.writeShort((elementClass << 12) | (id << 5) | 31);
            int pos = 0;
            while (pos < len)
            {
                // 长格式每段最多 32767 字节，第 15 位表示后面还有分段
                int part = Math.min(len - pos, 32766);
                // The partition length is capped at 32766, which is even, so only the final
                // partition can need a pad byte. Bit 15 is set on every partition except the last.
                out.writeShort((pos + part < len ? 0x8000 : 0) | part);
                out.write(bytes, pos, part);
                pos += part;
                if (part % 2 == 1)
                    out.write(0);
            }
        }

        private void integer(int v) throws IOException
        {
            // CGM integers are 16-bit here, so out-of-range values saturate instead of wrapping.
            // For example, 40000 becomes 32767.
            data.writeShort(Math.max(-32768, Math.min(32767, v)));
        }

        /**
         * VDC 为 32 位定点实数：16 位有符号整数部分，16 位无符号小数部分
         */
        private void vdc(double v) throws IOException
        {
            // The clamp to ±32767 keeps the integer part within a signed 16-bit value.
            v = Math.max(-32767, Math.min(32767, v));
            int whole = (int) Math.floor(v);
            // The fraction is always non-negative because floor is used. For example, -1.25 gives
            // whole -2 and fraction round(0.75*65536) = 49152.
            int fraction = (int) Math.round((v - whole) * 65536);
            // Rounding can reach 65536 when v is just below an integer. For example, 2.9999999
            // would otherwise emit fraction 65536, so it carries into the integer part as 3.0.
            if (fraction == 65536)
            {
                whole++;
                fraction = 0;
            }
            data.writeShort(whole);
            data.writeShort(fraction);
        }

        private void point(double x, double y) throws IOException
        {
            vdc(x);
            // Java 2D y grows downward and CGM y grows upward, so y is mirrored inside the page.
            // With height 600, y = 100 becomes 500.
            vdc(height - y);
        }

        private void color(Color c) throws IOException
        {
            // These are three 8-bit direct-colour components. Alpha is dropped.
            data.write(c.getRed());
            data.write(c.getGreen());
            data.write(c.getBlue());
        }

        private void string(String s) throws IOException
        {
            // Characters outside ISO-8859-1 become the charset's replacement byte, and text beyond
            // 32767 bytes is cut off.
            byte[] b = s.getBytes(StandardCharsets.ISO_8859_1);
            int n = Math.min(b.length, 32767);
            // Lengths 0–254 fit in one byte. Longer strings use the marker 255 followed by a
            // 16-bit length.
            if (n < 255)
            {
                data.write(n);
            }
            else
            {
                data.write(255);
                data.writeShort(n);
            }
            data.write(b, 0, n);
        }

        //---------------------------------------------
        // 图元文件和图片
        //---------------------------------------------
        public void writeHeader() throws IOException
        {
            // BEGIN METAFILE takes the metafile name as its only parameter. Each group below fills
            // the buffer first and then calls element().
            string("IBS Graph");
            element(0, 1);                          // BEGIN METAFILE
            integer(1);
            element(1, 1);                          // METAFILE VERSION
            string("IBS graphic editor export");
            element(1, 2);                          // METAFILE DESCRIPTION
            integer(1);
            integer(-1);
            integer(0);
            element(1, 11);                         // METAFILE ELEMENT LIST: drawing set
            integer(1);
            element(1, 3);                          // VDC TYPE: real
            // The defaults replacement carries an embedded element. This is a VDC REAL PRECISION
            // header (class 3, id 2, 6 bytes) followed by three integers: 1 for fixed point, then
            // 16 whole bits and 16 fraction bits. These match the layout vdc() writes.
            integer((3 << 12) | (2 << 5) | 6);      // 其中的 VDC REAL PRECISION: fixed point 16.16
            integer(1);
            integer(16);
            integer(16);
            element(1, 12);                         // METAFILE DEFAULTS REPLACEMENT
            string("Helvetica");
            element(1, 13);                         // FONT LIST
            // BEGIN PICTURE takes the picture name.
            string("Page 1");
            element(0, 3);                          // BEGIN PICTURE
            integer(1);
            element(2, 2);                          // COLOUR SELECTION MODE: direct
            integer(0);
            element(2, 3);                          // LINE WIDTH SPECIFICATION MODE: absolute
            // The VDC extent runs from (0,0) to (width,height). Combined with the y flip in
            // point(), the page's top-left corner lands at (0,height).
            vdc(0);
            vdc(0);
            vdc(getSize().width);
            vdc(height);
            element(2, 6);                          // VDC EXTENT
            color(Color.white);
            element(2, 7);                          // BACKGROUND COLOUR
            element(0, 4);                          // BEGIN PICTURE BODY
        }

        public void writeTrailer() throws IOException
        {
            // END PICTURE must come before END METAFILE to close the picture opened in
            // writeHeader.
            element(0, 5);                          // END PICTURE
            element(0, 2);                          // END METAFILE
        }

        public void closeStream() throws IOException
        {
            // This closes the DataOutputStream and the stream it wraps.
            out.close();
        }

        //---------------------------------------------
        // 图元
        //---------------------------------------------
        /**
         * 当前画笔的颜色；渐变取两端颜色的平均
         */
        private Color currentColor()
        {
            // A solid Color is used as it is. A gradient collapses to one flat colour because CGM
            // elements here carry a single colour.
            Paint p = getPaint();
            if (p instanceof Color)
                return (Color) p;
            if (p instanceof GradientPaint)
            {
                Color a = ((GradientPaint) p).getColor1();
                Color b = ((GradientPaint) p).getColor2();
                // Integer averaging rounds down. For example, red (255,0,0) with blue (0,0,255)
                // gives (127,0,127).
                return new Color((a.getRed() + b.getRed()) / 2, (a.getGreen() + b.getGreen()) / 2,
                        (a.getBlue() + b.getBlue()) / 2);
            }
            // For any other paint, such as TexturePaint, this falls back to the current colour.
            return getColor();
        }

        /**
         * 设备空间中的裁剪区；图形整个在裁剪区内时返回 null
         */
        private Area deviceClip(Rectangle2D deviceBounds)
        {
            Shape clip = getClip();
            if (clip == null)
                return null;
            // The clip is held in user space, so it is moved to device space with the current
            // transform to compare against device bounds.
            Area area = new Area(getTransform().createTransformedShape(clip));
            // When the clip fully contains the shape, callers skip clipping entirely.
            return area.contains(deviceBounds) ? null : area;
        }

        /**
         * 展平的子路径（设备坐标），每个子路径为 x0,y0,x1,y1...，封闭的子路径末尾重复起点
         */
        private static List<double[]> flatten(Shape deviceShape)
        {
            List<double[]> paths = new ArrayList<double[]>();
            List<Double> cur = new ArrayList<Double>();
            double[] c = new double[6];
            // The flattening iterator yields only MOVETO, LINETO and CLOSE, so c[0] and c[1]
            // always hold the segment's end point.
            for (PathIterator pi = deviceShape.getPathIterator(null, FLATNESS); !pi.isDone(); pi.next())
            {
                int type = pi.currentSegment(c);
                // A new MOVETO first saves the open subpath collected so far.
                if (type == PathIterator.SEG_MOVETO && cur.size() > 0)
                {
                    paths.add(toArray(cur));
                    cur.clear();
                }
                if (type == PathIterator.SEG_CLOSE)
                {
                    // Closing appends the subpath's first point again. A unit square from (0,0)
                    // therefore becomes 0,0,1,0,1,1,0,1,0,0. A CLOSE with no pending points adds
                    // nothing.
                    if (cur.size() >= 2)
                    {
                        cur.add(cur.get(0));
                        cur.add(cur.get(1));
                        paths.add(toArray(cur));
                    }
                    cur.clear();
                }
                else
                {
                    cur.add(c[0]);
                    cur.add(c[1]);
                }
            }
            // A trailing subpath that was never closed is still returned.
            if (cur.size() > 0)
                paths.add(toArray(cur));
            return paths;
        }

        private static double[] toArray(List<Double> list)
        {
            double[] a = new double[list.size()];
            for (int i = 0; i < a.length; i++)
                a[i] = list.get(i);
            return a;
        }

        private double deviceScale()
        {
            // This is the square root of the absolute determinant, an average scale factor. A
            // uniform scale of 2 has determinant 4 and gives 2. It converts user-space widths and
            // heights to device pixels.
            return Math.sqrt(Math.abs(getTransform().getDeterminant()));
        }

        public void draw(Shape s)
        {
            Stroke stroke = getStroke();
            Shape device = getTransform().createTransformedShape(s);
            // The bounds include the stroke width, so a wide line that pokes outside the clip is
            // still treated as clipped.
            Rectangle2D bounds = getTransform().createTransformedShape(stroke.createStrokedShape(s)).getBounds2D();
            // POLYLINE cannot be clipped and only BasicStroke is understood. In both cases the
            // stroke outline goes through fill(), which intersects it with the clip.
            if (!(stroke instanceof BasicStroke) || deviceClip(bounds) != null)
            {
                // 裁剪过的线（如阴影线）画成填充的轮廓
                fill(stroke.createStrokedShape(s));
                return;
            }
            BasicStroke bs = (BasicStroke) stroke;
            float[] dash = bs.getDashArray();
            int lineType = 1;                                   // 实线
            if (dash != null)
                lineType = dash.length >= 6 ? 5 : dash.length >= 4 ? 4 : dash[0] <= bs.getLineWidth() * 1.5 ? 3 : 2;
            try
            {
                integer(lineType);
                element(5, 2);                                  // LINE TYPE
                // The width is scaled to device pixels and never drops below 1, so hairlines stay
                // visible.
                vdc(Math.max(1, bs.getLineWidth() * deviceScale()));
                element(5, 3);                                  // LINE WIDTH
                color(currentColor());
                element(5, 4);                                  // LINE COLOUR
                for (double[] p : flatten(device))
                {
                    // A subpath with only one point cannot form a polyline segment, so it is
                    // skipped.
                    if (p.length < 4)
                        continue;
                    for (int i = 0; i < p.length; i += 2)
                        point(p[i], p[i + 1]);
                    element(4, 1);                              // POLYLINE
                }
            }
            catch (IOException e)
            {
                // Graphics2D drawing methods cannot throw checked exceptions, so write failures
                // surface unchecked.
                throw new UncheckedIOException(e);
            }
        }

        public void fill(Shape s)
        {
            Shape device = getTransform().createTransformedShape(s);
            Area clip = deviceClip(device.getBounds2D());
            if (clip != null)
            {
                // The clipped result replaces the shape, so the written polygons are already
                // trimmed to the clip.
                clip.intersect(new Area(device));
                device = clip;
            }
            List<double[]> paths = new ArrayList<double[]>();
            for (double[] p : flatten(device))
            {
                // Fewer than three points (six values) cannot enclose an area, so such subpaths
                // are dropped.
                if (p.length >= 6)
                    paths.add(p);
            }
            if (paths.isEmpty())
                return;
            try
            {
                integer(1);
                element(5, 22);                                 // INTERIOR STYLE: solid
                color(currentColor());
                element(5, 23);                                 // FILL COLOUR
                // One subpath becomes a plain POLYGON. Several, such as a ring with a hole, must
                // go in one POLYGON SET so the interior is computed across all of them.
                if (paths.size() == 1)
                {
                    double[] p = paths.get(0);
                    for (int i = 0; i < p.length; i += 2)
                        point(p[i], p[i + 1]);
                    element(4, 7);                              // POLYGON
                    return;
                }
                for (double[] p : paths)
                {
                    for (int i = 0; i < p.length; i += 2)
                    {
                        point(p[i], p[i + 1]);
                        // Each vertex carries an edge flag. 1 means visible with more to come, and
                        // 3 closes the sub-polygon. Two closed squares of five points each get
                        // flags 1,1,1,1,3 twice.
                        integer(i + 2 < p.length ? 1 : 3);      // 边可见；最后一点闭合子多边形
                    }
                }
                element(4, 8);                                  // POLYGON SET
            }
            catch (IOException e)
            {
                throw new UncheckedIOException(e);
            }
        }

        protected void writeString(String text, double x, double y) throws IOException
        {
            AffineTransform t = getTransform();
            Point2D p = t.transform(new Point2D.Double(x, y), null);
            // The character height is taken as the visual height of "H" in the current font, then
            // scaled to device pixels.
            Rectangle2D cap = getFont().createGlyphVector(getFontRenderContext(), "H").getVisualBounds();
            color(currentColor());
            element(5, 14);                                     // TEXT COLOUR
            vdc(cap.getHeight() * deviceScale());
            element(5, 15);                                     // CHARACTER HEIGHT
            // 字符的向上和基线方向：用户空间的 (0,-1)、(1,0) 变换到设备空间，再翻转 y
            double ux = -t.getShearX();
            double uy = t.getScaleY();
            double bx = t.getScaleX();
            double by = -t.getShearY();
            // The lengths are floored at 1e-9 so a degenerate transform does not divide by zero.
            // Under the identity transform, up is (0,1) and baseline is (1,0).
            double ul = Math.max(Math.hypot(ux, uy), 1e-9);
            double bl = Math.max(Math.hypot(bx, by), 1e-9);
            vdc(ux / ul);
            vdc(uy / ul);
            vdc(bx / bl);
            vdc(by / bl);
            element(5, 16);                                     // CHARACTER ORIENTATION
            // The text is anchored at the transformed user point, flipped like every other point.
            point(p.getX(), p.getY());
            integer(1);                                         // 最后一段文字
            string(text);
            element(4, 4);                                      // TEXT
        }

        protected void writeImage(RenderedImage image, AffineTransform xform, Color bkg) throws IOException
        {
            AffineTransform t = new AffineTransform(getTransform());
            t.concatenate(xform);
            int w = image.getWidth();
            int h = image.getHeight();
            // A cell array is placed by three corners: P at the image origin, Q at the opposite
            // corner, R at the end of the first row. Rotation and shear of xform carry through.
            Point2D p = t.transform(new Point2D.Double(0, 0), null);
            Point2D q = t.transform(new Point2D.Double(w, h), null);
            Point2D r = t.transform(new Point2D.Double(w, 0), null);
            point(p.getX(), p.getY());
            point(q.getX(), q.getY());
            point(r.getX(), r.getY());
            // The width and height go through integer() and saturate above 32767.
            integer(w);
            integer(h);
            integer(0);                                         // 颜色精度取缺省值
            integer(1);                                         // 按行排列的颜色表
            // The image is redrawn onto an opaque RGB canvas filled with bkg, or white when bkg is
            // null. This flattens transparency and gives every cell a plain RGB value.
            BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = img.createGraphics();
            g.setColor(bkg != null ? bkg : Color.white);
            g.fillRect(0, 0, w, h);
            g.drawRenderedImage(image, new AffineTransform());
            g.dispose();
            for (int y = 0; y < h; y++)
            {
                for (int x = 0; x < w; x++)
                    color(new Color(img.getRGB(x, y)));
                // Each cell takes 3 bytes, so an odd width makes rows odd-length. For example, w =
                // 5 gives 15 bytes plus one pad byte.
                if (w * 3 % 2 == 1)
                    data.write(0);                              // 每行补齐到偶数字节
            }
            // Large images exceed 30 parameter bytes, so element() writes them in long form, split
            // into partitions.
            element(4, 9);                                      // CELL ARRAY
        }

        //---------------------------------------------
        // 状态由基类记录，绘制时读取，这里不写任何内容
        //---------------------------------------------
        public void writeBackground()
        {
        }

        public void writeComment(String comment)
        {
        }

        protected void writeGraphicsSave()
        {
        }

        protected void writeGraphicsRestore()
        {
        }

        protected void writeTransform(AffineTransform t)
        {
        }

        protected void writeClip(Shape s)
        {
        }

        protected void writeSetClip(Shape s)
        {
        }

        protected void writePaint(Color c)
        {
        }

        protected void writePaint(GradientPaint p)
        {
        }

        protected void writePaint(TexturePaint p)
        {
        }

        protected void writePaint(Paint p)
        {
        }

        protected void writeFont(Font font)
        {
        }

        public Graphics create()
        {
            // The child shares the output stream and page height, so its drawing lands in the same
            // picture.
            return new CGMGraphics(this);
        }

        public Graphics create(double x, double y, double width, double height)
        {
            CGMGraphics g = new CGMGraphics(this);
            // The clip rectangle is set after the translation, so it is measured from the new
            // origin (x,y).
            g.translate(x, y);
            g.clipRect(0, 0, width, height);
            return g;
        }

        public void copyArea(int x, int y, int width, int height, int dx, int dy)
        {
        }

        public void setPaintMode()
        {
        }

        public void setXORMode(Color c)
        {
        }

        public GraphicsConfiguration getDeviceConfiguration()
        {
            return null;
        }

        public String toString()
        {
            return "CGMGraphics";
        }
    }
}
