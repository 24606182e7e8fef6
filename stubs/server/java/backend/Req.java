// Stands in for the shop's backend: one request to the backend stand-in.
package backend;

import java.math.BigDecimal;
import java.util.Map;

/** A request: its host, path, method and its form fields merged over its query parameters. */
public final class Req {
    public final String host;
    public final String path;
    public final String method;
    public final Map<String, String> params;
    public final byte[] body;
    public final Db db;

    Req(String host, String path, String method, Map<String, String> params, byte[] body, Db db) {
        this.host = host;
        this.path = path;
        this.method = method;
        this.params = params;
        this.body = body;
        this.db = db;
    }

    /** The field trimmed, or "" when it was not sent. */
    public String p(String name) {
        String v = params.get(name);
        return v == null ? "" : v.trim();
    }

    public boolean has(String name) {
        return params.containsKey(name);
    }

    /** The field as a whole number, or {@code def} when it is empty or not a number. */
    public long l(String name, long def) {
        try {
            return Long.parseLong(p(name));
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public int i(String name, int def) {
        return (int) l(name, def);
    }

    /** An amount as the app sends it ("1,160.00", "16.000000", "$ 5"), or 0. */
    public BigDecimal d(String name) {
        String s = p(name).replace(",", "").replace("$", "").trim();
        try {
            return s.isEmpty() ? BigDecimal.ZERO : new BigDecimal(s);
        } catch (NumberFormatException e) {
            return BigDecimal.ZERO;
        }
    }
}
