package com.obvilor.utils.io;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.junit.Test;

public class JFBinaryRoundTripTest
{

    @Test
    public void everyValueTypeReadsBack() throws IOException
    {
	ByteArrayOutputStream bytes = new ByteArrayOutputStream();
	JFWriter w = new JFBinaryWriter(new DataOutputStream(bytes));
	w.write(new byte[] { 1, -2, 3 });
	w.write(new byte[] { 9, 8, 7, 6 }, 1, 2);
	w.writeBoolean(true);
	w.writeByte(-5);
	w.writeByte(200);
	w.writeShort(-12345);
	w.writeShort(60000);
	w.writeChar('图');
	w.writeInt(Integer.MIN_VALUE);
	w.writeLong(1234567890123456789L);
	w.writeFloat(3.25f);
	w.writeDouble(-Math.PI);
	w.writeBytes("ab");
	w.writeChars("形");
	w.writeUTF("图层 1");
	w.writeInt(42);

	JFReader r = new JFBinaryReader(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
	byte[] b = new byte[5];
	assertEquals(5, r.read(b, 0, 5));
	assertArrayEquals(new byte[] { 1, -2, 3, 8, 7 }, b);
	assertEquals(true, r.readBoolean());
	assertEquals(-5, r.readByte());
	assertEquals(200, r.readUnsignedByte());
	assertEquals(-12345, r.readShort());
	assertEquals(60000, r.readUnsignedShort());
	assertEquals('图', r.readChar());
	assertEquals(Integer.MIN_VALUE, r.readInt());
	assertEquals(1234567890123456789L, r.readLong());
	assertEquals(3.25f, r.readFloat(), 0f);
	assertEquals(-Math.PI, r.readDouble(), 0d);
	assertEquals('a', r.readByte());
	assertEquals(1, r.skipBytes(1));
	assertEquals('形', r.readChar());
	assertEquals("图层 1", r.readUTF());
	assertEquals(42, r.readInt());
	assertEquals(-1, r.read(b, 0, 1));
    }
}
