/*
 * Tests describing stored artifacts, and the writer used when no storage is configured.
 */
package soltenix.core.trace;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.IOException;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;

class TraceStoredArtifactTest {
    @Test
    void describesAStoredArtifactFiledInTheReport() {
        // The size of -1 is expected to read back as 0, and the backslash as a forward slash.
        TraceStoredArtifact artifact = new TraceStoredArtifact(
                "a1", "a.png", "shots\\a.png", "/tmp/a.png", "image/png", -1, "abc");
        RunTraceReport report = new RunTraceReport("s1", "app", "tpl");
        report.addArtifact("screenshots", artifact.toMetadata("screenshot", "after"));

        JSONObject filed = report.toJsonObject().getJSONObject("artifacts")
                .getJSONArray("screenshots").getJSONObject(0);
        assertEquals("shots/a.png", filed.get("relativePath"));
        // The package path is the normalized relative path under trace/.
        assertEquals("trace/shots/a.png", filed.get("packagePath"));
        assertEquals(0, filed.getLong("size"));
        assertEquals("screenshot", filed.get("type"));
        assertEquals("after", filed.get("phase"));
    }

    @Test
    void absentStorageIsUnavailableAndRefusesWrites() {
        // With no storage, the writer reports itself unavailable, and both text and byte writes
        // throw IOException instead of doing nothing.
        TraceArtifactWriter writer = TraceArtifactWriter.noop();
        assertFalse(writer.isAvailable());
        assertThrows(IOException.class, () -> writer.writeText("a1", "log.txt", "text/plain", "x"));
        assertThrows(IOException.class, () -> writer.writeBytes("a2", "a.png", "image/png", new byte[] {1}));
    }
}
