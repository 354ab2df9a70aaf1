// Stand-in for the vendor's pay, card and store server (the service and its billing are not here); see the class comment.
package com.taltavik.rvs.viewer;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the vendor's pay, card and store server, served beside the user service stand-in
 * (UserServiceHttp) on loopback. Nothing is ever paid here: every purchase and trial under /pay/
 * (Blowfish bodies, as the user service) gets "operation failed" (1002), and a card code under
 * /order/ gets "nothing found" (1004), as no card exists; the store pages under /ichanostore/ offer
 * nothing for sale. Only a test's own call (CloudStore.charge) gives a camera a package.
 */
final class PayServiceHttp implements HttpHandler {
    private static final int FAILED = 1002, NOTHING = 1004;

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            UserServiceHttp.read(exchange.getRequestBody());
            byte[] body;
            if (path.startsWith("/pay/")) {
                body = UserServiceHttp.code(FAILED);
            } else if (path.startsWith("/order/")) {
                body = ("{\"code\":" + NOTHING + "}").getBytes(StandardCharsets.UTF_8);
            } else {
                body = "<html><body>Nothing is on sale.</body></html>".getBytes(StandardCharsets.UTF_8);
            }
            UserServiceHttp.send(exchange, body);
        } catch (Exception e) {
            exchange.sendResponseHeaders(400, -1);
        } finally {
            exchange.close();
        }
    }
}
