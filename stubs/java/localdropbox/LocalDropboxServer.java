/*
 * Stand-in for the Dropbox API server (its api and content hosts), which can't be had here: a small
 * HTTP server on loopback that keeps the files in a local folder and answers, in the Dropbox API v2
 * format, the calls the app makes: files/upload (which replaces a file of that path, as the app's
 * overwrite mode asks), files/list_folder and files/download. Paths are matched without regard to
 * case, as Dropbox does. Own code, written from the app's calls and the SDK's requests. The app's client is pointed at it by the setting
 * DropboxClientFactory.HOST_PROPERTY = host(). It accepts one access token, which its sign-in
 * stand-in, LocalDropboxSignInActivity, hands to the app.
 */
package localdropbox;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

/**
 * Serves three Dropbox API v2 routes from a loopback HttpServer on a free port. Each route goes
 * through handler, which answers 401 unless Authorization is exactly "Bearer " plus this
 * instance's random token, then closes the exchange. Metadata is always rebuilt from the local
 * file instead of a record held by the server.
 */
public class LocalDropboxServer {
    private static LocalDropboxServer sRunning;

    private final File root;
    private final HttpServer server;
    private final String token = UUID.randomUUID().toString().replace("-", "");
    private final JsonFactory json = new JsonFactory();

    private LocalDropboxServer(File root) throws IOException {
        this.root = root;
        root.mkdirs();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/2/files/upload", handler(this::upload));
        server.createContext("/2/files/list_folder", handler(this::listFolder));
        server.createContext("/2/files/download", handler(this::download));
        server.start();
    }

    /** Starts a server keeping its files in root; it is the running one until stopped. */
    public static synchronized LocalDropboxServer start(File root) throws IOException {
        sRunning = new LocalDropboxServer(root);
        return sRunning;
    }

    public static synchronized LocalDropboxServer running() {
        return sRunning;
    }

    public void stop() {
        server.stop(0);
        synchronized (LocalDropboxServer.class) {
            if (sRunning == this) {
                sRunning = null;
            }
        }
    }

    /** "127.0.0.1:port", the value for DropboxClientFactory.HOST_PROPERTY. */
    public String host() {
        return server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort();
    }

    public String getToken() {
        return token;
    }

    public String getUid() {
        return "1";
    }

    private interface Call {
        void answer(HttpExchange exchange) throws IOException;
    }

    private HttpHandler handler(Call call) {
        return exchange -> {
            try {
                if (!("Bearer " + token).equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
                    sendError(exchange, 401, "invalid_access_token", "{\".tag\":\"invalid_access_token\"}");
                } else {
                    call.answer(exchange);
                }
            } finally {
                exchange.close();
            }
        };
    }

    // ------------------------------------------------------------------ calls

    private void upload(HttpExchange exchange) throws IOException {
        String path = readPath(exchange.getRequestHeaders().getFirst("Dropbox-API-Arg"));
        File file = resolve(path);
        file.getParentFile().mkdirs();
        try (InputStream in = exchange.getRequestBody(); OutputStream out = new FileOutputStream(file)) {
            copy(in, out);
        }
        sendJson(exchange, 200, metadata(file));
    }

    private void listFolder(HttpExchange exchange) throws IOException {
        String path = readPath(readAll(exchange.getRequestBody()));
        File folder = resolve(path);
        if (!folder.isDirectory()) {
            sendError(exchange, 409, "path/not_found/", "{\".tag\":\"path\",\"path\":{\".tag\":\"not_found\"}}");
            return;
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (JsonGenerator g = json.createGenerator(body)) {
            g.writeStartObject();
            g.writeArrayFieldStart("entries");
            File[] files = folder.listFiles();
            if (files != null) {
                for (File file : files) {
                    g.writeRawValue(metadata(file));
                }
            }
            g.writeEndArray();
            g.writeStringField("cursor", "cursor:" + relative(folder).toLowerCase(Locale.ROOT));
            // Always false here, unlike Dropbox, which may split a large folder over several
            // pages. Arguments such as recursive are not read, since only path is taken from the
            // request.
            g.writeBooleanField("has_more", false);
            g.writeEndObject();
        }
        sendJson(exchange, 200, body.toString("UTF-8"));
    }

    private void download(HttpExchange exchange) throws IOException {
        File file = resolve(readPath(exchange.getRequestHeaders().getFirst("Dropbox-API-Arg")));
        if (!file.isFile()) {
            sendError(exchange, 409, "path/not_found/", "{\".tag\":\"path\",\"path\":{\".tag\":\"not_found\"}}");
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
        exchange.getResponseHeaders().set("Dropbox-API-Result", metadata(file));
        exchange.sendResponseHeaders(200, file.length());
        try (InputStream in = new FileInputStream(file); OutputStream out = exchange.getResponseBody()) {
            copy(in, out);
        }
    }

    // ------------------------------------------------------------------ files and metadata

    /** The file at a Dropbox path ("" or "/" is the root), taking an existing name of any case. */
    private File resolve(String path) {
        File file = root;
        for (String part : path.split("/")) {
            if (part.isEmpty()) {
                continue;
            }
            File next = new File(file, part);
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    if (child.getName().equalsIgnoreCase(part)) {
                        next = child;
                    }
                }
            }
            file = next;
        }
        return file;
    }

    private String relative(File file) {
        return file.getAbsolutePath().substring(root.getAbsolutePath().length()).replace(File.separatorChar, '/');
    }

    private String metadata(File file) throws IOException {
        String display = relative(file);
        String lower = display.toLowerCase(Locale.ROOT);
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (JsonGenerator g = json.createGenerator(body)) {
            g.writeStartObject();
            g.writeStringField(".tag", file.isDirectory() ? "folder" : "file");
            g.writeStringField("name", file.getName());
            g.writeStringField("id", "id:" + Integer.toHexString(lower.hashCode()));
            if (file.isFile()) {
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.ROOT);
                format.setTimeZone(TimeZone.getTimeZone("UTC"));
                String modified = format.format(new Date(file.lastModified()));
                // Taken from the local file time, whereas Dropbox stores the client_modified value
                // an upload sends. Upload never reads that argument here.
                g.writeStringField("client_modified", modified);
                g.writeStringField("server_modified", modified);
                // Computed from modification time and size, not a revision Dropbox records for
                // each upload, so it cannot name an older version.
                g.writeStringField("rev", String.format(Locale.ROOT, "%016x", file.lastModified() ^ file.length()));
                g.writeNumberField("size", file.length());
            }
            g.writeStringField("path_lower", lower);
            g.writeStringField("path_display", display);
            g.writeEndObject();
        }
        return body.toString("UTF-8");
    }

    // ------------------------------------------------------------------ JSON and HTTP

    /** The "path" field of a call's JSON argument. */
    private String readPath(String arg) throws IOException {
        try (JsonParser p = json.createParser(arg)) {
            p.nextToken();
            while (p.nextToken() == JsonToken.FIELD_NAME) {
                String field = p.getCurrentName();
                p.nextToken();
                if ("path".equals(field)) {
                    return p.getText();
                }
                p.skipChildren();
            }
        }
        // A request without a path field falls through to "", which is the root folder, whereas
        // Dropbox rejects a call missing its required path argument.
        return "";
    }

    private void sendError(HttpExchange exchange, int status, String summary, String error) throws IOException {
        sendJson(exchange, status, "{\"error_summary\":\"" + summary + "\",\"error\":" + error + "}");
    }

    private void sendJson(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        copy(in, out);
        return out.toString("UTF-8");
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
    }
}
