package stubserver;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The stub server's data, all in memory. */
public class Store {
    /** Uploaded files by their stored path (without the leading slash). */
    public final Map<String, byte[]> files = new HashMap<String, byte[]>();
    /** Users by id; each holds the fields the app reads, plus password and contact data. */
    public final Map<Integer, JSONObject> users = new LinkedHashMap<Integer, JSONObject>();
    public final List<JSONObject> cards = new ArrayList<JSONObject>();
    public final List<JSONObject> photos = new ArrayList<JSONObject>();
    public final List<JSONObject> replies = new ArrayList<JSONObject>();
    public final List<JSONObject> votes = new ArrayList<JSONObject>();
    public final List<JSONObject> relations = new ArrayList<JSONObject>();
    public final List<JSONObject> visits = new ArrayList<JSONObject>();
    public final List<JSONObject> reports = new ArrayList<JSONObject>();
    public final List<JSONObject> systemMessages = new ArrayList<JSONObject>();
    private int nextId = 1;

    public int nextId() {
        return nextId++;
    }
}
