package com.obvilor.utils.image;

import java.awt.Image;
import java.awt.image.PixelGrabber;
import java.io.IOException;

/**
 * A frame made from an Image: its ARGB pixels are mapped to palette indexes by GifPalette.
 */
class DirectGif89Frame extends Gif89Frame
{

	private int[] argbPixels;

	DirectGif89Frame(Image img) throws IOException
	{
		// With -1 as width and height the whole image is grabbed. forceRGB true makes the pixels
		// arrive as default ARGB ints whatever the colour model is, which the int[] cast below
		// relies on.
		PixelGrabber pg = new PixelGrabber(img, 0, 0, -1, -1, true);
		try
		{
			// grabPixels returns false when the grab was aborted or failed.
			if (!pg.grabPixels()) throw new IOException("can't grab pixels from image");
		} catch (InterruptedException e)
		{
			throw new IOException("interrupted grabbing pixels from image");
		}
		width = pg.getWidth();
		height = pg.getHeight();
		argbPixels = (int[]) pg.getPixels();
		// One index byte per pixel, filled in later through getPixelSink.
		ciPixels = new byte[argbPixels.length];
	}

	Object getPixelSource()
	{
		return argbPixels;
	}

	/**
	 * Receives the palette index of each pixel.
	 */
	byte[] getPixelSink()
	{
		return ciPixels;
	}
}
