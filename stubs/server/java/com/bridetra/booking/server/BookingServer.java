// Stands in for the booking server (and its /bilog statistics endpoint), which can't be had here.
// Content comes from booking-data.json; per-user state (check-in days, login award, awards) is kept
// in memory and every answer is computed from the two.
package com.bridetra.booking.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

public final class BookingServer {
    private static final String[] CPS_KEYS = {"status", "gameDownloadUrl", "backgroundUrl", "dataPath",
            "gamePackageName", "gameVersionCode", "notOpenDesc"};
    private static final String[] HOME_KEYS = {"onlineIllustrate", "onlineTime", "announcement", "announcementImage",
            "announcementTitle", "mallUrl", "logoUrl", "articles", "articleCategories", "contentCards", "information",
            "coverUrl", "videoUrl", "images", "activityUrl", "qqKey"};
    private static final DateTimeFormatter DAY_ID = DateTimeFormatter.BASIC_ISO_DATE;
    private static final DateTimeFormatter DAY_TEXT = DateTimeFormatter.ofPattern("MM月dd日");

    private final HttpServer http;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final JsonObject content;
    private final Set<String> failing = Collections.synchronizedSet(new HashSet<String>());
    private final List<JsonObject> events = new ArrayList<JsonObject>();
    private final Map<String, User> users = new HashMap<String, User>();

    private static class User {
        final Set<String> takenDays = new HashSet<String>();
        boolean loginAward;
        final JsonArray awards = new JsonArray();
    }

    public static BookingServer start() {
        try {
            return new BookingServer();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private BookingServer() throws IOException {
        InputStream in = BookingServer.class.getResourceAsStream("/booking-data.json");
        content = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        in.close();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                serve(ex);
            }
        });
        http.setExecutor(pool);
        http.start();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public JsonObject content() {
        return content;
    }

    public void setFailing(String path, boolean fail) {
        if (fail) failing.add(path); else failing.remove(path);
    }

    public synchronized JsonObject waitForEvent(String actionname, long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        for (int seen = 0; ; ) {
            for (; seen < events.size(); seen++) {
                JsonElement a = events.get(seen).get("actionname");
                if (a != null && actionname.equals(a.getAsString())) return events.get(seen);
            }
            long left = end - System.currentTimeMillis();
            if (left <= 0) return null;
            wait(left);
        }
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String host = ex.getRequestHeaders().getFirst("Host");
            String base = host == null ? baseUrl() : "http://" + host;
            String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
            if (failing.contains(path)) {
                send(ex, 500, "text/plain", "failing".getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/img/") && path.endsWith(".png")) {
                send(ex, 200, "image/png", png(path));
            } else if (path.startsWith("/download/")) {
                String url = str("gameDownloadUrl");
                if (url != null && url.endsWith(path.substring(path.lastIndexOf('/')))) {
                    send(ex, 200, "application/vnd.android.package-archive", zip(str("packageChannel")));
                } else {
                    send(ex, 404, "text/plain", "no such file".getBytes(StandardCharsets.UTF_8));
                }
            } else {
                JsonObject answer = path.equals("/bilog") ? bilog(body)
                        : api(path, body, ex.getRequestHeaders().getFirst("Authorization"), base);
                int status = answer == null ? 404 : 200;
                if (answer == null) answer = answer(404, "not found", null);
                send(ex, status, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            send(ex, 400, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    // Form body "action=<ac>&data=<Base64 JSON>", read raw: Base64's '+' must not become a space.
    private synchronized JsonObject bilog(String form) {
        String action = null, data = null;
        for (String kv : form.split("&")) {
            int i = kv.indexOf('=');
            if (i < 0) continue;
            if (kv.startsWith("action=")) action = kv.substring(i + 1);
            if (kv.startsWith("data=")) data = kv.substring(i + 1);
        }
        if (action == null || action.isEmpty() || data == null) return answer(400, "bad event", null);
        events.add(JsonParser.parseString(new String(Base64.getDecoder().decode(data), StandardCharsets.UTF_8))
                .getAsJsonObject());
        notifyAll();
        return answer(200, "ok", null);
    }

    private synchronized JsonObject api(String path, String body, String auth, String base) {
        JsonObject req = body.trim().isEmpty() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject();
        if (req.has("bookingId") && !req.get("bookingId").getAsString().equals(str("bookingId"))) {
            return answer(404, "预约不存在", null);
        }
        User u = user(auth);
        String today = LocalDate.now().format(DAY_ID);
        if (path.equals("/api/booking/cps/info")) {
            return answer(200, "ok", content.has("status") ? pick(CPS_KEYS, base) : null);
        } else if (path.equals("/api/booking/home")) {
            return answer(200, "ok", pick(HOME_KEYS, base));
        } else if (path.equals("/api/booking/activity/home")) {
            JsonObject r = new JsonObject();
            boolean login = u != null && u.loginAward;
            r.addProperty("finishFlag", login && u.takenDays.contains(today));
            r.add("imageUrl", abs(content.get("activityImageUrl"), base));
            r.addProperty("loginAwardFinish", login);
            return answer(200, "ok", r);
        } else if (path.equals("/api/booking/checkin/list")) {
            return answer(200, "ok", days(u, base));
        } else if (path.equals("/api/booking/user/reward/list")) {
            return u == null ? answer(401, "请先登录", null) : answer(200, "ok", u.awards.deepCopy());
        } else if (path.equals("/api/booking/login/receive/award")) {
            if (u == null) return answer(401, "请先登录", null);
            if (u.loginAward) return answer(409, "登录礼包已领取", null);
            JsonObject award = content.getAsJsonObject("loginAward");
            u.loginAward = true;
            JsonObject r = new JsonObject();
            r.add("successDesc", award.get("successDesc"));
            r.addProperty("packageCode", addAward(u, award.get("rewardName").getAsString()));
            return answer(200, "ok", r);
        } else if (path.equals("/api/booking/checkin")) {
            if (u == null) return answer(401, "请先登录", null);
            JsonElement signId = req.get("signId");
            if (signId == null || !today.equals(signId.getAsString())) return answer(400, "签到ID错误", null);
            if (u.takenDays.contains(today)) return answer(409, "今日已签到", null);
            JsonObject day = content.getAsJsonArray("signDays").get(content.get("todayIndex").getAsInt()).getAsJsonObject();
            u.takenDays.add(today);
            return answer(200, "ok", new JsonPrimitive(addAward(u, day.get("rewardName").getAsString())));
        }
        return null;
    }

    // "<appid>_<uid>_<token>": the app id may itself hold '_', so uid and token are read from the end.
    private User user(String auth) {
        if (auth == null) return null;
        String[] p = auth.split("_", -1);
        if (p.length < 3 || p[p.length - 1].isEmpty() || p[p.length - 2].isEmpty()) return null;
        String uid = p[p.length - 2];
        User u = users.get(uid);
        if (u == null) {
            u = new User();
            JsonArray days = content.getAsJsonArray("signDays");
            for (int i = 0; i < days.size(); i++) {
                if (taken(days.get(i).getAsJsonObject())) u.takenDays.add(dayId(i));
            }
            users.put(uid, u);
        }
        return u;
    }

    private JsonArray days(User u, String base) {
        JsonArray days = content.getAsJsonArray("signDays"), out = new JsonArray();
        int todayIndex = content.get("todayIndex").getAsInt();
        LocalDate first = LocalDate.now().minusDays(todayIndex);
        String comment = first.format(DAY_TEXT) + "-" + first.plusDays(days.size() - 1).format(DAY_TEXT) + " " + str("signComment");
        for (int i = 0; i < days.size(); i++) {
            JsonObject d = days.get(i).getAsJsonObject(), o = new JsonObject();
            o.addProperty("id", Integer.parseInt(dayId(i)));
            o.addProperty("signDate", first.plusDays(i).format(DAY_TEXT));
            o.add("rewardIcon", abs(d.get("rewardIcon"), base));
            o.add("rewardContent", d.get("rewardContent"));
            o.add("rewardName", d.get("rewardName"));
            o.addProperty("userSignFlag", (u != null ? u.takenDays.contains(dayId(i)) : taken(d)) ? 1 : 0);
            o.addProperty("signFlag", i == todayIndex ? 1 : 0);
            o.addProperty("comment", comment);
            out.add(o);
        }
        return out;
    }

    private String dayId(int index) {
        return LocalDate.now().plusDays(index - content.get("todayIndex").getAsInt()).format(DAY_ID);
    }

    private static boolean taken(JsonObject day) {
        return day.has("taken") && day.get("taken").getAsBoolean();
    }

    private String addAward(User u, String rewardName) {
        String code = UUID.randomUUID().toString().replace("-", "").substring(0, 12).toUpperCase();
        JsonObject a = new JsonObject();
        a.addProperty("rewardName", rewardName);
        a.addProperty("packageCode", code);
        a.addProperty("receiveDate", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
        u.awards.add(a);
        return code;
    }

    private JsonObject pick(String[] keys, String base) {
        JsonObject r = new JsonObject();
        for (String k : keys) {
            if (content.has(k)) r.add(k, abs(content.get(k), base));
        }
        return r;
    }

    // A copy of e with every string starting with "/" made an absolute URL on this server.
    private static JsonElement abs(JsonElement e, String base) {
        if (e == null || e.isJsonNull()) return e;
        if (e.isJsonPrimitive()) {
            return e.getAsJsonPrimitive().isString() && e.getAsString().startsWith("/") ? new JsonPrimitive(base + e.getAsString()) : e;
        }
        if (e.isJsonArray()) {
            JsonArray a = new JsonArray();
            for (JsonElement x : e.getAsJsonArray()) a.add(abs(x, base));
            return a;
        }
        JsonObject o = new JsonObject();
        for (Entry<String, JsonElement> x : e.getAsJsonObject().entrySet()) o.add(x.getKey(), abs(x.getValue(), base));
        return o;
    }

    private String str(String key) {
        JsonElement e = content.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static JsonObject answer(int code, String message, JsonElement result) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("message", message);
        if (result != null) o.add("result", result);
        return o;
    }

    private static byte[] png(String path) throws IOException {
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        int rgb = 0x303030 | (path.hashCode() & 0xCFCFCF);
        for (int y = 0; y < 64; y++) for (int x = 0; x < 64; x++) img.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    private static byte[] zip(String channel) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ZipOutputStream z = new ZipOutputStream(out);
        z.putNextEntry(new ZipEntry("META-INF/dkchannel"));
        z.write((channel == null ? "" : channel).getBytes(StandardCharsets.UTF_8));
        z.closeEntry();
        z.close();
        return out.toByteArray();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        ex.getResponseBody().write(body);
        ex.close();
    }
}
