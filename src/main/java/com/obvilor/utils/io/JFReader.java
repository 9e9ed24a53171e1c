/*
 * Declares the reads of java.io.DataInput under the same names and types, so reading code can stay
 * independent of the byte source. Each read may fail with an IOException.
 */
package com.obvilor.utils.io;

import java.io.IOException;

/**
 * Mirrors the java.io.DataInput read methods, the reader-side twin of JFWriter.
 */
public interface JFReader
{
    int read(byte[] bytes, int startIndex, int length) throws IOException;

    int skipBytes(int numOfBytes) throws IOException;

    boolean readBoolean() throws IOException;

    byte readByte() throws IOException;

    int readUnsignedByte() throws IOException;

    short readShort() throws IOException;

    int readUnsignedShort() throws IOException;

    char readChar() throws IOException;

    int readInt() throws IOException;

    long readLong() throws IOException;

    float readFloat() throws IOException;

    double readDouble() throws IOException;

    String readUTF() throws IOException;
}
