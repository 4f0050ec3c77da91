/*
 * Builds one trace event as an insertion-ordered key-value map. The constructor seeds identity
 * fields and a creation timestamp, and callers then chain further fields. Every stored value first
 * passes through TraceValueSanitizer. The result is exposed as a read-only view or as a
 * JSONObject.
 */
package soltenix.core.trace;

import java.time.Instant;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

public final class ExecutionEvent {
    private final Map<String, Object> fields = new LinkedHashMap<>();

    public ExecutionEvent(String sessionId, String eventId, int sequence, String channel, String type) {
        put("eventId", eventId);
        put("sessionId", sessionId);
        put("sequence", sequence);
        // The timestamp is taken once, at construction, as an ISO-8601 instant string.
        put("timestamp", Instant.now().toString());
        put("channel", channel);
        put("type", type);
    }

    /**
     * A null value is dropped rather than stored, so a later put with null leaves any earlier
     * value for that key in place; a non-null value overwrites it.
     */
    public ExecutionEvent put(String key, Object value) {
        if (value != null) {
            fields.put(key, TraceValueSanitizer.sanitizeValue(key, value));
        }
        return this;
    }

    public ExecutionEvent putMap(String key, Map<String, Object> value) {
        if (value != null) {
            fields.put(key, TraceValueSanitizer.sanitizeMap(value));
        }
        return this;
    }

    public ExecutionEvent putPayload(Map<String, Object> payload) {
        return putMap("payload", payload);
    }

    /**
     * Returns an empty string when the field was never set, for example when the constructor
     * received a null eventId.
     */
    public String getEventId() {
        Object value = fields.get("eventId");
        return value != null ? String.valueOf(value) : "";
    }

    public String getType() {
        Object value = fields.get("type");
        return value != null ? String.valueOf(value) : "";
    }

    public String getChannel() {
        Object value = fields.get("channel");
        return value != null ? String.valueOf(value) : "";
    }

    /**
     * This is a view rather than a snapshot, so later puts show through it.
     */
    public Map<String, Object> fields() {
        return Collections.unmodifiableMap(fields);
    }

    public JSONObject toJsonObject() {
        return new JSONObject(fields);
    }
}
