// Stand-in for the game's pay server: a small HTTP server on 127.0.0.1. The code names
// http://pay.gamesdk.example/...; runs and tests reach this one through http.proxyHost/http.proxyPort.
// getauth.aspx answers "0|uid"; any other path is an order and answers "0|orderno|bd_goodsid";
// a request with an empty or missing field answers "1|field".
package payserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public class PayServer {
	private static final String[] AUTH_FIELDS = { "appid", "uid", "ts", "auth", "channel", "regMac", "regVer" };
	private static final String[] ORDER_FIELDS = { "orderno", "account", "softcode", "goodsid", "money", "imei", "emsi" };
	private final HttpServer server;
	public volatile Map<String, String> lastQuery = null;

	public PayServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	/** Points this JVM's HTTP proxy at the server. */
	public void useAsProxy() {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "" + server.getAddress().getPort());
	}

	private void handle(HttpExchange exchange) throws IOException {
		Map<String, String> query = new HashMap<String, String>();
		String raw = exchange.getRequestURI().getRawQuery();
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				query.putIfAbsent(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
		lastQuery = query;
		boolean auth = exchange.getRequestURI().getPath().endsWith("getauth.aspx");
		String answer = auth ? "0|" + query.get("uid") : "0|" + query.get("orderno") + "|bd_" + query.get("goodsid");
		for (String field : auth ? AUTH_FIELDS : ORDER_FIELDS) {
			String value = query.get(field);
			if (value == null || value.isEmpty()) {
				answer = "1|" + field;
				break;
			}
		}
		byte[] body = answer.getBytes("UTF-8");
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
