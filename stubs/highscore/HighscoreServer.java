// Stand-in for the game's highscore server, which can't be had here: a small HTTP server on
// loopback. GET /highscore?name=NAME&score=N stores a new name with its score and answers the
// name; a name it holds already is answered with a free variant of it, and nothing is stored.
package highscore;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.Hashtable;

public class HighscoreServer
{
	// the nicknames taken, with their scores
	private final Hashtable scores = new Hashtable();

	// starts the server at the port given, e.g. 18080 as in amigo.jad
	public static void main(String[] args) throws IOException {
		start(Integer.parseInt(args[0]));
	}

	public static HttpServer start(int port) throws IOException {
		final HighscoreServer server = new HighscoreServer();
		HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext("/highscore", exchange -> server.handle(exchange));
		http.start();
		return http;
	}

	private synchronized void handle(HttpExchange exchange) throws IOException {
		String name = null, score = null;
		String query = exchange.getRequestURI().getRawQuery();
		for (String pair : (query == null ? "" : query).split("&")) {
			String[] parts = pair.split("=", 2);
			if (parts.length < 2) continue;
			if (parts[0].equals("name")) name = URLDecoder.decode(parts[1], "UTF-8");
			if (parts[0].equals("score")) score = parts[1];
		}
		String answer = "";
		int status = 400;
		if (name != null && score != null && name.length() > 0 && score.matches("\\d+")) {
			status = 200;
			answer = name;
			for (int i = 1; scores.containsKey(answer); i++) {
				answer = name + i;
			}
			if (answer.equals(name)) scores.put(name, Integer.valueOf(score));
		}
		byte[] body = answer.getBytes("UTF-8");
		exchange.sendResponseHeaders(status, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}
