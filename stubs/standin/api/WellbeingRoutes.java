/*
 * Part of the API server stand-in (see ApiStandIn): the wellbeing endpoints of
 * app.remote.api.ApiService over in-memory state — a listener's bedtime reminder, daily moods
 * (check-ins and their notes, kept per listener and date), aha share cards and the share lottery,
 * daily flows (the one that fits the time of day, a flow's content, the one after it) and the
 * scenes a finished flow rewards. A listener is the member of the request's token, or else the
 * device. Seed data: wellbeing.json beside this file.
 */
package standin.api;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import standin.api.ApiStandIn.Call;
import standin.api.ApiStandIn.Failure;

final class WellbeingRoutes {
    /** The app reads clock-in times as GMT+8 (Mood.time). */
    private static final DateTimeFormatter AT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final ZoneId APP_ZONE = ZoneId.of("GMT+8");

    private final ApiStandIn server;
    private final Catalogue catalogue;
    private final JsonNode seed;
    /** listener -> {sleepType, wakeUpTime} */
    final Map<String, ObjectNode> reminders = new ConcurrentHashMap<>();
    /** listener -> date -> mood {clockInTime, clockInType, clockInAtTime, clockInContent} */
    final Map<String, TreeMap<LocalDate, ObjectNode>> moods = new ConcurrentHashMap<>();
    /** listener -> the days an aha card was drawn for them */
    private final Map<String, Set<LocalDate>> ahaDays = new ConcurrentHashMap<>();
    /** listeners who have drawn the share lottery */
    private final Set<String> drawn = ConcurrentHashMap.newKeySet();
    private final AtomicLong ids = new AtomicLong(7000);

    private WellbeingRoutes(ApiStandIn server, Catalogue catalogue) throws IOException {
        this.server = server;
        this.catalogue = catalogue;
        this.seed = server.json.readTree(WellbeingRoutes.class.getResourceAsStream("wellbeing.json"));
    }

    static WellbeingRoutes register(ApiStandIn server, Catalogue catalogue) throws IOException {
        WellbeingRoutes r = new WellbeingRoutes(server, catalogue);
        // bedtime reminder
        server.route("GET", "/api/fallAsleepReminder/imgDetail", c -> r.seed.get("reminderDialog").deepCopy());
        server.route("GET", "/api/fallAsleepReminder/detail", c -> r.reminders.get(r.listener(c)));
        server.route("POST", "/api/fallAsleepReminder/report", c -> r.saveReminder(c));
        // moods
        server.route("POST", "/api/clockIn/report", c -> r.clockIn(c));
        server.route("POST", "/api/clockIn/reportClockInContent", c -> r.note(c, c.body.path("clockInContent").asText(null), LocalDate.now()));
        server.route("POST", "/api/clockIn/deleteClockIn", c -> r.note(c, null, LocalDate.parse(c.body.path("clockInTime").asText())));
        server.route("POST", "/api/clockIn/detail", c -> r.moodsBetween(c));
        server.route("GET", "/api/clockIn/isClockIn", c -> r.bool(r.mine(c).containsKey(LocalDate.now())));
        server.route("POST", "/api/daily/clockIn/v2/create/batch", c -> r.batch(c));
        // aha cards
        server.route("GET", "/api/asset/media/{id}/share", c -> r.aha(c));
        server.route("GET", "/api/lottery/isShareLottery", c -> r.bool(c.header("kxkq-auth-token") != null && !r.drawn.contains(r.listener(c))));
        server.route("POST", "/api/lottery/shareLottery", c -> r.draw(c));
        // daily flows
        server.route("POST", "/api/flow/initByTime", c -> r.flowAt(LocalDateTime.parse(c.body.path("currentTime").asText())));
        server.route("GET", "/api/flow/{id}", c -> r.flow(r.seedFlow(c.varLong("id"))));
        server.route("GET", "/api/flow/{id}/next", c -> r.next(c.varLong("id")));
        server.route("GET", "/api/newScenes/scenesReward/{flowId}", c -> r.rewards(c.varLong("flowId")));
        return r;
    }

    /** The member of the request's token (an unknown token ends the session), else the device. */
    private String listener(Call c) {
        if (c.header("kxkq-auth-token") != null) {
            return "member " + catalogue.member(c).get("memberId").asLong();
        }
        return "device " + c.header("device-id");
    }

    private JsonNode bool(boolean value) {
        return server.json.getNodeFactory().booleanNode(value);
    }

    private JsonNode saveReminder(Call c) {
        int sleepType = c.body.path("sleepType").asInt(-1);
        String wakeUp = c.body.path("wakeUpTime").asText("");
        if (sleepType < 0 || !wakeUp.matches("\\d\\d:\\d\\d(:\\d\\d)?")) {
            throw new Failure(400, "REMINDER_INVALID", "提醒设置不完整");
        }
        ObjectNode reminder = server.json.createObjectNode().put("sleepType", sleepType).put("wakeUpTime", wakeUp);
        reminders.put(listener(c), reminder);
        return reminder.deepCopy();
    }

    private TreeMap<LocalDate, ObjectNode> mine(Call c) {
        return moods.computeIfAbsent(listener(c), k -> new TreeMap<>());
    }

    private static String now() {
        return LocalDateTime.now(APP_ZONE).format(AT);
    }

    /** Today's mood: a new check-in replaces the type and time and keeps the day's note. */
    private JsonNode clockIn(Call c) {
        int type = c.body.path("clockInType").asInt();
        if (type < 1 || type > 6) {
            throw new Failure(400, "MOOD_INVALID", "请选择心情");
        }
        TreeMap<LocalDate, ObjectNode> days = mine(c);
        synchronized (days) {
            ObjectNode mood = days.computeIfAbsent(LocalDate.now(), d -> server.json.createObjectNode()
                    .put("clockInTime", d.toString()));
            mood.put("clockInType", type).put("clockInAtTime", now());
        }
        return bool(true);
    }

    /** Writes (or with null, deletes) the note of a day that has a mood. */
    private JsonNode note(Call c, String content, LocalDate date) {
        TreeMap<LocalDate, ObjectNode> days = mine(c);
        synchronized (days) {
            ObjectNode mood = days.get(date);
            if (mood == null) {
                throw new Failure(400, "NO_CLOCK_IN", "这一天还没有记录心情");
            }
            if (content == null) {
                mood.remove("clockInContent");
            } else {
                mood.put("clockInContent", content);
            }
        }
        return bool(true);
    }

    /** The moods from beginTime to endTime, both days included. */
    private JsonNode moodsBetween(Call c) {
        LocalDate begin = LocalDate.parse(c.body.path("beginTime").asText());
        LocalDate end = c.body.hasNonNull("endTime") ? LocalDate.parse(c.body.get("endTime").asText()) : LocalDate.now();
        ArrayNode list = server.json.createArrayNode();
        TreeMap<LocalDate, ObjectNode> days = mine(c);
        synchronized (days) {
            days.subMap(begin, true, end, true).values().forEach(m -> list.add(m.deepCopy()));
        }
        return list;
    }

    /** Moods kept on the device before login, each on the day of its clock-in time. */
    private JsonNode batch(Call c) {
        TreeMap<LocalDate, ObjectNode> days = mine(c);
        synchronized (days) {
            for (JsonNode req : c.body.path("createReqs")) {
                String at = req.path("clockInDateTime").asText(now());
                LocalDate date = LocalDateTime.parse(at, AT).toLocalDate();
                ObjectNode mood = days.computeIfAbsent(date, d -> server.json.createObjectNode()
                        .put("clockInTime", d.toString()));
                mood.put("clockInType", req.path("clockInType").asInt()).put("clockInAtTime", at);
                if (req.hasNonNull("clockInContent")) {
                    mood.put("clockInContent", req.get("clockInContent").asText());
                }
            }
        }
        return null;
    }

    /**
     * The share card of a finished voice: the voice's colour as its image, and how many days in a
     * row, up to today, the listener has drawn one.
     */
    private JsonNode aha(Call c) {
        JsonNode voice = catalogue.find("voices", c.varLong("id"));
        if (voice == null) {
            throw new Failure(404, "MEDIA_NOT_FOUND", "没有这个音频");
        }
        Set<LocalDate> days = ahaDays.computeIfAbsent(listener(c), k -> new TreeSet<>());
        int streak = 0;
        synchronized (days) {
            days.add(LocalDate.now());
            while (days.contains(LocalDate.now().minusDays(streak))) {
                streak++;
            }
        }
        String color = voice.get("color").asText();
        return server.json.createObjectNode().put("id", ids.incrementAndGet()).put("continueDays", streak)
                .put("shareImg", "/media/img/" + color + ".png").put("shareImgWithLogo", "/media/img/" + color + ".png");
    }

    /** One draw per member; this lottery gives no membership days (membership stays unpaid here). */
    private JsonNode draw(Call c) {
        if (!drawn.add(listener(c))) {
            throw new Failure(400, "LOTTERY_DRAWN", "已经参加过抽奖了");
        }
        throw new Failure(400, "LOTTERY_NONE", "很遗憾，这次没有抽中");
    }

    private JsonNode seedFlow(long id) {
        for (JsonNode flow : seed.get("flows")) {
            if (flow.get("id").asLong() == id) {
                return flow;
            }
        }
        throw new Failure(404, "FLOW_NOT_FOUND", "没有这个计划");
    }

    /** A flow as the app reads it (FlowContent), its voices as feed items. */
    private JsonNode flow(JsonNode f) {
        ObjectNode flow = f.deepCopy();
        flow.remove("rewardScenes");
        ArrayNode medias = flow.putArray("recommendedMedias");
        for (JsonNode id : flow.remove("voices")) {
            medias.add(catalogue.content("voices", catalogue.find("voices", id.asLong())));
        }
        return flow;
    }

    /** Evenings and nights (18:00 to 05:00) get the first sleep flow, daytime the first relax flow. */
    private JsonNode flowAt(LocalDateTime time) {
        int hour = time.getHour();
        String label = hour >= 18 || hour < 5 ? "betterSleep" : "relax";
        for (JsonNode flow : seed.get("flows")) {
            if (flow.get("labelCode").asText().equals(label)) {
                return flow(flow);
            }
        }
        return null;
    }

    /** The flow after the given one in the plan; none after the last. */
    private JsonNode next(long id) {
        JsonNode flows = seed.get("flows");
        for (int i = 0; i < flows.size(); i++) {
            if (flows.get(i).get("id").asLong() == id) {
                return i + 1 < flows.size() ? flow(flows.get(i + 1)) : null;
            }
        }
        throw new Failure(404, "FLOW_NOT_FOUND", "没有这个计划");
    }

    private JsonNode rewards(long flowId) {
        ArrayNode scenes = server.json.createArrayNode();
        for (JsonNode id : seedFlow(flowId).get("rewardScenes")) {
            for (JsonNode scene : seed.get("rewardScenes")) {
                if (scene.get("id").asInt() == id.asInt()) {
                    scenes.add(scene.deepCopy());
                }
            }
        }
        return scenes;
    }
}
