// Stand-in for the app's online server, which cannot be had here: a small HTTP server on loopback
// that keeps users and their events in memory and answers the app's JSON calls with status/msg.
// Start it alone with: java -cp <classes and org.json> backend.BackendServer [port]
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class BackendServer {

    static final String[] EVENT_FIELDS = {"occasion", "name", "date", "day", "month", "alarmFlag", "alarmDay",
            "alarmMonth", "alarmTime", "contactNo", "smsFlag", "smsData"};

    static class User {
        String userId, name, email, contactNo, password, fcmToken;
        List<JSONObject> events = new ArrayList<JSONObject>();
    }

    private final Map<String, User> users = new LinkedHashMap<String, User>();
    private HttpServer server;
    /** The last password mail, since no mail can be sent from here: "email temporaryPassword". */
    public volatile String lastMail;

    public String start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        String url = new BackendServer().start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println("Backend stand-in listening at " + url);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String endpoint = path.substring(path.lastIndexOf('/') + 1);
        String body = read(exchange.getRequestBody());
        String answer;
        try {
            synchronized (this) {
                answer = answer(endpoint, body);
            }
        } catch (JSONException e) {
            answer = "{\"status\":\"fail\",\"msg\":\"Bad request\"}";
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    String answer(String endpoint, String body) throws JSONException {
        switch (endpoint) {
            case "": return result("success", "Server is up").toString();
            case "brusercreate": return createUser(new JSONObject(body)).toString();
            case "brLogin": return login(new JSONObject(body)).toString();
            case "brResetPassword": return resetPassword(new JSONObject(body)).toString();
            case "brGetUserProfile": return profile(new JSONObject(body)).toString();
            case "brUpdateProfile": return updateProfile(new JSONObject(body)).toString();
            case "brUpdatePassword": return updatePassword(new JSONObject(body)).toString();
            case "bronlinebackup": return backup(new JSONArray(body)).toString();
            case "bronlinerestore": return restore(body.trim()).toString();
            case "brUpdateEvent": return updateEvent(new JSONObject(body)).toString();
            case "brDeleteEvent": return deleteEvent(new JSONObject(body)).toString();
            case "updateBrFcmColumn": return updateFcmToken(new JSONObject(body)).toString();
            default: return result("fail", "Unknown call " + endpoint).toString();
        }
    }

    private JSONObject createUser(JSONObject request) throws JSONException {
        String email = request.getString("emailId").trim();
        if (byEmail(email) != null) {
            return result("fail", "Email Id already registered");
        }
        User user = new User();
        user.userId = String.valueOf(users.size() + 1);
        user.name = request.getString("name");
        user.email = email;
        user.contactNo = request.getString("contactNo");
        user.password = request.getString("password");
        user.fcmToken = request.optString("fcmToken", "");
        users.put(user.userId, user);
        return result("success", "Registered successfully, please log in");
    }

    private JSONObject login(JSONObject request) throws JSONException {
        User user = byEmail(request.getString("emailId").trim());
        if (user == null || !user.password.equals(request.getString("password"))) {
            return result("fail", "Invalid email or password");
        }
        return result("success", "Welcome " + user.name).put("userId", user.userId);
    }

    private JSONObject resetPassword(JSONObject request) throws JSONException {
        User user = byEmail(request.getString("emailId").trim());
        if (user == null) {
            return result("fail", "Email Id is not registered");
        }
        user.password = UUID.randomUUID().toString().substring(0, 8);
        lastMail = user.email + " " + user.password;
        System.out.println("Mail to " + user.email + ": your temporary password is " + user.password);
        return result("success", "Password sent");
    }

    private JSONObject profile(JSONObject request) throws JSONException {
        User user = users.get(request.getString("userId"));
        if (user == null) {
            return result("fail", "User not found");
        }
        return result("success", "").put("name", user.name).put("email", user.email).put("contactNo", user.contactNo);
    }

    private JSONObject updateProfile(JSONObject request) throws JSONException {
        User user = users.get(request.getString("userId"));
        if (user == null || !user.password.equals(request.getString("password"))) {
            return result("fail", "Current password is wrong");
        }
        User other = byEmail(request.getString("emailId").trim());
        if (other != null && other != user) {
            return result("fail", "Email Id already registered");
        }
        user.name = request.getString("name");
        user.email = request.getString("emailId").trim();
        user.contactNo = request.getString("contactNo");
        return result("success", "Profile updated");
    }

    private JSONObject updatePassword(JSONObject request) throws JSONException {
        User user = users.get(request.getString("userId"));
        if (user == null || !user.password.equals(request.getString("oldPwd"))) {
            return result("fail", "Old password is wrong");
        }
        user.password = request.getString("newPwd");
        return result("success", "Password updated");
    }

    private JSONObject backup(JSONArray events) throws JSONException {
        int added = 0;
        for (int i = 0; i < events.length(); i++) {
            JSONObject event = events.getJSONObject(i);
            User user = users.get(event.getString("userId"));
            if (user == null) {
                return result("fail", "User not found");
            }
            JSONObject stored = new JSONObject();
            for (String field : EVENT_FIELDS) {
                stored.put(field, event.get(field));
            }
            if (find(user, stored) < 0) {
                user.events.add(stored);
                added++;
            }
        }
        return result("success", added + " events saved");
    }

    private JSONArray restore(String userId) {
        User user = users.get(userId);
        JSONArray events = new JSONArray();
        if (user != null) {
            for (JSONObject event : user.events) {
                events.put(event);
            }
        }
        return events;
    }

    private JSONObject updateEvent(JSONObject request) throws JSONException {
        User user = users.get(request.getString("userId"));
        int index = user == null ? -1 : find(user, new JSONObject(request.getString("oldData")));
        if (index < 0) {
            return result("fail", "Event not found");
        }
        JSONObject newData = new JSONObject(request.getString("newData"));
        JSONObject stored = new JSONObject();
        for (String field : EVENT_FIELDS) {
            stored.put(field, newData.get(field));
        }
        user.events.set(index, stored);
        return result("success", "Event updated");
    }

    private JSONObject deleteEvent(JSONObject request) throws JSONException {
        User user = users.get(request.getString("userId"));
        int index = user == null ? -1 : find(user, new JSONObject(request.getString("oldData")));
        if (index < 0) {
            return result("fail", "Event not found");
        }
        user.events.remove(index);
        return result("success", "Event deleted");
    }

    private JSONObject updateFcmToken(JSONObject request) throws JSONException {
        User user = users.get(request.getString("userId"));
        if (user == null) {
            return result("fail", "User not found");
        }
        user.fcmToken = request.getString("fcmToken");
        return result("success", "Token updated");
    }

    /** The index of the user's event that has every field that the given one has, or -1. */
    private int find(User user, JSONObject event) {
        for (int i = 0; i < user.events.size(); i++) {
            boolean same = true;
            for (String field : EVENT_FIELDS) {
                if (event.has(field) && !String.valueOf(event.opt(field)).equals(String.valueOf(user.events.get(i).opt(field)))) {
                    same = false;
                }
            }
            if (same) {
                return i;
            }
        }
        return -1;
    }

    private User byEmail(String email) {
        for (User user : users.values()) {
            if (user.email.equalsIgnoreCase(email)) {
                return user;
            }
        }
        return null;
    }

    /** A user's kept events, for a look at what the server holds. */
    public synchronized List<JSONObject> events(String userId) {
        return new ArrayList<JSONObject>(users.get(userId).events);
    }

    public synchronized String fcmToken(String userId) {
        return users.get(userId).fcmToken;
    }

    private static JSONObject result(String status, String msg) throws JSONException {
        return new JSONObject().put("status", status).put("msg", msg);
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toString("UTF-8");
    }
}
