/*
 * Routes every drive host to one handler that keeps each user's drive as a folder under root:
 * viewer and share-link hosts need no session, v2/cb/auth trades a service ticket for a random
 * session id, and all other calls need that id as a cookie or, on preview_router paths, a query
 * parameter. File ids and revision counters live only in the in-memory nodes map keyed by absolute
 * path, so a restart renumbers them while the folders remain. An upload commits its block hashes,
 * receives the missing ones with an upload_id, sends each to chunked_upload, then commits again to
 * build the file. Runtime exceptions become 400 answers.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

/**
 * Stand-in for the cloud-drive server the netdisk core talks to (disk-api.example, clouddisk.example,
 * api.netdisk.example, content.netdisk.example, the docs-viewer.example preview pages and the
 * netdisk.example share links). Each user's drive is a real folder under -Dstubs.clouddir (default
 * target/clouddir): <clouddir>/<user id>/. Uploaded blocks are kept by hash in <clouddir>/.blocks.
 * A session opens on v2/cb/auth with a service ticket the account stand-in issued (Stubs.SERVICE_TICKETS);
 * every other call needs the session cookie X-LENOVO-SESS-ID. Errors are {"code","message"} with a length.
 */
public final class CloudDriveServer implements HttpHandler {
    static final String[] HOSTS = {"disk-api.example", "clouddisk.example", "api.netdisk.example",
            "content.netdisk.example", "docs-viewer.example", "netdisk.example"};
    static final int BLOCK = 4194304;
    private static final String IMAGE = " png jpg jpeg gif bmp dxf ";
    private static final String AUDIO = " mp3 wma wav m4a flac ape aac ogg ";
    private static final String VIDEO = " mkv mpg wmv 3gp mp4 mov avi flv rmvb vob 264 asf f4v m4v ts mts rm navi ";
    private static final String DOC = " txt ods xls xlsb xlsm xlsx one onetoc2 odp pot potm potx pps ppsm ppsx ppt"
            + " pptm pptx doc docm docx dot dotm dotx odt pdf ";

    /** The folder of the users' drives (-Dstubs.clouddir); it outlives the process. */
    static final File ROOT = new File(System.getProperty("stubs.clouddir", "target/clouddir"));
    private final File root;
    private final File blocks;
    private final long quota = Long.getLong("stubs.cloudquota", 10L << 30);
    private final Map<String, String> sessions = new ConcurrentHashMap<String, String>();
    /** Each file or folder's id (neid) and version, by its absolute path. */
    private final Map<String, int[]> nodes = new HashMap<String, int[]>();
    private int lastNeid = 1000;
    private final Map<String, String[]> hashes = new HashMap<String, String[]>();
    /** Block hashes each upload_id may send. */
    private final Map<String, Set<String>> uploads = new ConcurrentHashMap<String, Set<String>>();
    /** Share codes: user, password, then the neids. */
    private final Map<String, String[]> shares = new ConcurrentHashMap<String, String[]>();
    /** Doc preview page ids: user, cloud path. */
    private final Map<String, String[]> views = new ConcurrentHashMap<String, String[]>();

    CloudDriveServer(File root) {
        this.root = root;
        this.blocks = new File(root, ".blocks");
        blocks.mkdirs();
    }

    /** Registers one server for every cloud host name (called from Stubs.start()). */
    static void register() {
        CloudDriveServer server = new CloudDriveServer(ROOT);
        for (String host : HOSTS) {
            Stubs.register(host, server);
        }
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            route(ex);
        } catch (RuntimeException e) {
            // a body or query the calls can't be read from (bad JSON, a missing key, a bad number)
            error(ex, 400, "bad request", String.valueOf(e));
        }
    }

    private void route(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> q = query(ex.getRequestURI().getRawQuery());
        String host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "");
        if (host.equals("docs-viewer.example")) {
            viewer(ex, path, ex.getRequestURI().getRawQuery());
            return;
        }
        if (host.equals("netdisk.example")) {
            sharePage(ex, path, q);
            return;
        }
        if (path.equals("/v2/cb/auth")) {
            auth(ex, rawParam(ex.getRequestURI().getRawQuery(), "token"));
            return;
        }
        String user = sessionUser(ex, path.startsWith("/v2/preview_router/") ? q.get("X-LENOVO-SESS-ID") : null);
        if (user == null) {
            error(ex, 401, "unauthorized", "no valid session");
            return;
        }
        File home = home(user);
        home.mkdirs();
        if (path.startsWith("/v2/metadata/databox")) {
            list(ex, home, cloudPath(path, "/v2/metadata/databox"), q);
        } else if (path.startsWith("/v2/search/databox")) {
            search(ex, home, cloudPath(path, "/v2/search/databox"), q);
        } else if (path.equals("/v2/categorylist")) {
            category(ex, home, q);
        } else if (path.startsWith("/v2/fileops/auth_upload/databox")) {
            precheck(ex, home, cloudPath(path, "/v2/fileops/auth_upload/databox"), q);
        } else if (path.startsWith("/v2/fileops/create_folder/databox")) {
            createFolder(ex, home, cloudPath(path, "/v2/fileops/create_folder/databox"));
        } else if (path.equals("/v2/fileops/rename")) {
            rename(ex, home, bodyJson(ex));
        } else if (path.equals("/v2/fileops/move")) {
            move(ex, home, bodyJson(ex));
        } else if (path.equals("/v2/fileops/delete")) {
            delete(ex, home, bodyJson(ex));
        } else if (path.equals("/v2/delivery/create")) {
            share(ex, home, user, new String(body(ex), StandardCharsets.UTF_8));
        } else if (path.startsWith("/v2/preview_router/databox")) {
            preview(ex, home, user, cloudPath(path, "/v2/preview_router/databox"), q);
        } else if (path.startsWith("/v2/dl_router/databox")) {
            download(ex, home, cloudPath(path, "/v2/dl_router/databox"));
        } else if (path.startsWith("/v2/commit_chunked_upload/commit/databox")) {
            commit(ex, home, cloudPath(path, "/v2/commit_chunked_upload/commit/databox"));
        } else if (path.equals("/v2/chunked_upload")) {
            block(ex, q);
        } else {
            error(ex, 404, "not found", "no such call: " + path);
        }
    }

    // ---- session

    private void auth(HttpExchange ex, String token) throws IOException {
        String user = token == null ? null : Stubs.SERVICE_TICKETS.get(token);
        if (user == null && token != null) {
            user = Stubs.SERVICE_TICKETS.get(decode(token));
        }
        if (user == null) {
            error(ex, 401, "invalid token", "the ticket is not valid");
            return;
        }
        if (AccountServer.unverified(user)) {
            // the drive knows an account once it is activated
            error(ex, 404, "user not active", "the account is not activated");
            return;
        }
        String sid = UUID.randomUUID().toString().replace("-", "");
        sessions.put(sid, user);
        File home = home(user);
        home.mkdirs();
        JsonObject o = new JsonObject();
        o.addProperty("X-LENOVO-SESS-ID", sid);
        o.addProperty("email", user.contains("@") ? user : "");
        o.addProperty("name", user);
        o.addProperty("used", used(home));
        o.addProperty("quota", quota);
        o.addProperty("region", "local");
        o.addProperty("account_id", user);
        json(ex, 200, o);
    }

    private String sessionUser(HttpExchange ex, String sidParam) {
        if (sidParam != null) {
            return sessions.get(sidParam);
        }
        String cookies = ex.getRequestHeaders().getFirst("Cookie");
        if (cookies != null) {
            for (String c : cookies.split(";")) {
                String[] kv = c.trim().split("=", 2);
                if (kv.length == 2 && kv[0].equals("X-LENOVO-SESS-ID")) {
                    return sessions.get(kv[1]);
                }
            }
        }
        return null;
    }

    private File home(String user) {
        String dir;
        try {
            dir = URLEncoder.encode(user, "UTF-8");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return new File(root, dir.startsWith(".") ? "%2E" + dir.substring(1) : dir);
    }

    // ---- listing and search

    private void list(HttpExchange ex, File home, String cp, Map<String, String> q) throws IOException {
        File dir = file(home, cp);
        if (dir == null || !dir.isDirectory()) {
            error(ex, 404, "source not found", "no folder " + cp);
            return;
        }
        List<File> files = new ArrayList<File>();
        File[] children = dir.listFiles();
        if (children != null) {
            Collections.addAll(files, children);
        }
        content(ex, home, files, q, q.get("orderby"));
    }

    private void search(HttpExchange ex, File home, String cp, Map<String, String> q) throws IOException {
        File dir = file(home, cp);
        if (dir == null || !dir.isDirectory()) {
            error(ex, 404, "source not found", "no folder " + cp);
            return;
        }
        List<File> all = new ArrayList<File>();
        walk(dir, all);
        List<File> found = new ArrayList<File>();
        String start = q.get("time_start");
        long since = 0;
        if (start != null) {
            try {
                since = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(start).getTime();
            } catch (Exception e) {
                error(ex, 400, "bad time_start", "time_start must be yyyy-MM-dd HH:mm:ss");
                return;
            }
        }
        String word = q.containsKey("query") ? q.get("query").toLowerCase(Locale.ROOT) : "";
        boolean filesOnly = "file".equals(q.get("content_type"));
        for (File f : all) {
            if ((filesOnly && f.isDirectory()) || f.lastModified() < since) {
                continue;
            }
            if (f.getName().toLowerCase(Locale.ROOT).contains(word)) {
                found.add(f);
            }
        }
        content(ex, home, found, q, q.get("orderby"));
    }

    private void category(HttpExchange ex, File home, Map<String, String> q) throws IOException {
        String[] groups = {"other", "image", "doc", "video", "audio"};
        int type;
        try {
            type = Integer.parseInt(q.get("type"));
        } catch (Exception e) {
            type = -1;
        }
        if (type < 0 || type >= groups.length) {
            error(ex, 400, "bad type", "type must be 0 to 4");
            return;
        }
        List<File> all = new ArrayList<File>();
        walk(home, all);
        List<File> found = new ArrayList<File>();
        for (File f : all) {
            if (f.isFile() && mime(f.getName()).startsWith(groups[type] + "/")) {
                found.add(f);
            }
        }
        content(ex, home, found, q, "mtime");
    }

    /** Sorts (folders first), pages by offset/limit and answers {"content":[items]}. */
    private void content(HttpExchange ex, File home, List<File> files, Map<String, String> q, String orderBy)
            throws IOException {
        Comparator<File> order = "mtime".equals(orderBy)
                ? (a, b) -> Long.compare(a.lastModified(), b.lastModified())
                : (a, b) -> a.getName().compareToIgnoreCase(b.getName());
        if ("desc".equals(q.get("sort")) || (q.get("sort") == null && "mtime".equals(orderBy))) {
            order = order.reversed();
        }
        final Comparator<File> byKey = order;
        Collections.sort(files, (a, b) -> a.isDirectory() != b.isDirectory() ? (a.isDirectory() ? -1 : 1)
                : byKey.compare(a, b));
        int offset = intParam(q, "offset", 0);
        int limit = intParam(q, "limit", Integer.MAX_VALUE);
        JsonArray items = new JsonArray();
        synchronized (this) {
            for (int i = Math.max(offset, 0); i < files.size() && items.size() < limit; i++) {
                items.add(item(home, files.get(i)));
            }
        }
        JsonObject o = new JsonObject();
        o.add("content", items);
        json(ex, 200, o);
    }

    // ---- file operations

    private void precheck(HttpExchange ex, File home, String cp, Map<String, String> q) throws IOException {
        String name = q.get("filename");
        long bytes = longParam(q, "bytes");
        File dir = file(home, cp);
        if (!validName(name) || dir == null) {
            error(ex, 400, "invalid filename", "invalid file name: " + name);
            return;
        }
        if (!dir.isDirectory()) {
            error(ex, 404, "source not found", "no folder " + cp);
            return;
        }
        if (join(cp, name).length() > 255) {
            error(ex, 400, "path_too_long", "the path is too long");
            return;
        }
        // A zero-byte request is a name check only (before create folder or rename); it names no folder.
        if (bytes > 0) {
            if (new File(dir, name).exists()) {
                error(ex, 409, "file exists", name + " already exists in " + cp);
                return;
            }
            if (used(home) + bytes > quota) {
                error(ex, 405, "over quota", "not enough space");
                return;
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("result", "success");
        json(ex, 200, o);
    }

    private synchronized void createFolder(HttpExchange ex, File home, String cp) throws IOException {
        File f = file(home, cp);
        if (f == null || f.equals(home) || !validName(f.getName())) {
            error(ex, 400, "invalid filename", "invalid folder name: " + cp);
            return;
        }
        if (!f.getParentFile().isDirectory()) {
            error(ex, 404, "source not found", "no folder " + parent(cp));
            return;
        }
        if (f.exists()) {
            error(ex, 409, "target name exists", cp + " already exists");
            return;
        }
        if (!f.mkdir()) {
            error(ex, 500, "io error", "cannot create " + cp);
            return;
        }
        JsonObject o = item(home, f);
        o.addProperty("result", "success");
        json(ex, 200, o);
    }

    private synchronized void rename(HttpExchange ex, File home, JsonObject body) throws IOException {
        File from = file(home, jsonPath(body, "from"));
        String to = jsonPath(body, "to");
        File dst = file(home, to);
        if (from == null || !from.exists() || from.equals(home)) {
            error(ex, 404, "source not found", "no such file");
            return;
        }
        if (dst == null || dst.equals(home) || !validName(dst.getName())) {
            error(ex, 400, "invalid filename", "invalid name: " + to);
            return;
        }
        if (dst.exists()) {
            error(ex, 409, "target name exists", to + " already exists");
            return;
        }
        if (!dst.getParentFile().isDirectory()) {
            error(ex, 404, "source not found", "no folder " + parent(to));
            return;
        }
        moveNode(from, dst);
        JsonObject o = new JsonObject();
        o.addProperty("code", "succeed");
        o.addProperty("message", "succeed");
        json(ex, 200, o);
    }

    private synchronized void move(HttpExchange ex, File home, JsonObject body) throws IOException {
        String destPath = jsonPath(body, "to");
        File dest = file(home, destPath);
        if (dest == null || !dest.isDirectory()) {
            error(ex, 404, "source not found", "no folder " + destPath);
            return;
        }
        List<File> sources = new ArrayList<File>();
        Set<String> names = new HashSet<String>();
        for (JsonElement e : body.getAsJsonArray("from")) {
            File src = file(home, decode(e.getAsJsonObject().get("path").getAsString()));
            if (src == null || !src.exists() || src.equals(home)) {
                error(ex, 404, "source not found", "no such file");
                return;
            }
            if (src.equals(dest) || src.getParentFile().equals(dest)) {
                error(ex, 400, "target_is_same", src.getName() + " is already there");
                return;
            }
            if (dest.getPath().startsWith(src.getPath() + File.separator)) {
                error(ex, 400, "target_is_child", "cannot move a folder into itself");
                return;
            }
            if (new File(dest, src.getName()).exists() || !names.add(src.getName())) {
                error(ex, 409, "target name exists", src.getName() + " already exists in " + destPath);
                return;
            }
            sources.add(src);
        }
        for (File src : sources) {
            moveNode(src, new File(dest, src.getName()));
        }
        JsonObject o = new JsonObject();
        o.addProperty("message", "succeed");
        json(ex, 200, o);
    }

    private synchronized void delete(HttpExchange ex, File home, JsonObject body) throws IOException {
        List<File> victims = new ArrayList<File>();
        for (JsonElement e : body.getAsJsonArray("pathes")) {
            File f = file(home, decode(e.getAsJsonObject().get("path").getAsString()));
            if (f == null || !f.exists() || f.equals(home)) {
                error(ex, 404, "source not found", "no such file");
                return;
            }
            victims.add(f);
        }
        for (File f : victims) {
            deleteTree(f);
            forget(f);
        }
        JsonObject o = new JsonObject();
        o.addProperty("message", "succeed");
        json(ex, 200, o);
    }

    // ---- share links

    private void share(HttpExchange ex, File home, String user, String body) throws IOException {
        // mode=rp&password=<raw>&items=[{"neid":1},...]; the password and items are sent unencoded
        int at = body.indexOf("&items=");
        String head = at < 0 ? body : body.substring(0, at);
        String password = head.contains("password=") ? head.substring(head.indexOf("password=") + 9) : "";
        List<String> ids = new ArrayList<String>();
        ids.add(user);
        ids.add(password);
        try {
            for (JsonElement e : JsonParser.parseString(body.substring(at + 7)).getAsJsonArray()) {
                String neid = e.getAsJsonObject().get("neid").getAsString();
                if (byNeid(home, Integer.parseInt(neid)) == null) {
                    error(ex, 404, "source not found", "no file with neid " + neid);
                    return;
                }
                ids.add(neid);
            }
        } catch (RuntimeException e) {
            error(ex, 400, "bad items", "items must be [{\"neid\":n},...]");
            return;
        }
        if (ids.size() < 3) {
            error(ex, 400, "bad items", "nothing to share");
            return;
        }
        String code = UUID.randomUUID().toString().substring(0, 8);
        shares.put(code, ids.toArray(new String[0]));
        JsonObject o = new JsonObject();
        o.addProperty("url", "https://netdisk.example/s/" + code);
        json(ex, 200, o);
    }

    /** GET /s/<code> lists the shared items; /s/<code>/<n> downloads the n-th (files only). */
    private void sharePage(HttpExchange ex, String path, Map<String, String> q) throws IOException {
        String[] parts = path.split("/");
        String[] s = parts.length >= 3 && parts[1].equals("s") ? shares.get(parts[2]) : null;
        if (s == null) {
            Stubs.send(ex, 404, "text/html; charset=utf-8", "<html><body>No such share.</body></html>");
            return;
        }
        if (!s[1].isEmpty() && !s[1].equals(q.get("password"))) {
            Stubs.send(ex, 403, "text/html; charset=utf-8", "<html><body><form>Password: <input name=password>"
                    + "<input type=submit></form></body></html>");
            return;
        }
        File home = home(s[0]);
        String pw = s[1].isEmpty() ? "" : "?password=" + encode(s[1]);
        if (parts.length == 4) {
            int n = Integer.parseInt(parts[3]);
            File f = n + 2 < s.length ? byNeid(home, Integer.parseInt(s[n + 2])) : null;
            if (f == null || !f.isFile()) {
                Stubs.send(ex, 404, "text/html; charset=utf-8", "<html><body>Gone.</body></html>");
            } else {
                stream(ex, 200, "application/octet-stream", f, 0, f.length());
            }
            return;
        }
        StringBuilder page = new StringBuilder("<html><head><meta charset=utf-8></head><body><ul>");
        for (int i = 2; i < s.length; i++) {
            File f = byNeid(home, Integer.parseInt(s[i]));
            if (f == null) {
                continue;
            }
            String name = html(f.getName());
            page.append(f.isFile() ? "<li><a href=\"/s/" + parts[2] + "/" + (i - 2) + pw + "\">" + name + "</a> ("
                    + f.length() + " bytes)</li>" : "<li>" + name + "/</li>");
        }
        Stubs.send(ex, 200, "text/html; charset=utf-8", page.append("</ul></body></html>").toString());
    }

    // ---- previews

    private void preview(HttpExchange ex, File home, String user, String cp, Map<String, String> q) throws IOException {
        File f = file(home, cp);
        if (f == null || !f.isFile()) {
            error(ex, 404, "source not found", "no file " + cp);
            return;
        }
        if ("doc".equals(q.get("type"))) {
            if (ext(f.getName()).equals("pdf")) {
                stream(ex, 200, "application/pdf", f, 0, f.length());
                return;
            }
            String id = UUID.randomUUID().toString().replace("-", "");
            views.put(id, new String[] {user, cp});
            ex.getResponseHeaders().set("Location", "https://docs-viewer.example/view/" + id);
            ex.sendResponseHeaders(302, -1);
            return;
        }
        BufferedImage image = null;
        try {
            image = ImageIO.read(f);
        } catch (Exception e) {
            image = null;
        }
        if (image == null) {
            error(ex, 404, "no preview", "no thumbnail for " + cp);
            return;
        }
        int width = intParam(q, "width", image.getWidth());
        int height = intParam(q, "height", image.getHeight());
        double scale = Math.min(1.0, Math.min(width / (double) image.getWidth(), height / (double) image.getHeight()));
        int w = Math.max(1, (int) (image.getWidth() * scale));
        int h = Math.max(1, (int) (image.getHeight() * scale));
        BufferedImage thumb = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = thumb.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g.drawImage(image, 0, 0, w, h, null);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(thumb, "jpg", out);
        Stubs.send(ex, 200, "image/jpeg", out.toByteArray());
    }

    /** docs-viewer.example: the PDF viewer page the app builds, and the doc preview pages. */
    private void viewer(HttpExchange ex, String path, String rawQuery) throws IOException {
        if (path.endsWith("/web/viewer.html")) {
            // file=<preview_router URL, not encoded> plus its own params; the session comes along.
            String file = rawQuery == null || !rawQuery.startsWith("file=") ? null : rawQuery.substring(5).split("&")[0];
            String sid = rawParam(rawQuery, "X-LENOVO-SESS-ID");
            if (file == null || sid == null) {
                Stubs.send(ex, 400, "text/html; charset=utf-8", "<html><body>No file.</body></html>");
                return;
            }
            String src = html(file + "&X-LENOVO-SESS-ID=" + sid);
            Stubs.send(ex, 200, "text/html; charset=utf-8", "<html><body style=\"margin:0\"><embed src=\"" + src
                    + "\" type=\"application/pdf\" width=\"100%\" height=\"100%\"></body></html>");
            return;
        }
        String[] parts = path.split("/");
        String[] v = parts.length >= 3 && parts[1].equals("view") ? views.get(parts[2]) : null;
        File f = v == null ? null : file(home(v[0]), v[1]);
        if (f == null || !f.isFile()) {
            Stubs.send(ex, 404, "text/html; charset=utf-8", "<html><body>No such document.</body></html>");
            return;
        }
        if (parts.length == 4) {
            stream(ex, 200, "application/octet-stream", f, 0, f.length());
            return;
        }
        StringBuilder page = new StringBuilder("<html><head><meta charset=utf-8><title>").append(html(f.getName()))
                .append("</title></head><body><h3>").append(html(f.getName())).append("</h3>");
        if (ext(f.getName()).equals("txt")) {
            page.append("<pre>").append(html(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8)))
                    .append("</pre>");
        } else {
            page.append("<p>").append(f.length()).append(" bytes</p><a href=\"/view/").append(parts[2])
                    .append("/file\">Download</a>");
        }
        Stubs.send(ex, 200, "text/html; charset=utf-8", page.append("</body></html>").toString());
    }

    // ---- download and upload

    private void download(HttpExchange ex, File home, String cp) throws IOException {
        File f = file(home, cp);
        if (f == null || !f.isFile()) {
            error(ex, 404, "source not found", "no file " + cp);
            return;
        }
        long size = f.length();
        String range = ex.getRequestHeaders().getFirst("Range");
        if (range == null || !range.startsWith("bytes=") || size == 0) {
            stream(ex, 200, "application/octet-stream", f, 0, size);
            return;
        }
        String[] r = range.substring(6).split("-", 2);
        long start;
        long end;
        try {
            start = Long.parseLong(r[0].trim());
            end = r.length < 2 || r[1].trim().isEmpty() ? size - 1 : Math.min(Long.parseLong(r[1].trim()), size - 1);
        } catch (NumberFormatException e) {
            start = -1;
            end = -1;
        }
        if (start < 0 || start >= size || end < start) {
            ex.getResponseHeaders().set("Content-Range", "bytes */" + size);
            error(ex, 416, "range not satisfiable", "bad range " + range);
            return;
        }
        ex.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + size);
        stream(ex, 206, "application/octet-stream", f, start, end - start + 1);
    }

    /**
     * Commit: the body lists the hash of every 4 MiB block in order. Answers the blocks the server
     * lacks with an upload_id, or, when none are lacking, builds the file from them and answers its
     * metadata.
     */
    private void commit(HttpExchange ex, File home, String cp) throws IOException {
        List<String> sent = new ArrayList<String>();
        long bytes = -1;
        boolean overwrite = false;
        for (String pair : new String(body(ex), StandardCharsets.UTF_8).split("&")) {
            String[] kv = pair.split("=", 2);
            String value = kv.length > 1 ? decode(kv[1]) : "";
            if (kv[0].equals("hashes[]")) {
                sent.add(value);
            } else if (kv[0].equals("bytes")) {
                bytes = Long.parseLong(value);
            } else if (kv[0].equals("overrite")) {
                overwrite = Boolean.parseBoolean(value);
            }
        }
        File target = file(home, cp);
        if (target == null || target.equals(home) || !validName(target.getName())) {
            error(ex, 400, "invalid filename", "invalid file name: " + cp);
            return;
        }
        if (!target.getParentFile().isDirectory()) {
            error(ex, 404, "source not found", "no folder " + parent(cp));
            return;
        }
        if (sent.isEmpty()) {
            error(ex, 400, "no hashes", "the commit lists no block hashes");
            return;
        }
        JsonArray needed = new JsonArray();
        Set<String> wanted = new HashSet<String>();
        for (String h : sent) {
            if (!new File(blocks, h.toUpperCase(Locale.ROOT)).isFile() && wanted.add(h.toUpperCase(Locale.ROOT))) {
                needed.add(h);
            }
        }
        JsonObject o = new JsonObject();
        if (needed.size() > 0) {
            String id = UUID.randomUUID().toString().replace("-", "");
            uploads.put(id, wanted);
            o.addProperty("upload_id", id);
            o.add("needed_block", needed);
            json(ex, 200, o);
            return;
        }
        File tmp = new File(root, ".tmp-" + UUID.randomUUID());
        OutputStream out = new FileOutputStream(tmp);
        StringBuilder joined = new StringBuilder();
        boolean aligned = true;
        try {
            for (int i = 0; i < sent.size(); i++) {
                File b = new File(blocks, sent.get(i).toUpperCase(Locale.ROOT));
                aligned &= i == sent.size() - 1 || b.length() == BLOCK;
                joined.append(i > 0 ? "," : "").append(b.getName());
                Files.copy(b.toPath(), out);
            }
        } finally {
            out.close();
        }
        if (bytes >= 0 && tmp.length() != bytes) {
            tmp.delete();
            error(ex, 400, "bytes mismatch", "the blocks make " + tmp.length() + " bytes, not " + bytes);
            return;
        }
        synchronized (this) {
            if (target.isDirectory()) {
                tmp.delete();
                error(ex, 409, "target name exists", cp + " is a folder");
                return;
            }
            // With whole 4 MiB blocks the file's hash follows from the block hashes sent.
            byte[] text = joined.toString().getBytes(StandardCharsets.UTF_8);
            String hash = aligned ? hex(sha256(text, text.length)) : contentHash(tmp);
            hashes.remove(tmp.getAbsolutePath());
            boolean same = target.isFile() && contentHash(target).equals(hash);
            if (target.isFile() && !same) {
                if (!overwrite) {
                    tmp.delete();
                    error(ex, 409, "file exists", cp + " already exists");
                    return;
                }
                node(target)[1]++;
            }
            if (same) {
                tmp.delete();
            } else {
                Files.move(tmp.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
                hashes.put(target.getAbsolutePath(), new String[] {target.length() + ":" + target.lastModified(), hash});
            }
            o.addProperty("upload_id", "");
            o.add("metadata", item(home, target));
        }
        json(ex, 200, o);
    }

    private void block(HttpExchange ex, Map<String, String> q) throws IOException {
        Set<String> wanted = q.get("upload_id") == null ? null : uploads.get(q.get("upload_id"));
        String hash = q.get("hash") == null ? "" : q.get("hash").toUpperCase(Locale.ROOT);
        if (wanted == null) {
            error(ex, 404, "upload not found", "unknown upload_id");
            return;
        }
        if (!wanted.contains(hash)) {
            error(ex, 400, "block not needed", "this upload does not need block " + hash);
            return;
        }
        byte[] data = body(ex);
        if (data.length > BLOCK || !hex(sha256(data, data.length)).equals(hash)) {
            error(ex, 400, "hash mismatch", "the block does not match its hash");
            return;
        }
        File tmp = new File(root, ".tmp-" + UUID.randomUUID());
        Files.write(tmp.toPath(), data);
        Files.move(tmp.toPath(), new File(blocks, hash).toPath(), StandardCopyOption.REPLACE_EXISTING);
        JsonObject o = new JsonObject();
        o.addProperty("result", "success");
        json(ex, 200, o);
    }

    // ---- the file tree

    /** The metadata object the client's FileItem reads. Call with the lock held. */
    private JsonObject item(File home, File f) {
        int[] node = node(f);
        boolean dir = f.isDirectory();
        long bytes = dir ? 0 : f.length();
        JsonObject o = new JsonObject();
        o.addProperty("path", cloudPathOf(home, f));
        o.addProperty("neid", node[0]);
        o.addProperty("modified", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(f.lastModified())));
        o.addProperty("bytes", bytes);
        o.addProperty("desc", "");
        o.addProperty("hash", dir ? "" : contentHash(f));
        o.addProperty("is_deleted", false);
        o.addProperty("is_dir", dir);
        o.addProperty("mime_type", dir ? "" : mime(f.getName()));
        o.addProperty("rev", Long.toHexString(bytes) + "-" + Long.toHexString(f.lastModified()));
        o.addProperty("rev_index", node[1]);
        o.addProperty("size", sizeText(bytes));
        String group = mime(f.getName());
        o.addProperty("thumb_exist", !dir && (group.startsWith("image/") || group.startsWith("doc/")));
        return o;
    }

    private int[] node(File f) {
        String key = f.getAbsolutePath();
        int[] node = nodes.get(key);
        if (node == null) {
            node = new int[] {++lastNeid, 1};
            nodes.put(key, node);
        }
        return node;
    }

    private File byNeid(File home, int neid) {
        String prefix = home.getAbsolutePath() + File.separator;
        synchronized (this) {
            for (Map.Entry<String, int[]> e : nodes.entrySet()) {
                if (e.getValue()[0] == neid && e.getKey().startsWith(prefix) && new File(e.getKey()).exists()) {
                    return new File(e.getKey());
                }
            }
        }
        return null;
    }

    /** Moves a file or folder and carries its ids (and those inside it) along. */
    private void moveNode(File from, File to) throws IOException {
        Files.move(from.toPath(), to.toPath());
        String old = from.getAbsolutePath();
        Map<String, int[]> moved = new LinkedHashMap<String, int[]>();
        for (Iterator<Map.Entry<String, int[]>> it = nodes.entrySet().iterator(); it.hasNext();) {
            Map.Entry<String, int[]> e = it.next();
            if (e.getKey().equals(old) || e.getKey().startsWith(old + File.separator)) {
                moved.put(to.getAbsolutePath() + e.getKey().substring(old.length()), e.getValue());
                it.remove();
            }
        }
        nodes.putAll(moved);
    }

    private void forget(File f) {
        String old = f.getAbsolutePath();
        for (Iterator<String> it = nodes.keySet().iterator(); it.hasNext();) {
            String key = it.next();
            if (key.equals(old) || key.startsWith(old + File.separator)) {
                it.remove();
            }
        }
    }

    private static void deleteTree(File f) throws IOException {
        File[] children = f.listFiles();
        if (children != null) {
            for (File c : children) {
                deleteTree(c);
            }
        }
        Files.deleteIfExists(f.toPath());
    }

    private static void walk(File dir, List<File> out) {
        File[] children = dir.listFiles();
        if (children != null) {
            for (File c : children) {
                out.add(c);
                if (c.isDirectory()) {
                    walk(c, out);
                }
            }
        }
    }

    private static long used(File home) {
        List<File> all = new ArrayList<File>();
        walk(home, all);
        long sum = 0;
        for (File f : all) {
            sum += f.isFile() ? f.length() : 0;
        }
        return sum;
    }

    /**
     * The whole-file hash the client checks a download against: SHA-256 over the comma-joined hex
     * SHA-256 of each 4 MiB block, hex in upper case as the client writes it.
     */
    private synchronized String contentHash(File f) {
        String stamp = f.length() + ":" + f.lastModified();
        String[] cached = hashes.get(f.getAbsolutePath());
        if (cached != null && cached[0].equals(stamp)) {
            return cached[1];
        }
        StringBuilder joined = new StringBuilder();
        byte[] buf = new byte[BLOCK];
        try {
            InputStream in = new FileInputStream(f);
            try {
                int n;
                while ((n = readFully(in, buf)) > 0) {
                    joined.append(joined.length() > 0 ? "," : "").append(hex(sha256(buf, n)));
                }
            } finally {
                in.close();
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        byte[] text = joined.toString().getBytes(StandardCharsets.UTF_8);
        String hash = hex(sha256(text, text.length));
        hashes.put(f.getAbsolutePath(), new String[] {stamp, hash});
        return hash;
    }

    // ---- paths, names and types

    /** The cloud path after prefix in a decoded URL path: slashes collapsed, rooted; null if it has "." or "..". */
    private static String cloudPath(String urlPath, String prefix) {
        StringBuilder cp = new StringBuilder();
        for (String seg : urlPath.substring(prefix.length()).split("/")) {
            if (seg.equals(".") || seg.equals("..")) {
                return null;
            }
            if (!seg.isEmpty()) {
                cp.append('/').append(seg);
            }
        }
        return cp.length() == 0 ? "/" : cp.toString();
    }

    private static File file(File home, String cp) {
        cp = cp == null ? null : cloudPath(cp, "");
        return cp == null ? null : cp.equals("/") ? home : new File(home, cp.substring(1));
    }

    private static String cloudPathOf(File home, File f) {
        String rel = f.getAbsolutePath().substring(home.getAbsolutePath().length()).replace(File.separatorChar, '/');
        return rel.isEmpty() ? "/" : rel;
    }

    private static String parent(String cp) {
        int i = cp.lastIndexOf('/');
        return i <= 0 ? "/" : cp.substring(0, i);
    }

    private static String join(String dir, String name) {
        return dir.endsWith("/") ? dir + name : dir + "/" + name;
    }

    private static boolean validName(String name) {
        return name != null && !name.trim().isEmpty() && !name.equals(".") && !name.equals("..")
                && !name.matches(".*[\\\\/:*?\"<>|].*");
    }

    private static String ext(String name) {
        int i = name.lastIndexOf('.');
        return i < 0 ? "" : name.substring(i + 1).toLowerCase(Locale.ROOT);
    }

    /** The app's own type scheme: "<group>/.<ext>". */
    static String mime(String name) {
        String ext = ext(name);
        String key = " " + ext + " ";
        String group = ext.isEmpty() ? "other" : IMAGE.contains(key) ? "image" : AUDIO.contains(key) ? "audio"
                : VIDEO.contains(key) ? "video" : DOC.contains(key) ? "doc" : "other";
        return group + "/." + ext;
    }

    private static String sizeText(long bytes) {
        if (bytes < 1024) {
            return bytes + "b";
        }
        String[] units = {"kb", "mb", "gb", "tb"};
        double v = bytes / 1024.0;
        int u = 0;
        while (v >= 1024 && u < units.length - 1) {
            v /= 1024;
            u++;
        }
        return String.format(Locale.ROOT, "%.1f%s", v, units[u]);
    }

    // ---- HTTP helpers

    private static String jsonPath(JsonObject body, String key) {
        JsonObject o = body.getAsJsonObject(key);
        return o == null || !o.has("path") ? null : decode(o.get("path").getAsString());
    }

    /** The body "json=<raw JSON>" of the fileops calls. */
    private static JsonObject bodyJson(HttpExchange ex) throws IOException {
        String body = new String(body(ex), StandardCharsets.UTF_8);
        return JsonParser.parseString(body.startsWith("json=") ? body.substring(5) : body).getAsJsonObject();
    }

    private static byte[] body(HttpExchange ex) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        InputStream in = ex.getRequestBody();
        byte[] buf = new byte[65536];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<String, String>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                String[] kv = pair.split("=", 2);
                q.put(decode(kv[0]), kv.length > 1 ? decode(kv[1]) : "");
            }
        }
        return q;
    }

    private static String rawParam(String raw, String name) {
        if (raw != null) {
            for (String pair : raw.split("&")) {
                if (pair.startsWith(name + "=")) {
                    return pair.substring(name.length() + 1);
                }
            }
        }
        return null;
    }

    private static int intParam(Map<String, String> q, String name, int dflt) {
        try {
            return q.containsKey(name) ? Integer.parseInt(q.get(name)) : dflt;
        } catch (NumberFormatException e) {
            return dflt;
        }
    }

    private static long longParam(Map<String, String> q, String name) {
        try {
            return Long.parseLong(q.get(name));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Percent-decoding that keeps a literal '+' (the client encodes spaces as %20). */
    private static String decode(String s) {
        try {
            return URLDecoder.decode(s.replace("+", "%2B"), "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (IOException e) {
            return s;
        }
    }

    private static String html(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static void json(HttpExchange ex, int status, JsonObject o) throws IOException {
        Stubs.send(ex, status, "application/json; charset=utf-8", o.toString());
    }

    static void error(HttpExchange ex, int status, String code, String message) throws IOException {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("message", message);
        json(ex, status, o);
    }

    private static void stream(HttpExchange ex, int status, String type, File f, long offset, long length)
            throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, length == 0 ? -1 : length);
        OutputStream out = ex.getResponseBody();
        RandomAccessFile in = new RandomAccessFile(f, "r");
        try {
            in.seek(offset);
            byte[] buf = new byte[65536];
            long left = length;
            int n;
            while (left > 0 && (n = in.read(buf, 0, (int) Math.min(buf.length, left))) > 0) {
                out.write(buf, 0, n);
                left -= n;
            }
        } finally {
            in.close();
            out.close();
        }
    }

    private static int readFully(InputStream in, byte[] buf) throws IOException {
        int total = 0;
        int n;
        while (total < buf.length && (n = in.read(buf, total, buf.length - total)) > 0) {
            total += n;
        }
        return total;
    }

    private static byte[] sha256(byte[] data, int length) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            md.update(data, 0, length);
            return md.digest();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02X", b & 0xFF));
        }
        return sb.toString();
    }
}
