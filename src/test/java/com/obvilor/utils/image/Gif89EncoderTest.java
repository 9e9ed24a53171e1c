/*
 * Round-trips images through the GIF encoder: each test encodes a BufferedImage into memory,
 * decodes the bytes with ImageIO and checks the result. Covers 2 and 200 colours, a transparent
 * ARGB pixel beside opaque ones, and a 257-colour image that encode must refuse with an
 * IOException.
 */
package com.obvilor.utils.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Random;

import javax.imageio.ImageIO;

import org.junit.Test;

public class Gif89EncoderTest
{

	/**
	 * Only the bytes the encoder wrote reach the assertions; ImageIO.read gives null when no
	 * registered reader accepts them.
	 */
	private static BufferedImage readBack(BufferedImage img) throws IOException
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		new Gif89Encoder(img).encode(out);
		return ImageIO.read(new ByteArrayInputStream(out.toByteArray()));
	}

	/** Two colours (smallest code size) and 200 random colours (8 bits, LZW table resets). */
	@Test
	public void picturesReadBackWithTheSamePixels() throws IOException
	{
		// Fixed seed, so a failing pixel is the same on every run.
		Random random = new Random(7);
		for (int colours : new int[] { 2, 200 })
		{
			BufferedImage img = new BufferedImage(97, 61, BufferedImage.TYPE_INT_RGB);
			// Pixels are 0x010305 times a value below colours; even 199 * 0x010305 = 0xC958E3
			// stays under 0x1000000, so each value is a distinct RGB.
			for (int y = 0; y < img.getHeight(); y++)
				for (int x = 0; x < img.getWidth(); x++)
					img.setRGB(x, y, 0x010305 * random.nextInt(colours));
			BufferedImage back = readBack(img);
			// Sizes are checked first, so a smaller decoded image fails here and not with an
			// out-of-range getRGB below.
			assertEquals(img.getWidth(), back.getWidth());
			assertEquals(img.getHeight(), back.getHeight());
			for (int y = 0; y < img.getHeight(); y++)
				for (int x = 0; x < img.getWidth(); x++)
					assertEquals(colours + " colours at " + x + "," + y, img.getRGB(x, y), back.getRGB(x, y));
		}
	}

	@Test
	public void transparentPixelsStayTransparent() throws IOException
	{
		// A new TYPE_INT_ARGB image is all 0x00000000, so every pixel not set here is transparent
		// black.
		BufferedImage img = new BufferedImage(4, 3, BufferedImage.TYPE_INT_ARGB);
		img.setRGB(1, 1, 0xFFFF0000);
		// before the first transparent pixel: an opaque pixel of its RGB, then a new colour after it
		img.setRGB(0, 0, 0xFF000000);
		img.setRGB(2, 0, 0xFF0000FF);
		BufferedImage back = readBack(img);
		// Passes only if opaque black keeps a palette entry apart from the transparent pixels that
		// share its RGB.
		assertEquals(0xFF000000, back.getRGB(0, 0));
		// Only alpha is compared, so whatever RGB the decoder reports for the transparent index
		// doesn't matter.
		assertEquals(0, back.getRGB(1, 0) >>> 24);
		assertEquals(0xFF0000FF, back.getRGB(2, 0));
		assertEquals(0xFFFF0000, back.getRGB(1, 1));
	}

	@Test
	public void moreThan256ColoursIsRefused()
	{
		// Colours 0x000000 to 0x000100 are 257 distinct values, one more than a GIF colour table
		// holds.
		BufferedImage img = new BufferedImage(257, 1, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 257; x++)
			img.setRGB(x, 0, x);
		try
		{
			// Returning normally reaches fail; any exception other than IOException escapes the
			// catch and errors the test.
			new Gif89Encoder(img).encode(new ByteArrayOutputStream());
			fail("257 colours were encoded");
		} catch (IOException expected)
		{
		}
	}
}
