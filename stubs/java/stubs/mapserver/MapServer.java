// Stand-in for the Skobbler map server (catalogue XML and offline map package files), which no
// registry serves: a plain HTTP server on this machine that serves the files of a data folder
// (stubs/data/maps: maps.xml, v1/<version>/packages/<code>.skm|.txg|.ngi|.ngi.dat and the KML
// marker icons icones/*.png) by path.
// Run: java stubs.mapserver.MapServer <port> <data folder>; tests call start(0, dataDir).
package stubs.mapserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;

public final class MapServer {

	private MapServer() {
	}

	/** Serves dataDir on localhost:port (0 takes a free port; see getAddress()); stop(0) ends it. */
	public static HttpServer start(int port, File dataDir) throws IOException {
		final Path root = dataDir.toPath().toAbsolutePath().normalize();
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", (HttpExchange ex) -> {
			try {
				Path file = root.resolve(ex.getRequestURI().getPath().substring(1)).normalize();
				if (!"GET".equals(ex.getRequestMethod()) || !file.startsWith(root) || !Files.isRegularFile(file)) {
					ex.sendResponseHeaders(404, -1);
					return;
				}
				byte[] body = Files.readAllBytes(file);
				ex.getResponseHeaders().set("Content-Type",
						file.toString().endsWith(".xml") ? "application/xml" : "application/octet-stream");
				ex.sendResponseHeaders(200, body.length);
				try (OutputStream out = ex.getResponseBody()) {
					out.write(body);
				}
			} finally {
				ex.close();
			}
		});
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8091;
		File dataDir = new File(args.length > 1 ? args[1] : "stubs/data/maps");
		HttpServer server = start(port, dataDir);
		System.out.println("Map server on http://localhost:" + server.getAddress().getPort() + "/ serving " + dataDir);
	}
}
