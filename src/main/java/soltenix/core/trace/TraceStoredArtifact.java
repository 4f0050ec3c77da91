/*
 * Immutable record describing one stored artifact: its id, file name, paths, content type, size
 * and hash. Null strings become empty strings and a negative size becomes zero. packagePath is
 * derived from the normalized relativePath, and toMetadata produces the map shape that
 * RunTraceReport.addArtifact stores.
 */
package soltenix.core.trace;

import java.util.LinkedHashMap;
import java.util.Map;

public final class TraceStoredArtifact {
    private final String artifactId;
    private final String fileName;
    private final String relativePath;
    private final String packagePath;
    private final String localPath;
    private final String contentType;
    private final long size;
    private final String sha256;

    public TraceStoredArtifact(
            String artifactId,
            String fileName,
            String relativePath,
            String localPath,
            String contentType,
            long size,
            String sha256
    ) {
        this.artifactId = artifactId != null ? artifactId : "";
        this.fileName = fileName != null ? fileName : "";
        // For example, "shots\a.png" becomes "shots/a.png" and packagePath becomes
        // "trace/shots/a.png". An empty relative path leaves packagePath empty instead of
        // producing a bare "trace/".
        this.relativePath = normalizePath(relativePath);
        this.packagePath = this.relativePath.isEmpty() ? "" : "trace/" + this.relativePath;
        this.localPath = localPath != null ? localPath : "";
        this.contentType = contentType != null ? contentType : "";
        // Clamps invalid sizes, so -1 is stored as 0.
        this.size = Math.max(0L, size);
        this.sha256 = sha256 != null ? sha256 : "";
    }

    public String getArtifactId() {
        return artifactId;
    }

    public String getFileName() {
        return fileName;
    }

    public String getRelativePath() {
        return relativePath;
    }

    public String getPackagePath() {
        return packagePath;
    }

    public String getLocalPath() {
        return localPath;
    }

    public String getContentType() {
        return contentType;
    }

    public long getSize() {
        return size;
    }

    public String getSha256() {
        return sha256;
    }

    /**
     * Builds a fresh ordered map on each call. Type and phase come from the caller, with null
     * turned into an empty string, while storage is always "file".
     */
    public Map<String, Object> toMetadata(String type, String phase) {
        Map<String, Object> metadata = new LinkedHashMap<>();
        metadata.put("id", artifactId);
        metadata.put("type", type != null ? type : "");
        metadata.put("phase", phase != null ? phase : "");
        metadata.put("storage", "file");
        metadata.put("fileName", fileName);
        metadata.put("relativePath", relativePath);
        metadata.put("packagePath", packagePath);
        metadata.put("localPath", localPath);
        metadata.put("contentType", contentType);
        metadata.put("size", size);
        metadata.put("sha256", sha256);
        return metadata;
    }

    /**
     * The only change made is turning backslashes into forward slashes.
     */
    private static String normalizePath(String value) {
        if (value == null) {
            return "";
        }
        return value.replace('\\', '/');
    }
}
