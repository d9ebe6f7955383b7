/*
 * Registers the account routes on the server, all working on the shared store.users map keyed by
 * id. Register answers 400 when both userName and phone are empty or passwordMd5 is missing, and
 * answers status 200 through fail() when the phone (matched together with its zone) or the
 * userName (ignoring case) is already taken. Otherwise it creates the user, records its location
 * and a welcome message, and starts the session. Both login routes go through login(), and both
 * binding routes go through bind(), which checks the password before the phone. byName and byPhone
 * never match an empty value.
 */
package stubserver;

import org.json.JSONObject;

/** Accounts: register, log in (by account or phone), password and phone changes, the avatar. */
class AccountRoutes {

    static void register(StubServer server) {
        Store store = server.store;

        // Register by e-mail (userName) or by phone (zone, phone); returnCode 200 = account exists.
        server.route("/user/register", r -> {
            String userName = r.get("userName", "");
            String phone = r.get("phone", "");
            if ((userName.isEmpty() && phone.isEmpty()) || r.get("passwordMd5", "").isEmpty()) {
                return StubServer.fail(400);
            }
            if (!phone.isEmpty() ? byPhone(store, r.getInt("zone", 0), phone) != null : byName(store, userName) != null) {
                return StubServer.fail(200);
            }
            int id = store.nextId();
            JSONObject user = new JSONObject().put("id", id).put("userName", userName)
                    .put("zone", r.getInt("zone", 0)).put("phone", phone)
                    .put("passwordMd5", r.get("passwordMd5")).put("nickname", r.get("nickname", ""))
                    .put("avatar", r.get("avatar", "")).put("gender", 0).put("birthday", "")
                    .put("description", "").put("accountStatus", 0).put("created_at", Store.now())
                    .put("updated_at", Store.now());
            Store.locate(user, r);
            store.users.put(id, user);
            store.systemMessage(id, "欢迎加入活动记！");
            r.login(id);
            return StubServer.ok().put("result", new JSONObject().put("userId", id).put("accountStatus", 0));
        });

        server.route("/user/login", r -> login(r, byName(store, r.get("userName", ""))));
        server.route("/user/login-by-phone", r -> login(r, byPhone(store, r.getInt("zone", 0), r.get("phone", ""))));

        // After the SMS check on the phone: a new password for the account of that phone.
        server.route("/user/reset-user-password", r -> {
            JSONObject user = byPhone(store, r.getInt("zone", 0), r.get("phone", ""));
            if (user == null) {
                return StubServer.fail(401);
            }
            user.put("passwordMd5", r.get("passwordMd5", ""));
            return StubServer.ok();
        });

        server.route("/user/binding-user-phone", r ->
                bind(store, r, byName(store, r.get("email", ""))));
        server.route("/user/binding-phone-to-open-user", r -> bind(store, r, Store.find(
                new java.util.ArrayList<JSONObject>(store.users.values()), u -> !u.optString("openId").isEmpty()
                        && u.optString("openId").equals(r.get("open_id")) && u.optInt("openType") == r.getInt("type", 0))));

        server.route("/user/set-avatar", r -> {
            JSONObject user = store.user(r.user());
            if (user == null) {
                return StubServer.fail(401);
            }
            user.put("avatar", r.get("url", ""));
            return StubServer.ok();
        });
    }

    static JSONObject byName(Store store, String userName) {
        for (JSONObject user : store.users.values()) {
            if (!userName.isEmpty() && userName.equalsIgnoreCase(user.optString("userName"))) {
                return user;
            }
        }
        return null;
    }

    static JSONObject byPhone(Store store, int zone, String phone) {
        for (JSONObject user : store.users.values()) {
            if (!phone.isEmpty() && phone.equals(user.optString("phone")) && zone == user.optInt("zone")) {
                return user;
            }
        }
        return null;
    }

    /** 401 no such user, 402 wrong password; else the session starts. */
    private static JSONObject login(StubServer.Request r, JSONObject user) throws Exception {
        if (user == null) {
            return StubServer.fail(401);
        }
        if (!user.optString("passwordMd5").equals(r.get("passwordMd5"))) {
            return StubServer.fail(402);
        }
        Store.locate(user, r);
        int id = user.optInt("id");
        r.login(id);
        return StubServer.ok().put("result", new JSONObject().put("userId", id)
                .put("accountStatus", user.optInt("accountStatus")).put("bianquId", id)
                .put("zone", user.optInt("zone")).put("phone", user.optString("phone")));
    }

    /** Puts a phone on the account: 401 no such user, 402 wrong password, 403 phone taken. */
    private static JSONObject bind(Store store, StubServer.Request r, JSONObject user) throws Exception {
        if (user == null) {
            return StubServer.fail(401);
        }
        if (!user.optString("passwordMd5").equals(r.get("passwordMd5"))) {
            return StubServer.fail(402);
        }
        if (r.get("phone", "").isEmpty()) {
            return StubServer.fail(400);
        }
        JSONObject holder = byPhone(store, r.getInt("zone", 0), r.get("phone", ""));
        if (holder != null && holder != user) {
            return StubServer.fail(403);
        }
        user.put("zone", r.getInt("zone", 0)).put("phone", r.get("phone", ""));
        return StubServer.ok();
    }
}
