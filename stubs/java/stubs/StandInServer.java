/*
 * STAND-IN SERVER - not the real service.
 *
 * Stands in, for tests and local runs, for the servers the app talks to:
 *   - the provisioning/passport server (handshake.example: Register / Logon, session cookie,
 *     the column list of the handshake reply),
 *   - the operations/channel platform (channel.example: AutoRoll column, channel icons,
 *     ChannelEnable / ChannelDisable),
 *   - the app store (appstore.example: GetAppId, Download descriptor, APK file with Range,
 *     install notification, GetHotRecommend),
 *   - the ad content hosts (ad.brandads.example pages, wap.brandads.example brand APK) and the
 *     web pages the app opens (portal.example, www.community.example, store.example).
 * Replies are computed from stubs/catalog.properties and in-memory state (users, sessions,
 * channel states). Plain JDK only (com.sun.net.httpserver). See stubs/SERVER.md.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public final class StandInServer {

    /** One received request, as logged for tests. Header names are lower-case. */
    public record Req(String method, String host, String path, Map<String, List<String>> headers, String body) {
        public String header(String name) {
            List<String> v = headers.get(name.toLowerCase());
            return v == null || v.isEmpty() ? null : v.get(0);
        }
    }

    private record Reply(int status, String type, byte[] body, Map<String, String> headers) {
        static Reply of(int status, String type, byte[] body) { return new Reply(status, type, body, new LinkedHashMap<>()); }
        static Reply xml(String xml) { return of(200, "text/xml; charset=UTF-8", xml.getBytes(StandardCharsets.UTF_8)); }
        static Reply text(int status, String s) { return of(status, "text/plain; charset=UTF-8", s.getBytes(StandardCharsets.UTF_8)); }
    }

    private static final String XML = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n";
    private static final Set<String> WEB_HOSTS =
            Set.of("ad.brandads.example", "portal.example", "www.community.example", "store.example");
    private static final Set<String> API_HOSTS = Set.of("handshake.example", "channel.example",
            "appstore.example", "wap.brandads.example");

    private final HttpServer http;
    private final ExecutorService pool;
    private final Properties cat = new Properties();
    private final Map<String, String> users = new LinkedHashMap<>();    // userId -> password
    private final Map<String, String> imsiUsers = new HashMap<>();      // x-imsi -> userId
    private final Map<String, String> sessions = new HashMap<>();       // SID cookie -> userId
    private final Map<String, Integer> failures = new LinkedHashMap<>(); // path prefix -> status
    private final List<Req> requests = new CopyOnWriteArrayList<>();
    private final SecureRandom random = new SecureRandom();
    private int nextUser = 10001;

    // ------------------------------------------------------------------ static API

    /** Starts on port 80 with the catalog from {@link #loadCatalog()}. */
    public static StandInServer start() throws IOException { return start(80); }

    public static StandInServer start(int port) throws IOException { return start(port, loadCatalog()); }

    /** Port 0 picks a free port; handed-out URLs then carry the actual port. */
    public static StandInServer start(int port, Properties catalog) throws IOException {
        return new StandInServer(port, catalog);
    }

    /** Catalog path: system property stubs.catalog, else stubs/catalog.properties, else ./catalog.properties. */
    public static Properties loadCatalog() throws IOException {
        String prop = System.getProperty("stubs.catalog");
        for (String p : prop != null ? List.of(prop) : List.of("stubs/catalog.properties", "catalog.properties")) {
            Path path = Paths.get(p);
            if (Files.isRegularFile(path)) {
                Properties props = new Properties();
                try (Reader r = Files.newBufferedReader(path, StandardCharsets.UTF_8)) { props.load(r); }
                return props;
            }
        }
        throw new IOException("stand-in catalog not found (set -Dstubs.catalog=...)");
    }

    public static void main(String[] args) throws IOException {
        StandInServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 80);
        System.out.println("stand-in server listening on 127.0.0.1:" + s.port());
    }

    // ------------------------------------------------------------------ instance API for tests

    private StandInServer(int port, Properties catalog) throws IOException {
        cat.putAll(catalog);
        pool = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "stand-in"); t.setDaemon(true); return t; });
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(pool);
        http.start();
    }

    public void stop() { http.stop(0); pool.shutdownNow(); }

    public int port() { return http.getAddress().getPort(); }

    /** Reads / changes a live catalog key, e.g. set("channel.102.enabled", "true"), set("hot", ""). */
    public synchronized String get(String key) { return cat.getProperty(key, ""); }

    public synchronized void set(String key, String value) { cat.setProperty(key, value); }

    public synchronized Map<String, String> users() { return new LinkedHashMap<>(users); }

    /** Requests whose path starts with the prefix get this status and a non-XML body (200 => parse error). */
    public synchronized void failPath(String pathPrefix, int status) { failures.put(pathPrefix, status); }

    public synchronized void clearFailures() { failures.clear(); }

    public List<Req> requests() { return new ArrayList<>(requests); }

    public int count(String pathPrefix) {
        return (int) requests.stream().filter(r -> r.path().startsWith(pathPrefix)).count();
    }

    public synchronized byte[] apkBytes() { return bytes(num("app.apkSeed"), num("app.apkSize")); }

    public synchronized byte[] brandApkBytes() { return bytes(num("brandApk.seed"), num("brandApk.size")); }

    /** The lower-case hex MD5 the client sends at logon for this password. */
    public static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) { throw new IllegalStateException(e); }
    }

    // ------------------------------------------------------------------ dispatch

    private void handle(HttpExchange ex) throws IOException {
        Reply reply;
        try (InputStream in = ex.getRequestBody()) {
            String host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).toLowerCase().replaceFirst(":\\d+$", "");
            String path = ex.getRequestURI().getPath();
            Map<String, List<String>> hdrs = new LinkedHashMap<>();
            ex.getRequestHeaders().forEach((k, v) -> hdrs.put(k.toLowerCase(), List.copyOf(v)));
            Req req = new Req(ex.getRequestMethod(), host, path, Collections.unmodifiableMap(hdrs),
                    new String(in.readAllBytes(), StandardCharsets.UTF_8));
            requests.add(req);
            synchronized (this) { reply = route(req); }
        } catch (RuntimeException e) {
            reply = Reply.text(500, "stand-in error: " + e);
        }
        reply.headers().forEach((k, v) -> ex.getResponseHeaders().add(k, v));
        ex.getResponseHeaders().set("Content-Type", reply.type());
        boolean noBody = reply.body().length == 0 || "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(reply.status(), noBody ? -1 : reply.body().length);
        try (OutputStream out = ex.getResponseBody()) { if (!noBody) out.write(reply.body()); }
    }

    private Reply route(Req r) {
        for (Map.Entry<String, Integer> f : failures.entrySet()) {
            if (r.path().startsWith(f.getKey())) return Reply.text(f.getValue(), "stand-in failure for " + r.path());
        }
        String h = r.host(), p = r.path();
        boolean anyHost = !API_HOSTS.contains(h) && !WEB_HOSTS.contains(h); // localhost, 127.0.0.1, ...
        if ((anyHost || h.equals("handshake.example")) && p.startsWith("/Passport/")) return passport(r);
        if ((anyHost || h.equals("channel.example")) && p.startsWith("/OperPlat/")) return operPlat(r);
        if ((anyHost || h.equals("appstore.example")) && p.startsWith("/AppStore/")) return appStore(r);
        if ((anyHost || h.equals("wap.brandads.example")) && p.equals("/ind/320/zzss320_stadsdk.apk")) {
            return Reply.of(200, "application/vnd.android.package-archive", brandApkBytes());
        }
        if (WEB_HOSTS.contains(h)) {
            String page = "<html><head><title>" + esc(h) + "</title></head><body><h1>Stand-in page</h1><p>"
                    + esc(h + p) + "</p></body></html>";
            return Reply.of(200, "text/html; charset=UTF-8", page.getBytes(StandardCharsets.UTF_8));
        }
        return Reply.text(404, "not found: " + h + p);
    }

    // ------------------------------------------------------------------ handshake.example /Passport

    private static final Pattern LOGON = Pattern.compile("/Passport/Logon/TXAndroid/([^/]+)/([^/]+)");

    private Reply passport(Req r) {
        if (!"POST".equals(r.method())) return Reply.text(405, "POST only");
        if (r.path().equals("/Passport/Register/TXAndroid")) {
            String imsi = r.header("x-imsi");
            String existing = imsi == null || imsi.isBlank() ? null : imsiUsers.get(imsi);
            if (existing != null && users.containsKey(existing)) {
                return shakeReply("EXIST_USER", "Device already registered", existing, users.get(existing));
            }
            String user = String.valueOf(nextUser++);
            while (users.containsKey(user)) user = String.valueOf(nextUser++);
            String password = Long.toString(Math.abs(random.nextLong()) % 2176782336L + 2176782336L, 36);
            users.put(user, password);
            if (imsi != null && !imsi.isBlank()) imsiUsers.put(imsi, user);
            return shakeReply("NEW_USER", "Registered", user, password);
        }
        Matcher m = LOGON.matcher(r.path());
        if (!m.matches()) return Reply.text(404, "unknown passport path");
        String user = m.group(1), pw = users.get(user);
        if (pw == null) return shakeReply("ERROR_USERID", "Unknown user " + user, null, null);
        if (!md5(pw).equals(m.group(2))) return shakeReply("ERROR_PASSWORD", "Wrong password", null, null);
        return shakeReply("SUCCESS", "Logged on", user, null);
    }

    private Reply shakeReply(String code, String message, String user, String password) {
        StringBuilder x = new StringBuilder(XML + "<ResponseInfo>\n");
        el(x, "ResCode", code).el(x, "ResMessage", message);
        if (user != null) el(x, "UserID", user);
        if (password != null) el(x, "Password", password);
        String sid = null;
        if (user != null) {
            List<String> cols = list("columns");
            x.append("<ConfigInfo>\n");
            el(x, "ColumnCount", String.valueOf(cols.size()));
            for (String c : cols) {
                x.append("<ColumnSet>\n");
                el(x, "ColumnID", c).el(x, "ColumnName", get("column." + c + ".name"))
                        .el(x, "ColumnURL", url("channel.example", "/OperPlat/Column/TXAndroid/" + c))
                        .el(x, "ColumnRes", get("column." + c + ".res"))
                        .el(x, "ReqInterval", get("column." + c + ".reqInterval"));
                x.append("</ColumnSet>\n");
            }
            x.append("</ConfigInfo>\n");
            sid = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
            sessions.put(sid, user);
        }
        Reply reply = Reply.xml(x.append("</ResponseInfo>\n").toString());
        if (sid != null) reply.headers().put("Set-Cookie", "SID=" + sid + "; Path=/");
        return reply;
    }

    // ------------------------------------------------------------------ channel.example /OperPlat

    private static final Pattern COLUMN = Pattern.compile("/OperPlat/Column/TXAndroid/([^/]+)");
    private static final Pattern ICON = Pattern.compile("/OperPlat/Icon/([^/]+)\\.png");
    private static final Pattern SWITCH = Pattern.compile("/OperPlat/Channel(Enable|Disable)/TXAndroid/([^/]*)");

    private Reply operPlat(Req r) {
        Matcher m;
        if ((m = COLUMN.matcher(r.path())).matches()) return column(m.group(1));
        if ((m = ICON.matcher(r.path())).matches()) {
            String color = get("channel." + m.group(1) + ".iconColor");
            return color.isEmpty() ? Reply.text(404, "no icon") : Reply.of(200, "image/png", png(color));
        }
        if (!(m = SWITCH.matcher(r.path())).matches()) return Reply.text(404, "unknown platform path");
        boolean enable = m.group(1).equals("Enable");
        String id = m.group(2), name = get("channel." + id + ".name");
        if (loggedOnUser(r) == null) return channelReply("ERROR_USERID", "Not logged on", null);
        if (name.isEmpty()) return channelReply("ERROR_UNKNOWN", "Unknown channel " + id, null);
        boolean on = Boolean.parseBoolean(get("channel." + id + ".enabled"));
        if (enable && on) return channelReply("ALREADY_ENABLED", name + " is already enabled", null);
        if (!enable && !on) return channelReply("ALREADY_DISABLED", name + " is already disabled", null);
        String page = get("channel." + id + ".subscribe");
        if (enable && !page.isEmpty()) return channelReply("REDIRECT", "Subscribe to " + name + " on the web", link(page));
        set("channel." + id + ".enabled", String.valueOf(enable));
        return channelReply("SUCCESS", name + (enable ? " enabled" : " disabled"), null);
    }

    private Reply column(String col) {
        StringBuilder x = new StringBuilder(XML + "<ResponseInfo>\n");
        if (get("column." + col + ".name").isEmpty()) {
            el(x, "ResCode", "ERROR_UNKNOWN").el(x, "ResMessage", "Unknown column " + col);
            return Reply.xml(x.append("</ResponseInfo>\n").toString());
        }
        List<String> chans = new ArrayList<>();
        for (String id : list("column." + col + ".channels")) if (!get("channel." + id + ".name").isEmpty()) chans.add(id);
        el(x, "ResCode", "SUCCESS").el(x, "ResMessage", chans.size() + " channels");
        x.append("<ConfigInfo>\n");
        el(x, "ChannelCount", String.valueOf(chans.size()));
        for (String id : chans) {
            String k = "channel." + id + ".";
            x.append("<ChannelSet>\n");
            el(x, "ChannelID", id).el(x, "ChannelName", get(k + "name"))
                    .el(x, "ChannelEnabled", String.valueOf(Boolean.parseBoolean(get(k + "enabled"))))
                    .el(x, "ChannelRes", get(k + "res")).el(x, "ChannelURL", link(get(k + "url")));
            String[][] optional = { {"DisplayMode", "mode"}, {"DisplayBgColor", "bgColor"},
                    {"DisplayTextColor", "textColor"}, {"DisplayTextSize", "textSize"},
                    {"DeliverTime", "deliverTime"}, {"InfoTitle", "title"}, {"InfoContent", "body"} };
            for (String[] o : optional) if (!get(k + o[1]).isEmpty()) el(x, o[0], get(k + o[1]));
            if (!get(k + "iconColor").isEmpty()) el(x, "IconURL", url("channel.example", "/OperPlat/Icon/" + id + ".png"));
            x.append("</ChannelSet>\n");
        }
        return Reply.xml(x.append("</ConfigInfo>\n</ResponseInfo>\n").toString());
    }

    private Reply channelReply(String code, String message, String redirect) {
        StringBuilder x = new StringBuilder(XML + "<ResponseInfo>\n");
        el(x, "ResCode", code).el(x, "ResMessage", message);
        if (redirect != null) el(x, "RedirectURL", redirect);
        return Reply.xml(x.append("</ResponseInfo>\n").toString());
    }

    /** The user of a valid SID cookie. */
    private String loggedOnUser(Req r) {
        String cookie = r.header("cookie");
        if (cookie != null) {
            for (String part : cookie.split(";")) {
                String[] kv = part.trim().split("=", 2);
                if (kv.length == 2 && kv[0].equals("SID") && sessions.containsKey(kv[1])) return sessions.get(kv[1]);
            }
        }
        return null;
    }

    // ------------------------------------------------------------------ appstore.example /AppStore

    private static final Pattern DOWNLOAD = Pattern.compile("/AppStore/Download/([^/]*)");
    private static final Pattern FILE = Pattern.compile("/AppStore/File/([^/]+)");
    private static final Pattern NOTIFY = Pattern.compile("/AppStore/InstallNotify/([^/]+)/([^/]+)");
    private static final Pattern APP_ICON = Pattern.compile("/AppStore/Icon/([^/]+)\\.png");
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d*)-(\\d*)");

    private Reply appStore(Req r) {
        String p = r.path(), appId = get("app.id");
        StringBuilder x = new StringBuilder(XML);
        Matcher m;
        if (p.equals("/AppStore/GetAppId")) {
            String name = r.header("x-app-name");
            x.append("<ResponseInfo>\n");
            if (name != null && !name.isBlank() && !name.equals(get("app.name"))) {
                el(x, "ResCode", "ERROR_APP_NAME").el(x, "ResMessage", "Unknown app " + name);
            } else {
                el(x, "ResCode", "SUCCESS").el(x, "ResMessage", "Latest version " + get("app.versionName"))
                        .el(x, "AppId", appId).el(x, "AppVersion", get("app.versionName"));
            }
            return Reply.xml(x.append("</ResponseInfo>\n").toString());
        }
        if ((m = DOWNLOAD.matcher(p)).matches()) {
            if (!m.group(1).equals(appId)) {
                x.append("<ResponseInfo>\n");
                el(x, "ResCode", "ERROR_APP_ID").el(x, "ResMessage", "No app with id " + m.group(1));
                return Reply.xml(x.append("</ResponseInfo>\n").toString());
            }
            x.append("<media>\n");
            el(x, "DDVersion", "1.0").el(x, "Type", "application/vnd.android.package-archive")
                    .el(x, "Size", String.valueOf(num("app.apkSize"))).el(x, "appId", appId)
                    .el(x, "ObjectUrl", url("appstore.example", "/AppStore/File/" + get("app.apkFile")))
                    .el(x, "installNotifyURL", url("appstore.example",
                            "/AppStore/InstallNotify/" + appId + "/" + get("app.versionCode")))
                    .el(x, "Name", get("app.title")).el(x, "Vendor", get("app.vendor"))
                    .el(x, "IconUrl", url("appstore.example", "/AppStore/Icon/" + appId + ".png"))
                    .el(x, "appVersion", get("app.versionName")).el(x, "ClassID", get("app.classId"))
                    .el(x, "FeeVersion", "1");
            x.append("<Fees>\n<Fee>\n");
            el(x, "Type", get("app.feeType")).el(x, "Id", "1").el(x, "Cost", get("app.feeCost"));
            x.append("</Fee>\n</Fees>\n");
            if (!get("app.licenseType").isEmpty()) {
                x.append("<License>\n");
                el(x, "Type", get("app.licenseType")).el(x, "Expire", get("app.licenseExpire"))
                        .el(x, "TrialMinutes", get("app.licenseTrialMinutes"));
                x.append("</License>\n");
            }
            return Reply.xml(x.append("</media>\n").toString());
        }
        if ((m = FILE.matcher(p)).matches()) {
            return m.group(1).equals(get("app.apkFile")) ? ranged(apkBytes(), r.header("range")) : Reply.text(404, "no such file");
        }
        if ((m = NOTIFY.matcher(p)).matches()) {
            x.append("<ResponseInfo>\n");
            if (m.group(1).equals(appId)) {
                el(x, "ResCode", "SUCCESS").el(x, "ResMessage", "Install of version " + m.group(2) + " noted");
            } else {
                el(x, "ResCode", "ERROR_APP_ID").el(x, "ResMessage", "No app with id " + m.group(1));
            }
            return Reply.xml(x.append("</ResponseInfo>\n").toString());
        }
        if ((m = APP_ICON.matcher(p)).matches()) {
            return m.group(1).equals(appId) ? Reply.of(200, "image/png", png(get("app.iconColor"))) : Reply.text(404, "no icon");
        }
        if (p.equals("/AppStore/GetHotRecommend")) {
            List<String> hot = list("hot");
            x.append("<ResponseInfo>\n");
            if (hot.isEmpty()) {
                el(x, "ResCode", "NO_DATA").el(x, "ResMessage", "No recommendations at the moment");
            } else {
                el(x, "ResCode", "SUCCESS").el(x, "ResMessage", hot.size() + " recommendations");
                x.append("<ConfigInfo>\n");
                el(x, "TotalCount", String.valueOf(hot.size()));
                for (String id : hot) {
                    x.append("<Items>\n");
                    el(x, "ItemTitle", get("hot." + id + ".title")).el(x, "ItemURL", link(get("hot." + id + ".url")));
                    x.append("</Items>\n");
                }
                x.append("</ConfigInfo>\n");
            }
            return Reply.xml(x.append("</ResponseInfo>\n").toString());
        }
        return Reply.text(404, "unknown app store path");
    }

    /** 200 for no/unparsable Range, 206 + Content-Range for "bytes=a-b" / "a-" / "-n", 416 past the end. */
    private static Reply ranged(byte[] all, String range) {
        String type = "application/vnd.android.package-archive";
        Matcher m = range == null ? null : RANGE.matcher(range.trim());
        if (m == null || !m.matches() || (m.group(1).isEmpty() && m.group(2).isEmpty())) return Reply.of(200, type, all);
        long len = all.length, from, to;
        if (m.group(1).isEmpty()) { from = Math.max(0, len - Long.parseLong(m.group(2))); to = len - 1; }
        else { from = Long.parseLong(m.group(1)); to = m.group(2).isEmpty() ? len - 1 : Math.min(len - 1, Long.parseLong(m.group(2))); }
        if (from >= len || from > to) {
            Reply r = Reply.of(416, type, new byte[0]);
            r.headers().put("Content-Range", "bytes */" + len);
            return r;
        }
        byte[] part = new byte[(int) (to - from + 1)];
        System.arraycopy(all, (int) from, part, 0, part.length);
        Reply r = Reply.of(206, type, part);
        r.headers().put("Content-Range", "bytes " + from + "-" + to + "/" + len);
        return r;
    }

    // ------------------------------------------------------------------ helpers

    private StandInServer el(StringBuilder x, String name, String value) {
        x.append('<').append(name).append('>').append(esc(value)).append("</").append(name).append(">\n");
        return this;
    }

    private static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private List<String> list(String key) {
        List<String> out = new ArrayList<>();
        for (String s : get(key).split(",")) if (!s.isBlank()) out.add(s.trim());
        return out;
    }

    private int num(String key) { return Integer.parseInt(get(key).trim()); }

    private String url(String host, String path) {
        return "http://" + host + (port() == 80 ? "" : ":" + port()) + path;
    }

    /** A catalog URL on one of the stand-in's hosts gets the actual port when that is not 80. */
    private String link(String u) {
        Matcher m = Pattern.compile("http://([^/:]+)(/.*)?").matcher(u);
        boolean ours = m.matches() && (WEB_HOSTS.contains(m.group(1)) || API_HOSTS.contains(m.group(1)));
        return ours ? url(m.group(1), m.group(2) == null ? "/" : m.group(2)) : u;
    }

    /** Deterministic pseudo-random content of the given size. */
    public static byte[] bytes(long seed, int size) {
        byte[] b = new byte[size];
        new Random(seed).nextBytes(b);
        return b;
    }

    /** A 48x48 solid-colour PNG; colour as #RRGGBB or #AARRGGBB. */
    private static byte[] png(String color) {
        String hex = color.startsWith("#") ? color.substring(1) : color;
        int argb = (int) Long.parseLong(hex.length() == 6 ? "FF" + hex : hex, 16);
        BufferedImage img = new BufferedImage(48, 48, BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < 48; y++) for (int x = 0; x < 48; x++) img.setRGB(x, y, new Color(argb, true).getRGB());
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            return out.toByteArray();
        } catch (IOException e) { throw new IllegalStateException(e); }
    }
}
