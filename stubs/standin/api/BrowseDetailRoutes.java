/*
 * Part of the API server stand-in (see ApiStandIn): the endpoints of app.remote.api.ApiService
 * behind the album detail, quick-easy exercises and their tips, articles, and search with its hot
 * words, over the seed catalogue, the seed in
 * browsedetail.json beside this file, and in-memory state: the plays each listener reported
 * (Catalogue's logs), each member's favourite albums (LibraryRoutes) and the words searched.
 */
package standin.api;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import standin.api.ApiStandIn.Call;
import standin.api.ApiStandIn.Failure;

public final class BrowseDetailRoutes {

    private final ApiStandIn server;
    private final Catalogue catalogue;
    private final JsonNode seed;
    /** word -> how many times it was searched */
    private final Map<String, Integer> searched = new ConcurrentHashMap<>();

    private BrowseDetailRoutes(ApiStandIn server, Catalogue catalogue) throws IOException {
        this.server = server;
        this.catalogue = catalogue;
        this.seed = server.json.readTree(BrowseDetailRoutes.class.getResourceAsStream("browsedetail.json"));
    }

    static BrowseDetailRoutes register(ApiStandIn server, Catalogue catalogue) throws IOException {
        BrowseDetailRoutes r = new BrowseDetailRoutes(server, catalogue);
        server.route("POST", "/api/asset/media/detail", r::mediaDetail);
        server.route("GET", "/api/asset/quick_easy/{id}", c -> r.quickEasy(c, r.find("quickEasy", c.varLong("id"))));
        server.route("GET", "/api/asset/quick_easy/{id}/tip", c -> r.tip(c, r.find("quickEasy", c.varLong("id"))));
        server.route("GET", "/api/article/list", c -> r.articles());
        server.route("GET", "/api/article/{id}/detail", c -> r.article(r.find("articles", c.varLong("id"))));
        server.route("POST", "/api/search", r::search);
        server.route("GET", "/api/hotWord/detail", c -> r.hotWords());
        server.route("GET", "/api/hotWord/detailAb/{code}", c -> r.hotWords());
        return r;
    }

    /** A test's own call: the member with that phone has paid for membership (nothing else sets it). */
    public void grantVip(String phone) {
        for (ObjectNode user : catalogue.users.values()) {
            if (phone.equals(user.path("phone").asText())) {
                user.put("vip", true).put("vipType", "PAY");
            }
        }
    }

    /** The albums the member with that phone keeps, as the stand-in holds them. */
    public Set<Long> favourites(String phone) {
        for (ObjectNode user : catalogue.users.values()) {
            if (phone.equals(user.path("phone").asText())) {
                return server.library.favorites.getOrDefault(user.get("memberId").asLong(), new LinkedHashSet<>());
            }
        }
        return new LinkedHashSet<>();
    }

    /** How many searches the stand-in has answered. */
    public int searches() {
        return searched.values().stream().mapToInt(Integer::intValue).sum();
    }

    private JsonNode find(String kind, long id) {
        for (JsonNode item : seed.get(kind)) {
            if (item.get("id").asLong() == id) {
                return item;
            }
        }
        throw new Failure(404, "NOT_FOUND", "内容不存在");
    }

    private static Set<String> tags(JsonNode item) {
        Set<String> tags = new HashSet<>();
        item.path("tags").forEach(t -> tags.add(t.asText()));
        return tags;
    }

    private ObjectNode quickEasyCard(JsonNode q) {
        ObjectNode card = q.deepCopy();
        String color = card.remove("color").asText();
        card.remove("tags");
        card.remove("voices");
        card.put("type", "QUICK_EASY");
        card.put("cover", "/media/img/" + color + ".png").put("bgImg", "/media/img/" + color + ".png");
        card.put("titleImg", "/media/img/" + color + ".png");
        card.putArray("coverBackgroundColors").add("#FF" + color).add("#FF" + color);
        return card;
    }

    /** An exercise with its voices, and the items recommended after it. */
    private JsonNode quickEasy(Call c, JsonNode q) {
        ObjectNode content = quickEasyCard(q);
        ArrayNode medias = content.putArray("medias");
        for (JsonNode id : q.get("voices")) {
            medias.add(catalogue.voice(catalogue.find("voices", id.asLong())));
        }
        content.set("recommendedMedias", recommended(c, q));
        return content;
    }

    /**
     * After an exercise: the catalogue's items sharing its tags, those the listener has not played
     * first, and the VIP offer for a listener who is not a member.
     */
    private JsonNode tip(Call c, JsonNode q) {
        ObjectNode tip = server.json.createObjectNode();
        tip.set("recommendedMedias", recommended(c, q));
        ObjectNode user = catalogue.users.get(String.valueOf(c.header("kxkq-auth-token")));
        if (user == null || !user.path("vip").asBoolean()) {
            tip.set("advertisement", catalogue.seed().path("vipAds").path("forYou").deepCopy());
        }
        return tip;
    }

    private ArrayNode recommended(Call c, JsonNode q) {
        Set<Long> own = new HashSet<>();
        q.get("voices").forEach(id -> own.add(id.asLong()));
        Set<Long> played = plays(listener(c)).keySet();
        List<JsonNode> fresh = new ArrayList<>();
        List<JsonNode> heard = new ArrayList<>();
        Set<Long> seen = new HashSet<>();
        for (String tag : tags(q)) {
            for (JsonNode item : catalogue.tagged(tag)) {
                long id = id(item);
                if (own.contains(id) || !seen.add(id)) {
                    continue;
                }
                (played.contains(id) ? heard : fresh).add(item);
            }
        }
        fresh.addAll(heard);
        return server.json.createArrayNode().addAll(fresh);
    }

    private static long id(JsonNode content) {
        return content.has("voiceContent") ? content.at("/voiceContent/id").asLong() : content.at("/albumContent/id").asLong();
    }

    /** The articles, each with its text for the list (its media left out). */
    private JsonNode articles() {
        ArrayNode list = server.json.createArrayNode();
        for (JsonNode a : seed.get("articles")) {
            ObjectNode article = article(a);
            article.put("content", article.get("content").asText().replaceAll("<media[^>]*>[^<]*</media>", ""));
            list.add(article);
        }
        return list;
    }

    private ObjectNode article(JsonNode a) {
        ObjectNode article = a.deepCopy();
        article.putArray("images").add("/media/img/" + article.remove("color").asText() + ".png");
        JsonNode master = catalogue.find("masters", article.remove("masterId").asLong());
        if (master != null) {
            article.set("master", master.deepCopy());
        }
        return article;
    }

    /** Catalogue's detail as the library shows it to the caller (their unlock, whether they keep it); an album also tells which voices the listener played. */
    private JsonNode mediaDetail(Call c) {
        long id = c.body.path("mediaId").asLong();
        JsonNode media = server.library.forCaller(c, catalogue.media(id));
        if (catalogue.find("albums", id) == null) {
            return media;
        }
        ObjectNode album = (ObjectNode) media;
        Set<Long> played = plays(listener(c)).keySet();
        ArrayNode progress = album.putArray("playProgress");
        for (JsonNode voice : album.get("voiceList")) {
            if (played.contains(voice.get("id").asLong())) {
                progress.add(voice.get("id").asLong());
            }
        }
        return album;
    }

    /** Who is asking, as Catalogue's logs name the listener: "member <id>" with a valid token, else "device <device-id>". */
    private String listener(Call c) {
        ObjectNode user = catalogue.users.get(String.valueOf(c.header("kxkq-auth-token")));
        return user != null ? "member " + user.get("memberId").asLong() : "device " + c.header("device-id");
    }

    /** The plays the listener reported, by voice id: how many (a voice started at one moment is one play). */
    private Map<Long, Integer> plays(String listener) {
        Set<String> starts = new HashSet<>();
        Map<Long, Integer> plays = new HashMap<>();
        for (JsonNode log : catalogue.logs) {
            if (!listener.equals(log.path("listener").asText())) {
                continue;
            }
            String path = log.path("path").asText();
            if (path.equals("/api/play/log/batch")) {
                for (JsonNode trace : log.path("body").path("mediaLogs")) {
                    if (starts.add(trace.path("mediaId").asLong() + "@" + trace.path("startedAt").asText())) {
                        plays.merge(trace.path("mediaId").asLong(), 1, Integer::sum);
                    }
                }
            } else if (path.equals("/api/play/log") && log.path("body").path("playedTo").asLong() > 0) {
                plays.merge(log.path("body").path("mediaId").asLong(), 1, Integer::sum);
            }
        }
        return plays;
    }

    /** The menu tree's nodes whose tag the item carries. */
    private List<JsonNode> nodes(JsonNode item) {
        List<JsonNode> found = new ArrayList<>();
        Set<String> tags = tags(item);
        List<JsonNode> open = new ArrayList<>();
        catalogue.seed().get("tree").forEach(open::add);
        while (!open.isEmpty()) {
            JsonNode node = open.remove(open.size() - 1);
            if (tags.contains(node.path("tagCode").asText())) {
                found.add(node);
            }
            node.path("nodeList").forEach(open::add);
            node.path("subMenus").forEach(open::add);
        }
        return found;
    }

    /**
     * Voices, albums and exercises (voices alone when so asked) whose title, subtitle, type, reader or menu tag name holds the
     * words (case aside); with nothing found, the most played voices are recommended instead.
     */
    private JsonNode search(Call c) {
        String q = c.body.path("q").asText("").trim().toLowerCase(Locale.ROOT);
        if (q.isEmpty()) {
            throw new Failure(400, "QUERY_EMPTY", "请输入搜索内容");
        }
        searched.merge(q, 1, Integer::sum);
        // "SINGLE" asks for voices alone (the queue's picker)
        boolean single = c.body.path("mediaType").asText().equals("SINGLE");
        ArrayNode found = server.json.createArrayNode();
        for (String kind : single ? new String[]{"voices"} : new String[]{"voices", "albums"}) {
            for (JsonNode item : catalogue.seed().get(kind)) {
                // a voice with no menu tag is a course's lesson, found through its course only
                if (item.path("tags").size() > 0 && matches(item, q, item.path("title").asText(), item.path("subTitle").asText(), item.path("typeText").asText())) {
                    found.add(catalogue.content(kind, item));
                }
            }
        }
        for (JsonNode item : single ? server.json.createArrayNode() : seed.get("quickEasy")) {
            if (matches(item, q, item.path("introduction").asText(), item.path("description").asText(), item.path("typeText").asText())) {
                found.add(server.json.createObjectNode().put("type", "QUICK_EASY").set("quickEasyResp", quickEasyCard(item)));
            }
        }
        ObjectNode result = server.json.createObjectNode();
        result.set("searchedMedias", found);
        result.set("recommendedMedias", found.size() > 0 ? server.json.createArrayNode() : mostPlayed());
        return result;
    }

    private boolean matches(JsonNode item, String q, String... texts) {
        List<String> all = new ArrayList<>(List.of(texts));
        JsonNode master = catalogue.find("masters", item.path("masterId").asLong());
        if (master != null) {
            all.add(master.path("name").asText());
        }
        for (JsonNode node : nodes(item)) {
            all.add(node.path("name").asText());
        }
        for (String text : all) {
            if (text.toLowerCase(Locale.ROOT).contains(q)) {
                return true;
            }
        }
        return false;
    }

    /** The catalogue's voices, those played most often by anyone first. */
    private JsonNode mostPlayed() {
        Set<String> listeners = new HashSet<>();
        catalogue.logs.forEach(log -> listeners.add(log.path("listener").asText()));
        Map<Long, Integer> count = new HashMap<>();
        for (String listener : listeners) {
            plays(listener).forEach((id, times) -> count.merge(id, times, Integer::sum));
        }
        List<JsonNode> voices = new ArrayList<>();
        catalogue.seed().get("voices").forEach(v -> {
            if (v.path("tags").size() > 0) {
                voices.add(v);
            }
        });
        voices.sort((a, b) -> count.getOrDefault(b.get("id").asLong(), 0) - count.getOrDefault(a.get("id").asLong(), 0));
        ArrayNode list = server.json.createArrayNode();
        for (JsonNode v : voices.subList(0, Math.min(3, voices.size()))) {
            list.add(catalogue.content("voices", v));
        }
        return list;
    }

    /** The seed's hot words, with the words searched more than once, most often first, ahead of them. */
    private JsonNode hotWords() {
        List<String> words = new ArrayList<>();
        searched.forEach((word, times) -> {
            if (times > 1) {
                words.add(word);
            }
        });
        words.sort((a, b) -> searched.get(b) - searched.get(a));
        Set<String> all = new LinkedHashSet<>(words.subList(0, Math.min(2, words.size())));
        seed.get("hotWords").forEach(w -> all.add(w.asText()));
        ArrayNode list = server.json.createArrayNode();
        for (String word : all) {
            list.add(server.json.createObjectNode().put("name", word));
        }
        return list;
    }
}
