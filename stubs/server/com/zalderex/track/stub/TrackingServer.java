// Tracking-server stand-in (stubs/server): answers every request of the app, in the formats its code
// parses, from the data file stubs/server/data/tracking-data.json and what the requests change (kept
// in memory). One HTTP server on this machine serves the tracking calls (AppConfig.BASE_URL), the task
// images (AppConfig.BASE_IMAGE_URL), the support mail relay (AppConfig.SUPPORT_MAIL_URL) and, as an
// HTTP proxy, the plain-http weather service. start() points the app at it through the system
// properties track.base_url, track.image_url, track.mail_url, http.proxyHost and http.proxyPort.
package com.zalderex.track.stub;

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
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class TrackingServer {
    static final Path DATA = Paths.get("stubs/server/data");
    private static TrackingServer running;

    private final HttpServer http;
    private final Reports reports = new Reports(this);
    private final Map<String, String> sessions = new ConcurrentHashMap<>();
    private JSONObject data;
    private final Map<String, Fleet> vehicles = new LinkedHashMap<>();
    private final List<JSONObject> events = new ArrayList<>(), messages = new ArrayList<>(), commands = new ArrayList<>(),
            tasks = new ArrayList<>(), services = new ArrayList<>(), mails = new ArrayList<>();
    private final java.util.Set<String> failing = new java.util.HashSet<>();
    private int nextId;
    private volatile java.util.concurrent.CountDownLatch gate = new java.util.concurrent.CountDownLatch(0);

    private TrackingServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread thread = new Thread(r, "tracking-server");
            thread.setDaemon(true);
            return thread;
        }));
        reset();
        http.start();
    }

    /** Starts the server once and points the app and the plain-http services at it. */
    public static synchronized TrackingServer start() throws IOException {
        if (running == null) {
            running = new TrackingServer();
            int port = running.http.getAddress().getPort();
            System.setProperty("track.base_url", "http://127.0.0.1:" + port);
            System.setProperty("track.image_url", "http://127.0.0.1:" + port + "/data/img/");
            System.setProperty("track.mail_url", "http://127.0.0.1:" + port + "/sendMailAutomass");
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", String.valueOf(port));
        }
        return running;
    }

    /** Back to the data file: no sessions, nothing of what requests changed, and no answer held. */
    public synchronized void reset() throws IOException {
        gate.countDown();
        try {
            data = new JSONObject(new String(Files.readAllBytes(DATA.resolve("tracking-data.json")), StandardCharsets.UTF_8));
            sessions.clear();
            vehicles.clear();
            JSONArray list = data.getJSONArray("vehicles");
            for (int i = 0; i < list.length(); i++) vehicles.put(list.getJSONObject(i).getString("imei"), new Fleet(list.getJSONObject(i)));
            nextId = 100;
            LocalDateTime now = LocalDateTime.now().withNano(0);
            load(events, "events", now);
            load(messages, "chat", now);
            load(commands, "commands", now);
            load(tasks, "tasks", now);
            load(services, "maintenance", now);
            mails.clear();
            failing.clear();
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    private void load(List<JSONObject> into, String key, LocalDateTime now) throws JSONException {
        into.clear();
        JSONArray list = data.getJSONArray(key);
        for (int i = 0; i < list.length(); i++) {
            JSONObject item = new JSONObject(list.getJSONObject(i).toString());
            item.put("id", String.valueOf(nextId++));
            if (item.has("minutes_ago")) item.put("dt", Fleet.TIME.format(now.minusMinutes(item.getLong("minutes_ago"))));
            into.add(item);
        }
    }

    /** A new event of a vehicle, now, where it is: the newest one from then on. */
    public synchronized String addEvent(String imei, String text) throws JSONException {
        JSONObject event = new JSONObject().put("id", String.valueOf(nextId++)).put("imei", imei).put("text", text)
                .put("dt", Fleet.TIME.format(LocalDateTime.now().withNano(0)));
        events.add(event);
        return event.getString("id");
    }

    /** Lets a vehicle drive every day from one time of day to another, in place of its drive windows. */
    public synchronized void drives(String imei, String from, String to) throws JSONException {
        vehicle(imei).vehicle.put("drives", new JSONArray().put(new JSONArray().put(from).put(to)));
    }

    /** Answers every request to a path with a server error from now on, as a failing server would. */
    public synchronized void failing(String path) {
        failing.add(path);
    }

    /** Holds every answer back until release(), as a slow network would. */
    public void hold() {
        gate = new java.util.concurrent.CountDownLatch(1);
    }

    public void release() {
        gate.countDown();
    }

    /** The user settings as saved (language, time zone, ...). */
    public synchronized JSONObject userSettings() {
        return data.optJSONObject("user_settings");
    }

    /** The mails the support relay took, oldest first. */
    public synchronized List<JSONObject> mails() {
        return new ArrayList<>(mails);
    }

    Fleet vehicle(String imei) {
        return imei == null ? null : vehicles.get(imei);
    }

    /** The named place of the data file nearest to a point. */
    JSONObject nearestPlace(double lat, double lng) {
        JSONArray places = data.optJSONArray("places");
        JSONObject best = null;
        double bestKm = Double.MAX_VALUE;
        for (int i = 0; i < places.length(); i++) {
            JSONObject place = places.optJSONObject(i);
            double km = Fleet.distanceKm(new double[]{lat, lng}, new double[]{place.optDouble("lat"), place.optDouble("lng")});
            if (km < bestKm) {
                bestKm = km;
                best = place;
            }
        }
        return best;
    }

    /** The nearest named place, or "" where none is within 50 km. */
    String address(double lat, double lng) {
        JSONObject place = nearestPlace(lat, lng);
        return Fleet.distanceKm(new double[]{lat, lng}, new double[]{place.optDouble("lat"), place.optDouble("lng")}) > 50 ? "" : place.optString("name");
    }

    String placeName(double lat, double lng) {
        return nearestPlace(lat, lng).optString("name");
    }

    // ---- HTTP ----

    private void handle(HttpExchange exchange) throws IOException {
        try {
            gate.await();
            Map<String, String> form = new LinkedHashMap<>();
            parseForm(exchange.getRequestURI().getRawQuery(), form);
            if ("POST".equals(exchange.getRequestMethod())) parseForm(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8), form);
            Reply reply;
            synchronized (this) {
                reply = answer(exchange, exchange.getRequestURI().getPath(), form);
            }
            if (reply.cookie != null) exchange.getResponseHeaders().add("Set-Cookie", reply.cookie + "; path=/");
            exchange.getResponseHeaders().add("Content-Type", reply.type);
            exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply.body);
            }
        } catch (Exception e) {
            e.printStackTrace();
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int read; (read = in.read(buffer)) != -1; ) out.write(buffer, 0, read);
        return out.toByteArray();
    }

    private static void parseForm(String encoded, Map<String, String> form) {
        if (encoded == null || encoded.isEmpty()) return;
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            form.putIfAbsent(key, value);
        }
    }

    private static final class Reply {
        int status = 200;
        String type = "text/html; charset=UTF-8";
        byte[] body;
        String cookie;

        Reply(byte[] body) {
            this.body = body;
        }
    }

    private static Reply text(String text) {
        return new Reply(text.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * JSON the app reads through an HTML parse: characters that would start a tag or an entity are
     * written as escapes.
     */
    private static Reply json(Object json) {
        return text(json.toString().replace("<", "\\u003c").replace("&", "\\u0026"));
    }

    private static Reply file(Path path, String type) throws IOException {
        if (!Files.isRegularFile(path)) {
            Reply missing = text("Not Found");
            missing.status = 404;
            return missing;
        }
        Reply reply = new Reply(Files.readAllBytes(path));
        reply.type = type;
        return reply;
    }

    private String sessionUser(HttpExchange exchange) {
        String header = exchange.getRequestHeaders().getFirst("Cookie");
        if (header == null) return null;
        Matcher matcher = Pattern.compile("PHPSESSID=(\\w+)").matcher(header);
        return matcher.find() ? sessions.get(matcher.group(1)) : null;
    }

    private JSONObject account(String email) {
        JSONArray accounts = data.optJSONArray("accounts");
        for (int i = 0; i < accounts.length(); i++)
            if (accounts.optJSONObject(i).optString("email").equalsIgnoreCase(email)) return accounts.optJSONObject(i);
        return null;
    }

    private Reply answer(HttpExchange exchange, String path, Map<String, String> form) throws Exception {
        String cmd = form.getOrDefault("cmd", "");
        String host = exchange.getRequestURI().getHost();
        if (failing.contains(path)) {
            Reply error = text("Internal Server Error");
            error.status = 500;
            return error;
        }
        // the outside services: the plain-http weather service, reached through this server as its
        // proxy, and the mail relay
        if (path.equals("/data/2.5/weather")) return weather(form);
        // sent as plain bytes: the app reads the icon through URL.getContent() as a stream, which
        // is what Android hands back for any type, and the JVM host only for untyped content
        if (path.startsWith("/img/w/")) return file(DATA.resolve("img/w").resolve(Paths.get(path).getFileName()), "application/octet-stream");
        if (path.equals("/sendMailAutomass")) return mail(form);
        if (host != null && !host.equals("127.0.0.1")) return text("");
        if (path.startsWith("/data/img/")) return file(DATA.resolve("img").resolve(Paths.get(path).getFileName()), "image/png");
        if (path.equals("/func/fn_connect.php")) return connect(cmd, form);
        String user = sessionUser(exchange);
        // no valid session: an empty answer, on which the app logs in again by itself
        if (user == null) return text("");
        switch (path) {
            case "/func/fn_objects.php": return json(objects());
            case "/func/fn_settings.objects.php": return json(settings());
            case "/func/fn_settings.php": return userSettings(user, cmd, form);
            case "/func/fn_lng.php": return json(data.getJSONObject("report_names"));
            case "/tools/gc_post.php": return json(JSONObject.quote(address(toDouble(form.get("lat")), toDouble(form.get("lng")))));
            case "/func/fn_events.php": return events(cmd, form);
            case "/func/fn_history.php": return history(form);
            case "/func/fn_chat.php": return chat(cmd, form);
            case "/func/fn_cmd.php": return commands(user, cmd, form);
            case "/func/fn_tasks.php": return tasks(cmd, form);
            case "/func/fn_img.php": return images();
            case "/func/fn_maintenance.php": return maintenance(cmd, form);
            case "/func/fn_settings.service.php": return saveService(form);
            case "/func/fn_billing.php": return billing();
            case "/func/fn_reports.gen.php":
                return text(Base64.getEncoder().encodeToString(reports.build(form).getBytes(StandardCharsets.UTF_8)));
            case "/func/fn_saveas.php": {
                String content = form.getOrDefault("content", "").replaceAll("\\s", "");
                String html = new String(Base64.getDecoder().decode(content), StandardCharsets.UTF_8);
                Reply reply = new Reply(Reports.saveAs(html, form.getOrDefault("format", "html")));
                reply.type = form.getOrDefault("format", "html").equals("html") ? "text/html; charset=UTF-8" : "application/octet-stream";
                return reply;
            }
            default:
                Reply missing = text("Not Found");
                missing.status = 404;
                return missing;
        }
    }

    private Reply connect(String cmd, Map<String, String> form) {
        if (cmd.equals("recover_url")) return text(account(form.getOrDefault("email", "")) != null ? "OK" : "ERROR_EMAIL_NOT_FOUND");
        if (!cmd.equals("login")) return text("");
        JSONObject account = account(form.getOrDefault("username", ""));
        if (account == null || !account.optString("password").equals(form.get("password"))) return text("ERROR_USERNAME_PASSWORD_INCORRECT");
        byte[] id = new byte[16];
        new SecureRandom().nextBytes(id);
        StringBuilder session = new StringBuilder();
        for (byte b : id) session.append(String.format("%02x", b));
        sessions.put(session.toString(), account.optString("email"));
        Reply reply = text("LOGIN_TRACKING");
        reply.cookie = "PHPSESSID=" + session;
        return reply;
    }

    // ---- vehicles ----

    private JSONObject objects() throws JSONException {
        JSONObject all = new JSONObject();
        LocalDateTime now = LocalDateTime.now().withNano(0);
        for (Fleet vehicle : vehicles.values()) {
            String state = vehicle.vehicle.optString("state");
            Fleet.Point p;
            String ststr;
            if (state.equals("moving")) {
                // on its loop with the clock, as if driving all the time
                p = vehicle.cruising(now);
                ststr = "Moving " + Fleet.duration(now.getMinute() * 60L + now.getSecond());
            } else if (state.equals("offline")) {
                p = vehicle.at(now.minusDays(2));
                ststr = "Offline 2 d 0 h 0 min";
            } else {
                p = vehicle.at(now);
                p.speed = 0;
                p.acc = state.equals("idle");
                ststr = (p.acc ? "Idle " : "Stopped ") + Fleet.duration(now.toLocalTime().toSecondOfDay() % 7200);
            }
            JSONObject params = new JSONObject().put("acc", p.acc ? "1" : "0").put("io1", p.door ? "1" : "0")
                    .put("fuel", String.valueOf(p.fuel)).put("power", "12600");
            JSONArray row = new JSONArray().put(Fleet.TIME.format(state.equals("offline") ? p.time : now)).put(p.time())
                    .put(String.valueOf(p.lat)).put(String.valueOf(p.lng)).put(String.valueOf((int) p.altitude))
                    .put(String.valueOf(p.angle)).put(String.valueOf((int) p.speed)).put(params);
            JSONObject v = vehicle.vehicle;
            all.put(vehicle.imei(), new JSONObject()
                    .put("st", state.equals("moving") ? "m" : state.equals("stopped") ? "s" : state.equals("idle") ? "i" : "off")
                    .put("ststr", ststr)
                    .put("cn", state.equals("offline") ? "0" : "2")
                    .put("o", String.valueOf(Math.round(v.optDouble("odometer"))))
                    .put("eh", String.valueOf(v.optLong("engine_hours") * 3600))
                    .put("sr", v.optJSONArray("services").toString())
                    .put("d", new JSONArray().put(row)));
        }
        return all;
    }

    private JSONObject settings() throws JSONException {
        JSONObject all = new JSONObject();
        JSONObject sensorTypes = data.getJSONObject("sensors");
        for (Fleet vehicle : vehicles.values()) {
            JSONObject v = vehicle.vehicle;
            JSONArray record = new JSONArray();
            for (int i = 0; i < 29; i++) record.put("");
            JSONArray names = v.getJSONArray("sensors");
            Object sensors = new JSONArray();
            if (names.length() > 0) {
                JSONObject byId = new JSONObject();
                for (int i = 0; i < names.length(); i++) byId.put(String.valueOf(i + 1), sensorTypes.getJSONObject(names.getString(i)));
                sensors = byId;
            }
            record.put(0, vehicle.imei()).put(4, vehicle.name()).put(10, v.optString("device")).put(11, v.optString("sim"))
                    .put(12, v.optString("lock")).put(13, "VIN" + vehicle.imei().substring(7)).put(14, v.optString("plate"))
                    .put(17, String.valueOf(Math.round(v.optDouble("odometer")))).put(22, sensors).put(24, v.get("custom_fields"))
                    .put(28, LocalDate.now().plusDays(v.optLong("expires_in_days")).toString());
            all.put(vehicle.imei(), record);
        }
        return all;
    }

    private Reply userSettings(String user, String cmd, Map<String, String> form) throws JSONException {
        JSONObject settings = data.getJSONObject("user_settings");
        switch (cmd) {
            case "load_user_data":
                return json(settings);
            case "save_user_settings": {
                String newPassword = form.getOrDefault("new_password", "");
                JSONObject account = account(user);
                if (!newPassword.isEmpty()) {
                    if (!account.optString("password").equals(form.get("old_password"))) return text("ERROR_INCORRECT_PASSWORD");
                    account.put("password", newPassword);
                }
                for (String key : new String[]{"timezone", "language", "currency", "od", "dst", "dst_start", "dst_end"})
                    if (form.containsKey(key)) settings.put(key, form.get(key));
                return text("OK");
            }
            case "save_user_language":
                settings.put("language", form.getOrDefault("language", ""));
                return text("OK");
            default:
                return text("");
        }
    }

    private Reply history(Map<String, String> form) throws JSONException {
        Fleet vehicle = vehicle(form.get("imei"));
        LocalDateTime from = parseTime(form.get("dtf")), to = parseTime(form.get("dtt"));
        if (vehicle == null || from == null || to == null || !from.isBefore(to)) return json(new JSONObject());
        if (to.isAfter(LocalDateTime.now())) to = LocalDateTime.now().withNano(0);
        List<Fleet.Point> track = from.isBefore(to) ? vehicle.track(from, to) : Collections.emptyList();
        List<Fleet.Span> spans = Fleet.spans(track, Math.max(1, toInt(form.get("min_stop_duration"), 1)));
        JSONArray route = new JSONArray(), stops = new JSONArray(), drives = new JSONArray();
        double km = 0, top = 0;
        long moving = 0;
        for (Fleet.Point p : track) {
            route.put(new JSONArray().put(p.time()).put(p.lat).put(p.lng).put((int) p.altitude).put(p.angle).put((int) p.speed));
            top = Math.max(top, p.speed);
        }
        for (Fleet.Span span : spans) {
            Fleet.Point first = span.first(), last = span.last();
            if (span.stop) {
                stops.put(new JSONArray().put(stops.length()).put(route.length()).put(first.lat).put(first.lng).put((int) first.altitude)
                        .put(first.angle).put(first.time()).put(last.time()).put(Fleet.duration(span.seconds())));
            } else if (span.km() > 0) {
                km += span.km();
                moving += span.seconds();
                drives.put(new JSONArray().put(drives.length()).put(first.lat).put(first.lng).put(Fleet.round(span.km(), 2))
                        .put(first.time()).put(last.time()).put(Fleet.duration(span.seconds())));
            }
        }
        if (drives.length() == 0) route = new JSONArray();
        return json(new JSONObject().put("route_length", String.format(java.util.Locale.US, "%.2f km", km))
                .put("drives_duration", Fleet.duration(moving)).put("top_speed", (int) top + " kph")
                .put("avg_speed", (moving == 0 ? 0 : Math.round(km * 3600 / moving)) + " kph")
                .put("route", route).put("stops", stops).put("drives", drives));
    }

    // ---- events, chat, commands ----

    private JSONObject eventData(JSONObject event) throws JSONException {
        Fleet vehicle = vehicle(event.getString("imei"));
        Fleet.Point p = vehicle.at(LocalDateTime.parse(event.getString("dt"), Fleet.TIME));
        return new JSONObject().put("event_id", event.getString("id")).put("name", vehicle.name()).put("event_desc", event.getString("text"))
                .put("lat", String.valueOf(p.lat)).put("lng", String.valueOf(p.lng)).put("altitude", String.valueOf((int) p.altitude))
                .put("angle", String.valueOf(p.angle)).put("dt_tracker", event.getString("dt")).put("speed", String.valueOf((int) p.speed));
    }

    private static List<JSONObject> newestFirst(List<JSONObject> items) {
        List<JSONObject> sorted = new ArrayList<>(items);
        // of two within the same second, the later addition is the newer
        java.util.Collections.reverse(sorted);
        sorted.sort((a, b) -> b.optString("dt").compareTo(a.optString("dt")));
        return sorted;
    }

    private Reply events(String cmd, Map<String, String> form) throws JSONException {
        List<JSONObject> sorted = newestFirst(events);
        switch (cmd) {
            case "load_event_list": {
                JSONArray rows = new JSONArray();
                int limit = toInt(form.get("rows"), 100);
                for (JSONObject event : sorted.subList(0, Math.min(limit, sorted.size())))
                    rows.put(new JSONObject().put("id", event.getString("id"))
                            .put("cell", new JSONArray().put(event.getString("dt")).put(vehicle(event.getString("imei")).name()).put(event.getString("text"))));
                return json(new JSONObject().put("page", 1).put("records", sorted.size()).put("rows", rows));
            }
            case "load_event_data":
                for (JSONObject event : events)
                    if (event.getString("id").equals(form.get("event_id"))) return json(eventData(event));
                return text("");
            case "load_last_event":
                return sorted.isEmpty() ? text("") : json(eventData(sorted.get(0)));
            default:
                return text("");
        }
    }

    private Reply chat(String cmd, Map<String, String> form) throws JSONException {
        switch (cmd) {
            case "load_chat_data": {
                JSONObject last = new JSONObject();
                for (Fleet vehicle : vehicles.values()) {
                    String dt = "";
                    for (JSONObject message : messages)
                        if (message.getString("imei").equals(vehicle.imei()) && message.getString("dt").compareTo(dt) > 0) dt = message.getString("dt");
                    last.put(vehicle.imei(), dt);
                }
                return json(new JSONObject().put("msg_dt", last));
            }
            case "load_msgs": {
                List<JSONObject> mine = new ArrayList<>();
                for (JSONObject message : messages) if (message.getString("imei").equals(form.get("imei"))) mine.add(message);
                int limit = toInt(form.get("msg_limit"), 40);
                mine = mine.subList(Math.max(0, mine.size() - limit), mine.size());
                JSONObject byId = new JSONObject();
                for (JSONObject message : mine)
                    byId.put(message.getString("id"), new JSONObject().put("dt", message.getString("dt")).put("m", message.getString("text"))
                            .put("s", message.optBoolean("from_server") ? "S" : "O"));
                return json(byId);
            }
            case "send_msg": {
                if (vehicle(form.get("imei")) == null || form.getOrDefault("msg", "").isEmpty()) return text("ERROR");
                messages.add(new JSONObject().put("id", String.valueOf(nextId++)).put("imei", form.get("imei")).put("from_server", true)
                        .put("text", form.get("msg")).put("dt", Fleet.TIME.format(LocalDateTime.now())));
                return text("OK");
            }
            default:
                return text("");
        }
    }

    private Reply commands(String user, String cmd, Map<String, String> form) throws JSONException {
        if (cmd.equals("exec_cmd_gprs")) {
            if (vehicle(form.get("imei")) == null || form.getOrDefault("cmd_", "").isEmpty()) return text("ERROR");
            commands.add(new JSONObject().put("id", String.valueOf(nextId++)).put("imei", form.get("imei")).put("user", user)
                    .put("cmd", form.get("cmd_")).put("dt", Fleet.TIME.format(LocalDateTime.now())));
            return text("OK");
        }
        JSONArray rows = new JSONArray();
        for (JSONObject command : newestFirst(commands))
            rows.put(new JSONObject().put("id", command.getString("id")).put("cell", new JSONArray().put(command.getString("dt"))
                    .put(vehicle(command.getString("imei")).name()).put(command.getString("user")).put(command.getString("cmd"))));
        return json(new JSONObject().put("rows", rows));
    }

    // ---- tasks, images, maintenance, billing ----

    private static final String[] TASK_STATUS = {"New", "In Progress", "Completed", "Failed"};

    private JSONObject place(int index) {
        return data.optJSONArray("places").optJSONObject(index);
    }

    private Reply tasks(String cmd, Map<String, String> form) throws JSONException {
        LocalDateTime now = LocalDateTime.now().withNano(0);
        for (JSONObject task : tasks) {
            // tasks of the data file: places by index, times in hours from now
            if (!task.has("start_address")) {
                JSONObject from = place(task.getInt("from")), to = place(task.getInt("to"));
                task.put("start_address", from.getString("name")).put("start_lat", from.getString("lat")).put("start_lng", from.getString("lng"))
                        .put("end_address", to.getString("name")).put("end_lat", to.getString("lat")).put("end_lng", to.getString("lng"))
                        .put("start_from_dt", Fleet.TIME.format(now.plusHours(task.getLong("start_hours"))))
                        .put("end_from_dt", Fleet.TIME.format(now.plusHours(task.getLong("end_hours"))))
                        .put("dt", Fleet.TIME.format(now.plusHours(task.getLong("start_hours"))));
            }
        }
        switch (cmd) {
            case "load_task_list": {
                JSONArray rows = new JSONArray();
                for (JSONObject task : newestFirst(tasks))
                    rows.put(new JSONObject().put("id", task.getString("id")).put("cell", new JSONArray().put(task.getString("dt"))
                            .put(task.getString("name")).put(vehicle(task.getString("imei")).name()).put(task.getString("start_address"))
                            .put(task.getString("end_address")).put(task.getString("priority")).put(TASK_STATUS[task.getInt("status")])));
                return json(new JSONObject().put("rows", rows));
            }
            case "load_task":
                for (JSONObject task : tasks)
                    if (task.getString("id").equals(form.get("task_id")))
                        return json(new JSONObject().put("start_from_dt", task.getString("start_from_dt")).put("end_from_dt", task.getString("end_from_dt"))
                                .put("start_lat", task.getString("start_lat")).put("start_lng", task.getString("start_lng"))
                                .put("end_lat", task.getString("end_lat")).put("end_lng", task.getString("end_lng")).put("desc", task.getString("desc")));
                return text("");
            case "save_task": {
                for (String key : new String[]{"name", "imei", "priority", "status", "start_address", "start_lat", "start_lng", "start_from_dt",
                        "end_address", "end_lat", "end_lng", "end_from_dt"})
                    if (form.getOrDefault(key, "").isEmpty()) return text("ERROR_MISSING_" + key.toUpperCase());
                if (vehicle(form.get("imei")) == null || parseTime(form.get("start_from_dt")) == null || parseTime(form.get("end_from_dt")) == null
                        || toInt(form.get("status"), -1) < 0 || toInt(form.get("status"), -1) > 3) return text("ERROR");
                JSONObject task = new JSONObject().put("id", String.valueOf(nextId++)).put("dt", form.get("start_from_dt"))
                        .put("desc", form.getOrDefault("desc", "")).put("status", toInt(form.get("status"), 0));
                for (String key : new String[]{"name", "imei", "priority", "start_address", "start_lat", "start_lng", "start_from_dt",
                        "end_address", "end_lat", "end_lng", "end_from_dt"})
                    task.put(key, form.get(key));
                tasks.add(task);
                return text("OK");
            }
            case "delete_task":
                return text(tasks.removeIf(task -> task.optString("id").equals(form.get("task_id"))) ? "OK" : "ERROR");
            default:
                return text("");
        }
    }

    private Reply images() throws JSONException {
        JSONArray list = data.getJSONArray("images"), rows = new JSONArray();
        LocalDateTime now = LocalDateTime.now().withNano(0);
        for (int i = 0; i < list.length(); i++) {
            JSONObject image = list.getJSONObject(i);
            JSONObject place = place(image.getInt("place"));
            rows.put(new JSONObject().put("id", String.valueOf(i + 1)).put("cell", new JSONArray()
                    .put(Fleet.TIME.format(now.minusMinutes(image.getLong("minutes_ago")))).put(vehicle(image.getString("imei")).name())
                    .put(image.getString("imei")).put(image.getString("file")).put(place.getString("lat")).put(place.getString("lng"))));
        }
        return json(new JSONObject().put("rows", rows));
    }

    private static String left(double value, String unit) {
        return "<font color=\"" + (value >= 0 ? "green" : "red") + "\">" + Math.round(value) + unit + "</font>";
    }

    private Reply maintenance(String cmd, Map<String, String> form) throws JSONException {
        if (cmd.equals("delete_service"))
            return text(services.removeIf(service -> service.optString("id").equals(form.get("service_id"))) ? "OK" : "ERROR");
        JSONArray rows = new JSONArray();
        for (JSONObject service : services) {
            JSONObject v = vehicle(service.getString("imei")).vehicle;
            double odoLeft = service.optDouble("odo_last") + service.optDouble("odo_interval") - v.optDouble("odometer");
            double enghLeft = service.optDouble("engh_last") + service.optDouble("engh_interval") - v.optDouble("engine_hours");
            double daysLeft = service.optDouble("days_interval") - service.optDouble("days_ago");
            boolean odo = service.optDouble("odo_interval") > 0, engh = service.optDouble("engh_interval") > 0, days = service.optDouble("days_interval") > 0;
            boolean due = odo && odoLeft < 0 || engh && enghLeft < 0 || days && daysLeft < 0;
            rows.put(new JSONObject().put("id", service.getString("id")).put("cell", new JSONArray()
                    .put(v.getString("name")).put(service.getString("name"))
                    .put(odo ? Math.round(service.optDouble("odo_interval")) + " km" : "-").put(odo ? left(odoLeft, " km") : "-")
                    .put(engh ? Math.round(service.optDouble("engh_interval")) + " h" : "-").put(engh ? left(enghLeft, " h") : "-")
                    .put(days ? Math.round(service.optDouble("days_interval")) + " d" : "-").put(days ? left(daysLeft, " d") : "-")
                    .put("<img src=\"theme/images/" + (due ? "red" : "green") + ".svg\"/>")));
        }
        // read raw by the app: no escaping needed
        return text(new JSONObject().put("page", 1).put("records", rows.length()).put("rows", rows).toString());
    }

    private Reply saveService(Map<String, String> form) throws JSONException {
        Fleet vehicle = vehicle(form.get("imei"));
        if (vehicle == null || form.getOrDefault("name", "").trim().isEmpty()) return text("ERROR");
        JSONObject service = new JSONObject().put("id", String.valueOf(nextId++)).put("imei", vehicle.imei()).put("name", form.get("name"));
        if ("true".equals(form.get("odo"))) {
            service.put("odo_interval", toDouble(form.get("odo_interval")));
            service.put("odo_last", form.getOrDefault("odo_last", "").isEmpty() ? vehicle.vehicle.optDouble("odometer") : toDouble(form.get("odo_last")));
        }
        if ("true".equals(form.get("engh"))) {
            service.put("engh_interval", toDouble(form.get("engh_interval")));
            service.put("engh_last", form.getOrDefault("engh_last", "").isEmpty() ? vehicle.vehicle.optDouble("engine_hours") : toDouble(form.get("engh_last")));
        }
        if ("true".equals(form.get("days"))) {
            service.put("days_interval", toDouble(form.get("days_interval")));
            LocalDateTime last = parseTime(form.get("days_last"));
            service.put("days_ago", last == null ? 0 : java.time.temporal.ChronoUnit.DAYS.between(last.toLocalDate(), LocalDate.now()));
        }
        services.add(service);
        return text("OK");
    }

    private Reply billing() throws JSONException {
        JSONArray plans = data.getJSONArray("plans");
        // only element children in <body>, no white space between them: the app counts every node
        StringBuilder html = new StringBuilder("<html><head><title>Plans</title></head><body><div class=\"row1\"><div>#</div><div>Plan</div><div>Objects</div><div>Period</div><div>Price</div><div></div></div>");
        for (int i = 0; i < plans.length(); i++) {
            JSONObject plan = plans.getJSONObject(i);
            html.append("<div><div class=\"row2\"><div>").append(i + 1).append("</div><div>").append(plan.getString("name"))
                    .append("</div><div>").append(plan.getInt("objects")).append("</div><div>").append(plan.getString("period"))
                    .append("</div><div>").append(plan.getString("amount")).append("</div><div><a href=\"")
                    .append(System.getProperty("track.base_url", "")).append("/func/fn_billing.php?cmd=purchase_plan&amp;plan_id=").append(i + 1)
                    .append("\">Purchase</a></div></div></div>");
        }
        return text(html.append("</body></html>").toString());
    }

    // ---- outside services ----

    private Reply weather(Map<String, String> form) throws JSONException {
        JSONObject place = nearestPlace(toDouble(form.get("lat")), toDouble(form.get("lon")));
        return json(new JSONObject().put("coord", new JSONObject().put("lat", place.getDouble("lat")).put("lon", place.getDouble("lng")))
                .put("weather", new JSONArray().put(new JSONObject().put("main", place.getString("weather")).put("icon", place.getString("icon"))))
                .put("main", new JSONObject().put("temp", place.getDouble("temp"))).put("name", place.getString("name")).put("cod", 200));
    }

    private Reply mail(Map<String, String> form) throws JSONException {
        for (String key : new String[]{"name", "phone", "email_id", "problem"})
            if (form.getOrDefault(key, "").trim().isEmpty()) return json(new JSONObject().put("error", "missing " + key));
        mails.add(new JSONObject(form));
        return json(new JSONObject().put("success", true).put("id", mails.size()));
    }

    // ---- values ----

    private static final Pattern MOMENT = Pattern.compile("^\\s*(\\d{4}-\\d{2}-\\d{2})(?:\\s+(\\d{1,2}):(\\d{2})(?::(\\d{2}))?)?\\s*$");

    /** "yyyy-MM-dd[ HH:mm[:ss]]"; anything else (a day 32, a doubled time) is no time. */
    static LocalDateTime parseTime(String text) {
        Matcher m = text == null ? null : MOMENT.matcher(text);
        if (m == null || !m.matches()) return null;
        try {
            LocalDate day = LocalDate.parse(m.group(1), DateTimeFormatter.ISO_LOCAL_DATE);
            if (m.group(2) == null) return day.atStartOfDay();
            int hour = Integer.parseInt(m.group(2)), minute = Integer.parseInt(m.group(3)), second = m.group(4) == null ? 0 : Integer.parseInt(m.group(4));
            return hour == 24 && minute == 0 && second == 0 ? day.plusDays(1).atStartOfDay() : day.atTime(hour, minute, second);
        } catch (RuntimeException e) {
            return null;
        }
    }

    static int toInt(String text, int otherwise) {
        try {
            return Integer.parseInt(text.trim());
        } catch (RuntimeException e) {
            return otherwise;
        }
    }

    static double toDouble(String text) {
        try {
            return Double.parseDouble(text.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }
}
