/*
 * Implements JFReader by forwarding every call to one DataInputStream, so multi-byte values are
 * read high byte first in the DataInput format. The reader holds no state of its own, and its
 * position is the stream's position.
 */
package com.obvilor.utils.io;

import java.io.DataInputStream;
import java.io.IOException;

public class JFBinaryReader implements JFReader
{

    private DataInputStream in;

    public JFBinaryReader(DataInputStream in)
    {
	this.in = in;
    }

    /**
     * May fill fewer than length bytes; returns -1 once the stream has ended.
     */
    public int read(byte[] bytes, int startIndex, int length) throws IOException
    {
	return in.read(bytes, startIndex, length);
    }

    /**
     * May skip fewer bytes than asked if the stream ends first.
     */
    public int skipBytes(int numOfBytes) throws IOException
    {
	return in.skipBytes(numOfBytes);
    }

    /**
     * Each fixed-size read throws EOFException when the stream ends before all its bytes arrive.
     */
    public boolean readBoolean() throws IOException
    {
	return in.readBoolean();
    }

    public byte readByte() throws IOException
    {
	return in.readByte();
    }

    public int readUnsignedByte() throws IOException
    {
	return in.readUnsignedByte();
    }

    public short readShort() throws IOException
    {
	return in.readShort();
    }

    public int readUnsignedShort() throws IOException
    {
	return in.readUnsignedShort();
    }

    public char readChar() throws IOException
    {
	return in.readChar();
    }

    public int readInt() throws IOException
    {
	return in.readInt();
    }

    public long readLong() throws IOException
    {
	return in.readLong();
    }

    public float readFloat() throws IOException
    {
	return in.readFloat();
    }

    public double readDouble() throws IOException
    {
	return in.readDouble();
    }

    /**
     * Reads a two-byte length followed by that many bytes of modified UTF-8.
     */
    public String readUTF() throws IOException
    {
	return in.readUTF();
    }
}
