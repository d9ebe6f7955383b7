package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

/** Friends: applying, answering an application, deleting, and the friend list with the applications. */
class RelationRoutes {

    static void register(StubServer server) {
        Store store = server.store;

        // 401 no such user, 402 oneself, 403 already friends or already applied; an application
        // the other user had sent makes the two friends.
        server.route("/relation/apply-relationship", r -> {
            int me = r.user();
            int other = r.getInt("obUserId", 0);
            if (store.user(me) == null || store.user(other) == null) {
                return StubServer.fail(401);
            }
            if (me == other) {
                return StubServer.fail(402);
            }
            JSONObject relation = Store.find(store.relations, x -> Store.pair(x, me, other) && x.optInt("status") != 2);
            if (relation != null && (relation.optInt("status") == 1 || relation.optInt("userId") == me)) {
                return StubServer.fail(403);
            }
            if (relation != null) {
                relation.put("status", 1);
            } else {
                store.relations.removeIf(x -> Store.pair(x, me, other));
                store.row(store.relations).put("userId", me).put("obUserId", other).put("status", 0);
            }
            return StubServer.ok();
        });

        // relation 1 agrees to obUserId's application, 2 ignores it.
        server.route("/relation/set-relationship", r -> {
            int me = r.user();
            int other = r.getInt("obUserId", 0);
            int answer = r.getInt("relation", 0);
            JSONObject application = Store.find(store.relations, x -> x.optInt("status") == 0
                    && x.optInt("userId") == other && x.optInt("obUserId") == me);
            if (application == null || (answer != 1 && answer != 2)) {
                return StubServer.fail(404);
            }
            application.put("status", answer);
            if (answer == 1) {
                store.systemMessage(other, store.user(me).optString("nickname") + " 同意了你的好友申请");
            }
            return StubServer.ok();
        });

        server.route("/relation/delete-relationship", r -> {
            int me = r.user();
            int other = r.getInt("obUserId", 0);
            return store.relations.removeIf(x -> Store.pair(x, me, other)) ? StubServer.ok() : StubServer.fail(404);
        });

        server.route("/relation/get-friend-list", r -> {
            int me = r.user();
            if (store.user(me) == null) {
                return StubServer.fail(401);
            }
            JSONArray friends = new JSONArray();
            JSONArray applied = new JSONArray();
            JSONArray applying = new JSONArray();
            for (JSONObject relation : Store.newest(store.relations, x -> x.optInt("userId") == me || x.optInt("obUserId") == me)) {
                int other = relation.optInt("userId") == me ? relation.optInt("obUserId") : relation.optInt("userId");
                JSONObject person = store.person(other, "user_id");
                if (relation.optInt("status") == 1) {
                    JSONObject latest = Store.find(Store.newest(store.cards, c -> c.optInt("userId") == other
                            && c.optInt("is_anonymous") == 0), c -> true);
                    JSONObject visit = Store.find(store.visits, v -> v.optInt("userId") == me && v.optInt("obUserId") == other);
                    friends.put(person.put("publish_time", latest == null ? "" : latest.optString("created_at"))
                            .put("b_visit_time", visit == null ? "" : visit.optString("updated_at")));
                } else if (relation.optInt("status") == 0 && relation.optInt("obUserId") == me) {
                    applied.put(person);
                } else if (relation.optInt("status") == 0) {
                    applying.put(person.put("created_at", relation.optString("created_at")));
                }
            }
            return StubServer.ok().put("myFriends", friends).put("appliedMessage", applied)
                    .put("applyMessage", applying).put("domain", server.url());
        });
    }
}
