/*
 * Registers the feed routes over the store's cards, votes, replies and reports. Most lists go
 * through feeds(): newest first, paged by skipId. hot() sorts by store.hotter, highest first, and
 * pages by skipPage. The random stack shuffles other users' cards the viewer has not voted on,
 * keeps page 0 and adds one to read_num for each card returned. Each user has at most one vote row
 * per feed, so voting again overwrites its type. add() checks, in order, the user (401), the
 * content (400), distinct reporters reaching REPORT_LIMIT (201) and a banned substring (202). It
 * stores x and y only when neither is NaN. Deleting a card also removes its votes and replies.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/** Feeds (cards): the lists, publishing, votes and deleting. */
class FeedRoutes {

    /** Distinct reporters after which a user may no longer publish (status 201). */
    static final int REPORT_LIMIT = 3;

    static void register(StubServer server) {
        Store store = server.store;

        // The card stack: feeds the user has not voted on, not the user's own, in random order.
        both(server, "get-feeds-by-random", r -> {
            int me = r.user();
            List<JSONObject> cards = Store.newest(store.cards, c -> c.optInt("userId") != me
                    && Store.find(store.votes, v -> v.optInt("userId") == me
                    && v.optInt("feedId") == c.optInt("id")) == null);
            Collections.shuffle(cards);
            cards = Store.pageNo(cards, 0);
            for (JSONObject card : cards) {
                card.put("read_num", card.optInt("read_num") + 1);
            }
            return server.list(store.feedItems(cards, r));
        });

        // Newest first, paged by the last id.
        both(server, "get-all-new-feeds", r -> feeds(server, r, c -> true));
        both(server, "get-new-feeds", r -> feeds(server, r, c -> Store.metres(r, c) <= Store.NEAR));
        server.route("/card/get-feeds-by-position", r -> feeds(server, r, c -> Store.metres(r, c) <= Store.NEAR));
        both(server, "get-anonymous-feeds", r -> feeds(server, r, c -> c.optInt("is_anonymous") != 0));
        server.route("/card/get-feeds-by-topic", r -> feeds(server, r, c -> c.optInt("topicId") == r.getInt("topicId", 0)));
        server.route("/card/get-my-feeds", r -> feeds(server, r, c -> c.optInt("userId") == r.user()));
        // Another user's page: their feeds that carry their name; a signed-in viewer's visit is recorded.
        both(server, "get-user-feeds", r -> {
            int owner = r.getInt("userId", 0);
            if (r.getInt("skipId", 0) == 0) {
                ProfileRoutes.visit(store, r.sessionUser(), owner);
            }
            return feeds(server, r, c -> c.optInt("userId") == owner && c.optInt("is_anonymous") == 0);
        });
        server.route("/card/get-my-replied-feeds", r -> feeds(server, r, c -> Store.find(store.replies,
                x -> x.optInt("feedId") == c.optInt("id") && x.optInt("userId") == r.user()) != null));

        // Hot: by hotter, then newest; paged by page number.
        both(server, "get-hot-feeds", r -> hot(server, r, c -> true));
        server.route("/card/get-hot-feeds-by-topic", r -> hot(server, r, c -> c.optInt("topicId") == r.getInt("topicId", 0)));

        // Feeds the user liked, newest like first; remarkId (the vote's id) is the cursor.
        server.route("/card/get-my-yes-feeds", r -> {
            int me = r.user();
            List<JSONObject> likes = Store.page(Store.newest(store.votes, v -> v.optInt("userId") == me
                    && v.optInt("type") == 1 && store.card(v.optInt("feedId")) != null), r.getInt("skipId", 0), "id");
            JSONArray result = new JSONArray();
            for (JSONObject like : likes) {
                result.put(store.feedItem(store.card(like.optInt("feedId")), r).put("remarkId", like.optInt("id")));
            }
            return server.list(result);
        });

        server.route("/card/choose-like-or-dislike", r -> {
            int me = r.user();
            int type = r.getInt("type", 0);
            JSONObject card = store.card(r.getInt("feedId", 0));
            if (me == 0 || store.user(me) == null) {
                return StubServer.fail(401);
            }
            if (card == null) {
                return StubServer.fail(404);
            }
            if (type != 1 && type != 2) {
                return StubServer.fail(400);
            }
            JSONObject vote = Store.find(store.votes, v -> v.optInt("userId") == me && v.optInt("feedId") == card.optInt("id"));
            if (vote == null) {
                vote = store.row(store.votes).put("userId", me).put("feedId", card.optInt("id"));
            }
            vote.put("type", type);
            return StubServer.ok();
        });

        server.route("/card/add-text", r -> add(store, r, 1, -1, 0));
        server.route("/card/add-text-by-topic", r -> add(store, r, 1, r.getInt("topicId", 0), 0));
        server.route("/card/add-text-by-anonymous", r -> add(store, r, 1, -1, 1));
        server.route("/card/add-photo", r -> add(store, r, 0, -1, 0));
        server.route("/card/add-photo-by-topic", r -> add(store, r, 0, r.getInt("topicId", 0), 0));
        server.route("/card/add-photo-by-anonymous", r -> add(store, r, 0, -1, 1));

        // Only the author deletes; the feed's votes and replies go with it.
        server.route("/card/delete-photo", r -> {
            JSONObject card = store.card(r.getInt("photoId", 0));
            if (card == null) {
                return StubServer.fail(404);
            }
            if (card.optInt("userId") != r.user()) {
                return StubServer.fail(403);
            }
            int id = card.optInt("id");
            store.cards.remove(card);
            store.votes.removeIf(v -> v.optInt("feedId") == id);
            store.replies.removeIf(x -> x.optInt("feedId") == id);
            return StubServer.ok();
        });
    }

    /** A /card/ list that visitors reach under /visitor/ too. */
    private static void both(StubServer server, String name, StubServer.Route route) {
        server.route("/card/" + name, route);
        server.route("/visitor/" + name, route);
    }

    private static JSONObject feeds(StubServer server, StubServer.Request r, java.util.function.Predicate<JSONObject> test)
            throws Exception {
        return server.list(server.store.feedItems(Store.page(Store.newest(server.store.cards, test),
                r.getInt("skipId", 0), "id"), r));
    }

    private static JSONObject hot(StubServer server, StubServer.Request r, java.util.function.Predicate<JSONObject> test)
            throws Exception {
        Store store = server.store;
        List<JSONObject> cards = Store.newest(store.cards, test);
        cards.sort(Comparator.comparingInt(c -> -store.hotter(c)));
        return server.list(store.feedItems(Store.pageNo(cards, r.getInt("skipPage", 0)), r));
    }

    /** 200 published; 201 the author is restricted (reported by REPORT_LIMIT users); 202 a banned word. */
    private static JSONObject add(Store store, StubServer.Request r, int type, int topicId, int anonymous) throws Exception {
        int me = r.user();
        String text = r.get("text", "");
        if (store.user(me) == null) {
            return StubServer.fail(401);
        }
        if (type == 1 ? text.trim().isEmpty() : r.get("photoUrl", "").isEmpty()) {
            return StubServer.fail(400);
        }
        java.util.Set<Integer> reporters = new java.util.HashSet<Integer>();
        for (JSONObject report : store.reports) {
            if (report.optInt("targetUserId") == me) {
                reporters.add(report.optInt("userId"));
            }
        }
        if (reporters.size() >= REPORT_LIMIT) {
            return new JSONObject().put("status", 201);
        }
        JSONArray banned = store.data.getJSONArray("bannedWords");
        for (int i = 0; i < banned.length(); i++) {
            if (text.contains(banned.getString(i))) {
                return new JSONObject().put("status", 202);
            }
        }
        JSONObject card = store.row(store.cards).put("userId", me).put("type", type).put("text", text)
                .put("photo_url", type == 0 ? r.get("photoUrl") : "").put("topicId", topicId)
                .put("is_anonymous", anonymous).put("read_num", 0);
        double x = Store.coordinate(r.get("x_position", ""));
        double y = Store.coordinate(r.get("y_position", ""));
        if (!Double.isNaN(x) && !Double.isNaN(y)) {
            card.put("x", x).put("y", y);
        }
        return StubServer.ok();
    }
}
