/*
 * Collects the events and categorized artifact metadata for one run, together with its status and
 * start and end times, and renders everything as one JSON document. The methods that touch events,
 * artifacts or timestamps synchronize on the instance. Status starts as "pending", becomes
 * "running" on the first startIfNeeded, and takes its final value in finish. Artifacts are kept in
 * named lists, four of which exist from construction.
 */
package soltenix.core.trace;

import java.time.Instant;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public final class RunTraceReport {
    private final String sessionId;
    private final String applicationId;
    private final String mainTemplateId;
    private final String tracePolicy;
    private final List<ExecutionEvent> events = new ArrayList<>();
    private final Map<String, Object> artifacts = new LinkedHashMap<>();
    private String startedAt;
    private String endedAt;
    private String status = "pending";

    public RunTraceReport(String sessionId, String applicationId, String mainTemplateId) {
        this(sessionId, applicationId, mainTemplateId, TracePolicy.FAILED_STEPS.id());
    }

    /**
     * A null or blank tracePolicy falls back to the FAILED_STEPS id, and a non-blank one is
     * trimmed. Null application and template ids become empty strings, but sessionId is kept
     * exactly as given.
     */
    public RunTraceReport(String sessionId, String applicationId, String mainTemplateId, String tracePolicy) {
        this.sessionId = sessionId;
        this.applicationId = applicationId != null ? applicationId : "";
        this.mainTemplateId = mainTemplateId != null ? mainTemplateId : "";
        this.tracePolicy = tracePolicy != null && !tracePolicy.trim().isEmpty()
                ? tracePolicy.trim() : TracePolicy.FAILED_STEPS.id();
        // Pre-creating these four categories makes them appear in the JSON as empty arrays even
        // when nothing was ever added.
        artifacts.put("screenshots", new ArrayList<Map<String, Object>>());
        artifacts.put("uiTrees", new ArrayList<Map<String, Object>>());
        artifacts.put("logs", new ArrayList<Map<String, Object>>());
        artifacts.put("evidence", new ArrayList<Map<String, Object>>());
    }

    public String getSessionId() {
        return sessionId;
    }

    public synchronized String getStatus() {
        return status;
    }

    /**
     * Returns a copy of the list, so callers can iterate without holding the lock; the event
     * objects themselves are still shared.
     */
    public synchronized List<ExecutionEvent> getEvents() {
        return new ArrayList<>(events);
    }

    /**
     * Only the first call records a time. If finish already ran, startedAt is set, so this does
     * not revert the status to "running".
     */
    public synchronized void startIfNeeded() {
        if (startedAt == null) {
            startedAt = Instant.now().toString();
            status = "running";
        }
    }

    /**
     * Fills in startedAt if start was never called, so both times are present. Each call
     * overwrites endedAt and status, and a null status becomes "completed".
     */
    public synchronized void finish(String finalStatus) {
        if (startedAt == null) {
            startedAt = Instant.now().toString();
        }
        endedAt = Instant.now().toString();
        status = finalStatus != null ? finalStatus : "completed";
    }

    public synchronized void addEvent(ExecutionEvent event) {
        if (event != null) {
            events.add(event);
        }
    }

    @SuppressWarnings("unchecked")
    public synchronized void addArtifact(String category, Map<String, Object> artifact) {
        if (category == null || category.trim().isEmpty() || artifact == null) {
            return;
        }
        Object existing = artifacts.get(category);
        List<Map<String, Object>> bucket;
        if (existing instanceof List) {
            bucket = (List<Map<String, Object>>) existing;
        } else {
            bucket = new ArrayList<>();
            artifacts.put(category, bucket);
        }
        bucket.add(new LinkedHashMap<>(artifact));
    }

    /**
     * Missing timestamps are written as empty strings, and events are serialized in the order they
     * were added.
     */
    public synchronized JSONObject toJsonObject() {
        JSONObject root = new JSONObject();
        root.put("sessionId", sessionId);
        root.put("applicationId", applicationId);
        root.put("mainTemplateId", mainTemplateId);
        root.put("startedAt", startedAt != null ? startedAt : "");
        root.put("endedAt", endedAt != null ? endedAt : "");
        root.put("status", status);
        root.put("tracePolicy", tracePolicy);
        JSONArray eventArray = new JSONArray();
        for (ExecutionEvent event : events) {
            eventArray.put(event.toJsonObject());
        }
        root.put("events", eventArray);
        root.put("artifacts", new JSONObject(artifacts));
        return root;
    }
}
