/*
 * Fetches a URL over HTTP and returns the whole body as one string, with a five-second connect
 * timeout.
 */
package com.cymemex.APkpackaged;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class htmlService {
	public static String getHtml(String url) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(5000);
		InputStream in = conn.getInputStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[1024];
		for (int n; (n = in.read(buf)) != -1;) {
			out.write(buf, 0, n);
		}
		in.close();
		// Decodes as UTF-8 whatever charset the response declares.
		return out.toString("UTF-8");
	}
}
