/*
 * Stand-in for the app's own HTTP API server, which is not to be had here: the endpoints that
 * app.remote.api.ApiService declares, served on loopback by the JDK's HttpServer. Routes live in
 * a table ("METHOD /path/{var}" -> handler); Catalogue registers the start path's routes over its
 * in-memory state and the seed catalogue (catalogue.json beside this file), and each area adds
 * its own. Answers have the app's Response shape {status, code, msg, body}. Tests start it on
 * port 0 and point ApiConfig at baseUrl(); `main` starts it for a person.
 */
package standin.api;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.fasterxml.jackson.databind.node.TextNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

public class ApiStandIn {

    /** One endpoint: returns the answer's body (a JsonNode, a Media, or null). */
    public interface Route {
        Object handle(Call call) throws Exception;
    }

    /** A request as a route sees it. */
    public static class Call {
        public final String method;
        public final String path;
        public final Map<String, String> vars = new HashMap<>();
        public final Map<String, String> query = new HashMap<>();
        public final Map<String, String> headers = new HashMap<>();
        public JsonNode body;
        /** The request's body as sent (multipart forms are read from it). */
        public byte[] raw;

        Call(String method, String path) {
            this.method = method;
            this.path = path;
        }

        public String header(String name) {
            return headers.get(name.toLowerCase());
        }

        public long varLong(String name) {
            return Long.parseLong(vars.get(name));
        }

        public boolean flag(String name) {
            return Boolean.parseBoolean(query.get(name));
        }
    }

    /** An answer with a status other than 200, carried in the Response envelope. */
    public static class Failure extends RuntimeException {
        public final int status;
        public final String code;

        public Failure(int status, String code, String msg) {
            super(msg);
            this.status = status;
            this.code = code;
        }
    }

    /** A non-JSON answer (audio, image). */
    public static class Media {
        final String type;
        final byte[] bytes;

        Media(String type, byte[] bytes) {
            this.type = type;
            this.bytes = bytes;
        }
    }

    public final ObjectMapper json = new ObjectMapper();
    private final Map<String, Route> routes = new HashMap<>();
    private final HttpServer server;
    public final Catalogue catalogue;
    /** The library area's routes (playlists, favourites, history, share-to-unlock, profile) and their state. */
    final LibraryRoutes library;
    /** The system area's routes (device activation, push token, feedback, manual pages, upgrade) and their state. */
    public final SystemRoutes system;
    /** The membership routes (cards, orders, gift codes, family, contract) and their state. */
    public final VipRoutes vip;
    /** The courses area's routes (courses, evaluations, awards, birthday gift, reports) and their state. */
    final CoursesRoutes courses;
    /** The album detail, quick-easy, article, search and dashboard routes (browse detail area). */
    public final BrowseDetailRoutes browseDetail;
    /** The onboarding questionnaire's answers, per device. */
    public final OnboardingRoutes onboarding;
    /** The ambiance area's routes (scene videos, reward scenes, leave reasons) and their state. */
    public final AmbianceRoutes ambiance;
    /** While set, the server fails: every request is answered 503 (for the app's retries). */
    public volatile boolean down;

    public ApiStandIn(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "api-stand-in");
            t.setDaemon(true);
            return t;
        }));
        server.createContext("/", this::serve);
        route("GET", "/media/audio/{file}", c -> new Media("audio/wav", tone(c.vars.get("file"))));
        route("GET", "/media/img/{file}", c -> new Media("image/png", image(c.vars.get("file"))));
        catalogue = new Catalogue(this);
        catalogue.register();
        library = LibraryRoutes.register(this, catalogue);
        system = SystemRoutes.register(this, catalogue);
        AccountRoutes.register(this, catalogue);
        WellbeingRoutes.register(this, catalogue);
        onboarding = OnboardingRoutes.register(this);
        try {
            vip = VipRoutes.register(this, catalogue);
        } catch (Exception e) {
            throw new IOException(e);
        }
        BrowseRoutes.register(this, catalogue);
        PlayerRoutes.register(this, catalogue);
        courses = CoursesRoutes.register(this, catalogue);
        browseDetail = BrowseDetailRoutes.register(this, catalogue);
        ambiance = AmbianceRoutes.register(this, catalogue);
    }

    /** Starts a stand-in on the given port (0 = any free port). */
    public static ApiStandIn start(int port) throws IOException {
        ApiStandIn standIn = new ApiStandIn(port);
        standIn.server.start();
        return standIn;
    }

    public void stop() {
        server.stop(0);
    }

    /** The base URL the app's ApiConfig is pointed at, ending in "/". */
    public String baseUrl() {
        return "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort() + "/";
    }

    /** The SMS code last sent to a phone number, as the person holding the phone would read it. */
    public String smsCode(String phone) {
        return catalogue.smsCodes.get(phone);
    }

    /** Adds or replaces an endpoint; path segments in braces are variables. */
    public void route(String method, String pattern, Route route) {
        routes.put(method + " " + pattern, route);
    }

    private void serve(HttpExchange exchange) throws IOException {
        Call call = new Call(exchange.getRequestMethod(), exchange.getRequestURI().getRawPath());
        Route route = match(call);
        int httpStatus = 200;
        byte[] out;
        String type = "application/json; charset=utf-8";
        try {
            if (down) {
                httpStatus = 503;
                throw new Failure(503, "UNAVAILABLE", "server down");
            }
            if (route == null) {
                httpStatus = 404;
                throw new Failure(404, "NOT_FOUND", "no endpoint " + call.method + " " + call.path);
            }
            parse(exchange, call);
            Object result = route.handle(call);
            if (result instanceof Media) {
                type = ((Media) result).type;
                out = ((Media) result).bytes;
            } else {
                out = envelope(200, "SUCCESS", "success", (JsonNode) result);
            }
        } catch (Failure f) {
            out = envelope(f.status, f.code, f.getMessage(), null);
        } catch (Exception e) {
            httpStatus = 500;
            out = envelope(500, "ERROR", String.valueOf(e), null);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(httpStatus, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    /** The route whose pattern fits the path; a literal segment wins over a variable one ("/list" over "/{id}"). */
    private Route match(Call call) {
        String[] parts = call.path.split("/");
        Route best = null;
        Map<String, String> bestVars = null;
        for (Map.Entry<String, Route> entry : routes.entrySet()) {
            String[] head = entry.getKey().split(" ", 2);
            String[] pattern = head[1].split("/");
            if (!head[0].equals(call.method) || pattern.length != parts.length) {
                continue;
            }
            Map<String, String> vars = new HashMap<>();
            boolean same = true;
            for (int i = 0; i < parts.length && same; i++) {
                if (pattern[i].startsWith("{")) {
                    vars.put(pattern[i].substring(1, pattern[i].length() - 1), decode(parts[i]));
                } else {
                    same = pattern[i].equals(parts[i]);
                }
            }
            if (same && (bestVars == null || vars.size() < bestVars.size())) {
                best = entry.getValue();
                bestVars = vars;
            }
        }
        if (best != null) {
            call.vars.putAll(bestVars);
        }
        return best;
    }

    private void parse(HttpExchange exchange, Call call) throws IOException {
        String rawQuery = exchange.getRequestURI().getRawQuery();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                String[] kv = pair.split("=", 2);
                call.query.put(decode(kv[0]), kv.length > 1 ? decode(kv[1]) : "");
            }
        }
        exchange.getRequestHeaders().forEach((k, v) -> call.headers.put(k.toLowerCase(), v.get(0)));
        byte[] body = exchange.getRequestBody().readAllBytes();
        call.raw = body;
        String contentType = call.header("Content-Type");
        if (body.length > 0 && contentType != null && contentType.contains("json")) {
            call.body = json.readTree(body);
        }
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    private byte[] envelope(int status, String code, String msg, JsonNode body) throws IOException {
        ObjectNode response = json.createObjectNode();
        response.put("status", status);
        response.put("code", code);
        response.put("msg", msg);
        response.set("body", body == null || body.isMissingNode() ? null : absolute(body));
        return json.writeValueAsBytes(response);
    }

    /** Seed data names the stand-in's own files by path; answers carry full URLs. */
    JsonNode absolute(JsonNode node) {
        if (node instanceof TextNode && (node.asText().startsWith("/media/") || node.asText().startsWith("/api/"))) {
            return new TextNode(baseUrl() + node.asText().substring(1));
        }
        if (node instanceof ObjectNode) {
            Iterator<Map.Entry<String, JsonNode>> fields = node.fields();
            List<Map.Entry<String, JsonNode>> copy = new ArrayList<>();
            fields.forEachRemaining(copy::add);
            for (Map.Entry<String, JsonNode> field : copy) {
                ((ObjectNode) node).set(field.getKey(), absolute(field.getValue()));
            }
        } else if (node instanceof ArrayNode) {
            for (int i = 0; i < node.size(); i++) {
                ((ArrayNode) node).set(i, absolute(node.get(i)));
            }
        }
        return node;
    }

    /** A soft tone, 8 kHz 8-bit mono WAV, as long as the voice with that id lasts (else 30 s). */
    private byte[] tone(String file) {
        long id = Long.parseLong(file.replace(".wav", ""));
        int seconds = catalogueDuration(id);
        int rate = 8000;
        int n = rate * seconds;
        ByteArrayOutputStream out = new ByteArrayOutputStream(44 + n);
        writeAscii(out, "RIFF");
        writeInt(out, 36 + n);
        writeAscii(out, "WAVEfmt ");
        writeInt(out, 16);
        writeShort(out, 1);
        writeShort(out, 1);
        writeInt(out, rate);
        writeInt(out, rate);
        writeShort(out, 1);
        writeShort(out, 8);
        writeAscii(out, "data");
        writeInt(out, n);
        double hz = 220 + (id % 12) * 20;
        for (int i = 0; i < n; i++) {
            out.write(128 + (int) (40 * Math.sin(2 * Math.PI * hz * i / rate)));
        }
        return out.toByteArray();
    }

    int catalogueDuration(long id) {
        for (JsonNode voice : catalogue().path("voices")) {
            if (voice.path("id").asLong() == id) {
                return voice.path("duration").asInt();
            }
        }
        return 30;
    }

    private JsonNode catalogueNode;

    JsonNode catalogue() {
        if (catalogueNode == null) {
            try {
                catalogueNode = json.readTree(ApiStandIn.class.getResourceAsStream("catalogue.json"));
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return catalogueNode;
    }

    /** A 64x64 image of one colour, named by its RGB hex ("30318F.png"), or sized by its name ("6B7EEA-192x48.png"). */
    private byte[] image(String file) throws IOException {
        String[] name = file.replace(".png", "").split("[-x]");
        int rgb = Integer.parseInt(name[0], 16);
        int w = name.length == 3 ? Integer.parseInt(name[1]) : 64;
        int h = name.length == 3 ? Integer.parseInt(name[2]) : 64;
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                img.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    private static void writeAscii(ByteArrayOutputStream out, String s) {
        out.writeBytes(s.getBytes(StandardCharsets.US_ASCII));
    }

    private static void writeInt(ByteArrayOutputStream out, int v) {
        writeShort(out, v & 0xffff);
        writeShort(out, v >>> 16);
    }

    private static void writeShort(ByteArrayOutputStream out, int v) {
        out.write(v & 0xff);
        out.write((v >>> 8) & 0xff);
    }

    /** Serves until the process ends: `java standin.api.ApiStandIn [port]` (8080, the app's default). */
    public static void main(String[] args) throws Exception {
        ApiStandIn standIn = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("API stand-in at " + standIn.baseUrl());
        Thread.currentThread().join();
    }
}
