/*
 * Serves canned bodies over HTTP on loopback for tests: answer registers a body for a path prefix,
 * url builds an address on the chosen port, and requests records what the app asked for. Closing
 * stops it, so try-with-resources limits it to one block.
 */
package com.symevo.tibanmap;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/** An HTTP server on loopback that answers a request with the bytes given for its path's prefix, else 404. */
final class LocalServer implements AutoCloseable {
    private final HttpServer server;
    private final Map<String, byte[]> answers = new ConcurrentHashMap<>();
    /** The path and query of each request, in order. */
    final List<String> requests = new CopyOnWriteArrayList<>();

    LocalServer() throws IOException {
        // Port 0 lets the system pick a free port; backlog 0 takes the default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            requests.add(exchange.getRequestURI().toString());
            byte[] body = null;
            for (Map.Entry<String, byte[]> answer : answers.entrySet()) {
                // Several prefixes may match; the one the map iterates last is used.
                if (exchange.getRequestURI().toString().startsWith(answer.getKey())) body = answer.getValue();
            }
            // A length of -1 sends no body, as the 404 needs.
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            if (body != null) {
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
            exchange.close();
        });
        server.start();
    }

    LocalServer answer(String path, String body) {
        return answer(path, body.getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }

    LocalServer answer(String path, byte[] body) {
        // A second body for the same prefix replaces the first.
        answers.put(path, body);
        return this;
    }

    String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
