package com.drarator.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the vendor's update server (www.vendor.example), which these machines cannot
 * reach. It serves the files of one folder over HTTP on loopback 127.0.0.1, on a free port, with
 * the JDK's com.sun.net.httpserver: a GET of /a/b answers with the folder's file a/b (200, its
 * bytes and length) or 404. The folder holds what the server would: get_version.aspx (the
 * version answer) and the packages it names. hostSetting() gives the value of the okhttplib
 * stand-in's "okhttplib.hosts" property that sends a host's requests here. It holds no update
 * logic: a run or a test writes the files.
 */
public class UpdateServer implements AutoCloseable {

    private final Path root;
    private final HttpServer server;
    private final List<String> served = new CopyOnWriteArrayList<>();

    public UpdateServer(File folder) throws IOException {
        root = folder.toPath().toAbsolutePath().normalize();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::serve);
        server.start();
    }

    /** "host=127.0.0.1:port": the okhttplib.hosts pair that sends host's requests here. */
    public String hostSetting(String host) {
        return host + "=127.0.0.1:" + server.getAddress().getPort();
    }

    /** The path of every request answered with a file, oldest first. */
    public List<String> served() {
        return served;
    }

    private void serve(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Path file = root.resolve(path.substring(1)).normalize();
            if (!"GET".equals(exchange.getRequestMethod()) || !file.startsWith(root) || !Files.isRegularFile(file)) {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            byte[] body = Files.readAllBytes(file);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
            served.add(path);
        } finally {
            exchange.close();
        }
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
