/*
 * Tests rebuilding the variables at an event from a keyframe and the diffs based on it.
 */
package soltenix.core.trace;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

class TraceVariablesTest {
    /**
     * A keyframe holds its variables at the top level of the event, found by its eventId.
     */
    private static JSONObject keyframe(String id, Map<String, Object> variables) {
        return new JSONObject(Map.of("eventId", id, "variables", variables));
    }

    /**
     * Every diff shares the id "d", so only keyframes can act as a base.
     */
    private static JSONObject diff(String base, Map<String, Object> variableDiff) {
        return new JSONObject(Map.of("eventId", "d", "payload",
                Map.of("variablesBase", base, "variableDiff", variableDiff)));
    }

    @Test
    void rebuildsVariablesFromKeyframeAndItsDiffsOnly() {
        // At index 4, start from k1's {x:1}, add y:2 from index 2, then change x to 3; z and w
        // belong to k2 and are skipped, giving {x:3, y:2}.
        List<JSONObject> events = List.of(
                keyframe("k1", Map.of("x", 1)),
                keyframe("k2", Map.of("z", 9)),
                diff("k1", Map.of("added", Map.of("y", 2))),
                diff("k2", Map.of("added", Map.of("w", 5))),
                diff("k1", Map.of("changed", Map.of("x", Map.of("before", 1, "after", 3)))));

        assertEquals(Map.of("x", 3, "y", 2), TraceVariables.variablesAt(events, 4).toMap());
        // A JSONArray of the same events gives the same result as the list.
        assertEquals(Map.of("x", 3, "y", 2), TraceVariables.variablesAt(new JSONArray(events), 4).toMap());
    }

    @Test
    void answersNullWithoutABaseOrAKnownKeyframe() {
        List<JSONObject> events = List.of(
                new JSONObject(Map.of("eventId", "e1")),
                diff("missing", Map.of("added", Map.of("y", 2))));
        // An event that has neither variables nor a base yields null.
        assertNull(TraceVariables.variablesAt(events, 0));
        // A base id that matches no keyframe yields null too.
        assertNull(TraceVariables.variablesAt(events, 1));
    }

    @Test
    void appliesAddedThenChangedThenRemoved() {
        // Applying added, then changed, then removed: c is added, a has no after value and is
        // dropped, then c is removed, leaving {b:1}.
        JSONObject state = new JSONObject(Map.of("a", 1, "b", 1));
        JSONObject diff = new JSONObject(Map.of(
                "added", Map.of("c", 1),
                "changed", Map.of("a", Map.of("before", 1)),
                "removed", Map.of("c", true)));
        assertEquals(Map.of("b", 1), TraceVariables.applyDiff(state, diff).toMap());
    }
}
