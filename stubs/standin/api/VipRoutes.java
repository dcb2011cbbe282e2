/*
 * Part of the API server stand-in (see ApiStandIn): the membership endpoints of
 * app.remote.api.ApiService over in-memory state and the seed in vip.json — VIP cards and
 * privileges, the free-card activity, pay orders, gift codes and their exchange, family relations,
 * the WeChat auto-renew contract and the pop-up ad. Nobody has paid here: orders are created and
 * stay unpaid, free-card claims are refused, and no answer makes a device or a member VIP or gives
 * gift codes, a contract or a family card; only a test's own call says a member paid for them
 * elsewhere.
 */
package standin.api;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

import standin.api.ApiStandIn.Call;
import standin.api.ApiStandIn.Failure;

public final class VipRoutes {
    private static final ZoneId CHINA = ZoneId.of("Asia/Shanghai");
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private final ApiStandIn server;
    private final Catalogue catalogue;
    private final JsonNode seed;
    /** code -> {code, cardId, owner phone, exchanged} */
    private final Map<String, ObjectNode> giftCodes = new ConcurrentSkipListMap<>();
    /** member phone -> contract */
    private final Map<String, ObjectNode> contracts = new ConcurrentHashMap<>();
    private final AtomicLong contractIds = new AtomicLong(30);
    /** family master phone -> {familyNum: the family card's seats, relationInfo: [{phone, endTime}]} */
    private final Map<String, ObjectNode> families = new ConcurrentHashMap<>();
    /** phone -> the last family-invitation code sent to it */
    private final Map<String, String> familyCodes = new ConcurrentHashMap<>();
    /** every pay order created, none of them ever paid */
    final List<ObjectNode> orders = new CopyOnWriteArrayList<>();
    private final SecureRandom random = new SecureRandom();

    private VipRoutes(ApiStandIn server, Catalogue catalogue) throws Exception {
        this.server = server;
        this.catalogue = catalogue;
        this.seed = server.json.readTree(VipRoutes.class.getResourceAsStream("vip.json"));
    }

    static VipRoutes register(ApiStandIn server, Catalogue catalogue) throws Exception {
        VipRoutes r = new VipRoutes(server, catalogue);
        server.route("GET", "/api/shipCardNew/detail", c -> r.detail());
        server.route("GET", "/api/member/ship/card/detail/android/abTest", c -> r.detail());
        server.route("GET", "/api/member/ship/card/detail/test99", c -> r.discountCard());
        for (String key : new String[]{"vip.images.url.list", "vip.images.url.list.v2", "vip.images.url.list.v3"}) {
            server.route("GET", "/api/server/setting/" + key, c -> r.text(r.seed.get("images")));
        }
        server.route("GET", "/api/server/setting/vip.privilege.icon.list", c -> r.text(r.seed.at("/privileges/privilegeIcon")));
        server.route("GET", "/api/activity/activityDetail/FREE_CARD/true", c -> r.seed.get("freeCardActivity").deepCopy());
        server.route("GET", "/api/activity/activityDetail/FREE_CARD/false", c -> r.seed.get("freeCardActivity").deepCopy());
        // the free card: a guest claims it for the device, a member orders it at no price
        server.route("POST", "/api/device/freeCard/{cardId}", c -> r.freeCard(c));
        server.route("POST", "/api/payNew/order/FREE_PAY/{cardId}", c -> r.catalogue.member(c) == null ? null : r.freeCard(c));
        // paid cards: an order is prepared for the pay SDK, and no payment ever arrives
        server.route("POST", "/api/payNew/order/ALI_PAY/{cardId}", c -> r.aliPayOrder(r.order(c, "ALI_PAY")));
        server.route("POST", "/api/wechat/pay/prepay/{cardId}", c -> r.wxPayOrder(r.order(c, "WX_PAY")));
        // gift codes
        server.route("GET", "/api/exchangeCodeVip/list", c -> r.giftCodes(r.catalogue.member(c)));
        server.route("POST", "/api/exchangeCode/exchange/{code}", c -> r.exchange(r.catalogue.member(c), c.vars.get("code")));
        // family
        server.route("GET", "/api/familyRelation/relationDetail", c -> r.family(r.catalogue.member(c)));
        server.route("POST", "/api/sms/newSendVerifyCode/{phone}/FAMILY", c -> r.sendFamilyCode(c.vars.get("phone")));
        server.route("POST", "/api/familyRelation/bindRelation/{phone}/{verifyCode}", c -> r.bind(c));
        // the WeChat auto-renew contract
        server.route("GET", "/api/wechat/pay/contract/detail", c -> r.contracts.get(r.phone(c)));
        server.route("GET", "/api/wechat/pay/contract/{id}/delete", c -> r.cancelContract(c));
        server.route("POST", "/api/advertisement/popup", c -> r.seed.get("popupAd").deepCopy());
        server.route("GET", "/api/device/fission/popImg", c -> r.seed.get("fissionPopImg").deepCopy());
        return r;
    }

    /** The last family-invitation code sent to a phone, as the person holding it would read it. */
    public String familyCode(String phone) {
        return familyCodes.get(phone);
    }

    /**
     * A test's own call only: the member with that phone has paid for a month elsewhere (no payment
     * ever reaches this stand-in), so the account answers as a paying VIP from now on.
     */
    public void paid(String phone) {
        for (ObjectNode user : catalogue.users.values()) {
            if (phone.equals(user.path("phone").asText())) {
                user.put("vip", true).put("vipType", "PAY").put("vipEndTime", TIME.format(LocalDate.now(CHINA).plusDays(30).atStartOfDay()));
            }
        }
    }

    /** A test's own call only: the member with that phone bought a gift code for the card elsewhere; returns the code. */
    public String giftCode(String phone, long cardId) {
        card(cardId);
        String code;
        do {
            code = String.format("EASE%06d", random.nextInt(1_000_000));
        } while (giftCodes.containsKey(code));
        giftCodes.put(code, server.json.createObjectNode().put("code", code).put("cardId", cardId).put("owner", phone));
        return code;
    }

    /** A test's own call only: the member with that phone signed WeChat's auto-renew contract of that name elsewhere. */
    public void contract(String phone, String name) {
        String next = TIME.format(LocalDate.now(CHINA).plusMonths(1).atTime(9, 0));
        contracts.put(phone, server.json.createObjectNode().put("id", contractIds.incrementAndGet()).put("name", name).put("nextDeductTime", next));
    }

    /**
     * A test's own call only: the member with that phone bought the family card elsewhere, so the
     * account answers as a paying VIP and family master for the card's days, with its seats.
     */
    public void familyCard(String phone, long cardId) {
        JsonNode card = card(cardId);
        String end = TIME.format(LocalDate.now(CHINA).plusDays(card.get("days").asInt()).atStartOfDay());
        for (ObjectNode user : catalogue.users.values()) {
            if (phone.equals(user.path("phone").asText())) {
                user.put("vip", true).put("vipType", "PAY").put("vipEndTime", end).put("familyType", "MASTER_CARD");
            }
        }
        ObjectNode family = server.json.createObjectNode().put("familyNum", card.at("/cardInfo/familyNum").asInt());
        family.putArray("relationInfo");
        families.put(phone, family);
    }

    private JsonNode detail() {
        ObjectNode detail = server.json.createObjectNode();
        detail.set("normalCardList", seed.get("cards").deepCopy());
        detail.set("familyCardList", seed.get("familyCards").deepCopy());
        detail.put("isShowNormal", true);
        detail.set("normalPrivilege", seed.get("privileges").deepCopy());
        detail.set("familyPrivilege", seed.get("familyPrivileges").deepCopy());
        return detail;
    }

    /** The discount card, on offer until midnight (China time) of the current day. */
    private JsonNode discountCard() {
        long end = LocalDate.now(CHINA).plusDays(1).atStartOfDay(CHINA).toInstant().toEpochMilli();
        return ((ObjectNode) seed.get("discountCard").deepCopy()).put("discount", true).put("showEndTime", end);
    }

    /** A setting whose value is a JSON list, written as text with full URLs. */
    private JsonNode text(JsonNode list) throws Exception {
        return server.json.getNodeFactory().textNode(server.json.writeValueAsString(server.absolute(list.deepCopy())));
    }

    private JsonNode card(long id) {
        for (String list : new String[]{"cards", "familyCards"}) {
            for (JsonNode card : seed.get(list)) {
                if (card.get("id").asLong() == id) {
                    return card;
                }
            }
        }
        if (seed.at("/discountCard/id").asLong() == id) {
            return seed.get("discountCard");
        }
        throw new Failure(404, "CARD_NOT_FOUND", "会员卡不存在");
    }

    private JsonNode freeCard(Call c) {
        if (card(c.varLong("cardId")).get("actualPrice").asInt() != 0) {
            throw new Failure(400, "CARD_NOT_FREE", "该会员卡需要付费购买");
        }
        throw new Failure(403, "FREE_CARD_UNAVAILABLE", "免费会员体验暂不可领取");
    }

    /** A member's pay order for a card at its price; it stays UNPAID. */
    private ObjectNode order(Call c, String channel) {
        ObjectNode member = catalogue.member(c);
        JsonNode card = card(c.varLong("cardId"));
        if (card.get("actualPrice").asInt() == 0) {
            throw new Failure(400, "CARD_IS_FREE", "免费卡无需支付");
        }
        ObjectNode order = server.json.createObjectNode();
        order.put("orderNo", UUID.randomUUID().toString().replace("-", "")).put("channel", channel);
        order.put("memberId", member.get("memberId").asLong()).put("cardId", card.get("id").asLong());
        order.put("amount", card.get("actualPrice").asInt()).put("status", "UNPAID");
        orders.add(order);
        return order;
    }

    private JsonNode aliPayOrder(ObjectNode order) {
        String biz = "{\"out_trade_no\":\"" + order.get("orderNo").asText() + "\",\"total_amount\":\""
                + order.get("amount").asInt() / 100.0 + "\",\"subject\":\"card " + order.get("cardId").asLong() + "\"}";
        ObjectNode bean = server.json.createObjectNode();
        bean.put("biz_content", biz).put("charset", "utf-8").put("method", "alipay.trade.app.pay");
        bean.put("sign_type", "RSA2").put("timestamp", TIME.format(java.time.LocalDateTime.now(CHINA))).put("version", "1.0");
        return bean.put("sign", Integer.toHexString(biz.hashCode()));
    }

    private JsonNode wxPayOrder(ObjectNode order) {
        ObjectNode bean = server.json.createObjectNode();
        bean.put("appid", "YOUR_WX_APP_ID").put("partnerid", "standin").put("prepayid", "wx" + order.get("orderNo").asText());
        bean.put("package", "Sign=WXPay").put("noncestr", Long.toHexString(random.nextLong()));
        bean.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        return bean.put("sign", Integer.toHexString(bean.toString().hashCode()));
    }

    private JsonNode giftCodes(ObjectNode member) {
        ArrayNode list = server.json.createArrayNode();
        for (ObjectNode code : giftCodes.values()) {
            if (code.get("owner").asText().equals(member.get("phone").asText())) {
                list.addObject().put("code", code.get("code").asText()).put("isExchange", code.path("exchanged").asBoolean());
            }
        }
        return list;
    }

    /**
     * A code that was given out works once, adding its card's days to the redeemer's membership;
     * an unknown or used one is refused.
     */
    private JsonNode exchange(ObjectNode member, String code) {
        ObjectNode gift = giftCodes.get(code);
        if (gift == null) {
            throw new Failure(400, "EXCHANGE_CODE_INVALID", "兑换码不存在，请核对后重试");
        }
        synchronized (gift) {
            if (gift.path("exchanged").asBoolean()) {
                throw new Failure(400, "EXCHANGE_CODE_USED", "该兑换码已被使用");
            }
            gift.put("exchanged", true);
        }
        JsonNode card = card(gift.get("cardId").asLong());
        LocalDate from = LocalDate.now(CHINA);
        if (member.path("vip").asBoolean() && member.hasNonNull("vipEndTime")) {
            LocalDate end = LocalDate.parse(member.get("vipEndTime").asText(), TIME);
            from = end.isAfter(from) ? end : from;
        }
        String end = TIME.format(from.plusDays(card.get("days").asInt()).atStartOfDay());
        member.put("vip", true).put("vipType", "PAY").put("vipEndTime", end);
        return server.json.createObjectNode().put("name", card.get("name").asText()).put("vipEndTime", end);
    }

    /** A family master's seats and relations; anyone who holds no family card has no seats. */
    private JsonNode family(ObjectNode member) {
        ObjectNode family = families.get(member.get("phone").asText());
        if (family != null) {
            synchronized (family) {
                return family.deepCopy();
            }
        }
        ObjectNode info = server.json.createObjectNode().put("familyNum", 0);
        info.putArray("relationInfo");
        return info;
    }

    private JsonNode sendFamilyCode(String phone) {
        if (!phone.matches("1\\d{10}")) {
            throw new Failure(400, "PHONE_INVALID", "手机号格式错误");
        }
        familyCodes.put(phone, String.format("%06d", random.nextInt(1_000_000)));
        return null;
    }

    /** Binds a relative by the code sent to their phone, which only a family master with a free seat may do. */
    private JsonNode bind(Call c) {
        ObjectNode member = catalogue.member(c);
        String phone = c.vars.get("phone");
        if (!c.vars.get("verifyCode").equals(familyCodes.get(phone))) {
            throw new Failure(400, "VERIFY_CODE_ERROR", "验证码错误");
        }
        familyCodes.remove(phone);
        if (phone.equals(member.get("phone").asText())) {
            throw new Failure(400, "FAMILY_SELF", "不能添加自己为亲友");
        }
        ObjectNode family = families.get(member.get("phone").asText());
        if (family == null) {
            throw new Failure(403, "FAMILY_NO_SEAT", "开通家庭会员后才能添加亲友");
        }
        synchronized (family) {
            ArrayNode relations = (ArrayNode) family.get("relationInfo");
            if (relations.size() >= family.get("familyNum").asInt()) {
                throw new Failure(403, "FAMILY_SEATS_FULL", "亲友名额已用完");
            }
            // the relative's membership ends with the master's
            long end = LocalDateTime.parse(member.get("vipEndTime").asText(), TIME).atZone(CHINA).toInstant().toEpochMilli();
            relations.addObject().put("phone", phone).put("endTime", end);
        }
        return null;
    }

    private String phone(Call c) {
        return catalogue.member(c).get("phone").asText();
    }

    private JsonNode cancelContract(Call c) {
        ObjectNode contract = contracts.get(phone(c));
        if (contract == null || contract.get("id").asLong() != c.varLong("id")) {
            throw new Failure(404, "CONTRACT_NOT_FOUND", "没有找到该签约");
        }
        contracts.remove(phone(c));
        return server.json.getNodeFactory().booleanNode(true);
    }
}
