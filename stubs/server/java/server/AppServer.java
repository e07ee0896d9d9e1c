// Stand-in for the app's servers, which cannot be reached from here: one small server on
// 127.0.0.1 that answers for the three host names the app uses (the run maps them to this machine
// with -Djdk.net.hosts.file and trusts its certificate with -Djavax.net.ssl.trustStore).
//   https://cdn.example/...          files of stubs/server/data (partners.json, images, terms)
//   https://notify.example/api/notify/v2/devices/redeemed.json?token=T   {"redeemed": has T redeemed}
//   https://notify.example/api/notify/v2/devices/redeem.json?token=T     marks T redeemed
//   http://time-service.example/api/time/v1/time.json                    {"seconds": now}
// Redemptions last as long as the server runs.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.time.Instant;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Loads the keystore named by the trust-store properties as the HTTPS listener's own key material.
 * It then binds one HTTPS and one HTTP listener that share one handler, which routes each request
 * by its Host header (port stripped) and its path. Redeemed tokens sit in one concurrent set that
 * the threads of both listeners use, until stop clears it. start and stop are synchronized, and a
 * second start returns at once.
 */
public class AppServer {
	private static final Path DATA = Paths.get("stubs", "server", "data");

	private static HttpsServer https;
	private static HttpServer http;
	private static final Set<String> redeemed = ConcurrentHashMap.newKeySet();

	/** Listens on 127.0.0.1:443 (HTTPS) and :80 (HTTP); does nothing if it already runs. */
	public static synchronized void start() throws Exception {
		if (https != null) {
			return;
		}
		char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
		KeyStore keys = KeyStore.getInstance("JKS");
		try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
			keys.load(in, password);
		}
		KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keyManagers.init(keys, password);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(keyManagers.getKeyManagers(), null, null);

		InetAddress local = InetAddress.getByName("127.0.0.1");
		https = HttpsServer.create(new InetSocketAddress(local, 443), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(ssl));
		http = HttpServer.create(new InetSocketAddress(local, 80), 0);
		for (HttpServer server : new HttpServer[] {https, http}) {
			server.createContext("/", AppServer::serve);
			server.setExecutor(Executors.newCachedThreadPool());
			server.start();
		}
	}

	/** Stops listening and forgets every redemption. */
	public static synchronized void stop() {
		if (https != null) {
			https.stop(0);
			http.stop(0);
			https = null;
			http = null;
			redeemed.clear();
		}
	}

	private static void serve(HttpExchange exchange) throws IOException {
		String host = exchange.getRequestHeaders().getFirst("Host").replaceFirst(":\\d+$", "");
		String path = exchange.getRequestURI().getPath();
		String token = parameter(exchange.getRequestURI().getRawQuery(), "token");
		Path file = DATA.resolve(path.substring(1)).normalize();

		if (host.equals("notify.example") && path.equals("/api/notify/v2/devices/redeemed.json")) {
			reply(exchange, 200, "application/json", json("redeemed", redeemed.contains(token)));
		} else if (host.equals("notify.example") && path.equals("/api/notify/v2/devices/redeem.json") && token != null) {
			redeemed.add(token);
			reply(exchange, 200, "application/json", json("redeemed", true));
		} else if (host.equals("time-service.example") && path.equals("/api/time/v1/time.json")) {
			reply(exchange, 200, "application/json", json("seconds", Instant.now().getEpochSecond()));
		} else if (host.equals("cdn.example") && file.startsWith(DATA) && Files.isRegularFile(file)) {
			reply(exchange, 200, Files.probeContentType(file), Files.readAllBytes(file));
		} else {
			reply(exchange, 404, "text/plain", "Not found\n".getBytes(StandardCharsets.UTF_8));
		}
	}

	private static String parameter(String query, String name) {
		if (query != null) {
			for (String pair : query.split("&")) {
				if (pair.startsWith(name + "=")) {
					return URLDecoder.decode(pair.substring(name.length() + 1), StandardCharsets.UTF_8);
				}
			}
		}
		return null;
	}

	private static byte[] json(String key, Object value) {
		return ("{\"" + key + "\": " + value + "}").getBytes(StandardCharsets.UTF_8);
	}

	private static void reply(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
