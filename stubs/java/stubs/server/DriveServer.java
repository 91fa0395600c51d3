/*
 * Stand-in for Google Drive's REST API v3 (www.googleapis.com/drive/v3), as called through the
 * google-api-services-drive client by fragment/DriveBackupFragment and app/util2/DriveBackupManager;
 * Google's servers cannot be reached here. A local HTTP server on the loopback address keeping an
 * in-memory store of the files it is given: files.create with resumable, multipart or media upload
 * (and metadata-only), files.list (spaces, default "drive"; appDataFolder holds the files whose
 * parents name it), files.get (metadata, or the content with alt=media) and files.delete, each
 * answering the JSON Drive gives, cut to the "fields" asked for, and Drive's JSON error with 404 for
 * an unknown id and 401 for a request without a bearer token. Runs point the "drive_root_url"
 * preference (the client's root URL) at start().
 */
package stubs.server;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

public class DriveServer extends LoopbackServer {
    private static final Gson GSON = new Gson();

    /** Stored files by id, in creation order: metadata (Drive's field names) and content. */
    private final Map<String, Map<String, Object>> files = Collections.synchronizedMap(new LinkedHashMap<>());
    private final Map<String, byte[]> contents = new HashMap<>();
    /** Open resumable uploads by upload_id: metadata, fields, and the bytes received so far. */
    private final Map<String, Object[]> uploads = new HashMap<>();

    /** start() returns the Drive client's root URL. */
    public DriveServer() {
        super("/");
    }

    @Override
    protected synchronized void handle(HttpExchange ex) throws IOException {
        try {
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            // Any non-empty bearer token passes; Drive checks the token and answers 401 for one
            // that is invalid or expired.
            if (auth == null || !auth.startsWith("Bearer ") || auth.length() <= 7) {
                error(ex, 401, "Request is missing required authentication credential.", "required");
                return;
            }
            // The client fetches content (alt=media) under /download/drive/v3/...; Drive serves both.
            String path = ex.getRequestURI().getPath().replaceFirst("^/download/drive/", "/drive/");
            Map<String, String> query = parseQuery(ex.getRequestURI().getRawQuery());
            String method = ex.getRequestMethod();
            byte[] body = readBody(ex);
            if (path.equals("/upload/drive/v3/files") && method.equals("POST")) {
                upload(ex, query, body);
            } else if (path.equals("/upload/drive/v3/files") && method.equals("PUT")) {
                resume(ex, query, body);
            } else if (path.equals("/drive/v3/files") && method.equals("POST")) {
                Map<String, Object> meta = body.length == 0 ? new HashMap<>() : parseJson(body);
                json(ex, 200, select(create(meta, new byte[0], null), query.getOrDefault("fields", "kind,id,name,mimeType")));
            } else if (path.equals("/drive/v3/files") && method.equals("GET")) {
                list(ex, query);
            } else if (path.startsWith("/drive/v3/files/")) {
                String id = path.substring("/drive/v3/files/".length());
                if (!files.containsKey(id)) {
                    error(ex, 404, "File not found: " + id + ".", "notFound");
                } else if (method.equals("DELETE")) {
                    files.remove(id);
                    contents.remove(id);
                    ex.sendResponseHeaders(204, -1);
                } else if (method.equals("GET") && "media".equals(query.get("alt"))) {
                    send(ex, 200, (String) files.get(id).get("mimeType"), contents.get(id));
                } else if (method.equals("GET")) {
                    json(ex, 200, select(files.get(id), query.getOrDefault("fields", "kind,id,name,mimeType")));
                } else {
                    // PATCH ends here with 405, and PATCH under /upload/drive/v3/files/ with 404
                    // at the end; Drive takes both as files.update.
                    error(ex, 405, "Method not allowed.", "methodNotAllowed");
                }
            } else {
                error(ex, 404, "Not Found", "notFound");
            }
        } finally {
            ex.close();
        }
    }

    /** files.create with uploadType resumable (opens a session), multipart or media. */
    private void upload(HttpExchange ex, Map<String, String> query, byte[] body) throws IOException {
        String type = query.get("uploadType");
        String fields = query.getOrDefault("fields", "kind,id,name,mimeType");
        String contentType = ex.getRequestHeaders().getFirst("Content-Type");
        if ("resumable".equals(type)) {
            Map<String, Object> meta = body.length == 0 ? new HashMap<>() : parseJson(body);
            String uploadId = UUID.randomUUID().toString();
            uploads.put(uploadId, new Object[]{meta, fields, new ByteArrayOutputStream(),
                    ex.getRequestHeaders().getFirst("X-Upload-Content-Type")});
            ex.getResponseHeaders().set("Location", base + "upload/drive/v3/files?uploadType=resumable&upload_id=" + uploadId);
            ex.sendResponseHeaders(200, -1);
        } else if ("multipart".equals(type) && contentType != null && contentType.contains("boundary=")) {
            String boundary = contentType.substring(contentType.indexOf("boundary=") + 9).replace("\"", "").split(";")[0].trim();
            List<byte[][]> parts = multipart(body, boundary);
            if (parts.size() < 2) {
                error(ex, 400, "Bad multipart request.", "badContent");
                return;
            }
            json(ex, 200, select(create(parseJson(parts.get(0)[1]), parts.get(1)[1], partType(parts.get(1)[0])), fields));
        } else if ("media".equals(type)) {
            json(ex, 200, select(create(new HashMap<>(), body, contentType), fields));
        } else {
            error(ex, 400, "Invalid upload type.", "invalid");
        }
    }

    /** A chunk (or status query) of a resumable upload: 308 while incomplete, the file when done. */
    private void resume(HttpExchange ex, Map<String, String> query, byte[] body) throws IOException {
        Object[] upload = uploads.get(query.get("upload_id"));
        if (upload == null) {
            error(ex, 404, "Upload session not found.", "notFound");
            return;
        }
        ByteArrayOutputStream received = (ByteArrayOutputStream) upload[2];
        // The a-b offsets are never read: each body is appended to what came before, whereas Drive
        // stores a chunk at the offset it names, so a resent chunk would be kept twice.
        received.write(body);
        // "bytes a-b/total", "bytes */total" or "bytes a-b/*"; no header means the whole content.
        String range = ex.getRequestHeaders().getFirst("Content-Range");
        Matcher m = Pattern.compile("bytes (?:\\d+-\\d+|\\*)/(\\d+|\\*)").matcher(range == null ? "" : range);
        long total = range == null ? received.size() : m.find() && !m.group(1).equals("*") ? Long.parseLong(m.group(1)) : -1;
        if (total < 0 || received.size() < total) {
            if (received.size() > 0) ex.getResponseHeaders().set("Range", "bytes=0-" + (received.size() - 1));
            ex.sendResponseHeaders(308, -1);
            return;
        }
        uploads.remove(query.get("upload_id"));
        @SuppressWarnings("unchecked")
        Map<String, Object> meta = (Map<String, Object>) upload[0];
        json(ex, 200, select(create(meta, received.toByteArray(), (String) upload[3]), (String) upload[1]));
    }

    private Map<String, Object> create(Map<String, Object> meta, byte[] content, String mediaType) {
        // Only name, mimeType and parents come from the metadata; fields Drive would store, such
        // as description or appProperties, are dropped.
        Map<String, Object> file = new LinkedHashMap<>();
        String id = UUID.randomUUID().toString().replace("-", "");
        // Instant's text has no fraction on a whole second and may have six or nine digits, where
        // Drive always writes three.
        String now = Instant.now().toString();
        file.put("kind", "drive#file");
        file.put("id", id);
        file.put("name", meta.getOrDefault("name", "Untitled"));
        // With no type given, octet-stream is kept; Drive would instead detect the type from the
        // uploaded content.
        file.put("mimeType", meta.getOrDefault("mimeType", mediaType != null ? mediaType : "application/octet-stream"));
        // The alias root (or appDataFolder) is stored and returned as given; Drive answers with
        // the folder's real id.
        file.put("parents", meta.getOrDefault("parents", new ArrayList<>(Collections.singletonList("root"))));
        // Set for every file, folders included; Drive omits size for folders and Google Docs
        // types.
        file.put("size", String.valueOf(content.length));
        file.put("createdTime", now);
        file.put("modifiedTime", now);
        files.put(id, file);
        contents.put(id, content);
        return file;
    }

    /** files.list: the files in the asked spaces ("drive" by default). */
    private void list(HttpExchange ex, Map<String, String> query) throws IOException {
        // q, pageSize, pageToken and orderBy are ignored: every file of the spaces comes back in
        // one page, in creation order, with no nextPageToken, where Drive filters by q and pages.
        List<String> spaces = Arrays.asList(query.getOrDefault("spaces", "drive").split(","));
        List<Object> found = new ArrayList<>();
        synchronized (files) {
            for (Map<String, Object> file : files.values()) {
                boolean inAppData = ((List<?>) file.get("parents")).contains("appDataFolder");
                if (spaces.contains(inAppData ? "appDataFolder" : "drive")) found.add(file);
            }
        }
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("kind", "drive#fileList");
        result.put("incompleteSearch", false);
        result.put("files", found);
        json(ex, 200, select(result, query.getOrDefault("fields", "kind,incompleteSearch,files(kind,id,name,mimeType)")));
    }

    /** Keeps only the fields asked for, e.g. "id" or "files(id,name,size)"; "*" keeps all. */
    @SuppressWarnings("unchecked")
    private static Object select(Object value, String fields) {
        if (fields == null || fields.trim().equals("*")) return value;
        if (value instanceof List) {
            List<Object> out = new ArrayList<>();
            for (Object item : (List<Object>) value) out.add(select(item, fields));
            return out;
        }
        if (!(value instanceof Map)) return value;
        Map<String, Object> out = new LinkedHashMap<>();
        int depth = 0, start = 0;
        for (int i = 0; i <= fields.length(); i++) {
            char c = i < fields.length() ? fields.charAt(i) : ',';
            if (c == '(') depth++;
            if (c == ')') depth--;
            if (c != ',' || depth != 0) continue;
            // Slash paths such as files/id are looked up as one literal key and so dropped;
            // Google's fields syntax reads them as files(id).
            String item = fields.substring(start, i).trim();
            start = i + 1;
            int paren = item.indexOf('(');
            String name = paren < 0 ? item : item.substring(0, paren).trim();
            Object v = ((Map<String, Object>) value).get(name);
            if (v != null) out.put(name, paren < 0 ? v : select(v, item.substring(paren + 1, item.length() - 1)));
        }
        return out;
    }

    /** Splits a multipart/related body into [headers, content] pairs. */
    private static List<byte[][]> multipart(byte[] body, String boundary) {
        List<byte[][]> parts = new ArrayList<>();
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int partStart = pos + delimiter.length;
            if (partStart + 1 < body.length && body[partStart] == '-' && body[partStart + 1] == '-') break;
            int next = indexOf(body, delimiter, partStart);
            if (next < 0) break;
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), partStart);
            int contentEnd = next >= 2 && body[next - 2] == '\r' && body[next - 1] == '\n' ? next - 2 : next;
            if (headersEnd < 0 || headersEnd > next) break;
            parts.add(new byte[][]{Arrays.copyOfRange(body, partStart, headersEnd),
                    Arrays.copyOfRange(body, headersEnd + 4, contentEnd)});
            pos = next;
        }
        return parts;
    }

    private static String partType(byte[] headers) {
        for (String line : new String(headers, StandardCharsets.ISO_8859_1).split("\r\n")) {
            if (line.toLowerCase().startsWith("content-type:")) return line.substring(13).trim();
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) if (data[i + j] != pattern[j]) continue outer;
            return i;
        }
        return -1;
    }

    private static byte[] readBody(HttpExchange ex) throws IOException {
        InputStream in = ex.getRequestBody();
        if ("gzip".equalsIgnoreCase(ex.getRequestHeaders().getFirst("Content-Encoding"))) in = new GZIPInputStream(in);
        return in.readAllBytes();
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> parseJson(byte[] body) {
        return GSON.fromJson(new String(body, StandardCharsets.UTF_8), LinkedHashMap.class);
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> map = new HashMap<>();
        if (rawQuery == null) return map;
        for (String pair : rawQuery.split("&")) {
            String[] kv = pair.split("=", 2);
            map.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length < 2 ? "" : URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
        }
        return map;
    }

    private static void error(HttpExchange ex, int code, String message, String reason) throws IOException {
        Map<String, Object> detail = new LinkedHashMap<>();
        detail.put("domain", "global");
        detail.put("reason", reason);
        detail.put("message", message);
        Map<String, Object> error = new LinkedHashMap<>();
        error.put("code", code);
        error.put("message", message);
        error.put("errors", Collections.singletonList(detail));
        json(ex, code, Collections.singletonMap("error", error));
    }

    private static void json(HttpExchange ex, int code, Object value) throws IOException {
        send(ex, code, "application/json; charset=UTF-8", GSON.toJson(value).getBytes(StandardCharsets.UTF_8));
    }
}
