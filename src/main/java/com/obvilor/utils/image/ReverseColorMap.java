package com.obvilor.utils.image;

import java.util.HashMap;

/**
 * Maps an RGB colour back to its palette index.
 */
class ReverseColorMap
{

	private HashMap<Integer, Integer> indexes = new HashMap<Integer, Integer>();

	/**
	 * Returns -1 when the colour is not in the palette.
	 */
	int getPaletteIndex(int rgb)
	{
		Integer index = indexes.get(rgb);
		return index == null ? -1 : index.intValue();
	}

	void put(int rgb, int index)
	{
		// Putting the same colour again replaces its earlier index.
		indexes.put(rgb, index);
	}
}
