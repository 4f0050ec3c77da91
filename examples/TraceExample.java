/*
 * A short run of the library: events fed through an ExecutionEventSink into a RunTraceReport, one
 * stored artifact's metadata, the report as JSON and the variables rebuilt at the last event.
 */
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;

import soltenix.core.trace.ExecutionEvent;
import soltenix.core.trace.ExecutionEventSink;
import soltenix.core.trace.RunTraceReport;
import soltenix.core.trace.TraceArtifactWriter;
import soltenix.core.trace.TraceStoredArtifact;
import soltenix.core.trace.TraceVariables;

public final class TraceExample {
    public static void main(String[] args) {
        // The report stays pending until startIfNeeded marks it running, and the sink forwards
        // every event straight to addEvent, so the report lists them in the order sent.
        RunTraceReport report = new RunTraceReport("session-1", "app", "template");
        report.startIfNeeded();
        ExecutionEventSink sink = report::addEvent;

        // The password key contains "password", so the sanitizer stores the mask in place of the
        // value.
        sink.onEvent(new ExecutionEvent("session-1", "e1", 1, "ui", "login")
                .put("user", "ann").put("password", "hunter2"));
        // This event carries the variables map that the later diffs name as their base through the
        // event id k1.
        sink.onEvent(new ExecutionEvent("session-1", "k1", 2, "ui", "step")
                .putPayload(Map.of("variables", Map.of("x", 1))));
        sink.onEvent(new ExecutionEvent("session-1", "d1", 3, "ui", "step")
                .putPayload(diff(Map.of("added", Map.of("y", 2)))));
        // A changed entry holds the value before and after; the test for TraceVariables shows that
        // rebuilding keeps the after value.
        sink.onEvent(new ExecutionEvent("session-1", "d2", 4, "ui", "step")
                .putPayload(diff(Map.of("changed", Map.of("x", Map.of("before", 1, "after", 3))))));

        // The relative path uses a backslash; the artifact test shows it written as shots/a.png
        // and packaged under trace/.
        TraceStoredArtifact shot = new TraceStoredArtifact(
                "a1", "a.png", "shots\\a.png", "/tmp/a.png", "image/png", 1024, "abc123");
        report.addArtifact("screenshots", shot.toMetadata("screenshot", "after"));
        // The noop writer has no storage behind it, so this prints false.
        System.out.println("artifact storage available: " + TraceArtifactWriter.noop().isAvailable());

        // Passing null to finish ends the run as completed and stamps its end time.
        report.finish(null);
        System.out.println(report.toJsonObject().toString(2));
        JSONArray events = report.toJsonObject().getJSONArray("events");
        // With four events the last index is 3, the second diff based on k1.
        System.out.println("variables at last event: " + TraceVariables.variablesAt(events, events.length() - 1));
    }

    /**
     * Every payload built here names k1 as its base, so both diffs apply on top of that one
     * keyframe.
     */
    private static Map<String, Object> diff(Map<String, Object> variableDiff) {
        Map<String, Object> payload = new LinkedHashMap<>();
        payload.put("variablesBase", "k1");
        payload.put("variableDiff", variableDiff);
        return payload;
    }
}
