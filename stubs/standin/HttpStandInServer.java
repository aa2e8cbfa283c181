package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the servers the app and its SDK replacements talk to over HTTP, which cannot be had
 * here: Renren and Sina Weibo (sign-in, users, photo and status upload), Tencent Weibo's
 * do_add_pic, the QZone photo upload, and the app's own update, feedback, usage report, source
 * report and ad services (the ad service is a plain stand-in). One JDK HttpServer on 127.0.0.1 at an ephemeral port; start() points the
 * settings (qpik.sdk.url, qpik.server, qpik.tweibo.url, qpik.upload.host, qpik.upload.port) at it.
 * It keeps in memory the users who signed in, their names and tokens, the posts with their photos,
 * and the feedback and reports it received; the release and the ad it offers are set by whoever
 * runs it (fields release, adVersion, adUrl).
 */
public class HttpStandInServer {
    /** A stored post: the service, the user (name or uin), the text and the photo's bytes. */
    public static class Post {
        public final String service;
        public final String user;
        public final String text;
        public final byte[] photo;

        Post(String service, String user, String text, byte[] photo) {
            this.service = service;
            this.user = user;
            this.text = text;
            this.photo = photo;
        }
    }

    /** An answer other than 200, with its status. */
    private static class Reject extends Exception {
        final int status;

        Reject(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private static HttpStandInServer instance;

    public final String base;
    private final int port;
    public final List<Post> posts = Collections.synchronizedList(new ArrayList<Post>());
    public final List<JSONObject> feedback = Collections.synchronizedList(new ArrayList<JSONObject>());
    public final List<JSONObject> reports = Collections.synchronizedList(new ArrayList<JSONObject>());
    public final List<JSONObject> sources = Collections.synchronizedList(new ArrayList<JSONObject>());
    /** The release the update service offers: versioncode, versionname, whatisnew, url, btn1, btn2, title. */
    public volatile JSONObject release;
    /** The ad the ad service offers; none while adUrl is null. */
    public volatile int adVersion;
    public volatile String adUrl;
    /** While set, every request is dropped unanswered, as by a server that is down. */
    public volatile boolean down;

    private final Map<String, Long> uids = new HashMap<String, Long>();
    private final Map<Long, String> names = new HashMap<Long, String>();
    private final Map<String, Long> tokens = new HashMap<String, Long>();

    /**
     * Starts the server once (per class loader: each Robolectric sandbox has its own) and points the
     * settings at it, again on every call, since another sandbox's server may have taken them.
     */
    public static synchronized HttpStandInServer start() {
        if (instance == null) {
            try {
                instance = new HttpStandInServer();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        System.setProperty("qpik.sdk.url", instance.base);
        System.setProperty("qpik.server", instance.base);
        System.setProperty("qpik.tweibo.url", instance.base + "/weibo/do_add_pic.php");
        System.setProperty("qpik.upload.host", "127.0.0.1");
        System.setProperty("qpik.upload.port", String.valueOf(instance.port));
        return instance;
    }

    public static void main(String[] args) {
        System.out.println("stand-in server at " + start().base);
    }

    private HttpStandInServer() throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        port = server.getAddress().getPort();
        base = "http://127.0.0.1:" + port;
    }

    private void handle(HttpExchange ex) throws IOException {
        if (down) {
            ex.close();
            return;
        }
        int status = 200;
        String reply;
        try {
            Map<String, String> params = new HashMap<String, String>();
            Map<String, byte[]> files = new HashMap<String, byte[]>();
            parseForm(ex.getRequestURI().getRawQuery(), params);
            byte[] body = ex.getRequestBody().readAllBytes();
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            if (type.startsWith("multipart/form-data")) {
                Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
                boundary.find();
                parseMultipart(body, boundary.group(1), params, files);
            } else {
                parseForm(new String(body, StandardCharsets.ISO_8859_1), params);
            }
            reply = route(ex.getRequestURI().getPath(), params, files, ex.getRequestHeaders().getFirst("Cookie"));
        } catch (Reject e) {
            status = e.status;
            reply = "{\"error\":" + JSONObject.quote(e.getMessage()) + "}";
        } catch (Exception e) {
            status = 400;
            reply = "{\"error\":" + JSONObject.quote(e.toString()) + "}";
        }
        byte[] out = reply.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private synchronized String route(String path, Map<String, String> p, Map<String, byte[]> files, String cookie)
            throws Exception {
        switch (path) {
        case "/renren/oauth":
        case "/sina/oauth":
            return signIn(path.substring(1, path.indexOf("/oauth")), need(p, "user"));
        case "/renren/users.getInfo": {
            long uid = user(p);
            JSONArray users = new JSONArray();
            for (String id : p.containsKey("uids") ? p.get("uids").split(",") : new String[] {String.valueOf(uid)}) {
                if (names.containsKey(Long.valueOf(id))) {
                    users.put(new JSONObject().put("uid", Long.valueOf(id)).put("name", names.get(Long.valueOf(id))));
                }
            }
            return users.toString();
        }
        case "/renren/photos.upload":
            return new JSONObject().put("pid", post("renren", names.get(user(p)), p.get("caption"), need(files, "upload")))
                    .toString();
        case "/sina/account/get_uid.json":
            return new JSONObject().put("uid", user(p)).toString();
        case "/sina/users/show.json": {
            user(p);
            Long uid = Long.valueOf(need(p, "uid"));
            if (!names.containsKey(uid)) {
                throw new Reject(404, "no such user: " + uid);
            }
            return new JSONObject().put("id", uid).put("screen_name", names.get(uid)).toString();
        }
        case "/sina/statuses/upload.json":
            return new JSONObject().put("id", post("sina", names.get(user(p)), need(p, "status"), need(files, "pic")))
                    .toString();
        case "/weibo/do_add_pic.php": {
            Matcher uin = Pattern.compile("(^|;)\\s*uin=o?(\\d+)").matcher(String.valueOf(cookie));
            Matcher skey = Pattern.compile("(^|;)\\s*skey=([^;\\s]+)").matcher(String.valueOf(cookie));
            // Only the presence of uin and skey in the cookie is checked, and any skey value is
            // taken, whereas a real server accepts the session key only when it matches a sign-in
            // of that uin.
            if (!uin.find() || !skey.find()) {
                throw new Reject(401, "sign-in cookie uin/skey missing");
            }
            String user = String.valueOf(Long.parseLong(uin.group(2)));
            return new JSONObject().put("ret", 0)
                    .put("id", post("tweibo", user, need(p, "content"), need(files, "pic"))).toString();
        }
        case "/qzone/upload": {
            String uin = String.valueOf(Long.parseLong(need(p, "uin")));
            // Any non-empty a2 ticket is taken without matching it to a sign-in or to the uin,
            // unlike the real upload service, which accepts a ticket only for the user it was
            // issued to.
            if (need(p, "a2").isEmpty()) {
                throw new Reject(403, "no sign-in ticket");
            }
            BufferedImage image = ImageIO.read(new ByteArrayInputStream(need(files, "file")));
            if (image == null) {
                throw new Reject(415, "not an image");
            }
            int id = post("qzone", uin, p.get("description"), files.get("file"));
            String album = p.containsKey("albumId") && !p.get("albumId").isEmpty() ? p.get("albumId") : "mobile-" + uin;
            return new JSONObject().put("sAlbumID", album).put("sPhotoID", "photo-" + id)
                    .put("sSloc", "/qzone/photo/" + id).put("iWidth", image.getWidth())
                    .put("iHeight", image.getHeight()).toString();
        }
        case "/onlineUpdate/update.php": {
            JSONObject offered = release;
            int installed = Integer.parseInt(new JSONObject(need(p, "data")).getString("AppVersion"));
            if (offered != null && offered.getInt("versioncode") > installed) {
                return new JSONObject().put("Ret", 0).put("Data", offered).toString();
            }
            return "{\"Ret\":1}";
        }
        case "/custFeedback/feedback.php": {
            JSONObject data = new JSONObject(need(p, "data"));
            if (data.optInt("Platform") != 1) {
                return "{\"Ret\":-2}";
            }
            feedback.add(data);
            return "{\"Ret\":0}";
        }
        case "/dataCollection/dataCollection.php":
            reports.add(new JSONObject(need(p, "data")));
            return "{\"Succ\":1}";
        case "/androidSourceSummary/android_source_summary.php":
            sources.add(new JSONObject(need(p, "data")));
            return "{\"Succ\":1}";
        case "/imageAd/imagead.php":
            new JSONObject(need(p, "data"));
            if (adUrl == null) {
                return "{\"Ret\":1}";
            }
            return new JSONObject().put("Ret", 0).put("CurAdversion", adVersion).put("Url", adUrl).toString();
        default:
            throw new Reject(404, "no such service: " + path);
        }
    }

    /**
     * Any login name signs in with no password or authorization step, and each call hands out a
     * new token while the earlier ones keep working, unlike the real OAuth services, which issue a
     * token only after the user authenticates and authorizes the app.
     */
    private String signIn(String service, String login) throws Exception {
        Long uid = uids.get(service + ":" + login);
        if (uid == null) {
            uid = (long) (names.size() + 1);
            uids.put(service + ":" + login, uid);
            names.put(uid, login);
        }
        String token = UUID.randomUUID().toString();
        tokens.put(token, uid);
        return new JSONObject().put("access_token", token).put("expires_in", 30 * 24 * 3600).put("uid", uid).toString();
    }

    /** The user whose access_token the request carries. */
    private long user(Map<String, String> p) throws Reject {
        Long uid = tokens.get(p.get("access_token"));
        if (uid == null) {
            throw new Reject(401, "invalid access_token");
        }
        return uid;
    }

    private int post(String service, String user, String text, byte[] photo) {
        posts.add(new Post(service, user, text, photo));
        return posts.size();
    }

    private static <T> T need(Map<String, T> map, String key) throws Reject {
        if (map.get(key) == null) {
            throw new Reject(400, "missing " + key);
        }
        return map.get(key);
    }

    private static void parseForm(String form, Map<String, String> into) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            into.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }

    private static void parseMultipart(byte[] body, String boundary, Map<String, String> params,
            Map<String, byte[]> files) {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        Pattern name = Pattern.compile(";\\s*name=\"([^\"]*)\"");
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length + 2;
            int next = indexOf(body, delimiter, start);
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (next < 0 || headEnd < 0 || headEnd > next) {
                break;
            }
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] value = Arrays.copyOfRange(body, headEnd + 4, next - 2);
            Matcher m = name.matcher(head);
            if (m.find()) {
                if (head.contains("filename=")) {
                    files.put(m.group(1), value);
                } else {
                    params.put(m.group(1), new String(value, StandardCharsets.UTF_8));
                }
            }
            pos = next;
        }
    }

    private static int indexOf(byte[] data, byte[] part, int from) {
        outer: for (int i = from; i <= data.length - part.length; i++) {
            for (int j = 0; j < part.length; j++) {
                if (data[i + j] != part[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
