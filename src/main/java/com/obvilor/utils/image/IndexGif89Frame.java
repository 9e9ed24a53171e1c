package com.obvilor.utils.image;

/**
 * A frame whose pixels are already palette indexes into a given palette.
 */
class IndexGif89Frame extends Gif89Frame
{

	IndexGif89Frame(int width_, int height_, byte[] ciPixels_)
	{
		width = width_;
		height = height_;
		// The caller's array is kept as it is, so later changes to it show up in the encoded
		// image.
		ciPixels = ciPixels_;
	}

	Object getPixelSource()
	{
		return ciPixels;
	}
}
