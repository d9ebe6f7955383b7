package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.List;

/** A user's photos (their photo feeds), and UpYun's form upload: the signature and the upload itself. */
class PhotoRoutes {

    /** The form API secret the signatures are made with; it never leaves the server. */
    static final String SECRET = "huodongji-stub-form-secret";
    /** The bucket UploadPhotoActivity uploads to. */
    static final String BUCKET = "YOUR_UPYUN_BUCKET";

    static void register(StubServer server) {
        Store store = server.store;

        // The user's photo feeds that carry their name, newest first: count of them from start (all when count <= 0).
        server.route("/photo/get-photos", r -> {
            int owner = r.getInt("userId", 0);
            List<JSONObject> cards = Store.newest(store.cards, c -> c.optInt("userId") == owner
                    && c.optInt("type") == 0 && c.optInt("is_anonymous") == 0);
            int start = Math.min(Math.max(r.getInt("start", 0), 0), cards.size());
            int count = r.getInt("count", 0);
            int end = count <= 0 ? cards.size() : Math.min(start + count, cards.size());
            JSONArray photos = new JSONArray();
            for (JSONObject card : cards.subList(start, end)) {
                photos.put(new JSONObject().put("PhotoId", card.optInt("id")).put("url", card.optString("photo_url")));
            }
            return StubServer.ok().put("domain", server.url()).put("photos", photos);
        });

        server.route("/photo/sign-upload", r -> {
            String policy = r.get("policy", "");
            if (policy.isEmpty()) {
                return StubServer.fail(400);
            }
            return StubServer.ok().put("signature", sign(policy));
        });

        // UpYun form upload: multipart policy, signature, file; the policy names bucket, expiration and save-key.
        server.route("/" + BUCKET, r -> {
            String policy = r.get("policy", "");
            byte[] file = r.files.get("file");
            if (policy.isEmpty() || !sign(policy).equals(r.get("signature"))) {
                return refuse("signature does not match");
            }
            JSONObject terms;
            try {
                terms = new JSONObject(new String(Base64.getDecoder().decode(policy), StandardCharsets.UTF_8));
            } catch (Exception e) {
                return refuse("bad policy");
            }
            if (terms.optLong("expiration") <= System.currentTimeMillis() / 1000) {
                return refuse("policy expired");
            }
            if (!BUCKET.equals(terms.optString("bucket"))) {
                return refuse("bucket does not match");
            }
            String saveKey = terms.optString("save-key");
            if (file == null || saveKey.length() < 2) {
                return refuse("no file or save-key");
            }
            // The save-key is stored and echoed back exactly as the policy gives it, so
            // placeholders such as {year} or {filename}, which UpYun's form upload fills in, stay
            // literal in this stub's stored path and returned url.
            store.files.put(saveKey.startsWith("/") ? saveKey.substring(1) : saveKey, file);
            return new JSONObject().put("code", 200).put("url", saveKey);
        });
    }

    static String sign(String policy) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest((policy + "&" + SECRET).getBytes(StandardCharsets.UTF_8));
        StringBuilder hex = new StringBuilder();
        for (byte b : digest) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }

    private static JSONObject refuse(String message) throws Exception {
        return new JSONObject().put("code", 403).put("message", message);
    }
}
