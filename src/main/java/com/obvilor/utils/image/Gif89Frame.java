package com.obvilor.utils.image;

import java.io.IOException;
import java.io.OutputStream;

/**
 * One image of a GIF89 file: its size and its palette-index pixels (one byte per pixel, row by
 * row). Subclasses say where the pixels come from.
 */
abstract class Gif89Frame
{

	protected int width;
	protected int height;
	protected byte[] ciPixels; // palette indexes, width * height

	/**
	 * int[] ARGB pixels for a direct frame, byte[] palette indexes for an index frame.
	 */
	abstract Object getPixelSource();

	int getWidth()
	{
		return width;
	}

	int getHeight()
	{
		return height;
	}

	/**
	 * Writes the image descriptor (at 0,0, no local colour table, not interlaced) and the LZW
	 * compressed indexes.
	 */
	void encode(OutputStream os, int colorDepth) throws IOException
	{
		// Image separator, followed by left and top, both 0, and then the frame's size.
		os.write(0x2C);
		Gif89Encoder.putShort(0, os);
		Gif89Encoder.putShort(0, os);
		Gif89Encoder.putShort(width, os);
		Gif89Encoder.putShort(height, os);
		// Packed 0 means no local colour table, so the indexes refer to the global table that
		// Gif89Encoder has already written.
		os.write(0);
		// ciPixels must hold width * height indexes by now. colorDepth must be the depth used for
		// the global table.
		new GifLzwEncoder(width, height, ciPixels, false, colorDepth).encode(os);
	}
}
