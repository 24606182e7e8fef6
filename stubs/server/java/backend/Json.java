// Stands in for the shop's backend: JSON text in the shapes the app's callers parse.
package backend;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * The PHP backend printed each row as a JSON array of strings and several rows back to back
 * ("[..][..]", which the app merges with replace("][", ",")). Every value goes out as a string
 * (NULL as ""), as the app reads them with getString.
 */
public final class Json {
    private Json() {}

    /** One array: ["a","b",...]. */
    public static String arr(List<?> values) {
        StringBuilder sb = new StringBuilder("[");
        for (int i = 0; i < values.size(); i++) {
            if (i > 0) sb.append(',');
            str(sb, Db.text(values.get(i)));
        }
        return sb.append(']').toString();
    }

    public static String arr(Object... values) {
        return arr(Arrays.asList(values));
    }

    /** Rows back to back, or the word "error" when there are none. */
    public static String rows(List<? extends List<?>> rows) {
        if (rows.isEmpty()) return "error";
        StringBuilder sb = new StringBuilder();
        for (List<?> r : rows) sb.append(arr(r));
        return sb.toString();
    }

    /** One object: {"k":"v",...}. */
    public static String obj(Map<String, ?> m) {
        StringBuilder sb = new StringBuilder("{");
        boolean first = true;
        for (Map.Entry<String, ?> e : m.entrySet()) {
            if (!first) sb.append(',');
            first = false;
            str(sb, e.getKey());
            sb.append(':');
            str(sb, Db.text(e.getValue()));
        }
        return sb.append('}').toString();
    }

    /** An array of objects: [{..},{..}] ("[]" when empty). */
    public static String objs(List<? extends Map<String, ?>> list) {
        StringBuilder sb = new StringBuilder("[");
        for (int i = 0; i < list.size(); i++) {
            if (i > 0) sb.append(',');
            sb.append(obj(list.get(i)));
        }
        return sb.append(']').toString();
    }

    public static String str(String s) {
        StringBuilder sb = new StringBuilder();
        str(sb, s);
        return sb.toString();
    }

    static void str(StringBuilder sb, String s) {
        sb.append('"');
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '"': sb.append("\\\""); break;
                case '\\': sb.append("\\\\"); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '\t': sb.append("\\t"); break;
                default:
                    if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
                    else sb.append(c);
            }
        }
        sb.append('"');
    }
}
