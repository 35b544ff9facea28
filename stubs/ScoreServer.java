/*
 * Stand-in for the game's global score server (www.scores.example), which
 * cannot be had. It keeps the scores in memory: /backend/savehighscore1.asp
 * stores the name and score that a finished game sends, and
 * /backend/globalhighscore1.asp answers the best `top` of them, best first, as
 * "name-score~~" each and then "{" and their count.
 *
 * Run: java stubs/ScoreServer.java <port>
 * The game reaches it through the JVM's proxy settings:
 * -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=<port>
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ScoreServer {
    private static final List<Map<String, String>> scores = new ArrayList<>();

    public static void main(String[] args) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(args[0])), 0);
        server.createContext("/backend/savehighscore1.asp", exchange -> {
            Map<String, String> query = query(exchange);
            Integer.parseInt(query.get("score"));
            synchronized (scores) {
                scores.add(query);
            }
            System.out.println("stored " + query.get("name") + "-" + query.get("score"));
            reply(exchange, "OK");
        });
        server.createContext("/backend/globalhighscore1.asp", exchange -> {
            int top = Integer.parseInt(query(exchange).getOrDefault("top", "10"));
            List<Map<String, String>> best;
            synchronized (scores) {
                best = new ArrayList<>(scores);
            }
            best.sort(Comparator.comparingInt((Map<String, String> s) -> Integer.parseInt(s.get("score"))).reversed());
            best = best.subList(0, Math.min(top, best.size()));
            StringBuilder body = new StringBuilder();
            for (Map<String, String> s : best) {
                body.append(s.get("name")).append('-').append(s.get("score")).append("~~");
            }
            reply(exchange, body.append('{').append(best.size()).toString());
        });
        server.start();
        System.out.println("score server on 127.0.0.1:" + args[0]);
    }

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return query;
    }

    private static void reply(HttpExchange exchange, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.ISO_8859_1);
        exchange.getResponseHeaders().set("Content-Type", "text/plain");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
