// Stand-in for the two feed web servers (stadium-files.example, stadium-feed.example), which can't
// be had here: it serves <folder>/<host>/<path> and answers 404 for what it doesn't have. It is
// reached as the JVM's HTTP proxy, so the code's fixed URLs stay.
package com.garlavo.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;

/**
 * Binds a free loopback port and starts at construction; an empty existing file answers 200 with
 * no body, and stop leaves the proxy properties set.
 */
public class FeedServer {
    private final HttpServer mServer;

    public FeedServer(final File folder) throws IOException {
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                URI uri = exchange.getRequestURI();
                File file = new File(folder, uri.getHost() + uri.getPath());
                byte[] body = file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0];
                exchange.sendResponseHeaders(file.isFile() ? 200 : 404, body.length == 0 ? -1 : body.length);
                exchange.getResponseBody().write(body);
                exchange.close();
            }
        });
        mServer.start();
    }

    /** Points the JVM's HTTP proxy settings at this server. */
    public FeedServer useAsProxy() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(mServer.getAddress().getPort()));
        return this;
    }

    public void stop() {
        mServer.stop(0);
    }
}
