/*
 * Describes a binary sink for byte arrays, primitives and strings. Its methods mirror the write
 * methods of java.io.DataOutput except the single-byte write(int), so implementations can forward
 * straight to a DataOutputStream.
 */
package com.obvilor.utils.io;

import java.io.IOException;

public interface JFWriter
{

    void write(byte[] v) throws IOException;

    void write(byte[] b, int off, int len) throws IOException;

    void writeBoolean(boolean v) throws IOException;

    void writeByte(int v) throws IOException;

    void writeShort(int v) throws IOException;

    void writeChar(int v) throws IOException;

    void writeInt(int v) throws IOException;

    void writeLong(long v) throws IOException;

    void writeFloat(float v) throws IOException;

    void writeDouble(double v) throws IOException;

    void writeBytes(String s) throws IOException;

    void writeChars(String s) throws IOException;

    void writeUTF(String s) throws IOException;

}
