/*
 * Stand-in for the provider's VPN servers: TCP on this machine, speaking the line protocol of the
 * VPN engine stand-in (stubs/engine/stubs/VpnEngine.java). Accepts a login with a non-empty name and
 * password and refuses others, answers keep-alives, and logs each login (name, from where) and each close.
 * Runs by itself for the start, one server for each "127.0.0.1:PORT" of the data file:
 * java -cp target/test-classes stubs.VpnServerStub stubs/servers.json
 */
package stubs;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VpnServerStub {
    private final ServerSocket serverSocket;
    private final Set<Socket> clients = ConcurrentHashMap.newKeySet();
    public final List<String> log = new CopyOnWriteArrayList<>();

    public VpnServerStub(int port) throws IOException {
        serverSocket = new ServerSocket();
        serverSocket.setReuseAddress(true);
        serverSocket.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        new Thread(this::acceptClients, "vpn-server-" + port).start();
    }

    // The servers that a data file such as stubs/servers.json names.
    public static List<VpnServerStub> startAll(Path serverListFile) throws IOException {
        List<VpnServerStub> servers = new ArrayList<>();
        Matcher m = Pattern.compile("\"nameserver\"\\s*:\\s*\"127\\.0\\.0\\.1:(\\d+)\"")
                .matcher(new String(Files.readAllBytes(serverListFile), StandardCharsets.UTF_8));
        while (m.find()) {
            servers.add(new VpnServerStub(Integer.parseInt(m.group(1))));
        }
        return servers;
    }

    public void stop() throws IOException {
        serverSocket.close();
        for (Socket client : clients) {
            client.close();
        }
    }

    private void acceptClients() {
        try {
            while (true) {
                Socket client = serverSocket.accept();
                clients.add(client);
                new Thread(() -> serve(client)).start();
            }
        } catch (IOException closed) {
            // stop() closed the server
        }
    }

    private void serve(Socket client) {
        String user = null;
        try (Socket s = client;
             BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
             PrintWriter out = new PrintWriter(s.getOutputStream(), true)) {
            String userLine = in.readLine();
            String passLine = in.readLine();
            user = userLine != null && userLine.startsWith("USER ") ? userLine.substring(5) : "";
            String password = passLine != null && passLine.startsWith("PASS ") ? passLine.substring(5) : "";
            if (user.isEmpty() || password.isEmpty()) {
                record("refused " + user + " from " + s.getRemoteSocketAddress());
                out.print("ERR name and password are required\n");
                out.flush();
                return;
            }
            record("login " + user + " from " + s.getRemoteSocketAddress());
            out.print("OK 10.8.0.2\n");
            out.flush();
            String line;
            while ((line = in.readLine()) != null && !line.equals("BYE")) {
                if (line.equals("PING")) {
                    out.print("PONG\n");
                    out.flush();
                }
            }
        } catch (IOException e) {
            // the client went away
        } finally {
            clients.remove(client);
            record("close " + user);
        }
    }

    private void record(String event) {
        log.add(event);
        System.out.println("vpn server " + serverSocket.getLocalPort() + ": " + event);
    }

    public static void main(String[] args) throws IOException {
        startAll(Paths.get(args[0]));
    }
}
