package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Comparator;
import java.util.List;

/** Records: who visited the user, who liked the user's feeds, who liked a feed, and the new counts. */
class RecordRoutes {

    static void register(StubServer server) {
        Store store = server.store;

        // What arrived since the user last read each list (visits: since the user's visitSeen time).
        server.route("/record/count-new-record", r -> {
            int me = r.user();
            JSONObject user = store.user(me);
            if (user == null) {
                return StubServer.fail(401);
            }
            return StubServer.ok()
                    .put("newVisitNum", store.count(store.visits, v -> v.optInt("obUserId") == me
                            && v.optString("updated_at").compareTo(user.optString("visitSeen")) > 0))
                    .put("newSpreadNum", spreads(store, me).stream().filter(v -> v.optInt("id") > user.optInt("spreadSeen")).count())
                    .put("newReplyNum", store.count(store.replies, x -> MessageRoutes.unread(x, me)))
                    .put("newSystemNum", store.count(store.systemMessages, m -> (m.optInt("userId") == me
                            || m.optInt("userId") == 0) && m.optInt("id") > user.optInt("systemSeen")));
        });

        // The user's visitors, latest visit first, paged by the last updated_at (dateTime). The
        // first page marks them all seen.
        server.route("/record/visit-record", r -> {
            int me = r.user();
            String before = r.get("dateTime", "");
            List<JSONObject> visits = Store.newest(store.visits, v -> v.optInt("obUserId") == me
                    && (before.isEmpty() || v.optString("updated_at").compareTo(before) < 0));
            visits.sort(Comparator.comparing((JSONObject v) -> v.optString("updated_at")).reversed());
            if (before.isEmpty() && !visits.isEmpty() && store.user(me) != null) {
                store.user(me).put("visitSeen", visits.get(0).optString("updated_at"));
            }
            JSONArray result = new JSONArray();
            for (JSONObject visit : Store.pageNo(visits, 0)) {
                result.put(store.person(visit.optInt("userId"), "userId").put("updated_at", visit.optString("updated_at")));
            }
            return server.list(result);
        });

        // Likes on the user's feeds, newest first, paged by remark_id (the like's id): the feed,
        // with the liker's name and avatar. The first page marks them all seen.
        server.route("/record/spread-record", r -> {
            int me = r.user();
            int skipId = r.getInt("skipId", 0);
            List<JSONObject> likes = spreads(store, me);
            if (skipId == 0 && !likes.isEmpty() && store.user(me) != null) {
                store.user(me).put("spreadSeen", Math.max(likes.get(0).optInt("id"), store.user(me).optInt("spreadSeen")));
            }
            JSONArray result = new JSONArray();
            for (JSONObject like : Store.page(likes, skipId, "id")) {
                JSONObject liker = store.person(like.optInt("userId"), "userId");
                result.put(store.feedItem(store.card(like.optInt("feedId")), r).put("remark_id", like.optInt("id"))
                        .put("avatar", liker.optString("avatar")).put("nickname", liker.optString("nickname"))
                        .put("spread_time", like.optString("created_at")));
            }
            return server.list(result);
        });

        // Who liked a feed, newest first, paged by remark_id.
        StubServer.Route likers = r -> {
            int feedId = r.getInt("feedId", 0);
            JSONArray result = new JSONArray();
            for (JSONObject like : Store.page(Store.newest(store.votes, v -> v.optInt("feedId") == feedId
                    && v.optInt("type") == 1), r.getInt("skipId", 0), "id")) {
                result.put(store.person(like.optInt("userId"), "userId").put("remark_id", like.optInt("id"))
                        .put("spread_time", like.optString("created_at")));
            }
            return server.list(result);
        };
        server.route("/record/like-record-by-feed", likers);
        server.route("/visitor/like-record-by-feed", likers);
    }

    /** Likes by others on the user's feeds, newest first. */
    private static List<JSONObject> spreads(Store store, int userId) {
        return Store.newest(store.votes, v -> {
            JSONObject card = store.card(v.optInt("feedId"));
            return v.optInt("type") == 1 && v.optInt("userId") != userId && card != null && card.optInt("userId") == userId;
        });
    }
}
