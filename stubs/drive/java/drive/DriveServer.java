// Stand-in for Google Drive's REST API v3 (www.googleapis.com): an HTTPS server that stores the files uploaded to the app data folder and returns them.
package drive;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import site.BookSite;

/**
 * Listens on 127.0.0.2:443 (stubs/site/hosts maps www.googleapis.com there; the book site has
 * 127.0.0.1), with TLS as the book site's (Conscrypt, the key build/android.sh makes). Each bearer
 * token has its own app data folder, kept in memory while the server runs.
 * <pre>
 * GET    /drive/v3/files?spaces=appDataFolder[&amp;q=name = 'N']   {"files":[{"id","name"}]}
 * POST   /upload/drive/v3/files?uploadType=multipart          multipart/related: JSON metadata (name), then the content
 * PATCH  /upload/drive/v3/files/ID?uploadType=media           replaces the content
 * GET    /drive/v3/files/ID?alt=media                         the content
 * </pre>
 * No bearer token: 401; an unknown file: 404; anything else: 400.
 */
public final class DriveServer {

    private static final Pattern FILE = Pattern.compile("/(upload/)?drive/v3/files/([^/]+)");
    private static final Pattern NAME = Pattern.compile("\"name\"\\s*:\\s*\"([^\"]*)\"");
    private static final Pattern QUERY_NAME = Pattern.compile("name\\s*=\\s*'([^']*)'");

    private static final class DriveFile {
        final String id, name;
        volatile byte[] content;
        DriveFile(String id, String name, byte[] content) { this.id = id; this.name = name; this.content = content; }
        String json() { return "{\"id\":\"" + id + "\",\"name\":\"" + name + "\"}"; }
    }

    private final Map<String, Map<String, DriveFile>> folders = new ConcurrentHashMap<>();
    private final AtomicInteger ids = new AtomicInteger();
    private HttpsServer server;

    public static DriveServer start(Path keyStore, char[] password) throws Exception {
        DriveServer drive = new DriveServer();
        drive.server = BookSite.serve(InetAddress.getByAddress(new byte[]{127, 0, 0, 2}), keyStore, password, "drive", drive::handle);
        return drive;
    }

    public void stop() {
        BookSite.stop(server);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            if (auth == null || !auth.startsWith("Bearer ")) {
                send(ex, 401, "application/json", "{\"error\":{\"code\":401}}".getBytes(StandardCharsets.UTF_8));
                return;
            }
            Map<String, DriveFile> folder = folders.computeIfAbsent(auth.substring(7), k -> new LinkedHashMap<>());
            String path = ex.getRequestURI().getPath(), method = ex.getRequestMethod();
            Map<String, String> q = BookSite.query(ex.getRequestURI().getRawQuery());
            byte[] body = ex.getRequestBody().readAllBytes();
            Matcher m = FILE.matcher(path);
            synchronized (folder) {
                if (method.equals("GET") && path.equals("/drive/v3/files")) {
                    Matcher n = QUERY_NAME.matcher(q.getOrDefault("q", ""));
                    String name = n.find() ? n.group(1) : null;
                    StringBuilder json = new StringBuilder("{\"files\":[");
                    for (DriveFile f : folder.values()) {
                        if (name != null && !name.equals(f.name)) continue;
                        if (json.charAt(json.length() - 1) == '}') json.append(',');
                        json.append(f.json());
                    }
                    json(ex, json.append("]}").toString());
                } else if (method.equals("POST") && path.equals("/upload/drive/v3/files") && "multipart".equals(q.get("uploadType"))) {
                    byte[][] parts = multipart(ex.getRequestHeaders().getFirst("Content-Type"), body);
                    Matcher n = parts == null ? null : NAME.matcher(new String(parts[0], StandardCharsets.UTF_8));
                    if (n == null || !n.find()) {
                        send(ex, 400, "text/plain", new byte[0]);
                        return;
                    }
                    DriveFile f = new DriveFile("f" + ids.incrementAndGet(), n.group(1), parts[1]);
                    folder.put(f.id, f);
                    json(ex, f.json());
                } else if (m.matches() && !folder.containsKey(m.group(2))) {
                    send(ex, 404, "application/json", "{\"error\":{\"code\":404}}".getBytes(StandardCharsets.UTF_8));
                } else if (m.matches() && m.group(1) != null && method.equals("PATCH") && "media".equals(q.get("uploadType"))) {
                    DriveFile f = folder.get(m.group(2));
                    f.content = body;
                    json(ex, f.json());
                } else if (m.matches() && m.group(1) == null && method.equals("GET") && "media".equals(q.get("alt"))) {
                    send(ex, 200, "application/octet-stream", folder.get(m.group(2)).content);
                } else {
                    send(ex, 400, "text/plain", new byte[0]);
                }
            }
        } finally {
            ex.close();
        }
    }

    /** The parts' contents of a multipart body, or null when it has fewer than two. */
    private static byte[][] multipart(String type, byte[] body) {
        int at = type == null ? -1 : type.indexOf("boundary=");
        if (at < 0) return null;
        byte[] boundary = ("--" + type.substring(at + 9).replace("\"", "")).getBytes(StandardCharsets.ISO_8859_1);
        byte[][] parts = new byte[2][];
        int start = indexOf(body, boundary, 0);
        for (int i = 0; i < 2 && start >= 0; i++) {
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(body, boundary, start + boundary.length);
            if (headersEnd < 0 || next < 0) return null;
            parts[i] = Arrays.copyOfRange(body, headersEnd + 4, next - 2);
            start = next;
        }
        return parts[1] == null ? null : parts;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    private static void json(HttpExchange ex, String json) throws IOException {
        send(ex, 200, "application/json; charset=UTF-8", json.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
