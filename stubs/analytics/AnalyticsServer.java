// Stand-in for the app's analytics server, which can't be had here: a small HTTP server on 127.0.0.1.
package analytics;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the body of every ".../postClientData" POST and answers ".../getOnlineConfiguration" with
 * the text of the configuration file. The agent's address is the server's followed by the method,
 * as in http://127.0.0.1:PORT/md_count/index.php?/ums/postClientData.
 * Run: java stubs/analytics/AnalyticsServer.java [port] [configuration file]
 */
public class AnalyticsServer {
    private final HttpServer server;
    private final Path configFile;
    private final List<String> received = new ArrayList<>();

    public AnalyticsServer(int port, Path configFile) throws IOException {
        this.configFile = configFile;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            String uri = exchange.getRequestURI().toString();
            byte[] answer;
            int status = 200;
            try (InputStream in = exchange.getRequestBody()) {
                String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                if (uri.endsWith("/postClientData")) {
                    synchronized (received) {
                        received.add(body);
                    }
                    System.out.println("analytics server received: " + body);
                    answer = "{\"flag\":1}".getBytes(StandardCharsets.UTF_8);
                } else if (uri.endsWith("/getOnlineConfiguration")) {
                    answer = Files.readAllBytes(this.configFile);
                } else {
                    status = 404;
                    answer = new byte[0];
                }
            }
            exchange.sendResponseHeaders(status, answer.length == 0 ? -1 : answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
    }

    /** The agent's address on this server. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/md_count/index.php?/ums";
    }

    /** The bodies posted so far, oldest first. */
    public List<String> received() {
        synchronized (received) {
            return new ArrayList<>(received);
        }
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 9089;
        Path config = Paths.get(args.length > 1 ? args[1] : "stubs/online_config.json");
        System.out.println("analytics server at " + new AnalyticsServer(port, config).url());
    }
}
