// Replacement of the app's backend for runs and tests: HTTP transport, request decoding, OSS objects and generated files.
package com.dalnezo.makefont.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Start with {@code FontServer.start(0)}; {@link #baseUrl()} (a host name: the OSS SDK 2.9.5 cannot put to an IP endpoint) is the app's {@code makefont.server}. */
public class FontServer {
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private final HttpServer http;
    private final ExecutorService pool;
    private final String base;
    /**
     * Every request other than a PUT goes to this object first, and file() also asks it for fonts,
     * templates, the word list and pages.
     */
    final Api api;
    /**
     * Uploaded bodies, keyed by request path with its leading slashes removed; file() serves these
     * ahead of any generated file.
     */
    final Map<String, byte[]> objects = new ConcurrentHashMap<>();
    /**
     * Generated files by key, filled lazily by cached() and never evicted.
     */
    private final Map<String, byte[]> cache = new ConcurrentHashMap<>();

    private FontServer(int port) throws IOException {
        // Binds the loopback interface only, so nothing off this machine can reach the server; a
        // backlog of 0 means the system default.
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        base = "http://localhost:" + http.getAddress().getPort();
        // HttpServer.create has already bound the socket, so a failing Api stops it to release the
        // port before the exception is rethrown.
        try { api = new Api(this); } catch (RuntimeException e) { http.stop(0); throw e; }
        // The cached pool adds a thread for each concurrent request; daemon threads do not by
        // themselves keep the JVM running.
        pool = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "font-server"); t.setDaemon(true); return t; });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        http.start();
    }

    public static FontServer start(int port) throws IOException { return new FontServer(port); }

    public String baseUrl() { return base; }

    /**
     * stop(0) closes the server without waiting for open exchanges, and shutdownNow interrupts the
     * workers; a stopped server cannot be started again.
     */
    public void stop() { http.stop(0); pool.shutdownNow(); }

    /** Tests only: marks an order paid (no payment can be made here). */
    public boolean markOrderPaid(String orderNumber) { return api.markPaid(orderNumber); }

    public static void main(String[] args) throws IOException {
        // An optional first argument gives the port, and without it port 0 picks any free port;
        // the base URL is printed so a caller can use it.
        System.out.println(start(args.length > 0 ? Integer.parseInt(args[0]) : 0).baseUrl());
    }

    /**
     * A PUT stores an object; any other request is decoded and passed to api.call. A byte[] result
     * is sent as text, any other non-null result as JSON, and null falls through to file().
     * Failures become HTTP 200 with a JSON code of 500, so the client gets an error in its usual
     * response shape rather than a transport failure.
     */
    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath(), method = ex.getRequestMethod();
            byte[] body = ex.getRequestBody().readAllBytes();
            if ("PUT".equals(method)) {
                // A body PUT to /bucket/a/b.png is stored under both "bucket/a/b.png" and
                // "a/b.png", the second without its first path segment.
                String key = path.replaceAll("^/+", "");
                objects.put(key, body);
                if (key.contains("/")) objects.put(key.substring(key.indexOf('/') + 1), body);
                // The quoted uppercase hex MD5 of the body is sent as the ETag.
                ex.getResponseHeaders().add("ETag", "\"" + md5(body) + "\"");
                ex.getResponseHeaders().add("x-oss-request-id", Long.toHexString(System.nanoTime()));
                send(ex, 200, "application/xml", new byte[0]);
                return;
            }
            // The raw query is passed on because form() decodes each name and value itself.
            Map<String, String> p = params(ex.getRequestURI().getRawQuery(), body);
            Object out = api.call(path, p);
            if (out instanceof byte[]) { send(ex, 200, "text/plain;charset=utf-8", (byte[]) out); return; }
            if (out != null) { send(ex, 200, "application/json;charset=utf-8", GSON.toJson(out).getBytes(StandardCharsets.UTF_8)); return; }
            byte[] file = file(path);
            // The content type comes from the extension; .gif and .webp are labelled image/png,
            // matching the PNG bytes png() makes for them.
            String type = path.endsWith(".zip") ? "application/zip" : path.endsWith(".pdf") ? "application/pdf" : path.matches(".*\\.(png|gif|webp)$") ? "image/png" : path.matches(".*\\.jpe?g$") ? "image/jpeg"
                    : path.matches(".*\\.html?$") || path.equals("/") ? "text/html;charset=utf-8" : "application/octet-stream";
            // An unknown path gives a real 404 only for GET and HEAD; any other method gets a JSON
            // answer with result "1" and code 404.
            if (file != null) send(ex, 200, type, file);
            else if ("GET".equals(method) || "HEAD".equals(method)) send(ex, 404, "text/plain", "not found".getBytes());
            else send(ex, 200, "application/json;charset=utf-8", "{\"result\":\"1\",\"code\":404,\"msg\":\"unknown call\"}".getBytes());
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 200, "application/json;charset=utf-8", ("{\"result\":\"1\",\"code\":500,\"msg\":" + GSON.toJson(String.valueOf(e)) + "}").getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] b) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = "HEAD".equals(ex.getRequestMethod());
        // With sendResponseHeaders, 0 would mean a chunked body of any length and -1 means no
        // body, so HEAD requests and empty bodies are both sent as -1.
        ex.sendResponseHeaders(code, head ? -1 : b.length == 0 ? -1 : b.length);
        // The stream is closed even for HEAD, because closing it is what ends the exchange.
        try (OutputStream o = ex.getResponseBody()) { if (!head) o.write(b); }
    }

    /** Query + form body (or a JSON body), then the fields packed in {@code p}. */
    static Map<String, String> params(String query, byte[] body) {
        // Insertion order is kept, and later sources overwrite earlier ones: query first, then
        // body, then the fields unpacked from p.
        Map<String, String> m = new LinkedHashMap<>();
        form(query, m);
        String b = new String(body, StandardCharsets.UTF_8).trim();
        if (b.startsWith("{")) json(b, m); else form(b, m);
        // p is removed so it never appears itself. It is tried as plain JSON, then XORed with the
        // makefont.secretKeyOne property (left as is when that property is unset or empty), then
        // MIME Base64-decoded. If every try fails, its fields are dropped without an error.
        String p = m.remove("p");
        if (p != null && !json(p, m)) {
            String key = System.getProperty("makefont.secretKeyOne", "");
            String x = key.isEmpty() ? p : new String(xor(p.getBytes(StandardCharsets.UTF_8), key), StandardCharsets.UTF_8);
            if (!json(x, m)) try { json(new String(Base64.getMimeDecoder().decode(x), StandardCharsets.UTF_8), m); } catch (Exception ignored) { }
        }
        return m;
    }

    private static void form(String s, Map<String, String> m) {
        if (s == null || s.isEmpty()) return;
        // Pairs without '=' or with an empty name are skipped, and a repeated name keeps its last
        // value: "a=1&b&=2&a=3" gives {a=3}.
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) m.put(dec(kv.substring(0, i)), dec(kv.substring(i + 1)));
        }
    }

    /**
     * Text with a malformed percent escape is kept undecoded.
     */
    private static String dec(String s) { try { return URLDecoder.decode(s, "UTF-8"); } catch (Exception e) { return s; } }

    /**
     * Returns false for non-objects and parse errors so the caller can try the next decoding.
     * Primitives are stored as their text (5 becomes "5"), while arrays, nested objects and JSON
     * null are stored as their JSON text.
     */
    private static boolean json(String s, Map<String, String> m) {
        try {
            JsonElement e = JsonParser.parseString(s);
            if (!e.isJsonObject()) return false;
            e.getAsJsonObject().entrySet().forEach(en -> m.put(en.getKey(), en.getValue().isJsonPrimitive() ? en.getValue().getAsString() : en.getValue().toString()));
            return true;
        } catch (Exception ex) { return false; }
    }

    static byte[] xor(byte[] d, String key) {
        byte[] k = key.getBytes(StandardCharsets.UTF_8), r = new byte[d.length];
        // Key bytes repeat in a cycle: 5 data bytes with a 2-byte key use
        // k[0],k[1],k[0],k[1],k[0]. Applying it twice with the same key gives back the input. An
        // empty key would divide by zero, which params() never passes.
        for (int i = 0; i < d.length; i++) r[i] = (byte) (d[i] ^ k[i % k.length]);
        return r;
    }

    static String md5(byte[] b) {
        try {
            StringBuilder s = new StringBuilder();
            // Gives 32 uppercase hex digits, two for each of the 16 digest bytes.
            for (byte x : MessageDigest.getInstance("MD5").digest(b)) s.append(String.format("%02X", x));
            return s.toString();
        } catch (Exception e) { throw new IllegalStateException(e); }
    }

    /** Stored objects, then files the server makes: font zips, template zips, the word list, pages, placeholder images. */
    private byte[] file(String path) throws Exception {
        // Leading slashes are stripped just as for PUT, so uploaded objects are found under the
        // same key.
        String key = path.replaceAll("^/+", "");
        if (objects.containsKey(key)) return objects.get(key);
        String[] s = key.split("/");
        if (s[0].equals("ttf") && s.length == 3 && key.endsWith(".zip")) {
            String name = s[2].substring(0, s[2].length() - 4);
            // For ttf/<id>/<name>.zip the result is null, and so a 404, until the Api reports the
            // id ready. It then returns a zip holding <name>.ttf, cached by name alone, so
            // different ids with the same file name share those bytes.
            return api.fontReady(s[1]) ? cached("ttf:" + name, () -> zip(Map.of(name + ".ttf", fontFile()))) : null;
        }
        // Template zips are not cached here; replace removes ".zip" wherever it occurs in the
        // segment.
        if (s[0].equals("tpl") && s.length == 2) return api.templateZip(s[1].replace(".zip", ""));
        if (key.equals("words.zip")) return api.wordsZip();
        if (key.startsWith("apk/") && key.endsWith(".apk")) return cached(key, () -> zip(Map.of("AndroidManifest.xml", "update package".getBytes(StandardCharsets.UTF_8))));
        // The PDF title is the last path segment, extension included.
        if (key.endsWith(".pdf")) return pdf(s[s.length - 1]);
        if (key.matches(".*\\.(png|jpe?g|gif|webp)$")) return cached(key, () -> png(key, 96, 96));
        // The empty key, meaning "/", and .htm/.html paths are rendered by the Api with the
        // leading slash put back.
        if (key.isEmpty() || key.matches(".*\\.html?$")) return api.page("/" + key).getBytes(StandardCharsets.UTF_8);
        return null;
    }

    /**
     * Lets a generator throw IOException, which Supplier cannot.
     */
    interface Maker { byte[] make() throws IOException; }

    private byte[] cached(String k, Maker m) throws IOException {
        byte[] b = cache.get(k);
        // Two requests that miss at once may each build the value, and the later put replaces the
        // first; when make() throws, nothing is stored.
        if (b == null) cache.put(k, b = m.make());
        return b;
    }

    static byte[] fontFile() throws IOException {
        // The font path comes from the makefont.fontFile property, with a fixed default path.
        return java.nio.file.Files.readAllBytes(java.nio.file.Path.of(System.getProperty("makefont.fontFile", "/usr/share/fonts/truetype/droid/DroidSansFallbackFull.ttf")));
    }

    static byte[] zip(Map<String, byte[]> entries) throws IOException {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        try (ZipOutputStream z = new ZipOutputStream(bo)) {
            // Entries are written in the map's iteration order.
            for (Map.Entry<String, byte[]> e : entries.entrySet()) { z.putNextEntry(new ZipEntry(e.getKey())); z.write(e.getValue()); z.closeEntry(); }
        }
        return bo.toByteArray();
    }

    /** A small one-colour placeholder, its colour taken from the name. */
    static byte[] png(String name, int w, int h) throws IOException {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        // Each channel becomes 0x40 | (hash & 0xBF), somewhere from 0x40 to 0xFF, so the colour is
        // never darker than 0x404040; a hash of 0 gives exactly that dark grey.
        g.setColor(new Color(0x404040 | (name.hashCode() & 0xBFBFBF)));
        g.fillRect(0, 0, w, h);
        g.dispose();
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        // Only .jpg and .jpeg names are written as JPEG; all others, .gif and .webp included, are
        // written as PNG.
        ImageIO.write(img, name.endsWith(".jpg") || name.endsWith(".jpeg") ? "jpg" : "png", bo);
        return bo.toByteArray();
    }

    /** A one-page PDF naming the model: the printable writing template of g_getpdfurl. */
    static byte[] pdf(String title) {
        // Keeps only ASCII letters, digits, _, space, . and -, so no parenthesis or backslash can
        // end the PDF string early: "样本 A(1).pdf" becomes " A1.pdf".
        String t = title.replaceAll("[^A-Za-z0-9_ .-]", "");
        // Objects are numbered 1 to 5 by position: catalog, page tree, one A4 page (595 by 842
        // points), the content stream filled in below, and the Helvetica font.
        String[] o = {"<</Type/Catalog/Pages 2 0 R>>", "<</Type/Pages/Kids[3 0 R]/Count 1>>",
                "<</Type/Page/Parent 2 0 R/MediaBox[0 0 595 842]/Contents 4 0 R/Resources<</Font<</F1 5 0 R>>>>>>", null, "<</Type/Font/Subtype/Type1/BaseFont/Helvetica>>"};
        String c = "BT /F1 24 Tf 72 770 Td (" + t + ") Tj ET";
        // Length counts chars, which equals bytes because the filtered text is ASCII.
        o[3] = "<</Length " + c.length() + ">>stream\n" + c + "\nendstream";
        StringBuilder b = new StringBuilder("%PDF-1.4\n");
        int[] off = new int[o.length];
        // Each object's starting offset is recorded; with ASCII text and ISO-8859-1 output, the
        // string length equals the byte offset.
        for (int i = 0; i < o.length; i++) { off[i] = b.length(); b.append(i + 1).append(" 0 obj\n").append(o[i]).append("\nendobj\n"); }
        int x = b.length();
        // The xref table has the free entry 0 and then one line per object with a 10-digit offset,
        // making Size 6 for five objects.
        b.append("xref\n0 ").append(o.length + 1).append("\n0000000000 65535 f \n");
        for (int v : off) b.append(String.format("%010d 00000 n \n", v));
        b.append("trailer\n<</Size ").append(o.length + 1).append("/Root 1 0 R>>\nstartxref\n").append(x).append("\n%%EOF\n");
        return b.toString().getBytes(StandardCharsets.ISO_8859_1);
    }
}
