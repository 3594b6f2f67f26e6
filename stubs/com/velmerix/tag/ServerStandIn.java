/*
 * Stand-in for the server that the page names, which can't be had: an HTTP server on 127.0.0.1,
 * on a free port, that answers each POSTed JSON {"data": params} with JSON computed from it: the
 * fault_code that the params carry (0 when none) and what it received.
 */
package com.velmerix.tag;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

public class ServerStandIn {
    public final HttpServer server;

    public ServerStandIn() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            byte[] reply;
            try {
                JSONObject received = new JSONObject(body);
                int faultCode = received.getJSONObject("data").optInt("fault_code", 0);
                reply = new JSONObject().put("fault_code", faultCode).put("received", received).toString()
                        .getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(200, reply.length);
            } catch (JSONException e) {
                reply = e.toString().getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(400, reply.length);
            }
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }
}
