/*
 * Abstracts storing trace artifacts as text or bytes; each write returns a TraceStoredArtifact
 * describing the stored file. Callers can use isAvailable to check for storage before writing. The
 * NOOP instance reports itself unavailable and throws IOException on every write, so callers that
 * skip the check must handle that exception.
 */
package soltenix.core.trace;

import java.io.IOException;

public interface TraceArtifactWriter {
    boolean isAvailable();

    TraceStoredArtifact writeText(
            String artifactId,
            String fileName,
            String contentType,
            String text
    ) throws IOException;

    TraceStoredArtifact writeBytes(
            String artifactId,
            String fileName,
            String contentType,
            byte[] content
    ) throws IOException;

    /**
     * Every call returns the same shared NOOP instance.
     */
    static TraceArtifactWriter noop() {
        return NOOP;
    }

    TraceArtifactWriter NOOP = new TraceArtifactWriter() {
        @Override
        public boolean isAvailable() {
            return false;
        }

        @Override
        public TraceStoredArtifact writeText(
                String artifactId,
                String fileName,
                String contentType,
                String text
        ) throws IOException {
            throw new IOException("Trace artifact storage is not configured");
        }

        @Override
        public TraceStoredArtifact writeBytes(
                String artifactId,
                String fileName,
                String contentType,
                byte[] content
        ) throws IOException {
            throw new IOException("Trace artifact storage is not configured");
        }
    };
}
