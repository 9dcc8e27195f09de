package com.renrarex.mymotoexam;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/** Serves one page at every path on this machine, as the store page the app reads. */
final class StorePage {
    private StorePage() {
    }

    /** Returns a store URL of the form the app expects, with a query that "&hl=" can follow. */
    static String serve(String html) throws Exception {
        final byte[] body = html.getBytes(StandardCharsets.UTF_8);
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/store?id=com.renrarex.mymotoexam";
    }
}
