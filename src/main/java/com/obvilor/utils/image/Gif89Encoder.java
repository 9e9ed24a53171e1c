package com.obvilor.utils.image;

import java.awt.Image;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes an Image as a GIF89a file: header, logical screen descriptor, global colour table, a
 * graphic control extension when some pixels are transparent, image descriptor, LZW image data
 * and trailer. The palette is built from the image's colours; more than 256 colours is refused
 * with an IOException.
 */
public class Gif89Encoder
{

	private GifPalette palette = new GifPalette();
	private Gif89Frame frame;

	public Gif89Encoder(Image image) throws IOException
	{
		frame = new DirectGif89Frame(image);
		// The frame's colours must be added before updateDepth, because the depth is taken from
		// the colours collected.
		palette.addFrame(frame);
		palette.updateDepth();
	}

	public void encode(OutputStream os) throws IOException
	{
		int depth = palette.getDepth();

		// The header comes first, and the order of every block after it is fixed by the GIF89a
		// format.
		os.write(new byte[] { 'G', 'I', 'F', '8', '9', 'a' });

		// logical screen descriptor: global table present, colour resolution and table size both
		// from the depth
		putShort(frame.getWidth(), os);
		putShort(frame.getHeight(), os);
		// Packed field: 0x80 marks a global table, bits 4-6 hold the colour resolution and bits
		// 0-2 the table size, both depth - 1. For example, depth 8 gives 0x80 | 0x70 | 0x07 =
		// 0xF7. The depth must lie between 1 and 8 for this to fit.
		os.write(0x80 | ((depth - 1) << 4) | (depth - 1));
		os.write(0); // background colour index
		os.write(0); // no aspect ratio

		palette.writePalette(os);

		int transparentIndex = palette.getTransparentIndex();
		if (transparentIndex != -1)
		{
			// Graphic control extension: introducer 0x21, label 0xF9, block size 4, packed 1 to
			// set the transparency flag, delay 0, the transparent index, then the block
			// terminator. The byte cast means the index must be between 0 and 255.
			os.write(new byte[] { 0x21, (byte) 0xF9, 4, 1, 0, 0, (byte) transparentIndex, 0 });
		}

		frame.encode(os, depth);

		os.write(0x3B); // trailer
		os.flush();
	}

	// little-endian 16 bit value
	static void putShort(int value, OutputStream os) throws IOException
	{
		// Values above 65535 are cut down without warning. For example, a width of 70000 is
		// written as 4464.
		os.write(value & 0xFF);
		os.write((value >> 8) & 0xFF);
	}
}
