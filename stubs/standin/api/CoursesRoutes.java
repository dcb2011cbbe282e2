/*
 * Part of the API server stand-in (see ApiStandIn): the courses area's endpoints of
 * app.remote.api.ApiService over in-memory state and the plays the app reported — courses and their
 * lessons (a lesson is finished once a play of it reaches the media finish ratio; the next one opens
 * after it, and not on the day another was finished), evaluations (each test keeps its answers, the
 * result is scored from them), a master's detail, awards earned by the plays, the birthday gift, the
 * weekly report and the dashboard computed from the plays. A listener is the member of the request's
 * token, or else the device. Seed data: courses.json beside this file; its lessons join the
 * catalogue's voices and its courses join the feed as course cards. Rewards of membership (sharing
 * a medal) are not on offer here.
 */
package standin.api;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.time.DayOfWeek;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.TextStyle;
import java.time.temporal.IsoFields;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import standin.api.ApiStandIn.Call;
import standin.api.ApiStandIn.Failure;

final class CoursesRoutes {
    /** The app's days and hours are China's (GMT+8). */
    private static final ZoneId APP_ZONE = ZoneId.of("GMT+8");
    /** The report's seven periods of the day, by their first hour. */
    private static final int[] PERIOD_STARTS = {0, 6, 9, 12, 14, 18, 21};
    private static final String[] PERIOD_NAMES = {"凌晨", "早晨", "上午", "中午", "下午", "傍晚", "夜晚"};

    private final ApiStandIn server;
    private final Catalogue catalogue;
    private final JsonNode seed;
    /** testId -> {listener, courseId, answers: {questionId: answer}} */
    private final Map<Long, ObjectNode> tests = new ConcurrentHashMap<>();
    /** "listener courseId" -> the result of the listener's last finished evaluation of the course */
    private final Map<String, ObjectNode> results = new ConcurrentHashMap<>();
    /** listener -> the codes of the awards they have claimed */
    private final Map<String, Set<String>> claimed = new ConcurrentHashMap<>();
    /** listener -> the year their birthday gift was last given */
    private final Map<String, Integer> birthdayGifts = new ConcurrentHashMap<>();
    private final AtomicLong ids = new AtomicLong(9000);

    /** One media listened to on one day: how far it got and when it was first reported. */
    private static final class Play {
        final long mediaId;
        final long at;
        long playedTo;

        Play(long mediaId, long at) {
            this.mediaId = mediaId;
            this.at = at;
        }
    }

    private CoursesRoutes(ApiStandIn server, Catalogue catalogue) throws IOException {
        this.server = server;
        this.catalogue = catalogue;
        this.seed = server.json.readTree(CoursesRoutes.class.getResourceAsStream("courses.json"));
    }

    static CoursesRoutes register(ApiStandIn server, Catalogue catalogue) throws IOException {
        CoursesRoutes r = new CoursesRoutes(server, catalogue);
        ((ArrayNode) catalogue.seed().get("voices")).addAll((ArrayNode) r.seed.get("lessons"));
        ((ObjectNode) catalogue.seed()).set("courses", r.seed.get("courses"));
        // courses and lessons
        server.route("GET", "/api/member/course/detail/{id}", c -> r.detail(c));
        server.route("GET", "/api/member/course/{id}/subCourses/list", c -> r.lessons(c));
        // evaluations
        String evaluation = "/api/member/course/evaluation/";
        server.route("GET", evaluation + "{courseId}/detail", c -> r.evaluationOf(r.course(c.varLong("courseId"))));
        server.route("GET", evaluation + "{courseId}/init", c -> r.init(c));
        server.route("POST", evaluation + "{testId}/question/answer", c -> r.answer(c));
        server.route("POST", evaluation + "{testId}/finish", c -> r.finish(c));
        server.route("GET", evaluation + "{courseId}/last/finished", c -> r.results.get(r.listener(c) + " " + c.vars.get("courseId")));
        // masters
        server.route("POST", "/api/master/detail", c -> r.master(c.body.path("id").asLong()));
        // awards
        server.route("GET", "/api/member/award/list", c -> r.awards(c, false));
        server.route("GET", "/api/member/award/tryAward", c -> r.awards(c, true));
        server.route("GET", "/api/member/award/detail/{code}", c -> r.award(r.awardSeed(c.vars.get("code")), r.listener(c)));
        server.route("GET", "/api/member/award/tryClaim/{code}", c -> r.claim(c));
        server.route("GET", "/api/shareMedal/shareMedal/{id}/url", c -> r.text(server.baseUrl() + "share/medal/" + c.vars.get("id")));
        server.route("GET", "/api/rewardVip/isShow/{type}", c -> r.bool(false));
        server.route("POST", "/api/rewardVip/receive/{type}", c -> {
            throw new Failure(400, "REWARD_CLOSED", "活动已结束");
        });
        // birthday gift
        server.route("GET", "/api/birthdayAward/info", c -> r.bool(r.birthdayGiftDue(c)));
        server.route("GET", "/api/birthdayAward/callBack", c -> r.takeBirthdayGift(c));
        server.route("GET", "/api/shareBirthday/url", c -> r.text(server.baseUrl() + "share/birthday/" + catalogue.member(c).get("memberId").asLong()));
        // weekly report and dashboard
        server.route("GET", "/api/member/report/weekly", c -> r.weeklyReport(c));
        server.route("GET", "/api/member/report/latest", c -> r.dashboard(c));
        return r;
    }

    private String listener(Call c) {
        if (c.header("kxkq-auth-token") != null) {
            return "member " + catalogue.member(c).get("memberId").asLong();
        }
        return "device " + c.header("device-id");
    }

    private JsonNode bool(boolean value) {
        return server.json.getNodeFactory().booleanNode(value);
    }

    private JsonNode text(String value) {
        return server.json.getNodeFactory().textNode(value);
    }

    // ---- courses ----

    private JsonNode course(long id) {
        for (JsonNode course : seed.get("courses")) {
            if (course.get("id").asLong() == id) {
                return course;
            }
        }
        throw new Failure(404, "COURSE_NOT_FOUND", "课程不存在");
    }

    /** A course as the app's CourseContent: cover, head image and the intro pages in its colour. */
    ObjectNode course(JsonNode seedCourse) {
        ObjectNode course = seedCourse.deepCopy();
        String color = course.remove("color").asText();
        course.remove("tags");
        course.remove("lessons");
        course.put("cover", "/media/img/" + color + ".png");
        course.put("headImg", "/media/img/" + color + "-360x200.png");
        course.putArray("mainImgs").add("/media/img/" + color + "-360x240.png").add("/media/img/8E9BD8-360x240.png");
        course.putArray("coverBackgroundColors").add("#FF" + color).add("#FF" + color);
        return course;
    }

    private JsonNode detail(Call c) {
        JsonNode course = course(c.varLong("id"));
        Map<Long, LocalDate> done = finishedLessons(listener(c));
        boolean started = false;
        for (JsonNode lesson : course.get("lessons")) {
            started |= done.containsKey(lesson.asLong());
        }
        return server.json.createObjectNode().put("started", started);
    }

    /** Lessons in order; one is locked until the one before it is finished, and on a day another was finished. */
    private JsonNode lessons(Call c) {
        JsonNode course = course(c.varLong("id"));
        Map<Long, LocalDate> done = finishedLessons(listener(c));
        LocalDate today = LocalDate.now(APP_ZONE);
        boolean finishedToday = false;
        for (JsonNode lesson : course.get("lessons")) {
            finishedToday |= today.equals(done.get(lesson.asLong()));
        }
        ArrayNode list = server.json.createArrayNode();
        boolean previousDone = true;
        for (JsonNode lesson : course.get("lessons")) {
            long id = lesson.asLong();
            boolean finished = done.containsKey(id);
            ObjectNode item = list.addObject().put("id", id).put("finished", finished);
            item.put("locked", !finished && (!previousDone || finishedToday));
            item.set("subCourse", catalogue.media(id));
            previousDone = finished;
        }
        return list;
    }

    /** lessonId -> the day the listener first played it to the media finish ratio */
    private Map<Long, LocalDate> finishedLessons(String listener) {
        double ratio = Double.parseDouble(catalogue.seed().path("settings").path("media.finish.ratio").asText("0.9"));
        Map<Long, LocalDate> done = new HashMap<>();
        for (Play play : plays(listener)) {
            if (play.playedTo >= ratio * server.catalogueDuration(play.mediaId) * 1000) {
                done.putIfAbsent(play.mediaId, day(play.at));
            }
        }
        return done;
    }

    // ---- evaluations ----

    private JsonNode evaluationSeed(JsonNode course) {
        for (JsonNode evaluation : seed.get("evaluations")) {
            if (evaluation.get("id").asLong() == course.path("evaluationId").asLong()) {
                return evaluation;
            }
        }
        return null;
    }

    /** The evaluation as the app sees it: its questions without their scores. */
    private JsonNode evaluationOf(JsonNode course) {
        JsonNode evaluation = evaluationSeed(course);
        if (evaluation == null) {
            return null;
        }
        ObjectNode shown = evaluation.deepCopy();
        shown.remove("results");
        for (JsonNode question : shown.get("questions")) {
            ((ObjectNode) question).remove("bands");
            withoutScores(question.path("answers"));
            for (JsonNode nested : question.path("nestedAnswers")) {
                withoutScores(nested.path("answers"));
            }
        }
        return shown;
    }

    private static void withoutScores(JsonNode answers) {
        for (JsonNode answer : answers) {
            ((ObjectNode) answer).remove("score");
        }
    }

    private JsonNode init(Call c) {
        JsonNode course = course(c.varLong("courseId"));
        if (evaluationSeed(course) == null) {
            throw new Failure(404, "EVALUATION_NOT_FOUND", "该课程没有测评");
        }
        long id = ids.incrementAndGet();
        ObjectNode test = server.json.createObjectNode().put("listener", listener(c)).put("courseId", course.get("id").asLong());
        test.putObject("answers");
        tests.put(id, test);
        ObjectNode init = server.json.createObjectNode().put("id", id);
        init.set("evaluation", evaluationOf(course));
        return init;
    }

    private ObjectNode test(Call c) {
        ObjectNode test = tests.get(c.varLong("testId"));
        if (test == null || !test.get("listener").asText().equals(listener(c))) {
            throw new Failure(404, "EVALUATION_NOT_FOUND", "测评不存在");
        }
        return test;
    }

    private JsonNode question(ObjectNode test, long questionId) {
        for (JsonNode question : evaluationSeed(course(test.get("courseId").asLong())).get("questions")) {
            if (question.get("id").asLong() == questionId) {
                return question;
            }
        }
        throw new Failure(400, "QUESTION_NOT_FOUND", "题目不存在");
    }

    /** Keeps an answer that the question can score; an empty or unknown one is refused. */
    private JsonNode answer(Call c) {
        ObjectNode test = test(c);
        long questionId = c.body.path("questionId").asLong();
        String answer = c.body.path("answer").asText("");
        if (score(question(test, questionId), answer) < 0) {
            throw new Failure(400, "ANSWER_INVALID", "请先完成这道题");
        }
        ((ObjectNode) test.get("answers")).put(String.valueOf(questionId), answer);
        return bool(true);
    }

    /** The answer's score, or -1 when it is not an answer to the question. */
    private static int score(JsonNode question, String answer) {
        switch (question.get("type").asText()) {
            case "SINGLE_CHOICE":
                return choiceScore(question.get("answers"), answer);
            case "NESTED_CHOICE": {
                String[] parts = answer.split("\\|", -1);
                if (parts.length != question.get("nestedAnswers").size()) {
                    return -1;
                }
                int sum = 0;
                for (int i = 0; i < parts.length; i++) {
                    int score = choiceScore(question.get("nestedAnswers").get(i).get("answers"), parts[i]);
                    if (score < 0) {
                        return -1;
                    }
                    sum += score;
                }
                return sum;
            }
            case "DATETIME_CLOCK":
            case "DATETIME_INPUT": {
                String[] hm = answer.split(":");
                if (hm.length != 2 || !hm[0].matches("\\d{1,2}") || !hm[1].matches("\\d{1,2}")) {
                    return -1;
                }
                int hour = Integer.parseInt(hm[0]);
                int minute = Integer.parseInt(hm[1]);
                boolean clock = question.get("type").asText().equals("DATETIME_CLOCK");
                if (minute > 59 || (clock && hour > 23)) {
                    return -1;
                }
                // a bedtime counts from noon, so 01:00 is later than 23:00; a duration counts from zero
                int minutes = clock ? (hour * 60 + minute + 720) % 1440 : hour * 60 + minute;
                for (JsonNode band : question.get("bands")) {
                    if (minutes <= band.get("upTo").asInt()) {
                        return band.get("score").asInt();
                    }
                }
                return -1;
            }
            default:
                return -1;
        }
    }

    private static int choiceScore(JsonNode answers, String answer) {
        for (JsonNode choice : answers) {
            if (choice.get("description").asText().equals(answer)) {
                return choice.get("score").asInt();
            }
        }
        return -1;
    }

    /** Scores every answer; the result's text and colours are those of the band the sum falls in. */
    private JsonNode finish(Call c) {
        ObjectNode test = test(c);
        JsonNode evaluation = evaluationSeed(course(test.get("courseId").asLong()));
        int sum = 0;
        for (JsonNode question : evaluation.get("questions")) {
            JsonNode answer = test.get("answers").get(question.get("id").asText());
            if (answer == null) {
                throw new Failure(400, "EVALUATION_UNFINISHED", "还有题目没有作答");
            }
            sum += score(question, answer.asText());
        }
        JsonNode band = null;
        for (JsonNode b : evaluation.get("results")) {
            band = band == null && sum <= b.get("upTo").asInt() ? b : band;
        }
        ObjectNode result = server.json.createObjectNode().put("id", ids.incrementAndGet());
        result.put("evaluationId", evaluation.get("id").asLong()).put("score", sum);
        result.put("text", String.format(band.get("text").asText(), sum));
        result.put("bgImg", "/media/img/" + band.get("color").asText() + "-360x640.png");
        result.put("fontColor", band.get("fontColor").asText());
        results.put(test.get("listener").asText() + " " + test.get("courseId").asLong(), result);
        tests.remove(c.varLong("testId"));
        return result;
    }

    // ---- masters ----

    private JsonNode master(long id) {
        JsonNode seedMaster = catalogue.find("masters", id);
        if (seedMaster == null) {
            throw new Failure(404, "MASTER_NOT_FOUND", "老师不存在");
        }
        ObjectNode master = seedMaster.deepCopy();
        ArrayNode medias = master.putArray("medias");
        for (JsonNode voice : catalogue.seed().get("voices")) {
            if (voice.path("masterId").asLong() == id && voice.path("tags").size() > 0) {
                medias.add(catalogue.content("voices", voice));
            }
        }
        return master;
    }

    // ---- awards ----

    private JsonNode awardSeed(String code) {
        for (JsonNode award : seed.get("awards")) {
            if (award.get("code").asText().equals(code)) {
                return award;
            }
        }
        throw new Failure(404, "AWARD_NOT_FOUND", "奖章不存在");
    }

    /** Whether the listener's plays meet the award's rule; a "claim" award is earned by claiming it. */
    private boolean earned(JsonNode award, String listener) {
        String rule = award.get("rule").asText();
        if (rule.equals("claim")) {
            return claimedBy(listener).contains(award.get("code").asText());
        }
        int count = 0;
        for (Play play : plays(listener)) {
            count += rule.equals("plays") || rule.equals(sort(play.mediaId)) ? 1 : 0;
        }
        return count >= award.get("count").asInt();
    }

    private Set<String> claimedBy(String listener) {
        return claimed.computeIfAbsent(listener, k -> ConcurrentHashMap.newKeySet());
    }

    private ObjectNode award(JsonNode seedAward, String listener) {
        ObjectNode award = server.json.createObjectNode();
        int index = 0;
        while (seed.get("awards").get(index) != seedAward) {
            index++;
        }
        award.put("id", 501 + index).put("code", seedAward.get("code").asText());
        award.put("title", seedAward.get("title").asText()).put("description", seedAward.get("description").asText());
        award.put("img", "/media/img/" + seedAward.get("color").asText() + ".png").put("greyImg", "/media/img/9E9E9E.png");
        award.put("hadAwarded", earned(seedAward, listener));
        award.put("hadClaimed", claimedBy(listener).contains(seedAward.get("code").asText()));
        award.set("recommendedMedias", catalogue.tagged("newest"));
        return award;
    }

    /** Every award with the listener's state; or (tryAward) those earned and not yet claimed. */
    private JsonNode awards(Call c, boolean newlyEarned) {
        String listener = listener(c);
        ArrayNode list = server.json.createArrayNode();
        for (JsonNode seedAward : seed.get("awards")) {
            ObjectNode award = award(seedAward, listener);
            if (!newlyEarned || (award.get("hadAwarded").asBoolean() && !award.get("hadClaimed").asBoolean())) {
                list.add(award);
            }
        }
        return list;
    }

    private JsonNode claim(Call c) {
        JsonNode seedAward = awardSeed(c.vars.get("code"));
        String listener = listener(c);
        if (!seedAward.get("rule").asText().equals("claim") && !earned(seedAward, listener)) {
            throw new Failure(400, "AWARD_NOT_EARNED", "还没有获得这枚奖章");
        }
        claimedBy(listener).add(seedAward.get("code").asText());
        return award(seedAward, listener);
    }

    // ---- birthday gift ----

    /** Due on the member's birthday (their day in China), once a year. */
    private boolean birthdayGiftDue(Call c) {
        if (c.header("kxkq-auth-token") == null) {
            return false;
        }
        ObjectNode member = catalogue.member(c);
        LocalDate today = LocalDate.now(APP_ZONE);
        if (!member.hasNonNull("birthday")) {
            return false;
        }
        LocalDate birthday = LocalDate.parse(member.get("birthday").asText().substring(0, 10));
        return birthday.getMonth() == today.getMonth() && birthday.getDayOfMonth() == today.getDayOfMonth()
                && !Integer.valueOf(today.getYear()).equals(birthdayGifts.get(listener(c)));
    }

    private JsonNode takeBirthdayGift(Call c) {
        boolean due = birthdayGiftDue(c);
        if (due) {
            birthdayGifts.put(listener(c), LocalDate.now(APP_ZONE).getYear());
        }
        return bool(due);
    }

    // ---- plays, the weekly report and the dashboard ----

    /** The listener's plays, one per media and day, from the play logs and traces the app reported. */
    private List<Play> plays(String listener) {
        Map<String, Play> plays = new LinkedHashMap<>();
        for (JsonNode entry : catalogue.logs) {
            String path = entry.path("path").asText();
            if (!listener.equals(entry.path("listener").asText()) || !path.startsWith("/api/play/log")) {
                continue;
            }
            JsonNode body = entry.path("body");
            List<JsonNode> items = new ArrayList<>();
            if (path.equals("/api/play/log")) {
                items.add(body);
            } else {
                (body.isArray() ? body : body.path("mediaLogs")).forEach(items::add);
            }
            long at = entry.path("at").asLong();
            for (JsonNode item : items) {
                long mediaId = item.path("mediaId").asLong();
                Play play = plays.computeIfAbsent(mediaId + " " + day(at), k -> new Play(mediaId, at));
                play.playedTo = Math.max(play.playedTo, item.path("playedTo").asLong());
            }
        }
        return new ArrayList<>(plays.values());
    }

    private static LocalDate day(long at) {
        return Instant.ofEpochMilli(at).atZone(APP_ZONE).toLocalDate();
    }

    /** "betterSleep" or "relax": the root of the menu tree under which one of the voice's tags stands. */
    private String sort(long mediaId) {
        JsonNode voice = catalogue.find("voices", mediaId);
        for (String root : new String[]{"betterSleep", "relax"}) {
            for (JsonNode tag : voice == null ? server.json.createArrayNode() : voice.path("tags")) {
                if (label(catalogue.seed().get("tree").get(root), tag.asText()) != null) {
                    return root;
                }
            }
        }
        return null;
    }

    /** The name of the tree node with that code below (or at) the node, else null. */
    private static String label(JsonNode node, String code) {
        if (code.equals(node.path("tagCode").asText())) {
            return node.path("name").asText();
        }
        for (String children : new String[]{"nodeList", "subMenus"}) {
            for (JsonNode child : node.path(children)) {
                String name = label(child, code);
                if (name != null) {
                    return name;
                }
            }
        }
        return null;
    }

    /** The names of the sleep and relax nodes the voice is tagged with. */
    private List<String> labels(long mediaId) {
        List<String> names = new ArrayList<>();
        JsonNode voice = catalogue.find("voices", mediaId);
        for (JsonNode tag : voice == null ? server.json.createArrayNode() : voice.path("tags")) {
            for (String code : new String[]{"betterSleep", "relax"}) {
                JsonNode root = catalogue.seed().get("tree").get(code);
                String name = code.equals(tag.asText()) ? null : label(root, tag.asText());
                if (name != null && !names.contains(name)) {
                    names.add(name);
                }
            }
        }
        return names;
    }

    private static int minutes(long ms) {
        return (int) ((ms + 59_999) / 60_000);
    }

    private static int period(int hour) {
        int i = PERIOD_STARTS.length - 1;
        while (PERIOD_STARTS[i] > hour) {
            i--;
        }
        return i;
    }

    /** The member's report of the last seven days, with the newest voices to try next. */
    private JsonNode weeklyReport(Call c) {
        String listener = "member " + catalogue.member(c).get("memberId").asLong();
        long since = System.currentTimeMillis() - 7L * 24 * 3600 * 1000;
        List<Play> week = new ArrayList<>();
        for (Play play : plays(listener)) {
            if (play.at >= since) {
                week.add(play);
            }
        }
        ZonedDateTime now = ZonedDateTime.now(APP_ZONE);
        ObjectNode report = server.json.createObjectNode();
        report.put("id", now.get(IsoFields.WEEK_BASED_YEAR) * 100L + now.get(IsoFields.WEEK_OF_WEEK_BASED_YEAR));
        long total = 0;
        int[] periods = new int[PERIOD_STARTS.length];
        Map<String, Integer> labels = new TreeMap<>();
        Map<Long, Integer> sleepVoices = new LinkedHashMap<>();
        Map<Integer, Integer> relaxHours = new HashMap<>();
        Map<DayOfWeek, Integer> relaxDays = new HashMap<>();
        int sleepPlays = 0;
        int relaxPlays = 0;
        for (Play play : week) {
            total += play.playedTo;
            ZonedDateTime at = Instant.ofEpochMilli(play.at).atZone(APP_ZONE);
            periods[period(at.getHour())] += minutes(play.playedTo);
            for (String name : labels(play.mediaId)) {
                labels.merge(name, 1, Integer::sum);
            }
            String sort = sort(play.mediaId);
            if ("betterSleep".equals(sort)) {
                sleepPlays++;
                sleepVoices.merge(play.mediaId, 1, Integer::sum);
            } else if ("relax".equals(sort)) {
                relaxPlays++;
                relaxHours.merge(at.getHour(), 1, Integer::sum);
                relaxDays.merge(at.getDayOfWeek(), 1, Integer::sum);
            }
        }
        report.put("totalPracticeTime", total > 0 ? minutes(total) : 0);
        ArrayNode bars = report.putArray("practiceTimesOfDay");
        for (int minutes : periods) {
            bars.add(minutes);
        }
        ArrayNode improved = report.putArray("improvedLabels");
        labels.forEach((name, count) -> improved.addObject().put("name", name).put("count", count).put("percent", (double) count / week.size()));
        if (relaxPlays > 0) {
            int hour = most(relaxHours);
            ObjectNode moment = report.putObject("relaxMoment").put("atHour", hour).put("ofDay", PERIOD_NAMES[period(hour)]);
            moment.put("ofWeek", most(relaxDays).getDisplayName(TextStyle.SHORT, Locale.CHINA));
        }
        if (sleepPlays > 0) {
            ObjectNode fav = report.putObject("betterSleepFav").put("count", sleepPlays);
            fav.set("favMedia", catalogue.content("voices", catalogue.find("voices", most(sleepVoices))));
            ArrayNode favLabels = fav.putArray("labelCounts");
            Map<String, Integer> sleepLabels = new TreeMap<>();
            sleepVoices.forEach((id, count) -> labels(id).forEach(name -> sleepLabels.merge(name, count, Integer::sum)));
            double sleepTotal = sleepPlays;
            sleepLabels.forEach((name, count) -> favLabels.addObject().put("name", name).put("count", count).put("percent", count / sleepTotal));
        }
        report.put("moreLike", sleepPlays >= relaxPlays ? "betterSleep" : "relax");
        report.put("popUpImg", "/media/img/30318F-300x400.png");
        ObjectNode resp = server.json.createObjectNode();
        resp.set("report", report);
        resp.set("recommendedMedias", catalogue.tagged("newest"));
        return resp;
    }

    private static <K> K most(Map<K, Integer> counts) {
        K best = null;
        for (Map.Entry<K, Integer> e : counts.entrySet()) {
            best = best == null || e.getValue() > counts.get(best) ? e.getKey() : best;
        }
        return best;
    }

    /** All-time minutes, the run of days practised up to today, plays by sort and the latest award earned. */
    private JsonNode dashboard(Call c) {
        String listener = listener(c);
        List<Play> plays = plays(listener);
        long total = 0;
        int sleep = 0;
        int relax = 0;
        Set<LocalDate> days = ConcurrentHashMap.newKeySet();
        for (Play play : plays) {
            total += play.playedTo;
            days.add(day(play.at));
            String sort = sort(play.mediaId);
            sleep += "betterSleep".equals(sort) ? 1 : 0;
            relax += "relax".equals(sort) ? 1 : 0;
        }
        int run = 0;
        for (LocalDate d = LocalDate.now(APP_ZONE); days.contains(d); d = d.minusDays(1)) {
            run++;
        }
        ObjectNode dashboard = server.json.createObjectNode().put("practiceTotalTime", total > 0 ? minutes(total) : 0);
        dashboard.put("continuePracticeDay", run).put("betterSleepPracticeCount", sleep).put("relaxPracticeCount", relax);
        JsonNode latest = null;
        for (JsonNode seedAward : seed.get("awards")) {
            latest = earned(seedAward, listener) ? award(seedAward, listener) : latest;
        }
        dashboard.set("latestAward", latest);
        return dashboard;
    }
}
