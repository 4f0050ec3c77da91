/*
 * Reconstructs the variable map at a chosen point in a list of JSON trace events. An event either
 * carries a full variables object, which makes it a keyframe, or names a keyframe's eventId in
 * payload.variablesBase and carries a payload.variableDiff. variablesAt finds the keyframe, copies
 * its variables and replays each diff that shares the same base through applyDiff. Results are
 * fresh top-level copies, so callers can edit them without touching the events.
 */
package soltenix.core.trace;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class TraceVariables {
    public static final int KEYFRAME_INTERVAL = 50;

    private TraceVariables() {}

    /**
     * A top-level "variables" object takes precedence over payload.variables.
     */
    public static JSONObject ownVariables(JSONObject event) {
        if (event == null) return null;
        JSONObject topLevel = event.optJSONObject("variables");
        if (topLevel != null) return topLevel;
        JSONObject payload = event.optJSONObject("payload");
        return payload != null ? payload.optJSONObject("variables") : null;
    }

    /**
     * An event that has its own variables has no base, so it yields an empty string; a non-string
     * variablesBase is also treated as absent.
     */
    public static String variablesBase(JSONObject event) {
        if (event == null || ownVariables(event) != null) return "";
        JSONObject payload = event.optJSONObject("payload");
        Object value = payload != null ? payload.opt("variablesBase") : null;
        return value instanceof String ? (String) value : "";
    }

    /**
     * Applies added, then changed, then removed, so a key listed both in added and in removed ends
     * up absent. A changed entry that is not an object is used directly as the new value. An
     * object entry with "after" takes that value, and an object entry without "after" deletes the
     * key. For example, state {a:1,b:1} with diff {changed:{a:{after:2}},removed:{b:true}} gives
     * {a:2}.
     */
    public static JSONObject applyDiff(JSONObject state, JSONObject diff) {
        JSONObject next = copy(state);
        if (diff == null) return next;
        JSONObject added = diff.optJSONObject("added");
        if (added != null) {
            Iterator<String> keys = added.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                next.put(key, added.get(key));
            }
        }
        JSONObject changed = diff.optJSONObject("changed");
        if (changed != null) {
            Iterator<String> keys = changed.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                Object entry = changed.get(key);
                if (!(entry instanceof JSONObject)) {
                    next.put(key, entry);
                } else if (((JSONObject) entry).has("after")) {
                    next.put(key, ((JSONObject) entry).get("after"));
                } else {
                    next.remove(key);
                }
            }
        }
        JSONObject removed = diff.optJSONObject("removed");
        if (removed != null) {
            Iterator<String> keys = removed.keys();
            while (keys.hasNext()) next.remove(keys.next());
        }
        return next;
    }

    /**
     * Only entries up to index are copied into the list, and any entry that is not an object
     * becomes null there.
     */
    public static JSONObject variablesAt(JSONArray events, int index) {
        if (events == null || index < 0 || index >= events.length()) return null;
        JSONObject[] list = new JSONObject[index + 1];
        for (int i = 0; i <= index; i++) list[i] = events.optJSONObject(i);
        return variablesAt(Arrays.asList(list), index);
    }

    /**
     * Returns null in three cases: the index is out of range, the event has neither variables nor
     * a base, or no earlier event with the base's eventId carries variables.
     */
    public static JSONObject variablesAt(List<JSONObject> events, int index) {
        if (events == null || index < 0 || index >= events.size()) return null;
        JSONObject event = events.get(index);
        JSONObject own = ownVariables(event);
        if (own != null) return copy(own);
        String base = variablesBase(event);
        if (base.isEmpty()) return null;
        // Find the keyframe event the diffs refer to, then replay every diff based on it up to index.
        int keyframe = -1;
        // The search runs backwards, so the nearest earlier event with a matching eventId is the
        // one used.
        for (int i = index - 1; i >= 0; i--) {
            JSONObject candidate = events.get(i);
            if (candidate != null && base.equals(candidate.optString("eventId", null))) {
                keyframe = i;
                break;
            }
        }
        JSONObject keyframeVariables = keyframe >= 0 ? ownVariables(events.get(keyframe)) : null;
        if (keyframeVariables == null) return null;
        JSONObject state = copy(keyframeVariables);
        // Events with another base, or with their own variables, are skipped, so interleaved
        // chains do not mix. For example, with K{eventId:k1,variables:{x:1}}, D1{base k1, added
        // y:2} and D2{base k1, changed x after 3}, index 2 yields {x:3,y:2}.
        for (int i = keyframe + 1; i <= index; i++) {
            JSONObject item = events.get(i);
            if (!base.equals(variablesBase(item))) continue;
            JSONObject payload = item.optJSONObject("payload");
            state = applyDiff(state, payload != null ? payload.optJSONObject("variableDiff") : null);
        }
        return state;
    }

    /**
     * Copies only the top level, so nested objects and arrays are still shared with the source; a
     * null source gives an empty object.
     */
    private static JSONObject copy(JSONObject source) {
        JSONObject copy = new JSONObject();
        if (source == null) return copy;
        Iterator<String> keys = source.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            copy.put(key, source.get(key));
        }
        return copy;
    }
}
