/*
 * Part of the API server stand-in (see ApiStandIn): the browse area's endpoints of
 * app.remote.api.ApiService — a top menu's items, a voice's tallies and a tally's items, and FM
 * mode's next voice of a station — over the seed catalogue and browse.json (tallies, and the
 * catalogue tags each FM station plays). FM goes through a station's voices one after another,
 * per device.
 */
package standin.api;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import standin.api.ApiStandIn.Call;
import standin.api.ApiStandIn.Failure;

final class BrowseRoutes {

    private final ApiStandIn server;
    private final Catalogue catalogue;
    private final JsonNode seed;
    /** "device-id station" -> how many voices that station has played to the device */
    final Map<String, Integer> played = new ConcurrentHashMap<>();

    private BrowseRoutes(ApiStandIn server, Catalogue catalogue) throws IOException {
        this.server = server;
        this.catalogue = catalogue;
        this.seed = server.json.readTree(BrowseRoutes.class.getResourceAsStream("browse.json"));
    }

    static BrowseRoutes register(ApiStandIn server, Catalogue catalogue) throws IOException {
        BrowseRoutes r = new BrowseRoutes(server, catalogue);
        server.route("GET", "/api/top/menu/detail/{id}", c -> r.topMenu(c.varLong("id")));
        server.route("GET", "/api/tally/list", c -> r.talliesOf(Long.parseLong(c.query.get("mediaId"))));
        server.route("GET", "/api/tally/{id}/media/list", c -> r.tally(c.varLong("id")));
        server.route("POST", "/api/play/next/v3", c -> r.nextOfStation(c));
        return r;
    }

    /** The items carrying any of the tags, each once, in the order of the tags. */
    private ArrayNode taggedAny(JsonNode tags) {
        Map<String, JsonNode> items = new LinkedHashMap<>();
        for (JsonNode tag : tags) {
            for (JsonNode item : catalogue.tagged(tag.asText())) {
                String key = item.get("type").asText() + item.path(item.has("voiceContent") ? "voiceContent" : "albumContent").get("id");
                items.putIfAbsent(key, item);
            }
        }
        return server.json.createArrayNode().addAll(items.values());
    }

    private JsonNode topMenu(long id) {
        JsonNode menu = catalogue.find("topMenus", id);
        if (menu == null) {
            throw new Failure(404, "TOP_MENU_NOT_FOUND", "no top menu " + id);
        }
        return taggedAny(menu.get("tags"));
    }

    private JsonNode tally(long id) {
        for (JsonNode tally : seed.get("tallies")) {
            if (tally.get("id").asLong() == id) {
                return catalogue.tagged(tally.get("tag").asText());
            }
        }
        throw new Failure(404, "TALLY_NOT_FOUND", "no tally " + id);
    }

    /** The tallies whose tag the voice carries, in the order of browse.json. */
    private JsonNode talliesOf(long mediaId) {
        JsonNode voice = catalogue.find("voices", mediaId);
        if (voice == null) {
            throw new Failure(404, "MEDIA_NOT_FOUND", "内容不存在");
        }
        ArrayNode list = server.json.createArrayNode();
        for (JsonNode tally : seed.get("tallies")) {
            for (JsonNode tag : voice.get("tags")) {
                if (tag.equals(tally.get("tag"))) {
                    list.add(tally);
                }
            }
        }
        return list;
    }

    /** The station's next voice for this device: its voices in turn, from the first again after the last. */
    private JsonNode nextOfStation(Call c) {
        String station = c.body.path("tagCode").asText();
        JsonNode tags = seed.get("fmStations").get(station);
        if (tags == null) {
            throw new Failure(404, "FM_NOT_FOUND", "no station " + station);
        }
        List<Long> voices = new ArrayList<>();
        for (JsonNode item : taggedAny(tags)) {
            if (item.has("voiceContent")) {
                voices.add(item.get("voiceContent").get("id").asLong());
            }
        }
        int turn = played.merge(c.header("device-id") + " " + station, 1, Integer::sum) - 1;
        return catalogue.media(voices.get(turn % voices.size()));
    }
}
