/*
 * Stand-in for the native VPN client library that the VPN core drives (no registry serves it).
 * It speaks a small line protocol with the VPN server stand-in (stubs/host/stubs/VpnServerStub.java):
 * "USER name", "PASS password" -> "OK address" or "ERR reason"; then "PING" -> "PONG" once a second
 * until cancelled, and "BYE" to close. It counts the bytes that it receives and sends.
 */
package stubs;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

public class VpnEngine {
    public static final int DEFAULT_PORT = 443;
    private static final int TIMEOUT_MILLIS = 10000;

    public static class Stats {
        public long rxBytes;
        public long txBytes;
    }

    private Socket socket;
    private InputStream in;
    private OutputStream out;
    private volatile long rxBytes;
    private volatile long txBytes;
    private volatile boolean cancelled;

    // server: "host" or "host:port"
    public void connect(String server) throws IOException {
        int colon = server.lastIndexOf(':');
        String host = colon < 0 ? server : server.substring(0, colon);
        int port = colon < 0 ? DEFAULT_PORT : Integer.parseInt(server.substring(colon + 1));
        socket = new Socket();
        socket.connect(new InetSocketAddress(host, port), TIMEOUT_MILLIS);
        socket.setSoTimeout(TIMEOUT_MILLIS);
        in = socket.getInputStream();
        out = socket.getOutputStream();
    }

    // Returns the tunnel address that the server gives this client.
    public String login(String username, String password) throws IOException {
        send("USER " + username);
        send("PASS " + password);
        String answer = receive();
        if (!answer.startsWith("OK ")) {
            throw new IOException("Login refused: " + answer);
        }
        return answer.substring(3);
    }

    // Keeps the link alive until cancel().
    public void mainloop() throws IOException {
        while (!cancelled) {
            send("PING");
            if (!receive().equals("PONG")) {
                throw new IOException("Unexpected answer to a keep-alive");
            }
            synchronized (this) {
                try {
                    if (!cancelled) {
                        wait(1000);
                    }
                } catch (InterruptedException e) {
                    cancelled = true;
                }
            }
        }
        send("BYE");
    }

    public synchronized void cancel() {
        cancelled = true;
        notifyAll();
    }

    public void getStats(Stats stats) {
        stats.rxBytes = rxBytes;
        stats.txBytes = txBytes;
    }

    public void close() {
        try {
            if (socket != null) {
                socket.close();
            }
        } catch (IOException ignored) {
        }
    }

    private void send(String line) throws IOException {
        byte[] bytes = (line + "\n").getBytes(StandardCharsets.UTF_8);
        out.write(bytes);
        out.flush();
        txBytes += bytes.length;
    }

    private String receive() throws IOException {
        StringBuilder line = new StringBuilder();
        int b;
        while ((b = in.read()) != '\n') {
            if (b < 0) {
                throw new IOException("The server closed the connection");
            }
            rxBytes++;
            line.append((char) b);
        }
        rxBytes++;
        return line.toString();
    }
}
