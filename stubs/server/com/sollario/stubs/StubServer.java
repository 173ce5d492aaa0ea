/*
 * Stand-in for the publisher's servers (content feeds, editions, logins, OAuth, weather, push, analytics).
 * A small HTTP server on 127.0.0.1 that serves the files of stubs/data and hands the other paths to the
 * handlers that each area installs (Installers.start puts them all in place).
 */
package com.sollario.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class StubServer {

    public static final int PORT = 18089;

    /** One request: its path, decoded query and form parameters, and body. */
    public static class Request {
        public String method, path, body;
        public Map<String, String> params = new LinkedHashMap<>();
        public Map<String, List<String>> headers;
    }

    /** One answer: status, content type, body. A null answer from a route passes the request on. */
    public static class Response {
        public int status = 200;
        public String contentType = "application/json; charset=utf-8";
        public byte[] body = new byte[0];
        public Map<String, String> headers = new LinkedHashMap<>();

        public static Response text(int status, String type, String body) {
            Response r = new Response();
            r.status = status;
            r.contentType = type;
            r.body = body.getBytes(StandardCharsets.UTF_8);
            return r;
        }

        public static Response json(String body) {
            return text(200, "application/json; charset=utf-8", body);
        }

        public static Response redirect(String location) {
            Response r = text(302, "text/plain", "");
            r.headers.put("Location", location);
            return r;
        }
    }

    public interface Route {
        Response handle(Request request) throws IOException;
    }

    private final File mData;
    private final Map<String, Route> mRoutes = new LinkedHashMap<>();
    private final List<String> mRecorded = new ArrayList<>();
    private HttpServer mServer;

    public StubServer(File dataDir) {
        mData = dataDir;
    }

    public File dataDir() {
        return mData;
    }

    /** Paths starting with prefix go to route before the data folder is looked at. */
    public void route(String prefix, Route route) {
        mRoutes.put(prefix, route);
    }

    /** What the record-keeping endpoints (push registration, analytics) received, in order. */
    public synchronized List<String> recorded() {
        return new ArrayList<>(mRecorded);
    }

    public synchronized void record(String entry) {
        mRecorded.add(entry);
    }

    public StubServer start() throws IOException {
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        mServer.createContext("/", this::serve);
        mServer.start();
        return this;
    }

    public void stop() {
        if (mServer != null) mServer.stop(0);
    }

    private void serve(HttpExchange ex) throws IOException {
        Request req = new Request();
        req.method = ex.getRequestMethod();
        req.path = ex.getRequestURI().getPath();
        req.headers = ex.getRequestHeaders();
        req.body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
        parse(ex.getRequestURI().getRawQuery(), req.params);
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) parse(req.body, req.params);
        Response res = null;
        try {
            for (Map.Entry<String, Route> e : mRoutes.entrySet()) {
                if (req.path.startsWith(e.getKey()) && (res = e.getValue().handle(req)) != null) break;
            }
            if (res == null) res = file(req.path);
        } catch (Exception e) {
            res = Response.text(500, "text/plain", String.valueOf(e));
        }
        ex.getResponseHeaders().set("Content-Type", res.contentType);
        for (Map.Entry<String, String> h : res.headers.entrySet()) ex.getResponseHeaders().set(h.getKey(), h.getValue());
        ex.sendResponseHeaders(res.status, res.body.length == 0 ? -1 : res.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(res.body);
        }
    }

    private Response file(String path) throws IOException {
        File f = new File(mData, path).getCanonicalFile();
        if (!f.getPath().startsWith(mData.getCanonicalPath()) || !f.isFile()) {
            return Response.text(404, "text/plain", "not found: " + path);
        }
        Response r = new Response();
        String name = f.getName();
        r.contentType = name.endsWith(".json") ? "application/json; charset=utf-8"
                : name.endsWith(".xml") || name.endsWith(".rss") ? "text/xml; charset=utf-8"
                : name.endsWith(".html") ? "text/html; charset=utf-8"
                : name.endsWith(".png") ? "image/png"
                : name.endsWith(".jpg") ? "image/jpeg"
                : name.endsWith(".zip") ? "application/zip"
                : name.endsWith(".pdf") ? "application/pdf" : "application/octet-stream";
        r.body = Files.readAllBytes(f.toPath());
        return r;
    }

    static void parse(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }
}
