/*
 * Stand-in for the app's backend server, which cannot be had: a small HTTP server on this
 * machine's loopback that does the work of the five calls of
 * pl.welrerex.calendar.backend.BackendService, keeping everything in memory:
 *   POST /api/user/registerWithGoogle  creates the user (licence end and premium flag as given)
 *                                      and answers a UserDto with a token of its own
 *   POST /api/user/account             the stored user for email + token, 401 otherwise
 *   POST /api/sync/all                 stores one user's whole sync data (userData checked)
 *   GET  /api/sync/all                 answers it (userId + token headers checked)
 *   POST /api/payment/generateSessionId  a new payment session id for a known user
 * The Google id token it accepts is the one of the sign-in stand-in in stubs/java:
 * "stand-in-id-token:<email>". Point the app at it with -Dbackend.url=http://127.0.0.1:<port>.
 * Start: java -cp <gson.jar> stubs/backend/BackendStandIn.java [port]
 */
package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public class BackendStandIn {
    /** Backend.DATE_FORMAT: the form field endDate arrives in it. */
    static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ssz";
    static final String GOOGLE_ID_TOKEN_PREFIX = "stand-in-id-token:";
    /** The lists of a SyncDataDto; each is present in every answer. */
    static final String[] SYNC_LISTS = {"dayActionDtos", "dayHourDtos", "noteDtos", "organizerItems", "extraHolidays"};

    private static class User {
        long id;
        String email;
        String token;
        long accountEndDate;
        boolean premium;
        JsonObject syncData;
    }

    /** An answer other than 200. */
    private static class Failure extends RuntimeException {
        final int status;

        Failure(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private final Map<String, User> usersByEmail = new HashMap<>();
    private final Map<Long, User> usersById = new HashMap<>();
    private HttpServer server;

    /** Starts on the loopback port given (0: any free one) and returns the bound port. */
    public int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        int port = new BackendStandIn().start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Backend stand-in on http://127.0.0.1:" + port);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        int status = 200;
        JsonElement answer;
        try {
            switch (exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath()) {
                case "POST /api/user/registerWithGoogle":
                    answer = registerWithGoogle(form(body));
                    break;
                case "POST /api/user/account":
                    answer = accountData(form(body));
                    break;
                case "POST /api/sync/all":
                    answer = storeSyncData(JsonParser.parseString(body).getAsJsonObject());
                    break;
                case "GET /api/sync/all":
                    answer = syncData(exchange.getRequestHeaders().getFirst("userId"),
                            exchange.getRequestHeaders().getFirst("token"));
                    break;
                case "POST /api/payment/generateSessionId":
                    answer = generateSessionId(form(body));
                    break;
                default:
                    throw new Failure(404, "Not found");
            }
        } catch (Failure failure) {
            status = failure.status;
            answer = response(status, failure.getMessage());
        } catch (RuntimeException e) {
            status = 400;
            answer = response(status, "Bad request: " + e.getMessage());
        }
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private JsonElement registerWithGoogle(Map<String, String> form) {
        String email = form.get("email");
        if (email == null || !(GOOGLE_ID_TOKEN_PREFIX + email).equals(form.get("googleToken"))) {
            throw new Failure(401, "Google token not valid for " + email);
        }
        User user = usersByEmail.get(email);
        if (user == null) {
            user = new User();
            user.id = usersById.size() + 1;
            user.email = email;
            user.token = UUID.randomUUID().toString();
            user.premium = Boolean.parseBoolean(form.get("isPremium"));
            try {
                user.accountEndDate = new SimpleDateFormat(DATE_FORMAT, Locale.US).parse(form.get("endDate")).getTime();
            } catch (ParseException e) {
                throw new Failure(400, "endDate not in " + DATE_FORMAT);
            }
            usersByEmail.put(email, user);
            usersById.put(user.id, user);
        }
        return userDto(user);
    }

    private JsonElement accountData(Map<String, String> form) {
        User user = usersByEmail.get(form.get("email"));
        return userDto(checked(user, form.get("token")));
    }

    private JsonElement storeSyncData(JsonObject syncData) {
        JsonObject userData = syncData.getAsJsonObject("userData");
        if (userData == null) {
            throw new Failure(401, "No userData");
        }
        User user = checked(usersById.get(userData.get("userId").getAsLong()), userData.get("token").getAsString());
        syncData.remove("userData");
        user.syncData = withAllLists(syncData);
        return response(0, "OK");
    }

    private JsonElement syncData(String userId, String token) {
        User user = checked(userId == null ? null : usersById.get(Long.parseLong(userId)), token);
        return user.syncData != null ? user.syncData : withAllLists(new JsonObject());
    }

    private JsonElement generateSessionId(Map<String, String> form) {
        if (!usersById.containsKey(Long.parseLong(form.get("userId")))) {
            throw new Failure(404, "No such user");
        }
        JsonObject payment = new JsonObject();
        payment.addProperty("uuid", UUID.randomUUID().toString());
        return payment;
    }

    private static User checked(User user, String token) {
        if (user == null || !user.token.equals(token)) {
            throw new Failure(401, "Unauthorized");
        }
        return user;
    }

    private static JsonObject withAllLists(JsonObject syncData) {
        for (String list : SYNC_LISTS) {
            if (!syncData.has(list) || !syncData.get(list).isJsonArray()) {
                syncData.add(list, new JsonArray());
            }
        }
        if (!syncData.has("initialOvertimesMinutes")) {
            syncData.addProperty("initialOvertimesMinutes", 0);
        }
        return syncData;
    }

    private static JsonObject userDto(User user) {
        JsonObject dto = new JsonObject();
        dto.addProperty("id", user.id);
        dto.addProperty("email", user.email);
        dto.addProperty("token", user.token);
        dto.addProperty("accountEndDate", user.accountEndDate);
        dto.addProperty("premium", user.premium);
        return dto;
    }

    private static JsonObject response(int code, String message) {
        JsonObject response = new JsonObject();
        response.addProperty("code", code);
        response.addProperty("message", message);
        return response;
    }

    private static Map<String, String> form(String body) {
        Map<String, String> fields = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                fields.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return fields;
    }
}
