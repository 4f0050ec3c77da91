/*
 * Prepares values before ExecutionEvent stores them. A value under a key that names a secret
 * (password, secret or token, in any case) is replaced by a mask. Maps, collections and arrays are
 * copied, their entries sanitized at every depth, so an event never shares the caller's containers.
 */
package soltenix.core.trace;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class TraceValueSanitizer {
    private static final String MASK = "***";

    private TraceValueSanitizer() {}

    public static Object sanitizeValue(String key, Object value) {
        if (isSecretKey(key)) return MASK;
        if (value instanceof Map) {
            Map<String, Object> map = new LinkedHashMap<>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                map.put(String.valueOf(entry.getKey()), entry.getValue());
            }
            return sanitizeMap(map);
        }
        if (value instanceof Collection) {
            List<Object> list = new ArrayList<>();
            for (Object item : (Collection<?>) value) list.add(sanitizeValue(key, item));
            return list;
        }
        if (value != null && value.getClass().isArray()) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < Array.getLength(value); i++) list.add(sanitizeValue(key, Array.get(value, i)));
            return list;
        }
        return value;
    }

    public static Map<String, Object> sanitizeMap(Map<String, Object> map) {
        Map<String, Object> copy = new LinkedHashMap<>();
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            copy.put(entry.getKey(), sanitizeValue(entry.getKey(), entry.getValue()));
        }
        return copy;
    }

    private static boolean isSecretKey(String key) {
        if (key == null) return false;
        String lower = key.toLowerCase(Locale.ROOT);
        return lower.contains("password") || lower.contains("secret") || lower.contains("token");
    }
}
