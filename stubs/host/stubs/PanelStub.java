/*
 * Stand-in for the provider's web panel: HTTP on 127.0.0.1.
 * /administrator/serverlist.php serves the server list of a data file (stubs/servers.json);
 * /administrator/accountlist.php answers unpaid: it lists no account until a test's own call adds one.
 * Runs by itself for the start: java -cp target/test-classes stubs.PanelStub PORT stubs/servers.json
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class PanelStub {
    private final HttpServer server;
    private final byte[] serverList;
    private final List<String> accounts = new CopyOnWriteArrayList<>();

    public PanelStub(int port, Path serverListFile) throws IOException {
        serverList = Files.readAllBytes(serverListFile);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/administrator/serverlist.php", exchange -> reply(exchange, serverList));
        server.createContext("/administrator/accountlist.php",
                exchange -> reply(exchange, ("[" + String.join(",", accounts) + "]").getBytes(StandardCharsets.UTF_8)));
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    // For tests only: an account of the panel, expdate as "yyyy-MM-dd".
    public void addAccount(String user, String expdate) {
        accounts.add("{\"userssh\": \"" + user + "\", \"expdate\": \"" + expdate + "\"}");
    }

    public void stop() {
        server.stop(0);
    }

    private static void reply(HttpExchange exchange, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        PanelStub panel = new PanelStub(Integer.parseInt(args[0]), Paths.get(args[1]));
        System.out.println("panel stand-in at " + panel.url());
    }
}
