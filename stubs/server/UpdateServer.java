// Stand-in for the app's update server: on this machine's loopback it answers any path with the
// update JSON {version, des, title, updataURL} taken from its arguments, and serves the APK file
// that updataURL names at /yingyisafe.apk.
// Run: java stubs/server/UpdateServer.java PORT VERSION TITLE DES APK_FILE
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class UpdateServer {

	public static HttpServer start(int port, String version, String title, String des, File apk) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		int bound = server.getAddress().getPort();
		String json = "{\"version\":" + quote(version) + ",\"title\":" + quote(title) + ",\"des\":" + quote(des)
				+ ",\"updataURL\":" + quote("http://127.0.0.1:" + bound + "/yingyisafe.apk") + "}";
		server.createContext("/", exchange -> send(exchange, json.getBytes(StandardCharsets.UTF_8)));
		server.createContext("/yingyisafe.apk", exchange -> send(exchange, Files.readAllBytes(apk.toPath())));
		server.start();
		return server;
	}

	private static void send(HttpExchange exchange, byte[] body) throws IOException {
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private static String quote(String s) {
		return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}

	public static void main(String[] args) throws IOException {
		HttpServer server = start(Integer.parseInt(args[0]), args[1], args[2], args[3], new File(args[4]));
		System.out.println("update server on http://127.0.0.1:" + server.getAddress().getPort() + "/");
	}
}
