/*
 * Tests collecting one run: status and times, event order, artifact categories and trace policy.
 */
package soltenix.core.trace;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

class RunTraceReportTest {
    @Test
    void collectsARunIntoOneJsonDocument() {
        // A new report reports pending until startIfNeeded is called.
        RunTraceReport report = new RunTraceReport("s1", "app", "tpl");
        assertEquals("pending", report.getStatus());
        report.startIfNeeded();
        assertEquals("running", report.getStatus());
        report.addEvent(new ExecutionEvent("s1", "e1", 1, "ui", "step"));
        report.addEvent(new ExecutionEvent("s1", "e2", 2, "ui", "step"));
        report.addArtifact("videos", Map.of("id", "v1"));
        // A null argument to finish yields the completed status.
        report.finish(null);

        JSONObject json = report.toJsonObject();
        assertEquals("completed", json.get("status"));
        assertFalse(json.getString("startedAt").isEmpty());
        assertFalse(json.getString("endedAt").isEmpty());
        // With no policy given, the id is the lower-case name of FAILED_STEPS.
        assertEquals("failed_steps", json.get("tracePolicy"));
        JSONArray events = json.getJSONArray("events");
        assertEquals("e1", events.getJSONObject(0).get("eventId"));
        assertEquals("e2", events.getJSONObject(1).get("eventId"));
        JSONObject artifacts = json.getJSONObject("artifacts");
        // The four standard categories appear as empty arrays even though nothing was filed in
        // them, while videos exists only because addArtifact created it.
        for (String category : new String[] {"screenshots", "uiTrees", "logs", "evidence"}) {
            assertEquals(0, artifacts.getJSONArray(category).length());
        }
        assertEquals("v1", artifacts.getJSONArray("videos").getJSONObject(0).get("id"));
    }

    @Test
    void blankPolicyFallsBackAndAGivenOneIsTrimmed() {
        // A policy of only spaces falls back to failed_steps; a given one is trimmed and kept as
        // written, even though no enum constant has that name.
        assertEquals("failed_steps", new RunTraceReport("s1", "app", "tpl", "  ").toJsonObject().get("tracePolicy"));
        assertEquals("all_steps", new RunTraceReport("s1", "app", "tpl", " all_steps ").toJsonObject().get("tracePolicy"));
    }
}
