/*
 * Part of the API server stand-in (see ApiStandIn): the library and account endpoints of
 * app.remote.api.ApiService over in-memory state — a member's playlists and favourite albums,
 * listening history per member and per device (from the play logs the app reports), share links,
 * the shares a member makes, the pre-play share pop (once a day for a member), share-to-unlock
 * (per member, or per device for a guest), phone binding and profile edits (the uploaded avatar
 * kept and served back).
 */
package standin.api;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

import standin.api.ApiStandIn.Call;
import standin.api.ApiStandIn.Failure;
import standin.api.ApiStandIn.Media;

final class LibraryRoutes {
    private static final ZoneId CHINA = ZoneId.of("Asia/Shanghai");

    private final ApiStandIn server;
    private final Catalogue catalogue;
    /** memberId -> that member's playlists, oldest first */
    private final Map<Long, List<ObjectNode>> playlists = new ConcurrentHashMap<>();
    /** memberId -> favourite album ids, in the order added */
    final Map<Long, Set<Long>> favorites = new ConcurrentHashMap<>();
    /** caller (see who) -> mediaId -> unlocked until (epoch ms) */
    private final Map<String, Map<Long, Long>> unlocks = new ConcurrentHashMap<>();
    /** memberId -> the media ids of the shares they made */
    private final Map<Long, List<Long>> shares = new ConcurrentHashMap<>();
    /** memberId -> the day the pre-play share pop last showed */
    private final Map<Long, LocalDate> popped = new ConcurrentHashMap<>();
    /** avatar file name -> the picture a member uploaded */
    private final Map<String, byte[]> avatars = new ConcurrentHashMap<>();
    private final AtomicLong ids = new AtomicLong(5000);

    private LibraryRoutes(ApiStandIn server, Catalogue catalogue) {
        this.server = server;
        this.catalogue = catalogue;
    }

    /** Adds the routes; the returned object holds their state. */
    static LibraryRoutes register(ApiStandIn server, Catalogue catalogue) {
        LibraryRoutes r = new LibraryRoutes(server, catalogue);
        // playlists
        server.route("GET", "/api/playlist/list", c -> r.list(c));
        server.route("GET", "/api/playlist/latest", c -> r.latest(c));
        server.route("GET", "/api/playlist/{id}", c -> r.detail(r.playlist(c, c.varLong("id"))));
        server.route("POST", "/api/playlist/create", c -> r.create(c));
        server.route("POST", "/api/playlist/update", c -> r.update(c));
        server.route("POST", "/api/playlist/addMedia", c -> r.addMedia(c));
        server.route("POST", "/api/playlist/removeMedia", c -> r.removeMedia(c));
        server.route("POST", "/api/playlist/{id}/delete", c -> r.delete(c));
        server.route("POST", "/api/playlist/{id}/subscribe", c -> r.bool(r.playlist(c, c.varLong("id")) != null));
        server.route("GET", "/api/playlist/exists/{mediaId}", c -> r.exists(c));
        // favourite albums
        server.route("POST", "/api/favorite/add", c -> r.favorite(c, true));
        server.route("POST", "/api/favorite/cancel", c -> r.favorite(c, false));
        server.route("POST", "/api/favorite/albumList", c -> r.favoriteAlbums(c));
        // listening history: the voices of the reported plays, latest first
        server.route("POST", "/api/play/history/page", c -> r.history(c, "listener", "member " + catalogue.member(c).get("memberId").asLong()));
        server.route("POST", "/api/device/play/history/page", c -> r.history(c, "device", String.valueOf(c.header("device-id"))));
        // share, the pre-play share pop and share-to-unlock
        server.route("GET", "/api/asset/media/share/{id}/url", c -> r.share(c));
        server.route("POST", "/api/member/share/create", c -> r.shared(c));
        server.route("GET", "/api/asset/media/prePlay/{id}/canPop", c -> r.bool(r.canPop(c)));
        server.route("POST", "/api/asset/media/prePlay/{id}/doPop", c -> r.doPop(c));
        server.route("POST", "/api/unlockMedia/media/{mediaId}", c -> r.unlock(c));
        // account
        server.route("POST", "/api/login/connectPhoneV2", c -> r.connectPhone(c));
        server.route("POST", "/api/memberInfo/editMyInfo", c -> r.editMyInfo(c));
        server.route("POST", "/api/memberInfo/avatar", c -> r.avatar(c));
        server.route("GET", "/media/avatar/{file}", c -> r.avatarFile(c));
        return r;
    }

    private List<ObjectNode> mine(Call c) {
        return playlists.computeIfAbsent(catalogue.member(c).get("memberId").asLong(), k -> new ArrayList<>());
    }

    private ObjectNode playlist(Call c, long id) {
        for (ObjectNode p : mine(c)) {
            if (p.get("id").asLong() == id) {
                return p;
            }
        }
        throw new Failure(404, "PLAYLIST_NOT_FOUND", "听单不存在");
    }

    /** A playlist as the app lists it: id, name, count and the cover of its first voice. */
    private ObjectNode summary(ObjectNode p) {
        ObjectNode s = server.json.createObjectNode();
        s.put("id", p.get("id").asLong()).put("name", p.get("name").asText());
        JsonNode medias = p.get("mediaIds");
        s.put("count", medias.size());
        if (medias.size() > 0) {
            s.set("imgUrl", catalogue.media(medias.get(0).asLong()).get("cover"));
        }
        return s;
    }

    private ObjectNode detail(ObjectNode p) {
        ObjectNode d = summary(p);
        ArrayNode medias = d.putArray("medias");
        for (JsonNode id : p.get("mediaIds")) {
            medias.add(catalogue.media(id.asLong()));
        }
        return d;
    }

    private JsonNode list(Call c) {
        ArrayNode list = server.json.createArrayNode();
        for (ObjectNode p : mine(c)) {
            list.add(summary(p));
        }
        return list;
    }

    private JsonNode latest(Call c) {
        List<ObjectNode> all = mine(c);
        return all.isEmpty() ? server.json.createArrayNode() : detail(all.get(all.size() - 1)).get("medias");
    }

    private static String name(Call c) {
        String name = c.body.path("name").asText("").trim();
        if (name.isEmpty()) {
            throw new Failure(400, "NAME_EMPTY", "请输入听单名称");
        }
        return name;
    }

    private void add(ObjectNode p, long mediaId) {
        catalogue.media(mediaId);
        ArrayNode medias = (ArrayNode) p.get("mediaIds");
        for (JsonNode id : medias) {
            if (id.asLong() == mediaId) {
                return;
            }
        }
        medias.add(mediaId);
    }

    private JsonNode create(Call c) {
        ObjectNode p = server.json.createObjectNode();
        p.put("id", ids.incrementAndGet()).put("name", name(c)).putArray("mediaIds");
        for (JsonNode id : c.body.path("mediaIds")) {
            add(p, id.asLong());
        }
        mine(c).add(p);
        return summary(p);
    }

    private JsonNode update(Call c) {
        ObjectNode p = playlist(c, c.body.path("id").asLong());
        p.put("name", name(c));
        for (JsonNode id : c.body.path("mediaIds")) {
            add(p, id.asLong());
        }
        return summary(p);
    }

    private JsonNode addMedia(Call c) {
        ObjectNode p = playlist(c, c.body.path("id").asLong());
        add(p, c.body.path("mediaId").asLong());
        return summary(p);
    }

    private JsonNode removeMedia(Call c) {
        ObjectNode p = playlist(c, c.body.path("id").asLong());
        ArrayNode medias = (ArrayNode) p.get("mediaIds");
        for (int i = medias.size() - 1; i >= 0; i--) {
            if (medias.get(i).asLong() == c.body.path("mediaId").asLong()) {
                medias.remove(i);
            }
        }
        return summary(p);
    }

    private JsonNode delete(Call c) {
        return bool(mine(c).remove(playlist(c, c.varLong("id"))));
    }

    private JsonNode exists(Call c) {
        return bool(inPlaylists(catalogue.member(c).get("memberId").asLong(), c.varLong("mediaId")));
    }

    private boolean inPlaylists(long memberId, long mediaId) {
        for (ObjectNode p : playlists.getOrDefault(memberId, List.of())) {
            for (JsonNode id : p.get("mediaIds")) {
                if (id.asLong() == mediaId) {
                    return true;
                }
            }
        }
        return false;
    }

    private JsonNode bool(boolean b) {
        return server.json.getNodeFactory().booleanNode(b);
    }

    private JsonNode favorite(Call c, boolean add) {
        long mediaId = c.body.path("mediaId").asLong();
        if (catalogue.find("albums", mediaId) == null) {
            throw new Failure(404, "MEDIA_NOT_FOUND", "内容不存在");
        }
        Set<Long> set = favorites.computeIfAbsent(catalogue.member(c).get("memberId").asLong(), k -> new LinkedHashSet<>());
        if (add) {
            set.add(mediaId);
        } else {
            set.remove(mediaId);
        }
        return null;
    }

    private JsonNode favoriteAlbums(Call c) {
        List<JsonNode> items = new ArrayList<>();
        for (long id : favorites.getOrDefault(catalogue.member(c).get("memberId").asLong(), new LinkedHashSet<>())) {
            items.add(catalogue.album(catalogue.find("albums", id)));
        }
        return page(c, items);
    }

    /** The voices of the plays logged with that device or member, the latest started first, each once. */
    private JsonNode history(Call c, String field, String caller) {
        Set<Long> seen = new LinkedHashSet<>();
        List<JsonNode> logs = new ArrayList<>(catalogue.logs);
        for (int i = logs.size() - 1; i >= 0; i--) {
            JsonNode entry = logs.get(i);
            String path = entry.path("path").asText();
            if (!entry.path(field).asText().equals(caller)) {
                continue;
            }
            if (path.equals("/api/play/log")) {
                seen.add(entry.path("body").path("mediaId").asLong());
            } else if (path.equals("/api/play/log/batch")) {
                JsonNode body = entry.path("body");
                List<JsonNode> batch = new ArrayList<>();
                (body.isArray() ? body : body.elements().hasNext() ? body.elements().next() : body).forEach(batch::add);
                // a batch holds plays in any order: the latest start first ("startedAt" is ISO time)
                batch.sort((x, y) -> y.path("startedAt").asText().compareTo(x.path("startedAt").asText()));
                batch.forEach(play -> seen.add(play.path("mediaId").asLong()));
            }
        }
        List<JsonNode> items = new ArrayList<>();
        for (long id : seen) {
            JsonNode voice = catalogue.find("voices", id);
            if (voice != null) {
                items.add(catalogue.voice(voice));
            }
        }
        return page(c, items);
    }

    private JsonNode page(Call c, List<JsonNode> all) {
        int page = Integer.parseInt(c.query.getOrDefault("page", "1"));
        int perPage = Integer.parseInt(c.query.getOrDefault("perPage", "20"));
        ObjectNode result = server.json.createObjectNode();
        result.put("page", page).put("perPage", perPage).put("totalNum", all.size());
        result.put("totalPages", (all.size() + perPage - 1) / perPage);
        ArrayNode data = result.putArray("data");
        for (int i = Math.max(0, (page - 1) * perPage); i < Math.min(all.size(), page * perPage); i++) {
            data.add(all.get(i));
        }
        return result;
    }

    private JsonNode share(Call c) {
        long id = c.varLong("id");
        catalogue.media(id);
        return server.json.createObjectNode().put("h5Url", server.baseUrl() + "share/media/" + id);
    }

    /** Who a share-to-unlock belongs to: the member of the token, else the device. */
    private String who(Call c) {
        ObjectNode user = catalogue.users.get(String.valueOf(c.header("kxkq-auth-token")));
        return user != null ? "member " + user.get("memberId").asLong() : "device " + c.header("device-id");
    }

    /** Until when (epoch ms) the caller has that media unlocked; 0 when never. */
    long unlockedUntil(Call c, long mediaId) {
        return unlocks.getOrDefault(who(c), Map.of()).getOrDefault(mediaId, 0L);
    }

    /** A media's detail as the caller sees it: with the end of their unlock while it lasts, and whether they keep it (a favourite album, a voice in a playlist). */
    JsonNode forCaller(Call c, JsonNode media) {
        long id = media.path("id").asLong();
        long until = unlockedUntil(c, id);
        if (until > System.currentTimeMillis()) {
            ((ObjectNode) media).put("unlockedEndTime", until);
        }
        ObjectNode user = catalogue.users.get(String.valueOf(c.header("kxkq-auth-token")));
        long member = user == null ? 0 : user.get("memberId").asLong();
        boolean favoured = user != null && (favorites.getOrDefault(member, Set.of()).contains(id) || inPlaylists(member, id));
        return ((ObjectNode) media).put("collect", favoured);
    }

    /** A shared voice stays unlocked for the caller for a day from the share. */
    private JsonNode unlock(Call c) {
        long id = c.varLong("mediaId");
        catalogue.media(id);
        unlocks.computeIfAbsent(who(c), k -> new ConcurrentHashMap<>()).put(id, System.currentTimeMillis() + 24L * 3600 * 1000);
        return null;
    }

    private JsonNode shared(Call c) {
        long id = c.body.path("mediaId").asLong();
        catalogue.media(id);
        shares.computeIfAbsent(catalogue.member(c).get("memberId").asLong(), k -> new CopyOnWriteArrayList<>()).add(id);
        return null;
    }

    /** The pre-play share pop shows a member at most once a day (China time); guests never see it. */
    private boolean canPop(Call c) {
        ObjectNode user = catalogue.users.get(String.valueOf(c.header("kxkq-auth-token")));
        catalogue.media(c.varLong("id"));
        return user != null && !LocalDate.now(CHINA).equals(popped.get(user.get("memberId").asLong()));
    }

    private JsonNode doPop(Call c) {
        if (!canPop(c)) {
            return null;
        }
        popped.put(catalogue.member(c).get("memberId").asLong(), LocalDate.now(CHINA));
        JsonNode voice = catalogue.media(c.varLong("id"));
        return server.json.createObjectNode().put("backgroundImg", voice.path("cover").asText());
    }

    private JsonNode connectPhone(Call c) {
        ObjectNode user = catalogue.member(c);
        String phone = c.query.get("phoneNo");
        String code = catalogue.smsCodes.get(phone);
        if (code == null || !code.equals(c.query.get("verifyCode"))) {
            throw new Failure(400, "VERIFY_CODE_ERROR", "验证码错误");
        }
        catalogue.smsCodes.remove(phone);
        user.put("phone", phone).put("connectedPhone", true);
        return catalogue.profile(user);
    }

    private JsonNode editMyInfo(Call c) {
        ObjectNode user = catalogue.member(c);
        String value = c.body.path("editValue").asText();
        switch (c.body.path("editType").asText()) {
            case "nick_name":
                user.put("nickName", value);
                break;
            case "sex":
                user.put("sex", value);
                break;
            case "birthday":
                String[] ymd = value.split("-");
                user.put("birthday", String.format("%04d-%02d-%02d", Integer.parseInt(ymd[0]), Integer.parseInt(ymd[1]), Integer.parseInt(ymd[2])));
                break;
            default:
                throw new Failure(400, "EDIT_TYPE_INVALID", "不支持的修改");
        }
        return null;
    }

    /** An uploaded picture becomes the member's avatar, served back as sent under a name of its own. */
    private JsonNode avatar(Call c) {
        ObjectNode user = catalogue.member(c);
        for (SystemRoutes.Part part : SystemRoutes.parts(c)) {
            if ("avatar".equals(part.name)) {
                String file = user.get("memberId").asLong() + "-" + ids.incrementAndGet() + ".png";
                avatars.put(file, part.bytes);
                user.put("avatar", "/media/avatar/" + file);
                return null;
            }
        }
        throw new Failure(400, "AVATAR_EMPTY", "请选择图片");
    }

    private Media avatarFile(Call c) {
        byte[] bytes = avatars.get(c.vars.get("file"));
        if (bytes == null) {
            throw new Failure(404, "AVATAR_NOT_FOUND", "图片不存在");
        }
        return new Media("image/png", bytes);
    }
}
