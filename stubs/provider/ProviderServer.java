// Stand-in for the provider's web server (tv.provider.example), which can't be had here: serves a
// folder on 127.0.0.1 to GET and HEAD, 404 for what the folder lacks. The app reaches it through
// the JVM's http.proxyHost / http.proxyPort settings, so it sees absolute URIs and no URL in the
// app changes. A guide, /epg/android.json?id=<id>&date=<d>, is the folder's epg/<id>.json.
package provider;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;

public class ProviderServer {
	private final File root;
	private final HttpServer server;

	public ProviderServer(File root) throws IOException {
		this.root = root.getCanonicalFile();
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", this::handle);
	}

	/**
	 * Starts serving and points the JVM's http proxy at this server.
	 */
	public void start() {
		server.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		try {
			String method = exchange.getRequestMethod();
			File file = fileFor(exchange.getRequestURI());
			if (!method.equals("GET") && !method.equals("HEAD")) {
				exchange.sendResponseHeaders(405, -1);
			} else if (file == null || !file.isFile()) {
				exchange.sendResponseHeaders(404, -1);
			} else if (method.equals("HEAD")) {
				exchange.getResponseHeaders().set("Content-Length", String.valueOf(file.length()));
				exchange.sendResponseHeaders(200, -1);
			} else {
				byte[] body = Files.readAllBytes(file.toPath());
				exchange.sendResponseHeaders(200, body.length);
				try (OutputStream out = exchange.getResponseBody()) {
					out.write(body);
				}
			}
		} finally {
			exchange.close();
		}
	}

	private File fileFor(URI uri) throws IOException {
		String path = uri.getPath();
		if ("/epg/android.json".equals(path)) {
			path = null;
			String query = uri.getQuery();
			for (String pair : query == null ? new String[0] : query.split("&")) {
				if (pair.startsWith("id=")) {
					path = "/epg/" + pair.substring(3) + ".json";
				}
			}
		}
		if (path == null) {
			return null;
		}
		File file = new File(root, path).getCanonicalFile();
		return file.getPath().startsWith(root.getPath() + File.separator) ? file : null;
	}
}
