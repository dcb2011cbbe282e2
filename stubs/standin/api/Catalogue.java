/*
 * Part of the API server stand-in (see ApiStandIn): the endpoints on the app's start path, over
 * the seed catalogue (catalogue.json) and in-memory state: users and their tokens, SMS
 * codes, logs. Paths are those of app.remote.api.ApiService. VIP and payment answers are unpaid.
 */
package standin.api;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.NullNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

import standin.api.ApiStandIn.Call;
import standin.api.ApiStandIn.Failure;

public class Catalogue {
    private static final String GROUP = "/api/asset/media/group/v6/";
    /** A group holds a row's worth of a node's items; the node's column pages through them all. */
    private static final int GROUP_ROW = 6;
    static final ZoneId CHINA = ZoneId.of("Asia/Shanghai");

    private final ApiStandIn server;
    private final JsonNode seed;
    /** phone -> the last code sent to it */
    final Map<String, String> smsCodes = new ConcurrentHashMap<>();
    /** token -> user */
    final Map<String, ObjectNode> users = new ConcurrentHashMap<>();
    /** "device-id type" -> the push the device asked to be sent daily (payload, pushTime, type) */
    final Map<String, JsonNode> pushes = new ConcurrentHashMap<>();
    /** every log, trace and event the app reported, in order */
    final List<JsonNode> logs = new CopyOnWriteArrayList<>();
    private final AtomicLong ids = new AtomicLong(1000);
    private final SecureRandom random = new SecureRandom();

    Catalogue(ApiStandIn server) {
        this.server = server;
        this.seed = server.catalogue();
    }

    /** The seed catalogue (catalogue.json), for the areas' routes. */
    JsonNode seed() {
        return seed;
    }

    void register() {
        // the menu tree and the feed
        server.route("POST", "/api/menu/tag/list", c -> seed.get("tree").deepCopy());
        for (String group : new String[]{"{code}", "random/{code}", "abVersion/{code}", "random/config/{abVersion}/{code}",
                "replace/config/{abVersion}/{code}", "ab/recommend/forYouSleepBetter/{code}", "ab/recommend/storyAndMeditation/{code}"}) {
            boolean shuffled = group.startsWith("random");
            server.route("POST", GROUP + group, c -> group(c.vars.get("code"), shuffled || c.flag("random")));
        }
        server.route("POST", "/api/asset/media/page/v4/{code}", this::page);
        server.route("POST", "/api/asset/recommend", c -> recommended(c.flag("storyFirst") ? c.query.get("firstType") : null));
        server.route("POST", "/api/asset/newestAb", c -> tagged("newest"));
        server.route("POST", "/api/asset/forecast", c -> tagged("newest"));
        server.route("POST", "/api/banner/list/v2", c -> banners(c.body.path("code").asText()));
        server.route("POST", "/api/banner/abTest/forYouPageBanner1", c -> banners("forYouPageBanner1"));
        server.route("GET", "/api/top/menu/list", c -> topMenus());
        server.route("GET", "/api/master/show/list", c -> masters());
        server.route("GET", "/api/server/setting/{code}", c -> setting(c.vars.get("code")));
        server.route("GET", "/api/newScenes/scenesDetail/v1", c -> seed.get("scenes").deepCopy());
        // advertising slots
        server.route("POST", "/api/advertisement/detail", c -> seed.path("vipAds").path(c.body.path("code").asText()).deepCopy());
        server.route("POST", "/api/advertisement/monthly/vip/{code}", c -> seed.path("vipAds").path(c.vars.get("code")).deepCopy());
        server.route("POST", "/api/advertisement/detail/v2", this::activityAd);
        // remote alarms: a daily push per type is scheduled (pushMsg) or withdrawn (pushLogout)
        server.route("POST", "/api/uPush/pushMsg", c -> {
            pushes.put(c.header("device-id") + " " + c.body.path("type").asText(), c.body);
            return null;
        });
        server.route("GET", "/api/uPush/pushLogout/{type}", c -> {
            pushes.remove(c.header("device-id") + " " + c.vars.get("type"));
            return null;
        });
        server.route("POST", "/api/log/create", c -> log(c, null));
        server.route("POST", "/api/thirdPartyAd/event/{type}", c -> log(c, null));
        server.route("POST", "/api/play/log", c -> log(c, server.json.getNodeFactory().booleanNode(true)));
        server.route("POST", "/api/play/log/batch", c -> log(c, server.json.getNodeFactory().booleanNode(true)));
        server.route("POST", "/api/device/user/log", c -> log(c, server.json.getNodeFactory().numberNode(ids.incrementAndGet())));
        // account
        server.route("POST", "/api/sms/sendVerifyCode/{phoneNo}", this::sendCode);
        server.route("GET", "/standin/sms/{phoneNo}", c -> server.json.getNodeFactory().textNode(smsCodes.get(c.vars.get("phoneNo"))));
        server.route("POST", "/api/login/loginByPhone", this::login);
        server.route("POST", "/api/memberInfo/myInfo", this::user);
        // membership: nobody has paid here (cards, orders and the rest in VipRoutes)
        server.route("POST", "/api/device/deviceVipInfo", c -> server.json.createObjectNode().put("vip", false));
    }

    ObjectNode voice(JsonNode v) {
        ObjectNode voice = v.deepCopy();
        String color = voice.remove("color").asText();
        voice.remove("tags");
        voice.put("voiceUrl", "/media/audio/" + voice.get("id").asLong() + ".wav");
        voice.put("playerTitle", voice.get("title").asText());
        cover(voice, color);
        master(voice);
        return voice;
    }

    ObjectNode album(JsonNode a) {
        ObjectNode album = a.deepCopy();
        String color = album.remove("color").asText();
        album.remove("tags");
        ArrayNode list = album.putArray("voiceList");
        for (JsonNode id : album.remove("voices")) {
            list.add(voice(find("voices", id.asLong())));
        }
        album.put("voiceCount", list.size());
        cover(album, color);
        master(album);
        return album;
    }

    private void cover(ObjectNode item, String color) {
        item.put("cover", "/media/img/" + color + ".png");
        item.put("playerCover", "/media/img/" + color + ".png");
        item.putArray("coverBackgroundColors").add("#FF" + color).add("#FF" + color);
    }

    private void master(ObjectNode item) {
        JsonNode master = find("masters", item.path("masterId").asLong());
        if (master != null) {
            item.set("master", master.deepCopy());
            item.put("readerName", master.get("name").asText());
            item.put("readerAvatar", master.get("avatar").asText());
        }
    }

    JsonNode find(String kind, long id) {
        for (JsonNode item : seed.get(kind)) {
            if (item.get("id").asLong() == id) {
                return item;
            }
        }
        return null;
    }

    /** A voice or an album as a feed item (the app's ContentBean). */
    ObjectNode content(String kind, JsonNode item) {
        ObjectNode content = server.json.createObjectNode();
        if (kind.equals("voices")) {
            content.put("type", "V").set("voiceContent", voice(item));
        } else if (kind.equals("courses")) {
            content.put("type", item.get("type").asText()).set("courseResp", server.courses.course(item));
        } else {
            content.put("type", "A").set("albumContent", album(item));
        }
        return content;
    }

    /** Voices, then albums, then courses, carrying the tag, in catalogue order. */
    ArrayNode tagged(String tag) {
        ArrayNode list = server.json.createArrayNode();
        for (String kind : new String[]{"voices", "albums", "courses"}) {
            for (JsonNode item : seed.path(kind)) {
                for (JsonNode t : item.get("tags")) {
                    if (t.asText().equals(tag)) {
                        list.add(content(kind, item));
                    }
                }
            }
        }
        return list;
    }

    /** The node of the menu tree with that tag code, searched through all three trees. */
    private JsonNode node(JsonNode node, String code) {
        if (node == null || node.isMissingNode()) {
            return null;
        }
        if (code.equals(node.path("tagCode").asText())) {
            return node;
        }
        for (String children : new String[]{"nodeList", "subMenus"}) {
            for (JsonNode child : node.path(children)) {
                JsonNode found = node(child, code);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * A group: the node's children (or the node itself), each filled with its tagged items. A
     * grouped tab's children are not in the tree the app gets, but in "groups".
     */
    ArrayNode group(String code, boolean shuffled) {
        JsonNode node = null;
        for (JsonNode root : seed.get("tree")) {
            node = node != null ? node : node(root, code);
        }
        if (node == null) {
            throw new Failure(404, "NOT_FOUND", "no group " + code);
        }
        List<JsonNode> children = new ArrayList<>();
        node.path("nodeList").forEach(children::add);
        node.path("subMenus").forEach(children::add);
        seed.path("groups").path(code).forEach(children::add);
        if (children.isEmpty()) {
            children.add(node);
        }
        ArrayNode groups = server.json.createArrayNode();
        for (JsonNode child : children) {
            ObjectNode group = child.deepCopy();
            group.remove("nodeList");
            group.remove("subMenus");
            ArrayNode items = tagged(child.get("tagCode").asText());
            if (shuffled) {
                List<JsonNode> order = new ArrayList<>();
                items.forEach(order::add);
                Collections.rotate(order, LocalDate.now().getDayOfYear());
                items = server.json.createArrayNode().addAll(order);
            }
            while (items.size() > GROUP_ROW) {
                items.remove(items.size() - 1);
            }
            group.set("contentList", items);
            groups.add(group);
        }
        return groups;
    }

    private JsonNode page(Call c) {
        ArrayNode all = tagged(c.vars.get("code"));
        int page = Integer.parseInt(c.query.getOrDefault("page", "1"));
        int perPage = Integer.parseInt(c.query.getOrDefault("perPage", "20"));
        ObjectNode result = server.json.createObjectNode();
        result.put("page", page).put("perPage", perPage).put("totalNum", all.size());
        result.put("totalPages", (all.size() + perPage - 1) / perPage);
        ArrayNode data = result.putArray("data");
        for (int i = (page - 1) * perPage; i < Math.min(all.size(), page * perPage); i++) {
            data.add(all.get(i));
        }
        return result;
    }

    /** The detail of one media: an album when the id is an album's, else a voice. */
    JsonNode media(long id) {
        JsonNode album = find("albums", id);
        if (album != null) {
            return album(album);
        }
        JsonNode voice = find("voices", id);
        if (voice == null) {
            throw new Failure(404, "MEDIA_NOT_FOUND", "内容不存在");
        }
        return voice(voice);
    }

    /** Every voice, those of firstType (when given) ahead of the rest. */
    private JsonNode recommended(String firstType) {
        List<JsonNode> first = new ArrayList<>();
        List<JsonNode> rest = new ArrayList<>();
        for (JsonNode v : seed.get("voices")) {
            (v.get("type").asText().equals(firstType) ? first : rest).add(content("voices", v));
        }
        first.addAll(rest);
        return server.json.createArrayNode().addAll(first);
    }

    private JsonNode banners(String code) {
        ArrayNode list = server.json.createArrayNode();
        for (JsonNode b : seed.path("banners").path(code)) {
            ObjectNode banner = b.deepCopy();
            JsonNode target = banner.get("targetType").asText().equals("V") ? find("voices", banner.get("targetId").asLong()) : null;
            if (target != null) {
                banner.set("mediaSingleResp", voice(target));
            } else if (banner.get("targetType").asText().equals("A")) {
                banner.set("albumContent", album(find("albums", banner.get("targetId").asLong())));
            }
            list.add(banner);
        }
        return list;
    }

    private JsonNode topMenus() {
        ArrayNode list = server.json.createArrayNode();
        for (JsonNode m : seed.get("topMenus")) {
            ObjectNode menu = m.deepCopy();
            menu.remove("tags");
            list.add(menu);
        }
        return list;
    }

    private JsonNode masters() {
        ArrayNode list = server.json.createArrayNode();
        for (JsonNode m : seed.get("masters")) {
            ObjectNode master = m.deepCopy();
            ArrayNode medias = master.putArray("medias");
            for (JsonNode v : seed.get("voices")) {
                if (v.get("masterId").asLong() == m.get("id").asLong()) {
                    medias.add(content("voices", v));
                }
            }
            list.add(master);
        }
        return list;
    }

    /** A setting is a string; the menu tree and scene list settings are JSON written as text. */
    private JsonNode setting(String code) throws Exception {
        JsonNode value = seed.path("settings").get(code);
        if (code.startsWith("menu_tag_configs_ab_group")) {
            value = server.json.getNodeFactory().textNode(server.json.writeValueAsString(seed.get("tree")));
        } else if (code.equals("scenes.list.v2")) {
            String scenes = server.json.writeValueAsString(server.absolute(seed.get("scenes").deepCopy()));
            value = server.json.getNodeFactory().textNode(scenes);
        }
        if (value == null) {
            throw new Failure(404, "SETTING_NOT_FOUND", "no setting " + code);
        }
        return value;
    }

    private JsonNode activityAd(Call c) {
        for (JsonNode code : c.body.path("candidateCodes")) {
            for (JsonNode ad : seed.get("activityAds")) {
                if (ad.get("targetCode").asText().equals(code.asText())) {
                    return ad.deepCopy();
                }
            }
        }
        return null;
    }

    private JsonNode log(Call c, JsonNode answer) {
        ObjectNode entry = server.json.createObjectNode().put("path", c.path).put("device", String.valueOf(c.header("device-id")));
        ObjectNode user = users.get(String.valueOf(c.header("kxkq-auth-token")));
        entry.put("listener", user != null ? "member " + user.get("memberId").asLong() : "device " + c.header("device-id"));
        entry.put("at", System.currentTimeMillis());
        entry.set("body", c.body == null ? NullNode.getInstance() : c.body);
        logs.add(entry);
        return answer;
    }

    private JsonNode sendCode(Call c) {
        String phone = c.vars.get("phoneNo");
        if (!phone.matches("1\\d{10}")) {
            throw new Failure(400, "PHONE_INVALID", "手机号格式错误");
        }
        smsCodes.put(phone, String.format("%06d", random.nextInt(1_000_000)));
        return null;
    }

    /** Logs in with the last code sent to the phone; a user is made on the first login. */
    private JsonNode login(Call c) {
        String phone = c.query.get("phoneNo");
        String code = smsCodes.get(phone);
        if (code == null || !code.equals(c.query.get("verifyCode"))) {
            throw new Failure(400, "VERIFY_CODE_ERROR", "验证码错误");
        }
        smsCodes.remove(phone);
        ObjectNode user = null;
        for (ObjectNode u : users.values()) {
            user = phone.equals(u.get("phone").asText()) ? u : user;
        }
        if (user == null) {
            user = server.json.createObjectNode();
            user.put("memberId", ids.incrementAndGet()).put("phone", phone).put("nickName", "用户" + phone.substring(7));
            user.put("vip", false).put("connectedPhone", true).put("createdOn", LocalDate.now(CHINA).toString());
        } else {
            users.remove(user.get("token").asText());
        }
        user.put("token", UUID.randomUUID().toString());
        users.put(user.get("token").asText(), user);
        return profile(user);
    }

    /** The stored user of the request's token; an unknown token ends the session (505), a guest's request (no token) is refused. */
    ObjectNode member(Call c) {
        if (c.header("kxkq-auth-token") == null) {
            throw new Failure(401, "NOT_LOGGED_IN", "请先登录");
        }
        ObjectNode user = users.get(c.header("kxkq-auth-token"));
        if (user == null) {
            throw new Failure(505, "TOKEN_INVALID", "登录已失效，请重新登录");
        }
        return user;
    }

    private ObjectNode user(Call c) {
        return profile(member(c));
    }

    /** The user as answered, with the days it has been a member (the day it was made being the first, China time). */
    ObjectNode profile(ObjectNode user) {
        long days = ChronoUnit.DAYS.between(LocalDate.parse(user.get("createdOn").asText()), LocalDate.now(CHINA)) + 1;
        return user.deepCopy().put("registrationDays", days);
    }
}
