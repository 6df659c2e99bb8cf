// Part of the backend stand-in (see BackendServer): the course-component library's host
// (CompoentsConfig.REQUEST_URL, system property jdxk.compoents.base, pointed at this server's API
// base) and the pages of text lessons that GET /albums/content (CourseRoutes) serves (area O).
package server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Course pages and the answers the component library posts. Data (data.json):
 * <ul>
 * <li>"coursePages": {id, courseId, name, attr {timeLimit (seconds)}, items [{type, content}]},
 * a lesson's pages in order; "content" is the component's JSON object (the shapes
 * CompoentViewUtils and ComposeCompoentView read), sent to the app as the JSON text
 * Course.PageItem.content holds, with its "/files/..." strings made absolute on this server
 * (Req.withFileUrls).</li>
 * </ul>
 * Answers are kept with the user of the latest session (the library's requests carry no token):
 * "questionAnswers" (one question of a page, the form of PostAnswerQuestionData),
 * "questionGroupAnswers" (a question group: duration in seconds, isRight, answers, and the counts
 * made from them) and "questionLinkAnswers" (a matching game: duration). The reports rank each
 * user's best result: a group by correct answers, then the shorter time; a matching game by the
 * shorter time.
 */
public final class CompoentRoutes implements RouteSet {

    /** Participants a matching game's report lists. */
    static final int LINK_REPORT_SIZE = 10;

    @Override
    public void register(Router router) {
        router.post("/questions/answer", CompoentRoutes::answer);
        router.post("/questions/group/answers", CompoentRoutes::groupAnswers);
        router.post("/questions/group/report", CompoentRoutes::groupReport);
        router.post("/questions/link/answer", CompoentRoutes::linkAnswer);
    }

    /** The lesson's pages (Course.CoursePage) of "coursePages", in the data's order. */
    static List<Object> coursePages(Req req, long courseId) {
        List<Object> pages = new ArrayList<>();
        for (Map<String, Object> page : req.store().table("coursePages")) {
            if (Json.lng(page, "courseId", -1) != courseId) {
                continue;
            }
            List<Object> items = new ArrayList<>();
            for (Map<String, Object> item : Json.maps(page, "items")) {
                Object content = Json.get(item, "content");
                items.add(Json.obj("type", Json.str(item, "type"), "content",
                        content instanceof String ? content : Json.write(req.withFileUrls(content))));
            }
            Map<String, Object> view = Json.obj("id", Json.lng(page, "id", 0), "courseId", courseId,
                    "name", Json.str(page, "name", ""), "items", items);
            if (Json.map(page, "attr") != null) {
                view.put("attr", Json.copy(Json.map(page, "attr")));
            }
            pages.add(view);
        }
        return pages;
    }

    /**
     * POST form PostAnswerQuestionData {courseId, questionId, answer, type, isRight[, url,
     * blankAnswers, blankAnswersIsRight, result, score]}: kept in "questionAnswers".
     */
    static Object answer(Req req) {
        long userId = Json.lng(req.needUser(), "id", -1);
        Map<String, Object> record = Json.obj("userId", userId, "courseId", req.needId("courseId"),
                "questionId", req.needId("questionId"), "answer", req.integer("answer", 0),
                "type", req.integer("type", 0), "isRight", req.bool("isRight", false),
                "time", System.currentTimeMillis());
        for (String name : new String[]{"url", "blankAnswers", "blankAnswersIsRight", "result", "score"}) {
            if (req.has(name)) {
                record.put(name, req.str(name));
            }
        }
        req.store().insert("questionAnswers", record);
        return null;
    }

    /**
     * POST JSON {courseId, questionId, duration, isRight, answers [Course.Answer]}: a question
     * group done, kept in "questionGroupAnswers" with its question and correct counts.
     */
    static Object groupAnswers(Req req) {
        long userId = Json.lng(req.needUser(), "id", -1);
        List<Map<String, Object>> answers = Json.maps(req.body(), "answers");
        int correct = 0;
        for (Map<String, Object> answer : answers) {
            if (Json.bool(answer, "isRight", false)) {
                correct++;
            }
        }
        req.store().insert("questionGroupAnswers", Json.obj("userId", userId, "courseId", req.needId("courseId"),
                "questionId", req.needId("questionId"), "duration", req.lng("duration", 0),
                "isRight", req.bool("isRight", false), "questionCount", answers.size(), "correctCount", correct,
                "answers", Json.copy(answers), "time", System.currentTimeMillis()));
        return null;
    }

    /**
     * POST JSON {courseId, questionId} -> GetQuestionGroupData.GetQuestionGroupReportResponse:
     * the user's best result of the group and its rank among all users' best; NOT_FOUND before
     * the user has answered it.
     */
    static Object groupReport(Req req) {
        Map<String, Object> user = req.needUser();
        long userId = Json.lng(user, "id", -1);
        long courseId = req.needId("courseId");
        long questionId = req.needId("questionId");
        List<Map<String, Object>> ranked = bestPerUser(req.store().table("questionGroupAnswers"), courseId, questionId,
                (a, b) -> {
                    int byCorrect = Integer.compare(Json.integer(b, "correctCount", 0), Json.integer(a, "correctCount", 0));
                    return byCorrect != 0 ? byCorrect : Long.compare(Json.lng(a, "duration", 0), Json.lng(b, "duration", 0));
                });
        for (int i = 0; i < ranked.size(); i++) {
            Map<String, Object> best = ranked.get(i);
            if (Json.lng(best, "userId", -1) == userId) {
                return Json.obj("questionCount", Json.integer(best, "questionCount", 0),
                        "correctCount", Json.integer(best, "correctCount", 0), "rank", i + 1,
                        "duration", Json.integer(best, "duration", 0), "avatar", Json.str(user, "avatar", ""),
                        "nick", Json.str(user, "nick", ""), "courseId", courseId, "questionId", questionId);
            }
        }
        throw ApiError.notFound("答题记录");
    }

    /**
     * POST JSON {courseId, questionId, duration}: a matching game done, kept in
     * "questionLinkAnswers" -> PostLinkQuestionAnswerData.LinkQuestionAnswerResponseData: the
     * fastest (best), the first LINK_REPORT_SIZE (list) and the user's own best (mine), one best
     * result per user.
     */
    static Object linkAnswer(Req req) {
        long userId = Json.lng(req.needUser(), "id", -1);
        long courseId = req.needId("courseId");
        long questionId = req.needId("questionId");
        Store store = req.store();
        store.insert("questionLinkAnswers", Json.obj("userId", userId, "courseId", courseId, "questionId", questionId,
                "duration", req.lng("duration", 0), "time", System.currentTimeMillis()));
        List<Map<String, Object>> ranked = bestPerUser(store.table("questionLinkAnswers"), courseId, questionId,
                (a, b) -> Long.compare(Json.lng(a, "duration", 0), Json.lng(b, "duration", 0)));
        List<Object> list = new ArrayList<>();
        Object mine = null;
        for (int i = 0; i < ranked.size(); i++) {
            Map<String, Object> participant = participant(store, ranked.get(i), i + 1);
            if (i < LINK_REPORT_SIZE) {
                list.add(participant);
            }
            if (Json.lng(ranked.get(i), "userId", -1) == userId) {
                mine = participant;
            }
        }
        return Json.obj("best", list.get(0), "list", list, "mine", mine, "courseId", courseId, "questionId", questionId);
    }

    /** PostLinkQuestionAnswerData.QuestionLinkPartcipant of a result. */
    private static Map<String, Object> participant(Store store, Map<String, Object> result, int rank) {
        Map<String, Object> user = store.userById(Json.lng(result, "userId", -1));
        return Json.obj("avatar", user == null ? "" : Json.str(user, "avatar", ""),
                "nick", user == null ? "" : Json.str(user, "nick", ""), "rank", rank,
                "duration", Json.lng(result, "duration", 0));
    }

    /** The best record of each user for a question (order: better first), sorted the same way. */
    private static List<Map<String, Object>> bestPerUser(List<Map<String, Object>> records, long courseId,
                                                         long questionId, Comparator<Map<String, Object>> better) {
        Map<Long, Map<String, Object>> best = new LinkedHashMap<>();
        for (Map<String, Object> record : records) {
            if (Json.lng(record, "courseId", -1) != courseId || Json.lng(record, "questionId", -1) != questionId) {
                continue;
            }
            long userId = Json.lng(record, "userId", -1);
            Map<String, Object> current = best.get(userId);
            if (current == null || better.compare(record, current) < 0) {
                best.put(userId, record);
            }
        }
        List<Map<String, Object>> ranked = new ArrayList<>(best.values());
        Collections.sort(ranked, better);
        return ranked;
    }
}
