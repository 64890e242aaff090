/*
 * Stand-in for the Toy server, for tests and tries: the real server can't be had here. A small
 * HTTP server on 127.0.0.1 (an ephemeral port) that answers the requests this library sends from
 * its own tables. Bolt answers are encrypted the way NXCrypto decrypts them (AES under the
 * request's npsn) unless an endpoint is plain; errors are 400 with the bolt field names.
 */
package com.callalin.toyserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class ToyServer {

    /** The server's answer to a request it refuses: an HTTP status with a bolt error body. */
    public static class ToyError extends Exception {
        final int status;
        final int errorCode;

        public ToyError(int status, int errorCode, String errorText) {
            super(errorText);
            this.status = status;
            this.errorCode = errorCode;
        }
    }

    public interface Endpoint {
        /** Answers a bolt request: npsn from its headers (0 when absent), its JSON body. */
        JsonObject answer(long npsn, JsonObject body) throws ToyError;
    }

    public static final int TOKEN_EXPIRED = 5001;
    private static final String CREATE_TOKEN_PATH = "/auth/createNPToken";

    private final HttpServer http;
    /** Sessions: npsn to its current NP token. */
    private final Map<Long, String> tokens = new ConcurrentHashMap<>();
    private final Set<Long> expired = ConcurrentHashMap.newKeySet();
    private final Map<String, Integer> hits = new ConcurrentHashMap<>();

    public ToyServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        bolt(CREATE_TOKEN_PATH, true, (npsn, body) -> {
            if (!tokens.containsKey(npsn)) {
                throw new ToyError(400, 4001, "Unknown session.");
            }
            String token = UUID.randomUUID().toString();
            tokens.put(npsn, token);
            expired.remove(npsn);
            JsonObject result = new JsonObject();
            result.addProperty("npToken", token);
            return success(result);
        });
        NexonSNEndpoints.register(this);
    }

    public ToyServer start() {
        http.start();
        return this;
    }

    public void stop() {
        http.stop(0);
    }

    public String getUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void addSession(long npsn, String token) {
        tokens.put(npsn, token);
    }

    public void expireToken(long npsn) {
        expired.add(npsn);
    }

    public String getToken(long npsn) {
        return tokens.get(npsn);
    }

    /** How many requests reached path. */
    public int hits(String path) {
        return hits.getOrDefault(path, 0);
    }

    public static JsonObject success(JsonObject result) {
        JsonObject answer = new JsonObject();
        answer.addProperty("errorCode", 0);
        answer.add("result", result);
        return answer;
    }

    /**
     * Serves a bolt endpoint. A request that carries an NP token must carry its session's
     * current one; an expired token is answered with TOKEN_EXPIRED.
     */
    public void bolt(String path, boolean encrypted, Endpoint endpoint) {
        http.createContext(path, exchange -> {
            hits.merge(path, 1, Integer::sum);
            String npsnHeader = exchange.getRequestHeaders().getFirst("npsn");
            String token = exchange.getRequestHeaders().getFirst("nptoken");
            long npsn = npsnHeader == null ? 0 : Long.parseLong(npsnHeader);
            JsonObject answer;
            try {
                if (token != null && !path.equals(CREATE_TOKEN_PATH) && !token.equals(tokens.get(npsn))) {
                    throw new ToyError(400, 4002, "Invalid NP token.");
                }
                String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                if (token != null && !path.equals(CREATE_TOKEN_PATH) && expired.contains(npsn)) {
                    answer = new JsonObject();
                    answer.addProperty("errorCode", TOKEN_EXPIRED);
                    answer.addProperty("errorText", "NP token expired.");
                } else {
                    answer = endpoint.answer(npsn, body.isEmpty() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject());
                }
            } catch (ToyError e) {
                JsonObject error = new JsonObject();
                error.addProperty("errorCode", e.errorCode);
                error.addProperty("errorText", e.getMessage());
                error.addProperty("errorDetail", path + " : " + e.getMessage());
                send(exchange, e.status, error.toString().getBytes(StandardCharsets.UTF_8));
                return;
            }
            byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
            send(exchange, 200, encrypted ? encrypt(bytes, npsn) : bytes);
        });
    }

    /** Serves a fixed status and body at path, for the error answers a test scripts. */
    public void scripted(String path, int status, String body) {
        http.createContext(path, exchange -> {
            hits.merge(path, 1, Integer::sum);
            exchange.getRequestBody().readAllBytes();
            send(exchange, status, body.getBytes(StandardCharsets.UTF_8));
        });
    }

    private static byte[] encrypt(byte[] plain, long key) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(Long.toString(key).getBytes(StandardCharsets.UTF_8));
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Arrays.copyOfRange(digest, 0, 16), "AES"),
                    new IvParameterSpec(Arrays.copyOfRange(digest, 16, 32)));
            return cipher.doFinal(plain);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
