package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Comparator;
import java.util.List;

/** Regions and schools (data.json), nearby users, reports, help entries and the version check. */
class OtherRoutes {

    static void register(StubServer server) {
        Store store = server.store;
        JSONObject data = store.data;

        server.route("/area/get-provinces", r -> StubServer.ok().put("provinces",
                pick(data.getJSONArray("provinces"), "provinceId", "name")));
        server.route("/area/get-cities", r -> {
            JSONObject province = ProfileRoutes.province(store, r.getInt("provinceId", 0));
            return StubServer.ok().put("cities", province == null ? new JSONArray()
                    : pick(province.getJSONArray("cities"), "cityId", "name", "isMunicipality"));
        });
        server.route("/area/get-counties", r -> {
            JSONArray counties = new JSONArray();
            JSONArray provinces = data.getJSONArray("provinces");
            for (int i = 0; i < provinces.length(); i++) {
                JSONObject city = ProfileRoutes.city(provinces.getJSONObject(i), r.getInt("cityId", 0));
                if (city != null && city.has("counties")) {
                    counties = pick(city.getJSONArray("counties"), "countyId", "name");
                }
            }
            return StubServer.ok().put("counties", counties);
        });
        // level 1 high schools (parentId a county, or a municipality's city), 2 colleges and 3 master (parentId a province).
        server.route("/school/get-schools", r -> {
            JSONArray schools = new JSONArray();
            JSONArray all = data.getJSONArray("schools");
            for (int i = 0; i < all.length(); i++) {
                JSONObject school = all.getJSONObject(i);
                if (school.optInt("parentId") == r.getInt("parentId", 0) && school.optInt("level") == r.getInt("level", 0)) {
                    schools.put(new JSONObject().put("schoolId", school.optInt("schoolId")).put("name", school.optString("name")));
                }
            }
            return StubServer.ok().put("schools", schools);
        });

        // Users with a known position, nearest first, paged by page number (skipId).
        StubServer.Route near = r -> {
            int me = r.user();
            if (store.user(me) != null) {
                Store.locate(store.user(me), r);
            }
            List<JSONObject> users = Store.newest(new java.util.ArrayList<JSONObject>(store.users.values()),
                    u -> u.optInt("id") != me && u.has("x"));
            users.sort(Comparator.comparingDouble(u -> Store.metres(r, u)));
            JSONArray result = new JSONArray();
            for (JSONObject user : Store.pageNo(users, r.getInt("skipId", 0))) {
                result.put(store.person(user.optInt("id"), "userId").put("distance", Store.distance(r, user))
                        .put("updated_at", user.optString("updated_at")).put("birthday", user.optString("birthday"))
                        .put("gender", user.optInt("gender")));
            }
            return server.list(result);
        };
        server.route("/user/get-near-user", near);
        server.route("/visitor/get-near-user", near);

        // type 1 a feed, 3 a user; the reported user is counted toward the publishing limit.
        server.route("/report/add-report", r -> {
            int me = r.user();
            int type = r.getInt("type", 0);
            int sourceId = r.getInt("sourceId", 0);
            JSONObject card = type == 1 ? store.card(sourceId) : null;
            int target = card != null ? card.optInt("userId") : type == 3 && store.user(sourceId) != null ? sourceId : 0;
            if (store.user(me) == null) {
                return StubServer.fail(401);
            }
            if (target == 0) {
                return StubServer.fail(404);
            }
            if (Store.find(store.reports, x -> x.optInt("userId") == me && x.optInt("type") == type
                    && x.optInt("sourceId") == sourceId) == null) {
                store.row(store.reports).put("userId", me).put("type", type).put("sourceId", sourceId).put("targetUserId", target);
                store.systemMessage(me, "举报已收到，我们会尽快处理，感谢你的帮助。");
            }
            return StubServer.ok();
        });

        // A user reported from their wall, with the index of the chosen reason (0 sexual content, 1 advertising, 2 false information).
        server.route("/report/report-user", r -> {
            int me = r.user();
            int other = r.getInt("obUserId", 0);
            if (store.user(me) == null) {
                return StubServer.fail(401);
            }
            if (store.user(other) == null) {
                return StubServer.fail(404);
            }
            store.row(store.reports).put("userId", me).put("type", 3).put("sourceId", other).put("targetUserId", other)
                    .put("reason", r.getInt("reason", 0));
            return StubServer.ok();
        });

        server.route("/help/get-help-list-plus", r -> {
            JSONArray result = new JSONArray();
            JSONArray help = data.getJSONArray("help");
            for (int i = 0; i < help.length(); i++) {
                result.put(new JSONObject().put("title", help.getJSONObject(i).getString("title"))
                        .put("url", server.url() + help.getJSONObject(i).getString("url")));
            }
            return StubServer.ok().put("result", result);
        });

        server.route("/version/check-update", r -> {
            JSONObject version = data.getJSONObject("version");
            return StubServer.ok().put("result", new JSONObject()
                    .put("needUpdate", r.getInt("versionNumber", 0) < version.getInt("versionNumber"))
                    .put("updateUrl", server.url() + version.getString("updateUrl"))
                    .put("description", version.getString("description")));
        });
    }

    /** The listed keys of each item. */
    private static JSONArray pick(JSONArray items, String... keys) throws Exception {
        JSONArray out = new JSONArray();
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = new JSONObject();
            for (String key : keys) {
                item.put(key, items.getJSONObject(i).get(key));
            }
            out.put(item);
        }
        return out;
    }
}
