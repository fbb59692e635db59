// Stand-in for the app's update site http://update.example/ (htmlService.getHtml reads
// Update/APkpackaged.html, whose <p>…</p> holds the newest version; Downloadfile fetches
// Update/APkpackaged.apk). It answers as an HTTP proxy on 127.0.0.1, serving those two files
// from a folder (default stubs/update-server); any other path gets 404. Point the app's JVM at it
// with -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=<port>. Start (args: port folder):
//   java stubs/com/cymemex/updateserver/UpdateServer.java 8765 stubs/update-server
// or mvn -q -o compile exec:java -Dexec.mainClass=com.cymemex.updateserver.UpdateServer -Dexec.arguments=8765,stubs/update-server
// (not -Dexec.args: that also overrides the pom's mkdir/aapt exec steps and breaks the build)
package com.cymemex.updateserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class UpdateServer {
	private static HttpServer server;

	/** Serves dir on 127.0.0.1:port (0 picks a free port); returns the port. */
	public static int start(int port, final File dir) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				String path = ex.getRequestURI().getPath();
				File f = new File(dir, path);
				if ((path.equals("/Update/APkpackaged.html") || path.equals("/Update/APkpackaged.apk")) && f.isFile()) {
					byte[] body = Files.readAllBytes(f.toPath());
					ex.sendResponseHeaders(200, body.length);
					OutputStream out = ex.getResponseBody();
					out.write(body);
					out.close();
				} else {
					ex.sendResponseHeaders(404, -1);
				}
				ex.close();
			}
		});
		server.start();
		return server.getAddress().getPort();
	}

	public static void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
	}

	public static void main(String[] args) throws IOException {
		int port = start(args.length > 0 ? Integer.parseInt(args[0]) : 8765, new File(args.length > 1 ? args[1] : "stubs/update-server"));
		System.out.println("update server (proxy) on 127.0.0.1:" + port);
	}
}
