// Stand-in for the app's remote API server (BuildConfig.BASE_URL, called through IAPIService): HTTP plumbing, router, media.
package com.melvelio.aravali.stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

/**
 * A small HTTP server on 127.0.0.1 that answers the app's API from state kept in memory ({@link Api}),
 * seeded from data.json, and serves the media its data names: a generated one-second tone (WAV) and a
 * plain solid placeholder image (PNG), or an image uploaded to it.
 */
public final class StubServer {
    static final Gson GSON = new Gson();
    static final String DATA = "data.json";

    /** An answer other than 2xx: the status and the message sent in the app's RestError shape. */
    static final class ApiError extends RuntimeException {
        final int status;

        ApiError(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    /** Bytes sent as they are, with their content type. */
    record Raw(String type, byte[] bytes) {
    }

    interface Handler {
        Object handle(Req r) throws IOException;
    }

    private record Route(String method, Pattern pattern, List<String> names, Handler handler) {
    }

    /** One request: path parameters, query, form fields (url-encoded or multipart), files, JSON body. */
    static final class Req {
        final Map<String, String> path = new HashMap<>();
        final Map<String, List<String>> query = new HashMap<>();
        final Map<String, List<String>> form = new HashMap<>();
        final Map<String, byte[]> files = new HashMap<>();
        JsonElement json;
        /** The Authorization header's bearer token, or null. */
        String token;

        String q(String key, String fallback) {
            List<String> values = query.get(key);
            return values == null || values.isEmpty() ? fallback : values.get(0);
        }

        int qi(String key, int fallback) {
            try {
                return Integer.parseInt(q(key, ""));
            } catch (NumberFormatException e) {
                return fallback;
            }
        }

        String f(String key) {
            List<String> values = form.get(key);
            return values == null || values.isEmpty() ? null : values.get(0);
        }

        /** A required form field: a missing one is a 400. */
        String need(String key) {
            String value = f(key);
            if (value == null) throw new ApiError(400, key + " is required");
            return value;
        }

        List<String> all(String key) {
            return form.getOrDefault(key, List.of());
        }

        String p(String key) {
            return path.get(key);
        }

        /** A numeric path parameter: anything else names nothing, a 404. */
        int pi(String key) {
            try {
                return Integer.parseInt(path.get(key));
            } catch (NumberFormatException e) {
                throw new ApiError(404, "Not found");
            }
        }
    }

    private final List<Route> routes = new ArrayList<>();
    private final Map<String, byte[]> uploads = new HashMap<>();
    private final Map<String, byte[]> stored = new HashMap<>();
    /** Runs before each API handler, with the same lock (Api takes the user the request's token names). */
    java.util.function.Consumer<Req> before = r -> { };

    void route(String method, String template, Handler handler) {
        List<String> names = new ArrayList<>();
        Matcher m = Pattern.compile("\\{(\\w+)}").matcher(template);
        StringBuilder regex = new StringBuilder();
        int last = 0;
        while (m.find()) {
            regex.append(Pattern.quote(template.substring(last, m.start()))).append("([^/]+)");
            names.add(m.group(1));
            last = m.end();
        }
        regex.append(Pattern.quote(template.substring(last)));
        routes.add(new Route(method, Pattern.compile(regex.toString()), names, handler));
    }

    /** Keeps an uploaded image and gives the name it is served under. */
    String keepUpload(String name, byte[] bytes) {
        synchronized (uploads) {
            uploads.put(name, bytes);
        }
        return name;
    }

    private void serve(HttpExchange ex) throws IOException {
        int status = 200;
        Object body;
        try {
            body = dispatch(ex);
        } catch (ApiError e) {
            status = e.status;
            body = error(e.getMessage(), e.status);
        } catch (RuntimeException e) {
            status = 400;
            body = error("Bad request: " + e, 400);
        }
        byte[] bytes;
        String type;
        if (body instanceof Raw raw) {
            bytes = raw.bytes();
            type = raw.type();
        } else {
            bytes = GSON.toJson(body).getBytes(StandardCharsets.UTF_8);
            type = "application/json; charset=utf-8";
        }
        ex.getResponseHeaders().set("Content-Type", type);
        // the answer is the signed-in user's: a cache keeps one per token
        ex.getResponseHeaders().set("Vary", "Authorization");
        ex.sendResponseHeaders(status, bytes.length);
        ex.getResponseBody().write(bytes);
        ex.close();
    }

    private static JsonObject error(String message, int status) {
        JsonObject o = new JsonObject();
        o.addProperty("error_message", message);
        o.addProperty("error_code", String.valueOf(status));
        return o;
    }

    private Object dispatch(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String method = ex.getRequestMethod();
        if (path.startsWith("/media/") && method.equals("GET")) return media(path.substring("/media/".length()));
        if (path.startsWith("/s3/")) return storage(method, path.substring("/s3/".length()), ex);
        boolean pathKnown = false;
        for (Route route : routes) {
            Matcher m = route.pattern().matcher(path);
            if (!m.matches()) continue;
            pathKnown = true;
            if (!route.method().equals(method)) continue;
            Req r = new Req();
            for (int i = 0; i < route.names().size(); i++) r.path.put(route.names().get(i), decode(m.group(i + 1)));
            parsePairs(ex.getRequestURI().getRawQuery(), r.query);
            readBody(ex, r);
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            r.token = auth != null && auth.startsWith("Bearer ") ? auth.substring("Bearer ".length()) : null;
            synchronized (this) {
                before.accept(r);
                return route.handler().handle(r);
            }
        }
        throw new ApiError(pathKnown ? 405 : 404, pathKnown ? "Method not allowed" : "Not found");
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    private static void parsePairs(String raw, Map<String, List<String>> into) {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = decode(eq < 0 ? pair : pair.substring(0, eq));
            into.computeIfAbsent(key, k -> new ArrayList<>()).add(eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
    }

    private static void readBody(HttpExchange ex, Req r) throws IOException {
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        if (body.length == 0) return;
        if (type.startsWith("application/x-www-form-urlencoded")) {
            parsePairs(new String(body, StandardCharsets.ISO_8859_1), r.form);
        } else if (type.startsWith("application/json")) {
            r.json = new JsonParser().parse(new String(body, StandardCharsets.UTF_8));
        } else if (type.startsWith("multipart/")) {
            Matcher m = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
            if (!m.find()) throw new ApiError(400, "multipart without boundary");
            parseMultipart(body, ("--" + m.group(1)).getBytes(StandardCharsets.ISO_8859_1), r);
        }
    }

    /** Splits a multipart body at its boundary: text parts go to the form, parts with a file name to files. */
    private static void parseMultipart(byte[] body, byte[] boundary, Req r) {
        int at = indexOf(body, boundary, 0);
        while (at >= 0) {
            int start = at + boundary.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            int next = indexOf(body, boundary, start);
            if (next < 0) break;
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
            byte[] content = java.util.Arrays.copyOfRange(body, headersEnd + 4, next - 2);
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
            if (name.find()) {
                if (headers.contains("filename=")) r.files.put(name.group(1), content);
                else r.form.computeIfAbsent(name.group(1), k -> new ArrayList<>())
                        .add(new String(content, StandardCharsets.UTF_8));
            }
            at = next;
        }
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) if (data[i + j] != pattern[j]) continue outer;
            return i;
        }
        return -1;
    }

    private Object media(String name) throws IOException {
        if (name.endsWith(".wav")) return new Raw("audio/wav", tone(440 + Math.floorMod(name.hashCode(), 400)));
        if (!name.endsWith(".png")) throw new ApiError(404, "Not found");
        String key = name.substring(0, name.length() - 4);
        byte[] uploaded;
        synchronized (uploads) {
            uploaded = uploads.get(key);
        }
        return new Raw("image/png", uploaded != null ? uploaded : png(key));
    }

    /** The storage (S3) stand-in: PUT /s3/<bucket>/<key> keeps the body, GET gives it back. */
    private Object storage(String method, String key, HttpExchange ex) throws IOException {
        synchronized (stored) {
            if (method.equals("PUT")) stored.put(key, ex.getRequestBody().readAllBytes());
            else if (!method.equals("GET")) throw new ApiError(405, "Method not allowed");
            else if (!stored.containsKey(key)) throw new ApiError(404, "Not found");
            return new Raw(key.endsWith(".wav") ? "audio/wav" : "application/octet-stream", method.equals("PUT") ? new byte[0] : stored.get(key));
        }
    }

    /** An S3 URL of an object this server stores, as this server serves it; other URLs as they are. */
    String storedUrl(String base, String url) {
        String key = url.replaceFirst("^https://s3\\.[a-z0-9-]+\\.amazonaws\\.com/", "");
        synchronized (stored) {
            return stored.containsKey(key) ? base + "/s3/" + key : url;
        }
    }

    /** One second of a sine tone, 8 kHz 16-bit mono PCM in a WAV file. */
    static byte[] tone(int hertz) {
        int rate = 8000;
        ByteBuffer b = ByteBuffer.allocate(44 + rate * 2).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + rate * 2).put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII))
                .putInt(16).putShort((short) 1).putShort((short) 1).putInt(rate).putInt(rate * 2).putShort((short) 2).putShort((short) 16)
                .put("data".getBytes(StandardCharsets.US_ASCII)).putInt(rate * 2);
        for (int i = 0; i < rate; i++) b.putShort((short) (Math.sin(2 * Math.PI * hertz * i / rate) * 8000));
        return b.array();
    }

    /** A 64x64 PNG of one solid colour, the colour taken from the name. */
    static byte[] png(String name) throws IOException {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB(Math.floorMod(name.hashCode(), 360) / 360f, 0.5f, 0.7f);
        for (int x = 0; x < 64; x++) for (int y = 0; y < 64; y++) image.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /** Starts a server with fresh state from data.json on 127.0.0.1 at the port (0: a free one); returns its base URL. */
    public static String start(int port) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        String base = "http://127.0.0.1:" + http.getAddress().getPort();
        StubServer server = new StubServer();
        new Api(server, base, readData());
        http.createContext("/", server::serve);
        http.setExecutor(Executors.newCachedThreadPool(task -> {
            Thread t = new Thread(task, "stub-server");
            t.setDaemon(true);
            return t;
        }));
        http.start();
        return base;
    }

    public static String start() throws IOException {
        return start(0);
    }

    /** data.json from the class path (beside this class), else stubs/server/data.json under the working directory. */
    private static JsonObject readData() throws IOException {
        InputStream in = StubServer.class.getResourceAsStream(DATA);
        if (in == null) in = Files.newInputStream(Path.of("stubs/server", DATA));
        try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return new JsonParser().parse(reader).getAsJsonObject();
        }
    }

    /** Usage: StubServer [port]; prints the base URL and serves until stopped. */
    public static void main(String[] args) throws IOException {
        System.out.println(start(args.length > 0 ? Integer.parseInt(args[0]) : 0));
    }

    static Map<String, Object> map(Object... keyValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) m.put((String) keyValues[i], keyValues[i + 1]);
        return m;
    }
}
