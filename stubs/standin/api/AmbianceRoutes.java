/*
 * Part of the API server stand-in (see ApiStandIn): the ambiance area's endpoints of
 * app.remote.api.ApiService over in-memory state — the scenes' videos (every scene plays the same
 * short clip, scene.mp4 beside this file), the reward scenes a member receives for a flow (one of
 * those the flow offers, wellbeing.json), and the reasons a listener gives for leaving a voice.
 * The scene list itself, the recommendations on leave and the play, device and event logs are
 * Catalogue's; what arrived is kept so that a test can read it.
 */
package standin.api;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.api.ApiStandIn.Call;
import standin.api.ApiStandIn.Failure;

public final class AmbianceRoutes {
    private final ApiStandIn server;
    private final Catalogue catalogue;
    private final JsonNode wellbeing;
    private final byte[] video;
    /** every leave reason reported: {device, member, mediaId, reasons} */
    public final List<JsonNode> leaveReasons = new CopyOnWriteArrayList<>();
    /** member id -> the reward scenes received */
    public final Map<Long, Set<Integer>> received = new ConcurrentHashMap<>();

    private AmbianceRoutes(ApiStandIn server, Catalogue catalogue) throws IOException {
        this.server = server;
        this.catalogue = catalogue;
        this.wellbeing = server.json.readTree(AmbianceRoutes.class.getResourceAsStream("wellbeing.json"));
        this.video = AmbianceRoutes.class.getResourceAsStream("scene.mp4").readAllBytes();
    }

    static AmbianceRoutes register(ApiStandIn server, Catalogue catalogue) throws IOException {
        AmbianceRoutes r = new AmbianceRoutes(server, catalogue);
        server.route("GET", "/media/video/{file}", c -> new ApiStandIn.Media("video/mp4", r.video));
        server.route("POST", "/api/newScenes/receiveReward", r::receive);
        server.route("POST", "/api/play/log/leave/reason/", r::leaveReason);
        return r;
    }

    /** The logs, plays and events that arrived at a path, oldest first (their bodies). */
    public List<JsonNode> logs(String path) {
        List<JsonNode> bodies = new ArrayList<>();
        for (JsonNode entry : catalogue.logs) {
            if (entry.get("path").asText().equals(path)) {
                bodies.add(entry.get("body"));
            }
        }
        return bodies;
    }

    /** A member takes one of the scenes the flow rewards; the answer is every scene they hold. */
    private JsonNode receive(Call c) {
        long member = catalogue.member(c).get("memberId").asLong();
        long flowId = c.body.path("flowId").asLong();
        int sceneId = c.body.path("scenesId").asInt();
        JsonNode flow = null;
        for (JsonNode f : wellbeing.get("flows")) {
            flow = f.get("id").asLong() == flowId ? f : flow;
        }
        if (flow == null) {
            throw new Failure(404, "FLOW_NOT_FOUND", "没有这个计划");
        }
        boolean offered = false;
        for (JsonNode id : flow.get("rewardScenes")) {
            offered |= id.asInt() == sceneId;
        }
        if (!offered) {
            throw new Failure(400, "SCENE_NOT_REWARDED", "这个场景不是本计划的奖励");
        }
        Set<Integer> mine = received.computeIfAbsent(member, k -> ConcurrentHashMap.newKeySet());
        mine.add(sceneId);
        ArrayNode scenes = server.json.createArrayNode();
        for (JsonNode scene : wellbeing.get("rewardScenes")) {
            if (mine.contains(scene.get("id").asInt())) {
                scenes.add(scene.deepCopy());
            }
        }
        return scenes;
    }

    private JsonNode leaveReason(Call c) {
        JsonNode reasons = c.body.path("reasons");
        if (!reasons.isArray() || reasons.size() == 0) {
            throw new Failure(400, "REASON_EMPTY", "请选择离开的原因");
        }
        ObjectNode entry = server.json.createObjectNode().put("device", c.header("device-id"));
        if (c.header("kxkq-auth-token") != null) {
            entry.put("member", catalogue.member(c).get("memberId").asLong());
        }
        entry.put("mediaId", c.body.path("mediaId").asLong());
        entry.set("reasons", reasons);
        leaveReasons.add(entry);
        return null;
    }
}
