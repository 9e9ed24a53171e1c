/*
 * Holds the text settings of a shape (font name, style bits, point size, color, a 0..100
 * transparency and an optional outline mode) and renders strings with them. drawString either
 * draws the glyphs directly in fontColor or, when useStrokeAndFill is set, turns the text into a
 * glyph outline that the owned FillFormat fills and the owned LineFormat strokes. setValue copies
 * every field and copies the two nested formats into this object's own instances; clone builds on
 * setValue. writeTo and readFrom use the same field order, so the two must be changed together.
 */
package com.obvilor.ibsgraph.shape.decorate;

import com.obvilor.ibsdraw.gui.GlobalSettings;
import com.obvilor.utils.io.JFReader;
import com.obvilor.utils.io.JFWriter;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.Stroke;
import java.io.IOException;

/**
 * 字体格式：字体名、样式（0 常规，1 粗体，2 斜体，3 粗斜体）、大小、颜色、透明度（0..100），
 * 以及描边填充文字所用的线型和填充格式。
 */
public class FontFormat
{
    /**
     * These initial values apply to a plain new FontFormat; getDefaultFontFormat instead copies
     * the global settings.
     */
    private String fontName = "Dialog";

    private int fontStyle = Font.PLAIN;

    private int fontSize = 12;

    private Color fontColor = Color.black;

    /**
     * 0 is opaque and 100 is invisible; drawString maps it to alpha (100 - t) / 100, so 25 gives
     * 0.75.
     */
    private int transparency = 0;

    /**
     * When true, drawString ignores fontColor and paints the glyph outline with fillFormat and
     * lineFormat instead.
     */
    private boolean useStrokeAndFill = false;

    /**
     * Owned instance: setValue and readFrom write into it rather than replacing it, so a reference
     * taken from getLineFormat keeps tracking this format.
     */
    private LineFormat lineFormat = new LineFormat();

    /**
     * Owned in the same way as lineFormat and returned directly by getFillFormat.
     */
    private FillFormat fillFormat = new FillFormat();

    public FontFormat()
    {
    }

    /**
     * 全局缺省字体格式的副本
     */
    public static FontFormat getDefaultFontFormat()
    {
        // Returns a copy, so editing the result never changes the global default.
        return (FontFormat) GlobalSettings.getInstance().getFontFormat().clone();
    }

    public String getFontName()
    {
        return fontName;
    }

    public void setFontName(String fontName)
    {
        this.fontName = fontName;
    }

    public int getFontStyle()
    {
        return fontStyle;
    }

    public void setFontStyle(int fontStyle)
    {
        this.fontStyle = fontStyle;
    }

    public int getFontSize()
    {
        return fontSize;
    }

    public void setFontSize(int fontSize)
    {
        this.fontSize = fontSize;
    }

    public Color getFontColor()
    {
        return fontColor;
    }

    public void setFontColor(Color fontColor)
    {
        this.fontColor = fontColor;
    }

    public int getTransparency()
    {
        return transparency;
    }

    public void setTransparency(int transparency)
    {
        this.transparency = transparency;
    }

    public boolean isUseStrokeAndFill()
    {
        return useStrokeAndFill;
    }

    public void setUseStrokeAndFill(boolean useStrokeAndFill)
    {
        this.useStrokeAndFill = useStrokeAndFill;
    }

    /**
     * 描边用的线型（返回本对象持有的实例）
     */
    public LineFormat getLineFormat()
    {
        return lineFormat;
    }

    /**
     * 填充文字用的填充格式（返回本对象持有的实例）
     */
    public FillFormat getFillFormat()
    {
        return fillFormat;
    }

    public boolean isBold()
    {
        return (fontStyle & Font.BOLD) != 0;
    }

    public boolean isItalic()
    {
        return (fontStyle & Font.ITALIC) != 0;
    }

    public boolean isBoldItalic()
    {
        // Unlike isBold and isItalic, this needs exactly both bits: style 3 gives true, while
        // style 1 gives false.
        return fontStyle == (Font.BOLD | Font.ITALIC);
    }

    /**
     * 样式代码与 Font.PLAIN/BOLD/ITALIC 的组合相同
     */
    public Font getFont()
    {
        return new Font(fontName, fontStyle, fontSize);
    }

    /**
     * 以 (x, y) 为基线左端画一行文字
     */
    public void drawString(Graphics2D g, String text, double x, double y)
    {
        if (text == null || text.length() == 0)
        {
            return;
        }
        Composite oldComposite = g.getComposite();
        Font oldFont = g.getFont();
        // Multiplies with any alpha already on the graphics, so nested transparency compounds:
        // transparency 25 under a composite alpha of 0.5 draws at 0.375.
        float alpha = (100 - transparency) / 100.0f;
        if (oldComposite instanceof AlphaComposite)
        {
            alpha *= ((AlphaComposite) oldComposite).getAlpha();
        }
        // SRC_OVER is used whatever rule the previous composite had; the previous composite is put
        // back at the end.
        g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, alpha));
        Font font = getFont();
        if (useStrokeAndFill)
        {
            // The outline is placed with its baseline origin at (x, y), so it lands where
            // g.drawString would have put the glyphs.
            Shape outline = font.createGlyphVector(g.getFontRenderContext(), text)
                    .getOutline((float) x, (float) y);
            fillFormat.fill(g, outline);
            Stroke oldStroke = g.getStroke();
            // The color is set after the fill so the stroke uses the line color; in this branch
            // the line color remains on g after the call.
            g.setColor(lineFormat.getLineColor());
            g.setStroke(lineFormat.getStroke());
            g.draw(outline);
            g.setStroke(oldStroke);
        }
        else
        {
            g.setFont(font);
            g.setColor(fontColor);
            g.drawString(text, (float) x, (float) y);
        }
        // Font and composite are restored on both paths; the stroke is restored only in the
        // outline branch, which is the only branch that changes it.
        g.setFont(oldFont);
        g.setComposite(oldComposite);
    }

    public void setValue(FontFormat other)
    {
        fontName = other.fontName;
        fontStyle = other.fontStyle;
        fontSize = other.fontSize;
        fontColor = other.fontColor;
        transparency = other.transparency;
        useStrokeAndFill = other.useStrokeAndFill;
        lineFormat.setValue(other.lineFormat);
        fillFormat.setValue(other.fillFormat);
    }

    public Object clone()
    {
        FontFormat copy = new FontFormat();
        copy.setValue(this);
        return copy;
    }

    public void writeTo(JFWriter out) throws IOException
    {
        out.writeUTF(fontName);
        out.writeInt(fontStyle);
        out.writeInt(fontSize);
        // The color is stored as an ARGB int and readFrom rebuilds it with hasAlpha true, so the
        // color's own alpha survives a round trip.
        out.writeInt(fontColor.getRGB());
        out.writeInt(transparency);
        out.writeBoolean(useStrokeAndFill);
        lineFormat.writeTo(out);
        fillFormat.writeTo(out);
    }

    /**
     * Reads in exactly the order writeTo writes; the nested formats come last and read their own
     * fields.
     */
    public void readFrom(JFReader in) throws IOException
    {
        fontName = in.readUTF();
        fontStyle = in.readInt();
        fontSize = in.readInt();
        fontColor = new Color(in.readInt(), true);
        transparency = in.readInt();
        useStrokeAndFill = in.readBoolean();
        lineFormat.readFrom(in);
        fillFormat.readFrom(in);
    }
}
