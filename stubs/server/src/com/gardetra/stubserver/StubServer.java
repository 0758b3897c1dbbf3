// Backend stand-in: the coach app's server replaced by the JDK's HTTP server over an in-memory model (see Backend).
package com.gardetra.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Listens on 127.0.0.1, turns each request (query, url-encoded or multipart form) into a {@link Req},
 * answers it from the {@link Backend} and serves the seed photos, the uploads and the update package.
 */
public class StubServer {

    private final HttpServer http;
    private final Backend backend;

    private StubServer(int port) throws IOException {
        backend = new Backend();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::serve);
        http.start();
    }

    public static StubServer start(int port) {
        try {
            return new StubServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18007;
        start(port);
        System.out.println("Gardetra backend stand-in listening on http://127.0.0.1:" + port);
        System.out.println("Seed account: phone 13800000000, password 123456 (正式私教)");
    }

    /** One request: trimmed lower-case field names with every value, uploaded files, headers. */
    static class Req {
        String path, base, auth, kismart;
        final Map<String, List<String>> fields = new LinkedHashMap<>();
        final List<byte[]> files = new ArrayList<>();
        final List<String> fileNames = new ArrayList<>(), fileParts = new ArrayList<>();

        void add(String name, String value) {
            fields.computeIfAbsent(name.trim().toLowerCase(), k -> new ArrayList<>()).add(value);
        }

        /** The first value of the field, "" when absent; "null" (a Java null sent as text) counts as absent. */
        String get(String name) {
            List<String> v = fields.get(name);
            return v == null || v.get(0) == null || v.get(0).equals("null") ? "" : v.get(0).trim();
        }

        boolean has(String name) {
            return fields.containsKey(name);
        }
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().replaceAll("/+", "/");
            if (path.length() > 1 && path.endsWith("/")) {
                path = path.substring(0, path.length() - 1);
            }
            byte[] file = null;
            String type = null;
            Object reply = null;
            if (path.startsWith("/pics/") || path.startsWith("/files/")) {
                file = resource("/server" + path);
            } else if (path.startsWith("/uploads/")) {
                synchronized (backend) {
                    file = backend.uploads.get(path.substring(9));
                }
            } else {
                Req r = parse(ex, path);
                synchronized (backend) {
                    reply = backend.handle(r);
                    if (reply == null && path.indexOf('/', 1) > 0) { // an optional "/<prefix>" before the path
                        r.path = path.substring(path.indexOf('/', 1));
                        reply = backend.handle(r);
                    }
                }
            }
            if (file != null) {
                type = path.endsWith(".png") ? "image/png" : path.endsWith(".apk") ? "application/vnd.android.package-archive" : "image/jpeg";
            } else if (reply instanceof String) {
                file = ((String) reply).getBytes(StandardCharsets.UTF_8);
                type = "text/html;charset=UTF-8";
            } else if (reply != null) {
                file = reply.toString().getBytes(StandardCharsets.UTF_8);
                type = "application/json;charset=UTF-8";
            }
            send(ex, file == null ? 404 : 200, type, file == null ? "{\"result\":\"1\",\"info\":\"not found\"}".getBytes(StandardCharsets.UTF_8) : file);
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, null, ("{\"result\":\"1\",\"info\":\"" + e.toString().replace('"', '\'') + "\"}").getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type == null ? "application/json;charset=UTF-8" : type);
        ex.sendResponseHeaders(code, body.length);
        ex.getResponseBody().write(body);
    }

    static byte[] resource(String name) throws IOException {
        if (name.contains("..")) {
            return null;
        }
        try (InputStream in = StubServer.class.getResourceAsStream(name)) {
            return in == null ? null : in.readAllBytes();
        }
    }

    private static Req parse(HttpExchange ex, String path) throws IOException {
        Req r = new Req();
        r.path = path;
        String host = ex.getRequestHeaders().getFirst("Host");
        r.base = "http://" + (host != null ? host : "127.0.0.1:" + ex.getLocalAddress().getPort());
        r.auth = ex.getRequestHeaders().getFirst("Authorization");
        r.kismart = ex.getRequestHeaders().getFirst("kismart");
        urlEncoded(ex.getRequestURI().getRawQuery(), r);
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
        if (type.startsWith("multipart/") && b.find()) {
            multipart(body, b.group(1), r);
        } else if (type.startsWith("application/x-www-form-urlencoded")) {
            urlEncoded(new String(body, StandardCharsets.UTF_8), r);
        }
        return r;
    }

    private static void urlEncoded(String query, Req r) {
        if (query == null || query.isEmpty()) {
            return;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            r.add(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    /** Text parts are read as UTF-8; every part with a filename is an uploaded file, whatever its name. */
    private static void multipart(byte[] body, String boundary, Req r) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length + 2; // past the delimiter's CRLF
            int next = indexOf(body, delim, start), headEnd = indexOf(body, "\r\n\r\n".getBytes(), start);
            if (next < 0 || headEnd < 0 || headEnd > next) {
                break;
            }
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, next - 2));
            String name = attr(head, "name"), fileName = attr(head, "filename");
            if (fileName == null) {
                r.add(name == null ? "" : name, new String(content, StandardCharsets.UTF_8));
            } else if (content.length > 0) {
                r.files.add(content);
                r.fileNames.add(fileName);
                r.fileParts.add(name == null ? "" : name.trim().toLowerCase());
            }
            pos = next;
        }
    }

    private static String attr(String head, String key) {
        Matcher m = Pattern.compile("(?i)[;\\s]" + key + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
