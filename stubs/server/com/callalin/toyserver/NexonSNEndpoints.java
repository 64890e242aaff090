/*
 * Part of the Toy server stand-in (see ToyServer): the Nexon SN endpoints, answered from the
 * tables below. These requests come before login, so their answers are plain.
 */
package com.callalin.toyserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class NexonSNEndpoints {

    public static final int WRONG_ID_OR_PASSWORD = 4101;
    public static final int UNKNOWN_TPA_TOKEN = 4102;

    /** Nexon accounts: id to { password, SN }. */
    private static final Map<String, String[]> accounts = new ConcurrentHashMap<>();
    /** TPA tokens: token to { state, SN }. */
    private static final Map<String, String[]> tpaTokens = new ConcurrentHashMap<>();
    /** Provider memberships: "loginType:id" to { SN as text, memSNUuid }. */
    private static final Map<String, String[]> memberships = new ConcurrentHashMap<>();

    public static void addAccount(String id, String password, long nexonSN) {
        accounts.put(id, new String[] {password, Long.toString(nexonSN)});
    }

    public static void addTPAToken(String token, String state, long nexonSN) {
        tpaTokens.put(token, new String[] {state, Long.toString(nexonSN)});
    }

    public static void addMembership(int loginType, String id, String nexonSN, String memSNUuid) {
        memberships.put(loginType + ":" + id, new String[] {nexonSN, memSNUuid});
    }

    /** A new server starts with empty tables. */
    static void register(ToyServer server) {
        accounts.clear();
        tpaTokens.clear();
        memberships.clear();

        server.bolt("/auth/getNexonSNByNXKLogin", false, (npsn, body) -> {
            String id = text(body, "id");
            String[] account = accounts.get(id);
            // An id with "@" comes with the HMAC-SHA256 hex of its password, keyed "NexonUser".
            if (account == null || !(id.contains("@") ? hmacHex(account[0]) : account[0]).equals(text(body, "pw"))) {
                throw new ToyServer.ToyError(400, WRONG_ID_OR_PASSWORD, "The ID or password is incorrect.");
            }
            return nexonSN(Long.parseLong(account[1]));
        });

        server.bolt("/auth/getNexonSNByTPA", false, (npsn, body) -> {
            String[] token = tpaTokens.get(text(body, "token"));
            if (token == null || !token[0].equals(text(body, "state"))) {
                throw new ToyServer.ToyError(400, UNKNOWN_TPA_TOKEN, "The login has expired. Please log in again.");
            }
            return nexonSN(Long.parseLong(token[1]));
        });

        // A member id with no Nexon account linked is answered with SN "0".
        server.bolt("/auth/getNexonSNByMembershipId", false, (npsn, body) -> {
            String[] membership = memberships.get(text(body, "loginType") + ":" + text(body, "id"));
            JsonObject result = new JsonObject();
            result.addProperty("nexonSN", membership == null ? "0" : membership[0]);
            result.addProperty("memSNUuid", membership == null ? "" : membership[1]);
            return ToyServer.success(result);
        });
    }

    private static JsonObject nexonSN(long nexonSN) {
        JsonObject result = new JsonObject();
        result.addProperty("nexonSN", nexonSN);
        return ToyServer.success(result);
    }

    private static String text(JsonObject body, String name) {
        JsonElement value = body.get(name);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    private static String hmacHex(String password) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec("NexonUser".getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            StringBuilder hex = new StringBuilder();
            for (byte b : mac.doFinal(password.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
