/*
 * Implements JFWriter by forwarding every call to one DataOutputStream, so multi-byte values are
 * written high byte first in the DataOutput format. Nothing is buffered here, so flushing and
 * closing belong to whoever owns the stream.
 */
package com.obvilor.utils.io;

import java.io.DataOutputStream;
import java.io.IOException;

public class JFBinaryWriter implements JFWriter
{

    private DataOutputStream out;

    public JFBinaryWriter(DataOutputStream out)
    {
	this.out = out;
    }

    public void write(byte[] v) throws IOException
    {
	out.write(v);
    }

    public void write(byte[] b, int off, int len) throws IOException
    {
	out.write(b, off, len);

    }

    public void writeBoolean(boolean v) throws IOException
    {
	out.writeBoolean(v);

    }

    public void writeByte(int v) throws IOException
    {
	out.writeByte(v);

    }

    /**
     * Only the low 16 bits of v are written.
     */
    public void writeShort(int v) throws IOException
    {
	out.writeShort(v);

    }

    public void writeChar(int v) throws IOException
    {
	out.writeChar(v);

    }

    public void writeInt(int v) throws IOException
    {
	out.writeInt(v);

    }

    public void writeLong(long v) throws IOException
    {
	out.writeLong(v);

    }

    public void writeFloat(float v) throws IOException
    {
	out.writeFloat(v);

    }

    public void writeDouble(double v) throws IOException
    {
	out.writeDouble(v);

    }

    /**
     * Writes one byte per char, keeping only the low eight bits, so characters above 255 lose
     * data.
     */
    public void writeBytes(String s) throws IOException
    {
	out.writeBytes(s);

    }

    /**
     * Writes two bytes per char.
     */
    public void writeChars(String s) throws IOException
    {
	out.writeChars(s);

    }

    /**
     * Writes a two-byte length and then modified UTF-8; throws UTFDataFormatException if the
     * encoded form exceeds 65535 bytes.
     */
    public void writeUTF(String s) throws IOException
    {
	out.writeUTF(s);

    }
}
