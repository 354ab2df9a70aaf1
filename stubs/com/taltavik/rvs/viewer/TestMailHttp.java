// Stand-in for the test-mail face of the vendor's push service (not here); see the class comment.
package com.taltavik.rvs.viewer;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.crypto.Cipher;

/**
 * Stand-in for the test-mail face of the vendor's push service (not here), part of the HTTP stand-in
 * (UserServiceHttp): POST /push/encrypt/CID/@testmail with a Blowfish body {"receiver":..} sends a
 * camera's test alarm mail; the mails sent are kept in SENT. It answers 1000, or 1021 for a cid no
 * camera has and 1002 for a receiver that is no mail address.
 */
final class TestMailHttp implements HttpHandler {
    private static final int SUCCESS = 1000, FAILED = 1002, NO_CID = 1021;
    /** The test mails sent: "receiver cid". */
    static final List<String> SENT = new CopyOnWriteArrayList<String>();

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            String[] path = exchange.getRequestURI().getPath().split("/");
            long cid = Long.parseLong(path[3]);
            String receiver = new JSONObject(new String(UserServiceHttp.crypt(Cipher.DECRYPT_MODE,
                    UserServiceHttp.read(exchange.getRequestBody())), StandardCharsets.UTF_8).trim()).optString("receiver");
            int code = Relay.camera(cid) == null ? NO_CID : receiver.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+") ? SUCCESS : FAILED;
            if (code == SUCCESS) {
                SENT.add(receiver + " " + cid);
            }
            UserServiceHttp.send(exchange, UserServiceHttp.code(code));
        } catch (Exception e) {
            exchange.sendResponseHeaders(400, -1);
        } finally {
            exchange.close();
        }
    }
}
