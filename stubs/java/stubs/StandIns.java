package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

/**
 * Stand-in network for the app's hosts: not a server of the product. One HTTP proxy and one HTTPS route
 * (a CONNECT tunnel that ends TLS with the certificate the build makes with keytool) on 127.0.0.1, both
 * handing each request to the stand-in registered for its host name; a request that came over TLS
 * carries "X-Forwarded-Proto: https". The JVM's proxy settings point the app's unchanged URLs here.
 */
public final class StandIns {

    private static final Map<String, HttpHandler> hosts = new ConcurrentHashMap<>();
    private static int httpPort;
    private static int tunnelPort;

    private StandIns() {
    }

    /** Starts the proxy once per class loader and points the JVM's proxy settings at it each call. */
    public static synchronized void start() {
        try {
            if (httpPort == 0) {
                HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
                http.createContext("/", StandIns::dispatch);
                http.setExecutor(Executors.newCachedThreadPool());
                http.start();
                tunnelPort = startTunnel(http.getAddress().getPort(), sslContext());
                httpPort = startRelay(http.getAddress().getPort());
            }
        } catch (Exception e) {
            throw new IllegalStateException("stand-ins did not start", e);
        }
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(httpPort));
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(tunnelPort));
    }

    /** Hands every request for host (http or https) to handler. */
    public static void route(String host, HttpHandler handler) {
        hosts.put(host, handler);
    }

    private static void dispatch(HttpExchange exchange) throws IOException {
        String host = exchange.getRequestHeaders().getFirst("Host");
        if (host == null) host = exchange.getRequestURI().getHost();
        HttpHandler handler = host == null ? null : hosts.get(host.replaceFirst(":\\d+$", ""));
        if (handler == null) {
            exchange.sendResponseHeaders(502, -1);
            exchange.close();
            return;
        }
        try {
            handler.handle(exchange);
        } finally {
            exchange.close();
        }
    }

    /** The build's keystore serves as the HTTPS key and, through javax.net.ssl.trustStore, as the trust. */
    private static SSLContext sslContext() throws Exception {
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            store.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(store, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), null, null);
        return context;
    }

    /** Answers CONNECT, ends TLS and relays the requests inside to the HTTP server, whatever host was asked for. */
    private static int startTunnel(int httpPort, SSLContext tls) throws IOException {
        ServerSocket server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread acceptor = new Thread(() -> {
            while (true) {
                try {
                    Socket client = server.accept();
                    new Thread(() -> tunnel(client, httpPort, tls)).start();
                } catch (IOException e) {
                    return;
                }
            }
        }, "stand-in tunnel");
        acceptor.setDaemon(true);
        acceptor.start();
        return server.getLocalPort();
    }

    private static void tunnel(Socket client, int httpPort, SSLContext tls) {
        try {
            InputStream in = client.getInputStream();
            int last = 0, b;
            while ((b = in.read()) != -1) {
                if (b == '\n' && last == '\n') break;
                if (b != '\r') last = b;
            }
            client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes());
            SSLSocket socket = (SSLSocket) tls.getSocketFactory().createSocket(client, "127.0.0.1", client.getPort(), true);
            socket.setUseClientMode(false);
            relay(socket, httpPort, "X-Forwarded-Proto: https\r\n");
        } catch (Exception ignored) {
            try {
                client.close();
            } catch (IOException ignoredToo) {
            }
        }
    }

    /**
     * The JVM's HttpURLConnection sends a URL's characters as they are ({, ", spaces...) where a device's stack
     * percent-encodes them, and HttpServer refuses such a request line: this front encodes them, asks for one
     * request per connection and pipes the rest to the proxy.
     */
    private static int startRelay(int httpPort) throws IOException {
        ServerSocket server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread acceptor = new Thread(() -> {
            while (true) {
                try {
                    Socket client = server.accept();
                    new Thread(() -> relay(client, httpPort, "")).start();
                } catch (IOException e) {
                    return;
                }
            }
        }, "stand-in http relay");
        acceptor.setDaemon(true);
        acceptor.start();
        return server.getLocalPort();
    }

    private static void relay(Socket client, int httpPort, String extraHeader) {
        try (Socket c = client; Socket target = new Socket(InetAddress.getLoopbackAddress(), httpPort)) {
            copyHead(c, target, extraHeader);
            Thread back = new Thread(() -> {
                try {
                    copyHead(target, c, null);
                } catch (IOException ignored) {
                }
                pipe(target, c);
            });
            back.start();
            pipe(c, target);
            back.join();
        } catch (Exception ignored) {
        }
    }

    /**
     * Copies a request's head (extraHeader not null: the request line's characters encoded, extraHeader added) or a
     * response's, saying "Connection: close".
     */
    private static void copyHead(Socket from, Socket to, String extraHeader) throws IOException {
        boolean request = extraHeader != null;
        InputStream in = from.getInputStream();
        StringBuilder head = new StringBuilder();
        for (String line = readLine(in); line.length() > 0; line = readLine(in)) {
            if (request && head.length() == 0) {
                int first = line.indexOf(' '), last = line.lastIndexOf(' ');
                head.append(line, 0, first + 1);
                for (char ch : line.substring(first + 1, last).toCharArray())
                    head.append(ch <= ' ' || ch >= 127 || "\"{}|\\^<>`".indexOf(ch) >= 0 ? String.format("%%%02X", (int) ch) : String.valueOf(ch));
                head.append(line.substring(last)).append("\r\n");
            } else if (!line.toLowerCase().matches("(proxy-)?connection:.*")) {
                head.append(line).append("\r\n");
            }
        }
        to.getOutputStream().write((head + (request ? extraHeader : "") + "Connection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
    }

    private static String readLine(InputStream in) throws IOException {
        StringBuilder line = new StringBuilder();
        int b;
        while ((b = in.read()) != -1 && b != '\n') if (b != '\r') line.append((char) b);
        return line.toString();
    }

    private static void pipe(Socket from, Socket to) {
        try {
            InputStream in = from.getInputStream();
            OutputStream out = to.getOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                out.flush();
            }
            to.shutdownOutput();
        } catch (IOException ignored) {
        }
    }
}
