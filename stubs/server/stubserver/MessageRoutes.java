package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Replies on feeds, the new-reply messages, and system messages. */
class MessageRoutes {

    static void register(StubServer server) {
        Store store = server.store;

        // type 1 a reply, 2 a reply to toUserId, 3 anonymous. The feed's author and the one
        // replied to (not the replier) get it as a new reply.
        server.route("/reply/reply-to-photo", r -> {
            int me = r.user();
            JSONObject card = store.card(r.getInt("photoId", 0));
            int type = r.getInt("type", 1);
            int to = type == 2 ? r.getInt("toUserId", 0) : 0;
            if (store.user(me) == null) {
                return StubServer.fail(401);
            }
            if (card == null) {
                return StubServer.fail(404);
            }
            if (r.get("text", "").trim().isEmpty()) {
                return StubServer.fail(400);
            }
            JSONArray unread = new JSONArray();
            int owner = card.optInt("userId");
            if (owner != me) {
                unread.put(owner);
            }
            if (to != 0 && to != me && to != owner && store.user(to) != null) {
                unread.put(to);
            }
            store.row(store.replies).put("feedId", card.optInt("id")).put("userId", me).put("toUserId", to)
                    .put("type", type).put("text", r.get("text")).put("unread", unread);
            return StubServer.ok();
        });

        // A feed's replies, newest first, paged by the last id.
        StubServer.Route list = r -> {
            int feedId = r.getInt("feedId", 0);
            return server.list(replyItems(store, Store.page(Store.newest(store.replies,
                    x -> x.optInt("feedId") == feedId), r.getInt("skipId", 0), "id")));
        };
        server.route("/reply/get-reply-list", list);
        server.route("/visitor/get-reply-list", list);

        // Every reply the user received (on their feeds or addressed to them), newest first.
        server.route("/reply/get-all-replies", r -> {
            int me = r.user();
            return server.list(replyItems(store, Store.page(Store.newest(store.replies, x -> received(store, x, me)),
                    r.getInt("skipId", 0), "id")));
        });

        // The feeds with replies the user has not read, the most recently replied first.
        server.route("/reply/get-new-reply", r -> {
            int me = r.user();
            Map<Integer, Integer> counts = new LinkedHashMap<Integer, Integer>();
            for (JSONObject reply : Store.newest(store.replies, x -> unread(x, me))) {
                Integer n = counts.get(reply.optInt("feedId"));
                counts.put(reply.optInt("feedId"), n == null ? 1 : n + 1);
            }
            JSONArray result = new JSONArray();
            for (Map.Entry<Integer, Integer> entry : counts.entrySet()) {
                JSONObject item = store.feedItem(store.card(entry.getKey()), r);
                item.put("user_id", item.remove("userId")).put("new_reply_num", entry.getValue());
                result.put(item);
            }
            return server.list(result);
        });

        // photoId: the feed whose new replies the user has now read.
        server.route("/message/read-new-message", r -> {
            int me = r.user();
            int feedId = r.getInt("photoId", 0);
            for (JSONObject reply : store.replies) {
                if (reply.optInt("feedId") == feedId && unread(reply, me)) {
                    JSONArray unread = reply.getJSONArray("unread");
                    for (int i = unread.length() - 1; i >= 0; i--) {
                        if (unread.optInt(i) == me) {
                            unread.remove(i);
                        }
                    }
                }
            }
            return StubServer.ok();
        });

        // The user's system messages (and those to everyone), newest first; now all seen.
        server.route("/message/get-system-message", r -> {
            int me = r.user();
            JSONArray result = new JSONArray();
            int seen = 0;
            for (JSONObject message : Store.newest(store.systemMessages, m -> m.optInt("userId") == me || m.optInt("userId") == 0)) {
                result.put(new JSONObject().put("text", message.optString("text")).put("created_at", message.optString("created_at")));
                seen = Math.max(seen, message.optInt("id"));
            }
            if (store.user(me) != null) {
                store.user(me).put("systemSeen", Math.max(seen, store.user(me).optInt("systemSeen")));
            }
            return StubServer.ok().put("result", result);
        });
    }

    static boolean unread(JSONObject reply, int userId) {
        JSONArray unread = reply.optJSONArray("unread");
        for (int i = 0; userId != 0 && unread != null && i < unread.length(); i++) {
            if (unread.optInt(i) == userId) {
                return true;
            }
        }
        return false;
    }

    static boolean received(Store store, JSONObject reply, int userId) {
        JSONObject card = store.card(reply.optInt("feedId"));
        return userId != 0 && reply.optInt("userId") != userId
                && ((card != null && card.optInt("userId") == userId) || reply.optInt("toUserId") == userId);
    }

    private static JSONArray replyItems(Store store, List<JSONObject> replies) throws Exception {
        JSONArray items = new JSONArray();
        for (JSONObject reply : replies) {
            boolean anonymous = reply.optInt("type") == 3;
            JSONObject user = store.user(reply.optInt("userId"));
            items.put(new JSONObject().put("id", reply.optInt("id")).put("feedId", reply.optInt("feedId"))
                    .put("userId", anonymous ? 0 : reply.optInt("userId"))
                    .put("nickname", anonymous || user == null ? "匿名" : user.optString("nickname"))
                    .put("avatar", anonymous || user == null ? "" : user.optString("avatar"))
                    .put("text", reply.optString("text")).put("created_at", reply.optString("created_at"))
                    .put("is_anonymous", anonymous ? 1 : 0));
        }
        return items;
    }
}
