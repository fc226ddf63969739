/*
 * Stand-in for the game's score server, which can't be had: a small HTTP server on this machine.
 * It takes /balloons/UPLOAD.PHP, reads the nN/sN pairs of the query, keeps and prints them and
 * answers 200; another path gets 404, a query without a name/score pair 400.
 * Start: java -cp target/classes ScoreServer [port]. The game reaches it through the JVM's
 * http.proxyHost and http.proxyPort settings (see README).
 */
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class ScoreServer implements HttpHandler {

    // "name score" of every pair received, in order
    public final List<String> received = new ArrayList<String>();

    public static HttpServer start(int port, ScoreServer handler) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", handler);
        server.start();
        return server;
    }

    public void handle(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        int status = 404;
        if ("/balloons/UPLOAD.PHP".equals(uri.getPath())) {
            status = 400;
            String query = uri.getRawQuery() == null ? "" : "&" + uri.getRawQuery() + "&";
            for (String pair : query.split("&")) {
                if (pair.startsWith("n") && pair.indexOf('=') > 1) {
                    String index = pair.substring(1, pair.indexOf('='));
                    int at = query.indexOf("&s" + index + "=");
                    if (at >= 0) {
                        String name = URLDecoder.decode(pair.substring(pair.indexOf('=') + 1), "UTF-8");
                        String score = query.substring(at + index.length() + 3, query.indexOf('&', at + 1));
                        synchronized (received) {
                            received.add(name + " " + score);
                        }
                        System.out.println("score: " + name + " " + score);
                        status = 200;
                    }
                }
            }
        }
        exchange.sendResponseHeaders(status, -1);
        exchange.close();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        start(port, new ScoreServer());
        System.out.println("score server on 127.0.0.1:" + port);
    }
}
