/*
 * Single-method callback through which each ExecutionEvent is handed to a consumer.
 */
package soltenix.core.trace;

public interface ExecutionEventSink {
    void onEvent(ExecutionEvent event);
}
