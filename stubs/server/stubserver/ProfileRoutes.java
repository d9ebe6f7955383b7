package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

/** A user's profile (name, avatar, regions, schools, description) and its setters. */
class ProfileRoutes {

    static final String[] SCHOOL_KEYS = {"highSchool", "collegeSchool", "masterSchool"};

    static void register(StubServer server) {
        Store store = server.store;

        // userId names whose profile; the session's user is the one looking (a visit when it is someone else).
        server.route("/profile/get", r -> {
            int owner = r.getInt("userId", 0);
            JSONObject user = store.user(owner);
            if (user == null) {
                return StubServer.fail(404);
            }
            int viewer = r.sessionUser();
            visit(store, viewer, owner);
            JSONObject schools = new JSONObject();
            for (int level = 1; level <= 3; level++) {
                JSONObject school = user.optJSONObject("school" + level);
                JSONObject ref = school == null ? null : school(store, school.optInt("schoolId"), level);
                schools.put(SCHOOL_KEYS[level - 1], new JSONObject().put("schoolId", ref == null ? 0 : ref.optInt("schoolId"))
                        .put("name", ref == null ? "" : ref.optString("name"))
                        .put("startYear", ref == null ? 0 : school.optInt("startYear"))
                        .put("endYear", ref == null ? 0 : school.optInt("endYear")));
            }
            String avatar = user.optString("avatar");
            JSONObject profile = new JSONObject().put("userId", owner).put("name", user.optString("nickname"))
                    .put("avatar", avatar.isEmpty() || avatar.startsWith("http") ? avatar
                            : server.url() + (avatar.startsWith("/") ? "" : "/") + avatar)
                    .put("isFriend", store.friends(viewer, owner) ? 1 : 0)
                    .put("gender", user.optInt("gender")).put("birthday", user.optString("birthday"))
                    .put("schools", schools)
                    .put("currentRegion", region(store, user.optJSONObject("city1")))
                    .put("hometown", region(store, user.optJSONObject("city2")))
                    .put("description", user.optString("description"));
            return StubServer.ok().put("profile", profile);
        });

        server.route("/profile/set-name", r -> {
            JSONObject user = store.user(r.user());
            String name = r.get("name", "").trim();
            if (user == null) {
                return StubServer.fail(401);
            }
            if (name.isEmpty()) {
                return StubServer.fail(400);
            }
            user.put("nickname", name);
            return StubServer.ok();
        });

        // type 1 where the user lives now, 2 the hometown.
        server.route("/profile/set-city", r -> {
            JSONObject user = store.user(r.user());
            int type = r.getInt("type", 0);
            JSONObject province = province(store, r.getInt("provinceId", 0));
            if (user == null) {
                return StubServer.fail(401);
            }
            if ((type != 1 && type != 2) || province == null || city(province, r.getInt("cityId", 0)) == null) {
                return StubServer.fail(400);
            }
            user.put("city" + type, new JSONObject().put("provinceId", r.getInt("provinceId", 0)).put("cityId", r.getInt("cityId", 0)));
            return StubServer.ok();
        });

        // level 1 high school, 2 college, 3 master.
        server.route("/profile/set-school", r -> {
            JSONObject user = store.user(r.user());
            int level = r.getInt("level", 0);
            if (user == null) {
                return StubServer.fail(401);
            }
            if (school(store, r.getInt("schoolId", 0), level) == null) {
                return StubServer.fail(400);
            }
            user.put("school" + level, new JSONObject().put("schoolId", r.getInt("schoolId", 0))
                    .put("startYear", r.getInt("startYear", 0)).put("endYear", r.getInt("endYear", 0)));
            return StubServer.ok();
        });

        server.route("/profile/set-description", r -> {
            JSONObject user = store.user(r.user());
            if (user == null) {
                return StubServer.fail(401);
            }
            user.put("description", r.get("description", ""));
            return StubServer.ok();
        });
    }

    /** Records (or renews) a signed-in user's visit to another user. */
    static void visit(Store store, int visitor, int owner) throws Exception {
        if (visitor == 0 || visitor == owner || store.user(owner) == null) {
            return;
        }
        JSONObject row = Store.find(store.visits, v -> v.optInt("userId") == visitor && v.optInt("obUserId") == owner);
        if (row == null) {
            row = store.row(store.visits).put("userId", visitor).put("obUserId", owner);
        }
        row.put("updated_at", Store.now());
    }

    static JSONObject province(Store store, int provinceId) {
        return byId(store.data.optJSONArray("provinces"), "provinceId", provinceId);
    }

    static JSONObject city(JSONObject province, int cityId) {
        return byId(province.optJSONArray("cities"), "cityId", cityId);
    }

    static JSONObject school(Store store, int schoolId, int level) {
        JSONObject school = byId(store.data.optJSONArray("schools"), "schoolId", schoolId);
        return school != null && school.optInt("level") == level ? school : null;
    }

    static JSONObject byId(JSONArray items, String key, int id) {
        for (int i = 0; items != null && i < items.length(); i++) {
            if (items.optJSONObject(i).optInt(key) == id) {
                return items.optJSONObject(i);
            }
        }
        return null;
    }

    private static JSONObject region(Store store, JSONObject place) throws Exception {
        JSONObject province = place == null ? null : province(store, place.optInt("provinceId"));
        JSONObject city = province == null ? null : city(province, place.optInt("cityId"));
        return new JSONObject()
                .put("province", new JSONObject().put("provinceId", province == null ? 0 : province.optInt("provinceId"))
                        .put("name", province == null ? "" : province.optString("name")))
                .put("city", new JSONObject().put("cityId", city == null ? 0 : city.optInt("cityId"))
                        .put("name", city == null ? "" : city.optString("name")));
    }
}
