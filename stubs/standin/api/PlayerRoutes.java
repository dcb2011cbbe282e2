/*
 * Part of the API server stand-in (see ApiStandIn): the player's endpoints of
 * app.remote.api.ApiService over the seed catalogue and the library's unlock state.
 */
package standin.api;

final class PlayerRoutes {

    private PlayerRoutes() {
    }

    static void register(ApiStandIn server, Catalogue catalogue) {
        // Sharing may unlock a VIP voice that is not unlocked yet (nobody has paid here).
        server.route("POST", "/api/unlockMedia/isAllow/{mediaId}", c -> {
            long id = c.varLong("mediaId");
            boolean vip = catalogue.media(id).path("isVip").asBoolean();
            boolean unlocked = server.library.unlockedUntil(c, id) > System.currentTimeMillis();
            return server.json.getNodeFactory().booleanNode(vip && !unlocked);
        });
    }
}
