/*
 * Part of the API server stand-in (see ApiStandIn): the onboarding questionnaire of
 * app.remote.api.ApiService. A device's answers (its purpose, the voice it likes, its symptoms)
 * are kept per device; a later submission replaces the answers it names and keeps the others.
 */
package standin.api;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

import standin.api.ApiStandIn.Call;
import standin.api.ApiStandIn.Failure;

public final class OnboardingRoutes {
    /** The questions the questionnaire asks (Questionnaire.code). */
    private static final Set<String> CODES = Set.of("purpose", "likedVoice", "symptom");

    /** device-id -> question code -> answer */
    private final Map<String, Map<String, String>> answers = new ConcurrentHashMap<>();

    static OnboardingRoutes register(ApiStandIn server) {
        OnboardingRoutes r = new OnboardingRoutes();
        server.route("POST", "/api/device/user/questionnaire/create", r::create);
        return r;
    }

    private JsonNode create(Call c) {
        JsonNode list = c.body == null ? null : c.body.get("questionnaires");
        if (list == null || !list.isArray() || list.size() == 0) {
            throw new Failure(400, "QUESTIONNAIRE_EMPTY", "问卷没有回答");
        }
        Map<String, String> given = new LinkedHashMap<>();
        for (JsonNode question : list) {
            String code = question.path("code").asText();
            String answer = question.path("answer").asText();
            if (!CODES.contains(code) || answer.isEmpty()) {
                throw new Failure(400, "QUESTIONNAIRE_INVALID", "无效的回答：" + code);
            }
            given.put(code, answer);
        }
        answers.computeIfAbsent(String.valueOf(c.header("device-id")), id -> new ConcurrentHashMap<>()).putAll(given);
        return null;
    }

    /** The answers a device has given so far (question code -> answer); empty when none. */
    public Map<String, String> answers(String deviceId) {
        return new TreeMap<>(answers.getOrDefault(deviceId, Map.of()));
    }
}
