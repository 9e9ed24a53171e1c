package com.obvilor.utils.image;

import java.io.IOException;
import java.io.OutputStream;

/**
 * LZW encoder for GIF image data.
 */
class GifLzwEncoder
{

	private static final int EOF = -1;

	private int width, height;
	private byte[] pixels;
	private int initCodeSize;

    private boolean interlace;
	private int remaining;
	private int xCur, yCur;
	private int pass;

    static final int BITS = 12;
	static final int HSIZE = 5003;

    int nBits;
	int maxBits = BITS;
	int maxCode;
	int maxMaxCode = 1 << BITS;
	int[] hashKeys = new int[HSIZE];
	int[] codeTab = new int[HSIZE];
	int hashSize = HSIZE;
	int freeEnt = 0;
	boolean clearFlag = false;

	int initBits;
	int clearCode, eofCode;
	int curAccum = 0;
	int accumBits = 0;
	int[] masks =
		{
			0x0000,
			0x0001,
			0x0003,
			0x0007,
			0x000F,
			0x001F,
			0x003F,
			0x007F,
			0x00FF,
			0x01FF,
			0x03FF,
			0x07FF,
			0x0FFF,
			0x1FFF,
			0x3FFF,
			0x7FFF,
			0xFFFF };

	int accumCount;
	byte[] accum = new byte[256];

	GifLzwEncoder(int width_, int height_, byte[] pixels_, boolean interlace_, int colorDepth)
	{
		this.width = width_;
		this.height = height_;
		this.pixels = pixels_;
		this.interlace = interlace_;
		// GIF requires a minimum LZW code size of 2, so 1-bit images are still encoded with 2.
		this.initCodeSize = Math.max(2, colorDepth);
	}

	void encode(OutputStream os) throws IOException
	{
		os.write(initCodeSize); // write "initial code size" byte

		remaining = width * height; // reset navigation variables
		xCur = 0;
		yCur = 0;
		pass = 0;

		// Codes start one bit wider than the root size. For example, depth 8 gives 9-bit codes,
		// clear code 256, end code 257 and first free code 258.
		compress(initCodeSize + 1, os); // compress and write the pixel data

		os.write(0); // write block terminator
	}

	/**
	 * Interlaced passes visit rows 0,8,16..., then 4,12..., then 2,6..., then 1,3,5...
	 */
	private void bumpPixel()
	{

		// Bump the current X position
		xCur++;

		if (xCur == width)
		{
			xCur = 0;

			if (!interlace)
			{
				yCur++;
			} else
			{
				switch (pass)
				{
				case 0:
					yCur += 8;
					if (yCur >= height)
					{
						pass++;
						yCur = 4;
					}
					break;

				case 1:
					yCur += 8;
					if (yCur >= height)
					{
						pass++;
						yCur = 2;
					}
					break;

				case 2:
					yCur += 4;
					if (yCur >= height)
					{
						pass++;
						yCur = 1;
					}
					break;

				case 3:
					yCur += 2;
					break;
				}
			}
		}
	}

	private int nextPixel()
	{
		// Returns EOF after exactly width*height pixels, so the row position never needs its own
		// bounds check.
		if (remaining == 0) return EOF;

		--remaining;

		byte pix = pixels[yCur * width + xCur];

		bumpPixel();

		// Mask to 0..255 so that pixel values of 128 and above do not become negative keys.
		return pix & 0xff;
	}

	final int maxCode(int nBits_)
	{
		return (1 << nBits_) - 1;
	}

	void compress(int initBits_, OutputStream outs) throws IOException
	{
		int fcode;
		int c;
		int prefix;
		int disp;
		int hsizeReg;
		int hshift;

		this.initBits = initBits_;

		clearFlag = false;
		nBits = this.initBits;
		maxCode = maxCode(nBits);

		clearCode = 1 << (initBits_ - 1);
		eofCode = clearCode + 1;
		freeEnt = clearCode + 2;

		resetBuffer();

		prefix = nextPixel();

		hshift = 0;
		// With HSIZE 5003 this loop runs 4 times (5003 to 80048), so hshift becomes 4. (c << 4) ^
		// prefix then stays below 4096, inside the table.
		for (fcode = hashSize; fcode < 65536; fcode *= 2)
			++hshift;
		hshift = 8 - hshift; // set hash code range bound

		hsizeReg = hashSize;
		clearHash(hsizeReg); // clear hash table

		output(clearCode, outs);

		outer_loop: 
		while ((c = nextPixel()) != EOF)
		{
			// The key packs the pixel above the 12-bit prefix code, so each prefix/pixel pair has
			// a distinct key.
			fcode = (c << maxBits) + prefix;
			int index = (c << hshift) ^ prefix; // xor hashing

			if (hashKeys[index] == fcode)
			{
				prefix = codeTab[index];
				continue;
			} else if (hashKeys[index] >= 0)
			{ // non-empty slot
				disp = hsizeReg - index; // secondary hash
				// At index 0 a step of hsizeReg would wrap back to 0 forever, so the step is 1
				// instead.
				if (index == 0) disp = 1;
				do
				{
					if ((index -= disp) < 0) index += hsizeReg;

					if (hashKeys[index] == fcode)
					{
						prefix = codeTab[index];
						continue outer_loop;
					}
				} while (hashKeys[index] >= 0);
			}

			output(prefix, outs);
			prefix = c;
			// Once 4096 codes exist the table is full: a clear code is sent and the table restarts
			// rather than growing.
			if (freeEnt < maxMaxCode)
			{
				codeTab[index] = freeEnt++; // code -> hashtable
				hashKeys[index] = fcode;
			} else
				clearBlock(outs);
		}

		// Put out the final code.
		output(prefix, outs);
		output(eofCode, outs);
	}

	// Appends a code of nBits bits to the bit accumulator and
	// writes out every complete byte. After eofCode the remaining
	// bits are written and the data block is flushed.

	void output(int code, OutputStream outs) throws IOException
	{
		// Keep only the bits still pending, so bits already written cannot leak into the new code.
		curAccum &= masks[accumBits];

		if (accumBits > 0)
			curAccum |= (code << accumBits);
		else
			curAccum = code;

		accumBits += nBits;

		while (accumBits >= 8)
		{
			addByte((byte) (curAccum & 0xff), outs);
			curAccum >>= 8;
			accumBits -= 8;
		}

		// If the next entry is going to be too big for the
		// code size,
		// then increase it, if possible.

		if (freeEnt > maxCode || clearFlag)
		{
			if (clearFlag)
			{
				nBits = initBits;
				maxCode = maxCode(nBits);
				clearFlag = false;
			} else
			{
				++nBits;
				// At 12 bits maxCode becomes 4096, which freeEnt never exceeds, so codes never
				// grow past 12 bits.
				if (nBits == maxBits)
					maxCode = maxMaxCode;
				else
					maxCode = maxCode(nBits);
			}
		}

		if (code == eofCode)
		{
			// At EOF, write the rest of the buffer.
			while (accumBits > 0)
			{
				addByte((byte) (curAccum & 0xff), outs);
				curAccum >>= 8;
				accumBits -= 8;
			}

			flushBuffer(outs);
		}
	}

	void clearBlock(OutputStream outs) throws IOException
	{
		clearHash(hashSize);
		freeEnt = clearCode + 2;
		clearFlag = true;

		output(clearCode, outs);
	}

	// reset code table
	void clearHash(int hsize)
	{
		for (int i = 0; i < hsize; ++i)
			hashKeys[i] = -1;
	}

	void resetBuffer()
	{
		accumCount = 0;
	}

	void addByte(byte c, OutputStream outs) throws IOException
	{
		accum[accumCount++] = c;
		// Sub-blocks hold at most 254 bytes, so the length byte written before each one always
		// fits.
		if (accumCount >= 254) flushBuffer(outs);
	}

	void flushBuffer(OutputStream outs) throws IOException
	{
		if (accumCount > 0)
		{
			outs.write(accumCount);
			outs.write(accum, 0, accumCount);
			accumCount = 0;
		}
	}
}
