/*
 * Part of the API server stand-in (see ApiStandIn): the system endpoints of
 * app.remote.api.ApiService over in-memory state — device activation (upsert with the A/B tags
 * the app sends in X-EASE-TAGS, A/B test groups), push device tokens, ad events, feedback with
 * its images, the manual pages (system.json beside this file) and the
 * published app versions with their apk files.
 */
package standin.api;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.api.ApiStandIn.Call;
import standin.api.ApiStandIn.Failure;
import standin.api.ApiStandIn.Media;

/**
 * Answers the app's system calls from in-memory state that is lost when the server stops. The A/B,
 * push-token and event routes reject a device that has not first called the upsert route. The
 * upgrade check starts with the seed's version and offers the highest published versionCode. The
 * apk file it serves is a short UTF-8 text naming the version, not a real Android package, though
 * it carries the package-archive content type.
 */
public final class SystemRoutes {

    /** One part of a multipart body. */
    public static final class Part {
        public final String name;
        public final String fileName;
        public final byte[] bytes;

        Part(String name, String fileName, byte[] bytes) {
            this.name = name;
            this.fileName = fileName;
            this.bytes = bytes;
        }
    }

    /** A feedback as it was sent: its text, contact, sender and images. */
    public static final class Feedback {
        public final String content;
        public final String contact;
        public final String deviceId;
        public final List<Part> images;

        Feedback(String content, String contact, String deviceId, List<Part> images) {
            this.content = content;
            this.contact = contact;
            this.deviceId = deviceId;
            this.images = images;
        }
    }

    private final ApiStandIn server;
    private final JsonNode manuals;
    /** device-id -> the device's record (tags, A/B groups, push token, events) */
    private final Map<String, ObjectNode> devices = new ConcurrentHashMap<>();
    /** the published versions, in the order published */
    private final List<ObjectNode> releases = new CopyOnWriteArrayList<>();
    public final List<Feedback> feedbacks = new CopyOnWriteArrayList<>();

    private SystemRoutes(ApiStandIn server, Catalogue catalogue) throws IOException {
        this.server = server;
        this.manuals = server.json.readTree(SystemRoutes.class.getResourceAsStream("system.json")).get("manuals");
        JsonNode current = catalogue.seed().get("upgrade");
        publish(current.get("versionCode").asLong(), current.get("version").asText(), current.get("updateNote").asText());
    }

    static SystemRoutes register(ApiStandIn server, Catalogue catalogue) throws IOException {
        SystemRoutes r = new SystemRoutes(server, catalogue);
        // device activation and A/B groups
        server.route("GET", "/api/device/user/upsert", r::upsert);
        server.route("POST", "/api/device/user/abTest/create", c -> {
            r.known(c).put("abTestCreated", true);
            return null;
        });
        server.route("POST", "/api/device/user/abTest/tag/create", r::abTestTags);
        server.route("GET", "/api/uPush/bindDeviceToken/{deviceToken}", c -> {
            r.known(c).put("pushToken", c.vars.get("deviceToken"));
            return null;
        });
        server.route("POST", "/api/tikTok/v2/sendEvent/{type}", r::event);
        // feedback, manual pages, upgrade
        server.route("POST", "/api/memberInfo/feedback", r::feedback);
        server.route("GET", "/api/manual/{code}/view", r::manual);
        server.route("GET", "/api/apk/latest", c -> r.latest());
        server.route("GET", "/api/apk/file/{versionCode}", r::apk);
        return r;
    }

    /** Publishes a version of the app; the upgrade check offers the highest. */
    public void publish(long versionCode, String version, String updateNote) {
        ObjectNode release = server.json.createObjectNode();
        release.put("versionCode", versionCode).put("version", version).put("updateNote", updateNote);
        release.put("app", "/api/apk/file/" + versionCode);
        releases.add(release);
    }

    /** The record of a device, or null when it never reached the server. */
    public JsonNode device(String deviceId) {
        ObjectNode device = devices.get(deviceId);
        return device == null ? null : device.deepCopy();
    }

    private JsonNode upsert(Call c) {
        ObjectNode device = devices.computeIfAbsent(String.valueOf(c.header("device-id")), id -> {
            ObjectNode d = server.json.createObjectNode().put("deviceId", id);
            d.putArray("abTests");
            d.putArray("events");
            return d;
        });
        device.put("version", c.header("Ease-Version")).put("channel", c.header("Ease-Android-Channel"));
        device.put("deviceNo", c.header("device-no"));
        ArrayNode tags = device.putArray("tags");
        String header = c.header("X-EASE-TAGS");
        if (header != null && !header.isEmpty()) {
            for (String tag : header.split(",")) {
                tags.add(tag.trim());
            }
        }
        device.put("upserts", device.path("upserts").asInt() + 1);
        return device.deepCopy();
    }

    /** The calling device's record; a device that never upserted is unknown. */
    private ObjectNode known(Call c) {
        ObjectNode device = devices.get(String.valueOf(c.header("device-id")));
        if (device == null) {
            throw new Failure(400, "DEVICE_UNKNOWN", "设备未激活");
        }
        return device;
    }

    private JsonNode abTestTags(Call c) {
        ArrayNode groups = (ArrayNode) known(c).get("abTests");
        for (JsonNode code : c.body.path("codes")) {
            boolean present = false;
            for (JsonNode g : groups) {
                present |= g.asText().equals(code.asText());
            }
            if (!present) {
                groups.add(code.asText());
            }
        }
        return null;
    }

    private JsonNode event(Call c) {
        ((ArrayNode) known(c).get("events")).add(c.vars.get("type"));
        return null;
    }

    private JsonNode feedback(Call c) {
        String content = c.query.getOrDefault("content", "").trim();
        if (content.isEmpty()) {
            throw new Failure(400, "CONTENT_EMPTY", "反馈内容不能为空");
        }
        List<Part> images = new ArrayList<>();
        for (Part part : parts(c)) {
            if ("feedBackPics".equals(part.name)) {
                images.add(part);
            }
        }
        feedbacks.add(new Feedback(content, c.query.getOrDefault("contact", ""), c.header("device-id"), images));
        return server.json.getNodeFactory().textNode(String.valueOf(feedbacks.size()));
    }

    /** The parts of a multipart/form-data body; none for any other body. */
    static List<Part> parts(Call c) {
        List<Part> parts = new ArrayList<>();
        String type = c.header("Content-Type");
        if (type == null || !type.startsWith("multipart/") || !type.contains("boundary=") || c.raw == null) {
            return parts;
        }
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
        String body = new String(c.raw, StandardCharsets.ISO_8859_1);
        for (String chunk : body.split(java.util.regex.Pattern.quote(boundary))) {
            int split = chunk.indexOf("\r\n\r\n");
            if (split < 0) {
                continue;
            }
            String head = chunk.substring(0, split);
            String data = chunk.substring(split + 4);
            if (data.endsWith("\r\n")) {
                data = data.substring(0, data.length() - 2);
            }
            parts.add(new Part(attribute(head, "name"), attribute(head, "filename"), data.getBytes(StandardCharsets.ISO_8859_1)));
        }
        return parts;
    }

    private static String attribute(String head, String name) {
        int at = head.indexOf(" " + name + "=\"");
        if (at < 0) {
            at = head.indexOf(";" + name + "=\"");
        }
        if (at < 0) {
            return null;
        }
        int start = at + name.length() + 3;
        return head.substring(start, head.indexOf('"', start));
    }

    private Object manual(Call c) {
        JsonNode page = manuals.get(c.vars.get("code"));
        if (page == null) {
            throw new Failure(404, "MANUAL_NOT_FOUND", "页面不存在");
        }
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>")
                .append(page.get("title").asText()).append("</title></head><body><h1>")
                .append(page.get("title").asText()).append("</h1>");
        for (JsonNode p : page.get("paragraphs")) {
            html.append("<p>").append(p.asText()).append("</p>");
        }
        html.append("</body></html>");
        return new Media("text/html; charset=utf-8", html.toString().getBytes(StandardCharsets.UTF_8));
    }

    private JsonNode latest() {
        ObjectNode latest = null;
        for (ObjectNode release : releases) {
            if (latest == null || release.get("versionCode").asLong() > latest.get("versionCode").asLong()) {
                latest = release;
            }
        }
        return latest.deepCopy();
    }

    /** The apk file of a published version: a stand-in archive naming the version. */
    private Object apk(Call c) {
        for (ObjectNode release : releases) {
            if (release.get("versionCode").asLong() == c.varLong("versionCode")) {
                String text = "stand-in apk " + release.get("version").asText() + " (" + release.get("versionCode").asLong() + ")";
                return new Media("application/vnd.android.package-archive", text.getBytes(StandardCharsets.UTF_8));
            }
        }
        throw new Failure(404, "APK_NOT_FOUND", "安装包不存在");
    }
}
