/*
 * Stand-in for the Google Drive v2 service, for tests and by hand: a small HTTP server on
 * 127.0.0.1 that keeps files in memory and answers just the calls the app's sync makes (about,
 * files list/get/insert/update/delete with the client's resumable upload, download, changes list).
 * Every change to a file takes the next change id. Requests need an "Authorization: Bearer" header.
 *
 * Run by hand: java -cp <classes and dependencies> drivestub.DriveStubServer [port]
 * and set the app's "drive_root_url" preference to the printed root URL.
 */
package drivestub;

import com.google.api.client.util.DateTime;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

/**
 * Serves an in-memory Drive over HTTP on loopback. handle checks the bearer header and then runs
 * route under the server's lock, so requests never interleave with each other or with the
 * synchronized test methods such as put and delete; a RuntimeException thrown by a request becomes
 * a 400 error body. Every write except delete goes through save. save creates a file when the id
 * is null or unknown, overwrites only the metadata fields it is given, and keeps the old content
 * when none is sent. Each write takes the next change id, starting at 101.
 */
public final class DriveStubServer {

    /** One stored file; content may be null for a file made from metadata alone. */
    public static final class StoredFile {
        public final String id;
        public String title;
        public String mimeType;
        public List<String> parents = new ArrayList<String>();
        public byte[] content;
        public long createdDate;
        public long modifiedDate;

        StoredFile(String id) {
            this.id = id;
        }
    }

    private static final class Change {
        final long id;
        final String fileId;
        final boolean deleted;

        Change(long id, String fileId, boolean deleted) {
            this.id = id;
            this.fileId = fileId;
            this.deleted = deleted;
        }
    }

    private final HttpServer server;
    private final int pageSize;
    private final Map<String, StoredFile> files = new LinkedHashMap<String, StoredFile>();
    private final List<Change> changes = new ArrayList<Change>();
    /** Resumable uploads begun and not yet sent: their metadata and, for an update, "fileId". */
    private final Map<String, JsonObject> uploads = new LinkedHashMap<String, JsonObject>();
    private long largestChangeId = 100;
    private long lastTime;
    private int nextId = 1;

    /** Listens on 127.0.0.1 at port (0: any free one); lists hold at most pageSize items a page. */
    public DriveStubServer(int port, int pageSize) throws IOException {
        this.pageSize = pageSize;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String getRootUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized long getLargestChangeId() {
        return largestChangeId;
    }

    public synchronized StoredFile getFile(String id) {
        return files.get(id);
    }

    public synchronized List<StoredFile> getFiles() {
        return new ArrayList<StoredFile>(files.values());
    }

    /** Adds or replaces a file's content as another client of the same Drive would. */
    public synchronized StoredFile put(String id, String title, String parent, String mimeType, String content) {
        JsonObject metadata = new JsonObject();
        metadata.addProperty("title", title);
        metadata.addProperty("mimeType", mimeType);
        JsonArray parents = new JsonArray();
        JsonObject reference = new JsonObject();
        reference.addProperty("id", parent);
        parents.add(reference);
        metadata.add("parents", parents);
        return save(id, metadata, content.getBytes(StandardCharsets.UTF_8));
    }

    public synchronized void delete(String id) {
        if (files.remove(id) != null) {
            changes.add(new Change(++largestChangeId, id, true));
        }
    }

    private StoredFile save(String id, JsonObject metadata, byte[] content) {
        StoredFile file = id == null ? null : files.get(id);
        if (file == null) {
            file = new StoredFile("f" + (nextId++));
            file.createdDate = now();
            files.put(file.id, file);
        }
        if (metadata != null) {
            if (metadata.has("title")) {
                file.title = metadata.get("title").getAsString();
            }
            if (metadata.has("mimeType")) {
                file.mimeType = metadata.get("mimeType").getAsString();
            }
            if (metadata.has("parents")) {
                file.parents.clear();
                for (JsonElement parent : metadata.getAsJsonArray("parents")) {
                    file.parents.add(parent.getAsJsonObject().get("id").getAsString());
                }
            }
        }
        if (content != null) {
            file.content = content;
        }
        file.modifiedDate = now();
        changes.add(new Change(++largestChangeId, file.id, false));
        return file;
    }

    /** Strictly increasing times, so every write is newer than the one before. */
    private long now() {
        lastTime = Math.max(System.currentTimeMillis(), lastTime + 1);
        return lastTime;
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String auth = exchange.getRequestHeaders().getFirst("Authorization");
            // Any value that starts with "Bearer " is let in, whereas the real Drive service
            // answers 401 to a token that is not a valid OAuth 2.0 access token.
            if (auth == null || !auth.startsWith("Bearer ")) {
                sendError(exchange, 401, "Login Required");
                return;
            }
            synchronized (this) {
                route(exchange);
            }
        } catch (RuntimeException e) {
            sendError(exchange, 400, String.valueOf(e.getMessage()));
        } finally {
            exchange.close();
        }
    }

    private void route(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        InputStream in = exchange.getRequestBody();
        if ("gzip".equalsIgnoreCase(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
            in = new GZIPInputStream(in);
        }
        byte[] body = readAll(in);
        Matcher one = Pattern.compile("/drive/v2/files/([^/]+)").matcher(path);
        Matcher upload = Pattern.compile("/upload/drive/v2/files(?:/([^/]+))?").matcher(path);
        Matcher download = Pattern.compile("/download/([^/]+)").matcher(path);

        if (path.equals("/drive/v2/about") && method.equals("GET")) {
            JsonObject about = new JsonObject();
            about.addProperty("kind", "drive#about");
            about.addProperty("largestChangeId", String.valueOf(largestChangeId));
            sendJson(exchange, 200, about);
        } else if (path.equals("/drive/v2/changes") && method.equals("GET")) {
            listChanges(exchange, query);
        } else if (path.equals("/drive/v2/files") && method.equals("GET")) {
            listFiles(exchange, query);
        } else if (path.equals("/drive/v2/files") && method.equals("POST")) {
            sendJson(exchange, 200, toJson(save(null, parse(body), null)));
        } else if (one.matches()) {
            StoredFile file = files.get(one.group(1));
            if (file == null) {
                sendError(exchange, 404, "File not found: " + one.group(1));
            } else if (method.equals("GET")) {
                sendJson(exchange, 200, toJson(file));
            } else if (method.equals("PUT")) {
                sendJson(exchange, 200, toJson(save(file.id, parse(body), null)));
            } else if (method.equals("DELETE")) {
                delete(file.id);
                exchange.sendResponseHeaders(204, -1);
            } else {
                sendError(exchange, 405, method);
            }
        } else if (upload.matches()) {
            upload(exchange, upload.group(1), query, body);
        } else if (download.matches() && method.equals("GET")) {
            StoredFile file = files.get(download.group(1));
            if (file == null || file.content == null) {
                sendError(exchange, 404, "No content");
            } else {
                exchange.getResponseHeaders().set("Content-Type", file.mimeType);
                exchange.sendResponseHeaders(200, file.content.length);
                exchange.getResponseBody().write(file.content);
            }
        } else {
            sendError(exchange, 404, "Not found: " + method + " " + path);
        }
    }

    /** The client's resumable protocol: a first request with the metadata, then the content. */
    private void upload(HttpExchange exchange, String fileId, Map<String, String> query, byte[] body)
            throws IOException {
        String uploadId = query.get("upload_id");
        if (uploadId == null) {
            if (fileId != null && !files.containsKey(fileId)) {
                sendError(exchange, 404, "File not found: " + fileId);
                return;
            }
            JsonObject pending = new JsonObject();
            pending.add("metadata", body.length > 0 ? parse(body) : new JsonObject());
            if (fileId != null) {
                pending.addProperty("fileId", fileId);
            }
            uploadId = "u" + (nextId++);
            uploads.put(uploadId, pending);
            exchange.getResponseHeaders().set("Location", getRootUrl().replaceAll("/$", "")
                    + exchange.getRequestURI().getPath() + "?uploadType=resumable&upload_id=" + uploadId);
            exchange.sendResponseHeaders(200, -1);
            return;
        }
        // The content must arrive whole in this second request; the chunked Content-Range requests
        // and 308 replies that the real resumable protocol allows are not handled.
        JsonObject pending = uploads.remove(uploadId);
        if (pending == null) {
            sendError(exchange, 404, "No such upload: " + uploadId);
            return;
        }
        String id = pending.has("fileId") ? pending.get("fileId").getAsString() : null;
        sendJson(exchange, 200, toJson(save(id, pending.getAsJsonObject("metadata"), body)));
    }

    private void listFiles(HttpExchange exchange, Map<String, String> query) throws IOException {
        List<JsonObject> matching = new ArrayList<JsonObject>();
        for (StoredFile file : files.values()) {
            if (matches(file, query.get("q"))) {
                matching.add(toJson(file));
            }
        }
        sendJson(exchange, 200, page(matching, query, "drive#fileList"));
    }

    private void listChanges(HttpExchange exchange, Map<String, String> query) throws IOException {
        long start = query.containsKey("startChangeId") ? Long.parseLong(query.get("startChangeId")) : 0;
        // Only a file's latest change is listed, as the service does.
        Map<String, Change> latest = new LinkedHashMap<String, Change>();
        for (Change change : changes) {
            if (change.id >= start) {
                latest.remove(change.fileId);
                latest.put(change.fileId, change);
            }
        }
        List<JsonObject> items = new ArrayList<JsonObject>();
        for (Change change : latest.values()) {
            JsonObject item = new JsonObject();
            item.addProperty("kind", "drive#change");
            item.addProperty("id", String.valueOf(change.id));
            item.addProperty("fileId", change.fileId);
            StoredFile file = files.get(change.fileId);
            item.addProperty("deleted", file == null);
            if (file != null) {
                item.add("file", toJson(file));
            }
            items.add(item);
        }
        JsonObject list = page(items, query, "drive#changeList");
        list.addProperty("largestChangeId", String.valueOf(largestChangeId));
        sendJson(exchange, 200, list);
    }

    private JsonObject page(List<JsonObject> all, Map<String, String> query, String kind) {
        int from = query.containsKey("pageToken") ? Integer.parseInt(query.get("pageToken")) : 0;
        // The page size is fixed by the constructor and any maxResults parameter is ignored,
        // whereas Drive v2 list calls honor maxResults. The page token is just the index of the
        // next item: 250 items with pageSize 100 give tokens "100" and "200".
        int to = Math.min(all.size(), from + pageSize);
        JsonObject list = new JsonObject();
        list.addProperty("kind", kind);
        JsonArray items = new JsonArray();
        for (JsonObject item : all.subList(from, to)) {
            items.add(item);
        }
        list.add("items", items);
        if (to < all.size()) {
            list.addProperty("nextPageToken", String.valueOf(to));
        }
        return list;
    }

    /** The query terms the app uses: 'id' in parents, mimeType = 'type', joined by AND. */
    private static boolean matches(StoredFile file, String q) {
        if (q == null || q.trim().isEmpty()) {
            return true;
        }
        for (String term : q.split("(?i)\\s+and\\s+")) {
            Matcher in = Pattern.compile("\\s*'([^']*)'\\s+in\\s+parents\\s*").matcher(term);
            Matcher eq = Pattern.compile("\\s*mimeType\\s*=\\s*'([^']*)'\\s*").matcher(term);
            if (in.matches()) {
                if (!file.parents.contains(in.group(1))) {
                    return false;
                }
            } else if (eq.matches()) {
                if (!eq.group(1).equals(file.mimeType)) {
                    return false;
                }
            } else {
                // Any other term, such as the title or trashed conditions that Drive v2 accepts,
                // is rejected here. The IllegalArgumentException reaches handle and is sent back
                // as a 400 response.
                throw new IllegalArgumentException("Invalid query: " + q);
            }
        }
        return true;
    }

    private JsonObject toJson(StoredFile file) {
        JsonObject json = new JsonObject();
        json.addProperty("kind", "drive#file");
        json.addProperty("id", file.id);
        json.addProperty("title", file.title);
        json.addProperty("mimeType", file.mimeType);
        JsonArray parents = new JsonArray();
        for (String parent : file.parents) {
            JsonObject reference = new JsonObject();
            reference.addProperty("kind", "drive#parentReference");
            reference.addProperty("id", parent);
            parents.add(reference);
        }
        json.add("parents", parents);
        json.addProperty("createdDate", new DateTime(file.createdDate).toStringRfc3339());
        json.addProperty("modifiedDate", new DateTime(file.modifiedDate).toStringRfc3339());
        if (file.content != null) {
            json.addProperty("md5Checksum", md5Hex(file.content));
            json.addProperty("downloadUrl", getRootUrl() + "download/" + file.id);
        }
        return json;
    }

    private static String md5Hex(byte[] content) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(content)) {
                hex.append(String.format(Locale.ROOT, "%02x", b & 0xFF));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JsonObject parse(byte[] body) {
        return body.length == 0 ? new JsonObject()
                : JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
    }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> query = new LinkedHashMap<String, String>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                query.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        return query;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void sendJson(HttpExchange exchange, int status, JsonObject json) throws IOException {
        byte[] bytes = json.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
    }

    private static void sendError(HttpExchange exchange, int status, String message) throws IOException {
        JsonObject error = new JsonObject();
        error.addProperty("code", status);
        error.addProperty("message", message);
        JsonObject body = new JsonObject();
        body.add("error", error);
        sendJson(exchange, status, body);
    }

    public static void main(String[] args) throws IOException {
        DriveStubServer server = new DriveStubServer(args.length > 0 ? Integer.parseInt(args[0]) : 0, 100);
        System.out.println("Drive stand-in at " + server.getRootUrl());
    }
}
