/*
 * Runs DownloadURLFile.openDownloadStream against an in-process loopback HTTP server: a 5000-byte
 * body must arrive whole with and without a declared length, and a 404 must give null. A fresh
 * server on a system-chosen port is started before and stopped after each test.
 */
package com.obvilor.utils.io;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

public class DownloadURLFileTest
{

    private HttpServer server;
    private byte[] body = new byte[5000];

    @Before
    public void start() throws Exception
    {
	// Multiplying by 31 gives a varying byte pattern, so lost or reordered bytes change the
	// comparison.
	for (int i = 0; i < body.length; i++)
	    body[i] = (byte) (i * 31);
	server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
	// "/sized" announces the length; "/chunked" does not, so the reader runs to end of stream
	server.createContext("/", exchange -> {
	    String path = exchange.getRequestURI().getPath();
	    if (path.equals("/sized") || path.equals("/chunked"))
	    {
		// In the JDK HttpServer a length of 0 selects chunked encoding, and -1 below means no body
		// at all.
		exchange.sendResponseHeaders(200, path.equals("/sized") ? body.length : 0);
		try (OutputStream out = exchange.getResponseBody())
		{
		    out.write(body);
		}
	    }
	    else
	    {
		exchange.sendResponseHeaders(404, -1);
	    }
	    exchange.close();
	});
	server.start();
    }

    @After
    public void stop()
    {
	server.stop(0);
    }

    private String url(String path)
    {
	return "http://localhost:" + server.getAddress().getPort() + path;
    }

    @Test
    public void wholeBodyIsRead() throws Exception
    {
	for (String path : new String[] { "/sized", "/chunked" })
	{
	    try (InputStream in = DownloadURLFile.openDownloadStream(url(path)))
	    {
		assertArrayEquals(path, body, in.readAllBytes());
	    }
	}
    }

    @Test
    public void failedAddressGivesNoStream()
    {
	assertNull(DownloadURLFile.openDownloadStream(url("/missing.ibx")));
    }
}
