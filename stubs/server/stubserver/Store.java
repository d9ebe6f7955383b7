package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Predicate;

/**
 * The stub server's data, all in memory, and the helpers the routes share (feed items, paging,
 * distances). Rows are JSONObjects; every id comes from one counter, so ids grow with time.
 */
public class Store {
    /** Items per page of every list. */
    public static final int PAGE = 10;
    /** "Near" for the position lists, in metres. */
    public static final double NEAR = 50000;

    /** Uploaded files by their stored path (without the leading slash). */
    public final Map<String, byte[]> files = new HashMap<String, byte[]>();
    /**
     * Users by id: id, userName, zone, phone, openId/openType, passwordMd5, nickname, avatar (relative path),
     * gender, birthday, description, x, y (last position), updated_at, created_at, accountStatus,
     * city1/city2 {provinceId, cityId} (1 now, 2 home), school1..3 {schoolId, startYear, endYear}
     * (1 high school, 2 college, 3 master), spreadSeen and systemSeen (last ids the user has seen).
     */
    public final Map<Integer, JSONObject> users = new LinkedHashMap<Integer, JSONObject>();
    /** Feeds: id, userId, type (0 photo, 1 text), text, photo_url, topicId, is_anonymous, x, y, created_at, read_num. */
    public final List<JSONObject> cards = new ArrayList<JSONObject>();
    /** Replies: id, feedId, userId, toUserId, type (1, 2 reply-to, 3 anonymous), text, created_at, unread [userIds]. */
    public final List<JSONObject> replies = new ArrayList<JSONObject>();
    /** Votes on feeds: id, userId, feedId, type (1 like, 2 dislike), created_at. */
    public final List<JSONObject> votes = new ArrayList<JSONObject>();
    /** Relations: id, userId (applicant), obUserId, status (0 applied, 1 friends, 2 ignored), created_at. */
    public final List<JSONObject> relations = new ArrayList<JSONObject>();
    /** Visits: id, userId (visitor), obUserId (visited), updated_at; one row per pair. */
    public final List<JSONObject> visits = new ArrayList<JSONObject>();
    /** Reports: id, userId (reporter), type (1 feed, 3 user), sourceId, targetUserId, created_at. */
    public final List<JSONObject> reports = new ArrayList<JSONObject>();
    /** System messages: id, userId (0 for everyone), text, created_at. */
    public final List<JSONObject> systemMessages = new ArrayList<JSONObject>();
    /** Reference data (data.json): provinces, schools, help, version, bannedWords. */
    public final JSONObject data;
    private int nextId = 1;

    public Store() {
        try {
            InputStream in = Store.class.getResourceAsStream("/data.json");
            data = new JSONObject(new String(StubServer.readAll(in), StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException("data.json", e);
        }
    }

    public int nextId() {
        return nextId++;
    }

    public static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
    }

    /** A new row with a fresh id and created_at. */
    public JSONObject row(List<JSONObject> table) throws JSONException {
        JSONObject row = new JSONObject().put("id", nextId()).put("created_at", now());
        table.add(row);
        return row;
    }

    public JSONObject user(int id) {
        return users.get(id);
    }

    public JSONObject card(int id) {
        return find(cards, c -> c.optInt("id") == id);
    }

    public static JSONObject find(List<JSONObject> table, Predicate<JSONObject> test) {
        for (JSONObject row : table) {
            if (test.test(row)) {
                return row;
            }
        }
        return null;
    }

    /** The rows that pass, newest first. */
    public static List<JSONObject> newest(List<JSONObject> table, Predicate<JSONObject> test) {
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (int i = table.size() - 1; i >= 0; i--) {
            if (test.test(table.get(i))) {
                out.add(table.get(i));
            }
        }
        return out;
    }

    /** One page by cursor: the first PAGE items whose key is below skipId (all when skipId is 0). */
    public static List<JSONObject> page(List<JSONObject> items, int skipId, String key) {
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (JSONObject item : items) {
            if (out.size() == PAGE) {
                break;
            }
            if (skipId <= 0 || item.optInt(key) < skipId) {
                out.add(item);
            }
        }
        return out;
    }

    /** One page by number (0 first). */
    public static <T> List<T> pageNo(List<T> items, int page) {
        int from = Math.min(Math.max(page, 0) * PAGE, items.size());
        return new ArrayList<T>(items.subList(from, Math.min(from + PAGE, items.size())));
    }

    public int count(List<JSONObject> table, Predicate<JSONObject> test) {
        int n = 0;
        for (JSONObject row : table) {
            if (test.test(row)) {
                n++;
            }
        }
        return n;
    }

    public int votes(JSONObject card, int type) {
        int id = card.optInt("id");
        return count(votes, v -> v.optInt("feedId") == id && v.optInt("type") == type);
    }

    public int replyCount(JSONObject card) {
        int id = card.optInt("id");
        return count(replies, r -> r.optInt("feedId") == id);
    }

    /** Likes less dislikes plus replies. */
    public int hotter(JSONObject card) {
        return votes(card, 1) - votes(card, 2) + replyCount(card);
    }

    public boolean friends(int a, int b) {
        return find(relations, r -> r.optInt("status") == 1 && pair(r, a, b)) != null;
    }

    public static boolean pair(JSONObject relation, int a, int b) {
        int u = relation.optInt("userId");
        int o = relation.optInt("obUserId");
        return (u == a && o == b) || (u == b && o == a);
    }

    /** A feed as the lists show it; the position is the asker's, for the distance. */
    public JSONObject feedItem(JSONObject card, StubServer.Request request) throws JSONException {
        JSONObject owner = user(card.optInt("userId"));
        boolean anonymous = card.optInt("is_anonymous") != 0;
        return new JSONObject()
                .put("id", card.optInt("id"))
                .put("userId", anonymous ? 0 : card.optInt("userId"))
                .put("nickname", anonymous || owner == null ? "匿名" : owner.optString("nickname"))
                .put("avatar", anonymous || owner == null ? "" : owner.optString("avatar"))
                .put("created_at", card.optString("created_at"))
                .put("distance", distance(request, card))
                .put("read_num", card.optInt("read_num"))
                .put("like_num", votes(card, 1))
                .put("reply_num", replyCount(card))
                .put("hotter", hotter(card))
                .put("is_anonymous", card.optInt("is_anonymous"))
                .put("type", card.optInt("type"))
                .put("text", card.optString("text"))
                .put("photo_url", card.optString("photo_url"));
    }

    public JSONArray feedItems(List<JSONObject> cards, StubServer.Request request) throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject card : cards) {
            out.put(feedItem(card, request));
        }
        return out;
    }

    /** The user's name and avatar under the keys the lists use. */
    public JSONObject person(int userId, String idKey) throws JSONException {
        JSONObject user = user(userId);
        return new JSONObject().put(idKey, userId)
                .put("nickname", user == null ? "" : user.optString("nickname"))
                .put("avatar", user == null ? "" : user.optString("avatar"));
    }

    public static double coordinate(String value) {
        try {
            return Double.parseDouble(value.trim());
        } catch (Exception e) {
            return Double.NaN;
        }
    }

    /** Metres from the request's x_position/y_position to the row's x/y, "" when either is unknown. */
    public static String distance(StubServer.Request request, JSONObject row) {
        double metres = metres(request, row);
        return Double.isNaN(metres) ? "" : String.valueOf(Math.round(metres));
    }

    public static double metres(StubServer.Request request, JSONObject row) {
        return metres(coordinate(request.get("x_position", "")), coordinate(request.get("y_position", "")),
                row.optDouble("x"), row.optDouble("y"));
    }

    /** Great-circle distance; x is the longitude, y the latitude. */
    public static double metres(double x1, double y1, double x2, double y2) {
        double dLat = Math.toRadians(y2 - y1);
        double dLon = Math.toRadians(x2 - x1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(y1)) * Math.cos(Math.toRadians(y2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** Stores the request's position on the user (login, register, near-user lists). */
    public static void locate(JSONObject user, StubServer.Request request) throws JSONException {
        double x = coordinate(request.get("x_position", ""));
        double y = coordinate(request.get("y_position", ""));
        if (!Double.isNaN(x) && !Double.isNaN(y)) {
            user.put("x", x).put("y", y).put("updated_at", now());
        }
    }

    public JSONObject systemMessage(int userId, String text) throws JSONException {
        return row(systemMessages).put("userId", userId).put("text", text);
    }
}
