/*
 * Part of the API server stand-in (see ApiStandIn): sign-in with a WeChat authorisation code.
 * WeChat's own service, which would turn the code into the WeChat account, is not here: the code
 * itself names the account. A WeChat account's member is made on its first sign-in with no phone
 * bound, so the app asks to bind one (connectPhoneV2, in LibraryRoutes).
 */
package standin.api;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.time.LocalDate;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

import standin.api.ApiStandIn.Call;
import standin.api.ApiStandIn.Failure;

final class AccountRoutes {

    private final ApiStandIn server;
    private final Catalogue catalogue;
    private final AtomicLong ids = new AtomicLong(900000);

    private AccountRoutes(ApiStandIn server, Catalogue catalogue) {
        this.server = server;
        this.catalogue = catalogue;
    }

    static void register(ApiStandIn server, Catalogue catalogue) {
        AccountRoutes r = new AccountRoutes(server, catalogue);
        server.route("POST", "/api/login/loginByWeChatCode", r::weChat);
    }

    private JsonNode weChat(Call c) {
        String account = c.query.getOrDefault("code", "");
        if (account.isEmpty()) {
            throw new Failure(400, "WECHAT_CODE_INVALID", "微信授权失败");
        }
        ObjectNode user = null;
        for (ObjectNode u : catalogue.users.values()) {
            user = account.equals(u.path("weChat").asText()) ? u : user;
        }
        if (user == null) {
            user = server.json.createObjectNode();
            user.put("memberId", ids.incrementAndGet()).put("weChat", account).putNull("phone");
            user.put("nickName", "微信用户").put("vip", false).put("connectedPhone", false);
            user.put("createdOn", LocalDate.now(Catalogue.CHINA).toString());
        } else {
            catalogue.users.remove(user.get("token").asText());
        }
        user.put("token", UUID.randomUUID().toString());
        catalogue.users.put(user.get("token").asText(), user);
        return catalogue.profile(user);
    }
}
