/*
 * Tests recording one trace event: identity fields, chained puts, secret masking and the JSON.
 */
package soltenix.core.trace;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;

class ExecutionEventTest {
    @Test
    void recordsFieldsInOrderAndMasksSecretsInTheJson() {
        // The key apiToken contains "token" regardless of case, so it is masked even one map deep.
        Map<String, Object> nested = new LinkedHashMap<>();
        nested.put("apiToken", "abc");
        nested.put("n", 2);
        Map<String, Object> payload = new LinkedHashMap<>();
        payload.put("user", "ann");
        payload.put("nested", nested);

        // The later null for target leaves "button" in place, as the JSON assertion below shows;
        // the password is masked at once.
        ExecutionEvent event = new ExecutionEvent("s1", "e1", 1, "ui", "step")
                .put("target", "button").put("target", null)
                .put("password", "hunter2")
                .putPayload(payload);

        // The identity fields come first in a fixed order, then each new key in call order;
        // repeating target keeps its first position.
        assertEquals(List.of("eventId", "sessionId", "sequence", "timestamp", "channel", "type",
                "target", "password", "payload"), new ArrayList<>(event.fields().keySet()));
        assertEquals("e1", event.getEventId());
        JSONObject json = event.toJsonObject();
        assertEquals(1, json.get("sequence"));
        assertEquals("button", json.get("target"));
        assertEquals("***", json.get("password"));
        assertEquals("ann", json.getJSONObject("payload").get("user"));
        assertEquals("***", json.getJSONObject("payload").getJSONObject("nested").get("apiToken"));
        assertEquals(2, json.getJSONObject("payload").getJSONObject("nested").get("n"));
        // The caller's map still holds the real token, because the event stores a sanitized copy.
        assertEquals("abc", nested.get("apiToken"));
    }

    @Test
    void sanitizerCopiesContainersAndMasksEveryElementUnderASecretName() {
        Map<String, Object> inner = new LinkedHashMap<>();
        // "Secret" matches only because the key is lowered first.
        inner.put("Secret", "s");
        inner.put("name", "x");
        Map<String, Object> given = new LinkedHashMap<>();
        given.put("items", List.of(inner));
        given.put("codes", new int[] {1, 2});

        Map<String, Object> copy = TraceValueSanitizer.sanitizeMap(given);
        // This change comes after the copy, so the copy still holds "x".
        inner.put("name", "changed");

        assertNotSame(given, copy);
        assertEquals(List.of(Map.of("Secret", "***", "name", "x")), copy.get("items"));
        // The primitive array comes back as a list of boxed ints.
        assertEquals(List.of(1, 2), copy.get("codes"));
        // The key itself names a secret, so the whole list becomes one mask string rather than a
        // list of masks.
        assertEquals("***", TraceValueSanitizer.sanitizeValue("refreshTokens", List.of("a", "b")));
        // Non-string map keys become strings through String.valueOf, so 1 turns into "1".
        assertEquals(Map.of("1", "one"), TraceValueSanitizer.sanitizeValue("ids", Map.of(1, "one")));
    }
}
