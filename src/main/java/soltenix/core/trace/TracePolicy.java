/*
 * Names which steps of a run are traced. Each policy is identified by its constant's name in lower
 * case; RunTraceReport falls back to FAILED_STEPS when no policy is given.
 */
package soltenix.core.trace;

import java.util.Locale;

public enum TracePolicy {
    FAILED_STEPS;

    public String id() {
        return name().toLowerCase(Locale.ROOT);
    }
}
