/*
 * Downloads the whole body of a URL into a byte array and, when a file name is given, also saves
 * it to that file. download() first opens a connection only to learn the announced content length,
 * then opens the URL a second time and reads the body in chunks. openDownloadStream builds on
 * download() to hand the bytes back as an in-memory stream.
 */
package com.obvilor.utils.io;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class DownloadURLFile
{

    private String url;
    private String fileName;
    private byte[] buffer;

    public byte[] getBuffer()
    {
	return buffer;
    }

    public DownloadURLFile(String url)
    {
	this.url = url;

    }

    public DownloadURLFile(String url, String fileName)
    {
	this.url = url;
	this.fileName = fileName;

    }

    /**
     * If download() failed and left the buffer null, wrapping it throws, the empty catch swallows
     * that, and null is returned.
     */
    public static InputStream openDownloadStream(String url)
    {
	InputStream is = null;
	try {
	    DownloadURLFile downloadURLFile = new DownloadURLFile(url);
	    downloadURLFile.download();
	    is = new ByteArrayInputStream(downloadURLFile.getBuffer());
	} catch (Exception e) {
	}
	return is;
    }

    public void download()
    {
	try {
	    URLConnection url_connection = (new URL(url)).openConnection();
	    // -1 when the server announces no length, which makes the loop below read until end of
	    // stream.
	    int iContentLength = url_connection.getContentLength();
	    url_connection.getInputStream().close();

	    InputStream in = (new URL(url)).openStream();

	    DataInputStream input = new DataInputStream(new BufferedInputStream(in));

	    byte[] data = new byte[1024];
	    ByteArrayOutputStream received = new ByteArrayOutputStream();

	    int iBytesRead = 0;
	    int iTotalBytesRead = 0;

	    // With a known length of 2500 the reads ask for 1024, 1024, then 452 bytes, so no more
	    // than the announced length is requested; a read of 0 bytes simply loops again.
	    while (iContentLength < 0 || iTotalBytesRead < iContentLength) {
		int iBytesToRead = data.length;
		if (iContentLength >= 0 && iContentLength - iTotalBytesRead < iBytesToRead)
		    iBytesToRead = iContentLength - iTotalBytesRead;

		iBytesRead = input.read(data, 0, iBytesToRead);
		if (iBytesRead > 0) {
		    received.write(data, 0, iBytesRead);
		    iTotalBytesRead += iBytesRead;
		} else if (iBytesRead < 0) {
		    break; // stream ended
		}
	    }

	    input.close();
	    in.close();

	    buffer = received.toByteArray();

	    // Only the two-argument constructor sets a file name, so objects made with just a URL keep
	    // the bytes in memory only.
	    if (fileName != null && !fileName.equals("")) {
		DataOutputStream output = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(fileName)));
		output.write(buffer, 0, buffer.length);
		output.flush();
		output.close();
	    }

	} catch (Exception e) {
	    // Errors are printed and swallowed, so callers must check getBuffer() for null after a
	    // failure.
	    e.printStackTrace();
	}

    }
}
