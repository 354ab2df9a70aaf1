// Stand-in for the vendor's firmware release server (not here); see the class comment.
package com.taltavik.rvs.viewer;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Stand-in for the vendor's firmware release server (not here), part of the HTTP stand-in
 * (UserServiceHttp): GET /upgrade/SOC/PROJECT answers the newest firmware version released for that
 * SoC and project (the app's UPGRADE_URL meta-data points here); the cameras install it from here.
 */
final class FirmwareHttp implements HttpHandler {
    /** The newest release by "SOC/project". */
    private static final Map<String, String> RELEASES = Map.of("IPC/cam", "v1.0.3", "AJ/cam", "v1.0.3");

    /** The newest version released for the SoC and project, or null. */
    static String latest(String soc, String project) {
        return RELEASES.get(soc + "/" + project);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getPath().split("/");
        String version = path.length == 4 ? latest(path[2], path[3]) : null;
        if (version == null) {
            exchange.sendResponseHeaders(404, -1);
        } else {
            UserServiceHttp.send(exchange, version.getBytes(StandardCharsets.UTF_8));
        }
        exchange.close();
    }
}
