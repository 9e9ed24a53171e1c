package com.obvilor.utils.image;

import java.awt.Color;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Used to hold / calculate the overall palette for the Image Sequence.
 */

class GifPalette
{

	private int[] palette = new int[256];

	private int depth;
	private int transparentIndex = -1; // no transparent colour = -1

	private ReverseColorMap colorMap;
	private int colorCount = 0;

	GifPalette()
	{
		colorMap = new ReverseColorMap();
	} // if no table is supplied assume we will generate later

	/**
	 * Only the first 256 colours are copied. colorMap stays null, so RGB frames are rejected for
	 * this palette.
	 */
	GifPalette(Color[] table)
	{
		int len = Math.min(palette.length, table.length);
		for (int i = 0; i < len; i++)
		{
			palette[i] = table[i].getRGB();
		} // make copy
	}

	int getDepth()
	{
		return depth;
	}

	int getTransparentIndex()
	{
		return transparentIndex;
	}

	void setTransparentIndex(int transparentIndex_)
	{
		transparentIndex = transparentIndex_;
	}

	void addFrame(Gif89Frame gf) throws IOException
	{

		// The format of the data in the frames is determined by the frame itself.
		if (gf instanceof DirectGif89Frame)
			mapDirectFrame((DirectGif89Frame) gf);
		else // IndexGif89Frame
		scanIndexFrame((IndexGif89Frame) gf);

	}

	// recalculate bit/colour depth
	void updateDepth()
	{
		depth = bitsFor(colorCount);
	}

	void writePalette(OutputStream os) throws IOException
	{
		// Writes 2^depth RGB triples and drops alpha. Unused slots go out as black, for example 5
		// colours gives depth 4 and 16 entries.
		int writeCount = 1 << depth;

		for (int i = 0; i < writeCount; ++i)
		{
			os.write((palette[i] >> 16) & 0xFF);
			os.write((palette[i] >> 8) & 0xFF);
			os.write((palette[i]) & 0xFF);
		}
	}

	private void mapDirectFrame(DirectGif89Frame f) throws IOException
	{

		if (colorMap == null) throw new IOException("RGB frames require palette autodetection");

		int[] rgb = (int[]) f.getPixelSource();
		byte[] ixs = f.getPixelSink();
		int len = rgb.length;
		for (int i = 0; i < len; ++i)
		{
			int c = rgb[i];
			// Alpha below 0x80 counts as transparent. The first such pixel takes the next palette
			// slot, kept out of the colour lookup so no opaque colour shares it. Later ones share
			// that slot.
			if (c >>> 24 < 0x80)
			{
				if (transparentIndex == -1)
				{
					if (colorCount == 256) throw new IOException("can't encode as GIF (> 256 colors)");
					transparentIndex = colorCount;
					palette[colorCount++] = c;
				}
				// map every transparent pixel to the transparent entry
				ixs[i] = (byte) transparentIndex;
				continue;
			}
			// Only opaque colours are looked up, by their RGB.
			int index = colorMap.getPaletteIndex(c & 0xFFFFFF); // map to index
			if (index == -1)
			{
				// new color, add to pal
				if (colorCount == 256) throw new IOException("can't encode as GIF (> 256 colors)");
				palette[colorCount] = c;
				colorMap.put(c & 0xFFFFFF, colorCount);
				ixs[i] = (byte) colorCount;
				++colorCount;
			} else
			{
				ixs[i] = (byte) index;
			}
		}

	}

	private void scanIndexFrame(IndexGif89Frame f) throws IOException
	{
		byte[] ixs = (byte[]) f.getPixelSource();
		for (int i = 0, len = ixs.length; i < len; ++i)
		{
			int ix = ixs[i] & 0xFF;
			// Index frames only raise colorCount to the highest index used plus one. No colours
			// are added.
			if (ix >= colorCount)
			{
				colorCount = ix + 1;
			}
		}
	}

	private int bitsFor(int nColors)
	{
		int b;
		// GIF colour tables here use only 1, 2, 4 or 8 bits.
		if (nColors <= 2)
			b = 1;
		else if (nColors <= 4)
			b = 2;
		else if (nColors <= 16)
			b = 4;
		else
			b = 8;
		return b;
	}
}
