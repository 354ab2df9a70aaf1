// Stand-in for the camera SDK (its native library and the cameras behind it are not here); see the class comment.
package com.taltavik.rvs.viewer;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the HTTP face of the vendor's user service (wap.service-cn/-global.example/user/...),
 * which keeps the camera bindings of the sign-in service (Account). It listens on a free loopback
 * port and points this machine's HTTP proxy setting (the http.proxyHost and http.proxyPort system
 * properties) at itself, so the program's plain-HTTP requests for outside hosts reach it with their
 * URLs unchanged. Bodies are Blowfish-encrypted both ways, with the key the app uses. It answers
 * bindcid, forcebindcid and liftcidbind with the service's codes; other paths get 404.
 */
final class UserServiceHttp implements HttpHandler {
    private static final String KEY = "BLOWFISH_KEY_PLACEHOLDER";
    private static final int SUCCESS = 1000, NOT_LOGIN = 1003, NO_CID = 1021, NEED_FORCE = 1040, FAILED = 1041;
    private static HttpServer server;

    private UserServiceHttp() {
    }

    /** Starts the service once, and points the proxy setting at it (again, for a new process). */
    static synchronized void start() {
        if (server == null) {
            try {
                server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            } catch (IOException e) {
                throw new IllegalStateException("no loopback port for the user service", e);
            }
            server.createContext("/user/", new UserServiceHttp());
            server.createContext("/alarm/", new AlarmPush());
            server.createContext("/pay/", new PayServiceHttp());
            server.createContext("/order/", new PayServiceHttp());
            server.createContext("/ichanostore/", new PayServiceHttp());
            server.createContext("/push/", new TestMailHttp());
            server.createContext("/upgrade/", new FirmwareHttp());
            server.start();
        }
        System.setProperty("http.proxyHost", "localhost");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        // the pay, card and store server (PayServiceHttp) is reached through these settings
        System.setProperty("store.url.cn", "http://localhost:" + server.getAddress().getPort());
        System.setProperty("store.url.com", "http://localhost:" + server.getAddress().getPort());
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            JSONObject request = new JSONObject(new String(crypt(Cipher.DECRYPT_MODE, read(exchange.getRequestBody())),
                    StandardCharsets.UTF_8).trim());
            String account = Account.SESSIONS.get(request.optString("sessionid"));
            long cid = Long.parseLong(request.optString("cid", "0"));
            int code;
            if (path.endsWith("/bindcid")) {
                code = bind(account, cid, false);
            } else if (path.endsWith("/forcebindcid")) {
                code = bind(account, cid, true);
            } else if (path.endsWith("/liftcidbind")) {
                code = account == null ? NOT_LOGIN : Account.BINDINGS.remove(cid, account) ? SUCCESS : FAILED;
            } else {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            send(exchange, code(code));
        } catch (Exception e) {
            exchange.sendResponseHeaders(400, -1);
        } finally {
            exchange.close();
        }
    }

    /**
     * A camera of the caller's list is bound to the caller when no other account holds it; one
     * bound to another account needs a forced bind (1040), which the app makes after checking that
     * the phone is on the camera's LAN.
     */
    private static int bind(String account, long cid, boolean force) {
        if (account == null) {
            return NOT_LOGIN;
        }
        if (!Account.cameras(account).containsKey(cid)) {
            return NO_CID;
        }
        String owner = Account.BINDINGS.get(cid);
        if (owner != null && !owner.equals(account) && !force) {
            return NEED_FORCE;
        }
        Account.BINDINGS.put(cid, account);
        return SUCCESS;
    }

    /** The service's encrypted answer {"code":..}; spaces pad it to whole cipher blocks. */
    static byte[] code(int code) throws GeneralSecurityException {
        StringBuilder reply = new StringBuilder("{\"code\":" + code + "}");
        while (reply.length() % 8 != 0) {
            reply.append(' ');
        }
        return crypt(Cipher.ENCRYPT_MODE, reply.toString().getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange exchange, byte[] body) throws IOException {
        exchange.sendResponseHeaders(200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    static byte[] crypt(int mode, byte[] in) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("Blowfish/ECB/NoPadding");
        cipher.init(mode, new SecretKeySpec(KEY.getBytes(StandardCharsets.UTF_8), "Blowfish"));
        return cipher.doFinal(in, 0, in.length - in.length % 8);
    }

    static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
