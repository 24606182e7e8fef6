// Stands in for the shop's backend: SQL access to the backend stand-in's database (H2 in memory).
package backend;

import java.math.BigDecimal;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;

/**
 * Runs SQL with its values as parameters. Rows come back with plain JDK values (String,
 * Integer, Long, BigDecimal, java.sql.Timestamp, byte[]), keyed by lower-case column label.
 * When the server was started by another class loader of this JVM (Robolectric's sandboxes),
 * every call goes to that one through {@code remote}.
 */
public final class Db {
    static final String URL = "jdbc:h2:mem:backend;MODE=MySQL;DATABASE_TO_LOWER=TRUE;"
            + "DB_CLOSE_DELAY=-1;LOCK_TIMEOUT=10000";

    private final BiFunction<String, Object[], Object> remote;

    Db(BiFunction<String, Object[], Object> remote) {
        this.remote = remote;
    }

    Connection connection() throws SQLException {
        try {
            Class.forName("org.h2.Driver");
        } catch (ClassNotFoundException e) {
            throw new SQLException("H2 is not on the class path", e);
        }
        return DriverManager.getConnection(URL, "sa", "");
    }

    /** Rows as maps, column label to value, in column order. */
    @SuppressWarnings("unchecked")
    public List<Map<String, Object>> query(String sql, Object... params) {
        if (remote != null) return (List<Map<String, Object>>) remote.apply("query", new Object[]{sql, params});
        List<Map<String, Object>> out = new ArrayList<>();
        run(sql, params, rs -> {
            ResultSetMetaData md = rs.getMetaData();
            while (rs.next()) {
                Map<String, Object> row = new LinkedHashMap<>();
                for (int c = 1; c <= md.getColumnCount(); c++) row.put(md.getColumnLabel(c).toLowerCase(), value(rs, c));
                out.add(row);
            }
        });
        return out;
    }

    /** Rows as value lists in column order: what the app reads by index. */
    @SuppressWarnings("unchecked")
    public List<List<Object>> list(String sql, Object... params) {
        if (remote != null) return (List<List<Object>>) remote.apply("list", new Object[]{sql, params});
        List<List<Object>> out = new ArrayList<>();
        run(sql, params, rs -> {
            int n = rs.getMetaData().getColumnCount();
            while (rs.next()) {
                List<Object> row = new ArrayList<>(n);
                for (int c = 1; c <= n; c++) row.add(value(rs, c));
                out.add(row);
            }
        });
        return out;
    }

    /** The first row, or null. */
    public Map<String, Object> one(String sql, Object... params) {
        List<Map<String, Object>> rows = query(sql, params);
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** The first row's values, or null. */
    public List<Object> row(String sql, Object... params) {
        List<List<Object>> rows = list(sql, params);
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** The first column of the first row, or null. */
    public Object value(String sql, Object... params) {
        List<Object> r = row(sql, params);
        return r == null || r.isEmpty() ? null : r.get(0);
    }

    /** INSERT/UPDATE/DELETE/DDL; the count of rows changed. */
    public int update(String sql, Object... params) {
        if (remote != null) return (Integer) remote.apply("update", new Object[]{sql, params});
        try (Connection c = connection(); PreparedStatement ps = c.prepareStatement(sql)) {
            bind(ps, params);
            return ps.executeUpdate();
        } catch (SQLException e) {
            throw new IllegalStateException(sql + ": " + e.getMessage(), e);
        }
    }

    /** INSERT; the generated id. */
    public long insert(String sql, Object... params) {
        if (remote != null) return (Long) remote.apply("insert", new Object[]{sql, params});
        try (Connection c = connection(); PreparedStatement ps = c.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS)) {
            bind(ps, params);
            ps.executeUpdate();
            try (ResultSet k = ps.getGeneratedKeys()) {
                return k.next() ? k.getLong(1) : 0L;
            }
        } catch (SQLException e) {
            throw new IllegalStateException(sql + ": " + e.getMessage(), e);
        }
    }

    /** Dispatches a call made by a Db of another class loader (see Backend). */
    Object local(String op, Object[] a) {
        String sql = (String) a[0];
        Object[] p = (Object[]) a[1];
        switch (op) {
            case "query": return query(sql, p);
            case "list": return list(sql, p);
            case "update": return update(sql, p);
            case "insert": return insert(sql, p);
            default: throw new IllegalArgumentException(op);
        }
    }

    interface Reader { void read(ResultSet rs) throws SQLException; }

    private void run(String sql, Object[] params, Reader reader) {
        try (Connection c = connection(); PreparedStatement ps = c.prepareStatement(sql)) {
            bind(ps, params);
            try (ResultSet rs = ps.executeQuery()) {
                reader.read(rs);
            }
        } catch (SQLException e) {
            throw new IllegalStateException(sql + ": " + e.getMessage(), e);
        }
    }

    private static void bind(PreparedStatement ps, Object[] params) throws SQLException {
        if (params == null) return;
        for (int i = 0; i < params.length; i++) ps.setObject(i + 1, params[i]);
    }

    private static Object value(ResultSet rs, int c) throws SQLException {
        Object v = rs.getObject(c);
        if (v == null || v instanceof String || v instanceof Number || v instanceof Boolean
                || v instanceof java.sql.Timestamp || v instanceof byte[]) return v;
        if (v instanceof Blob) return rs.getBytes(c);
        if (v instanceof Clob) return rs.getString(c);
        if (v instanceof LocalDateTime) return java.sql.Timestamp.valueOf((LocalDateTime) v);
        return rs.getString(c);
    }

    private static final DateTimeFormatter FECHA = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    /** A value as the PHP backend printed it: dates "yyyy-MM-dd HH:mm:ss", NULL as "". */
    public static String text(Object v) {
        if (v == null) return "";
        if (v instanceof java.sql.Timestamp) return ((java.sql.Timestamp) v).toLocalDateTime().format(FECHA);
        if (v instanceof LocalDateTime) return ((LocalDateTime) v).format(FECHA);
        if (v instanceof BigDecimal) return ((BigDecimal) v).toPlainString();
        if (v instanceof byte[]) return "";
        return v.toString();
    }
}
