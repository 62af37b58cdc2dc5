// Drive replacement: a small HTTP server on 127.0.0.1 that speaks the Drive v3 calls
// DriveServiceHelper makes through the real Drive client (list with q on name, mimeType and
// parents; create a folder; resumable upload; delete, with a folder's contents; download with
// alt=media). It keeps in memory what it is sent and answers from that. start() sets the system
// property that ActBackupHome reads for Drive's root URL.
package drive;

import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

/**
 * Answers Drive v3 calls over HTTP from in-memory maps: files holds metadata in creation order,
 * contents holds uploaded bytes, and uploads holds the metadata of each resumable session between
 * the opening POST and the PUT that stores its bytes; handle runs under the instance lock.
 */
public class LocalDriveServer {
    public static final String ROOT_URL_PROPERTY = "drive.rootUrl";
    private static final Pattern CLAUSE = Pattern.compile("'([^']*)' in parents|(\\w+)\\s*=\\s*'([^']*)'");
    private static final GsonFactory JSON = GsonFactory.getDefaultInstance();

    private final HttpServer server;
    private final Map<String, File> files = new LinkedHashMap<>();
    private final Map<String, byte[]> contents = new HashMap<>();
    private final Map<String, File> uploads = new HashMap<>();
    private int lastId;

    private LocalDriveServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            try {
                handle(exchange);
            } catch (Exception e) {
                reply(exchange, 400, e.toString().getBytes(StandardCharsets.UTF_8));
            }
        });
    }

    public static LocalDriveServer start() throws IOException {
        LocalDriveServer drive = new LocalDriveServer();
        drive.server.start();
        System.setProperty(ROOT_URL_PROPERTY, drive.rootUrl());
        return drive;
    }

    public String rootUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * The files that the Drive query q matches, in the order they were made.
     */
    public synchronized List<File> list(String q) {
        List<File> found = new ArrayList<>(files.values());
        Matcher clause = CLAUSE.matcher(q == null ? "" : q);
        // Unlike Drive's query language, only quoted field = 'value' and 'id' in parents clauses
        // are read; every clause found must hold even when joined by or, and any other term, such
        // as not, contains or trashed = false, is ignored.
        while (clause.find()) {
            String parent = clause.group(1), field = clause.group(2), value = clause.group(3);
            found.removeIf(f -> parent != null ? !f.getParents().contains(parent) : !value.equals(f.get(field)));
        }
        return found;
    }

    public synchronized byte[] content(String id) {
        return contents.get(id);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        Map<String, String> params = params(exchange.getRequestURI().getRawQuery());
        boolean gzip = "gzip".equals(exchange.getRequestHeaders().getFirst("Content-Encoding"));
        byte[] body = (gzip ? new GZIPInputStream(exchange.getRequestBody()) : exchange.getRequestBody()).readAllBytes();
        String id = path.startsWith("/drive/v3/files/") ? path.substring("/drive/v3/files/".length()) : null;

        if (method.equals("POST") && path.equals("/upload/drive/v3/files")) {
            String uploadId = newId();
            uploads.put(uploadId, JSON.createJsonParser(new String(body, StandardCharsets.UTF_8)).parse(File.class));
            exchange.getResponseHeaders().set("Location", rootUrl() + "upload/drive/v3/files?uploadType=resumable&upload_id=" + uploadId);
            reply(exchange, 200, new byte[0]);
        } else if (method.equals("PUT") && uploads.containsKey(params.get("upload_id"))) {
            replyJson(exchange, store(uploads.remove(params.get("upload_id")), body));
        } else if (method.equals("POST") && path.equals("/drive/v3/files")) {
            replyJson(exchange, store(JSON.createJsonParser(new String(body, StandardCharsets.UTF_8)).parse(File.class), null));
        } else if (method.equals("GET") && path.equals("/drive/v3/files")) {
            replyJson(exchange, new FileList().setFiles(list(params.get("q"))));
        } else if (id == null || !files.containsKey(id)) {
            reply(exchange, 404, new byte[0]);
        } else if (method.equals("DELETE")) {
            delete(id);
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
        } else if (method.equals("GET") && "media".equals(params.get("alt"))) {
            reply(exchange, 200, contents.get(id));
        } else {
            reply(exchange, 405, new byte[0]);
        }
    }

    private File store(File file, byte[] content) {
        file.setId(newId());
        if (file.getParents() == null) {
            file.setParents(Collections.singletonList("root"));
        }
        files.put(file.getId(), file);
        if (content != null) {
            contents.put(file.getId(), content);
            file.setSize((long) content.length);
        }
        return file;
    }

    // Deletes the file and, as Drive does for a folder, everything inside it
    private void delete(String id) {
        files.remove(id);
        contents.remove(id);
        for (File child : list("'" + id + "' in parents")) {
            delete(child.getId());
        }
    }

    private String newId() {
        // Ids run id1, id2 and so on, unlike Drive's opaque generated ids.
        return "id" + (++lastId);
    }

    private static Map<String, String> params(String rawQuery) {
        Map<String, String> params = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                String[] kv = pair.split("=", 2);
                params.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        return params;
    }

    private static void replyJson(HttpExchange exchange, Object json) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        reply(exchange, 200, JSON.toString(json).getBytes(StandardCharsets.UTF_8));
    }

    private static void reply(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
