package com.selverel.libs.net;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.io.OutputStream;
import java.net.InetSocketAddress;

import org.apache.commons.io.IOUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.graphics.Bitmap;

import com.sun.net.httpserver.HttpServer;

@RunWith(RobolectricTestRunner.class)
public class MFClientTest {

	@Test
	public void anUploadAnsweredWithoutAllFourCoordinatesFails() throws Exception {
		// the image server on this machine answers the image id and three coordinates
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			IOUtils.toByteArray(exchange.getRequestBody());
			byte[] reply = "17,120,80,200".getBytes();
			exchange.sendResponseHeaders(200, reply.length);
			OutputStream out = exchange.getResponseBody();
			out.write(reply);
			out.close();
		});
		server.start();
		try {
			MFClient client = new MFClient();
			client.initing = false;
			client.serverUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/api";
			assertFalse(client.uploadBitmap(Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888)));
			assertNull(client.imageId);
		} finally {
			server.stop(0);
		}
	}
}
