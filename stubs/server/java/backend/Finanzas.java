// Stands in for the shop's backend: the finance screens' endpoints of the backend stand-in
// (Finanzas and Finanzas2: the pending and paid lists, an order's detail, its payments).
package backend;

import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.util.List;
import java.util.Map;

/**
 * Lists: pending (t_77_1), paid (t_84_1, t_78_1), the old single list (t_35). An order's detail:
 * header (t_65), totals (t_66), lines (t_67), payments (t_68). Catalogues: payment forms (t_69),
 * units (t_9), product/service keys (t_10). Actions: register a payment (t_72), mark paid (t_79).
 * Note/invoice (t_76, t_74) are Proceso's.
 * An order's balance is its total (pedidos.total) less the sum of its payments (abonos.abono).
 * A car is in finance once it is finished (estatus 3) or delivered (4) and has an order;
 * pending while its order is not marked paid (pedidos.pagado).
 */
public final class Finanzas {
    private Finanzas() {}

    /** The latest order of a car. */
    static final String PEDIDO_DE_AUTO = "(SELECT MAX(p2.id) FROM pedidos p2 WHERE p2.id_auto = a.id)";

    static void registrar(Map<String, Handler> h) {
        h.put("t_77_1", Finanzas::t77_1);
        h.put("t_84_1", Finanzas::t84_1);
        h.put("t_78_1", Finanzas::t78_1);
        h.put("t_35", Finanzas::t35);
        h.put("t_65", Finanzas::t65);
        h.put("t_66", Finanzas::t66);
        h.put("t_67", Finanzas::t67);
        h.put("t_68", Finanzas::t68);
        h.put("t_69", Finanzas::t69);
        h.put("t_9", Finanzas::t9);
        h.put("t_10", Finanzas::t10);
        h.put("t_72", Finanzas::t72);
        h.put("t_79", Finanzas::t79);
    }

    /** The comercio's finished or delivered cars with an order, joined to it as p. */
    private static String enFinanzas(String condicion) {
        String cols = Core.AUTO_COLS.replaceAll("(^|, )", "$1a.");
        return "SELECT " + cols + "%s FROM autos a JOIN pedidos p ON p.id = " + PEDIDO_DE_AUTO
                + " WHERE a.id_comercio = ? AND a.id_valet = ? AND a.activo = 1 AND a.estatus IN (3, 4) AND "
                + condicion + " ORDER BY a.fecha_registro DESC, a.id DESC";
    }

    /**
     * Pending orders, 31 per row: the car row, [28] "0" without payments / "1" with some,
     * [29] folio serie, [30] folio number.
     */
    static String t77_1(Req r) {
        String sql = String.format(enFinanzas("p.pagado = 0"),
                ", CASE WHEN EXISTS (SELECT 1 FROM abonos b WHERE b.id_pedido = p.id) THEN '1' ELSE '0' END, "
                        + "a.folio_serie, a.folio_num");
        return Json.rows(r.db.list(sql, r.l("idcom", -1), r.l("idvalet", -1)));
    }

    /** Paid orders of cars not delivered yet, 30 per row: the car row, folio serie, folio number. */
    static String t84_1(Req r) {
        String sql = String.format(enFinanzas("p.pagado = 1 AND a.estatus = 3"), ", a.folio_serie, a.folio_num");
        return Json.rows(r.db.list(sql, r.l("idcom", -1), r.l("idvalet", -1)));
    }

    /** Every paid order (delivered or not), 30 per row as t_84_1. */
    static String t78_1(Req r) {
        String sql = String.format(enFinanzas("p.pagado = 1"), ", a.folio_serie, a.folio_num");
        return Json.rows(r.db.list(sql, r.l("idcom", -1), r.l("idvalet", -1)));
    }

    /** Every order in finance, paid or not, 30 per row as t_84_1 ([27] is the car's payment type). */
    static String t35(Req r) {
        String sql = String.format(enFinanzas("1 = 1"), ", a.folio_serie, a.folio_num");
        return Json.rows(r.db.list(sql, r.l("idcom", -1), r.l("idvalet", -1)));
    }

    /**
     * The car's header, one array: id, client, phone, plate, description, date, advisor name,
     * folio serie, folio number; or "error".
     */
    static String t65(Req r) {
        List<Object> a = r.db.row("SELECT a.id, COALESCE(NULLIF(a.cliente, ''), c.nombre, ''), "
                + "COALESCE(NULLIF(a.telefono, ''), c.telefono, ''), a.placas, a.descripcion, a.fecha_registro, "
                + "COALESCE(t.nombre, ''), a.folio_serie, a.folio_num FROM autos a "
                + "LEFT JOIN clientes c ON c.id = a.id_cliente AND a.id_cliente > 0 "
                + "LEFT JOIN trabajadores t ON t.id = a.id_trabajador "
                + "WHERE a.id = ? AND a.id_comercio = ?", r.l("id_auto", -1), r.l("id_comercio", -1));
        return a == null ? "error" : Json.arr(a);
    }

    /** The car's order, columns 0..22, with [15] the sum of its payments; or "error". */
    static String t66(Req r) {
        List<Object> p = r.db.row("SELECT p.id, p.id_auto, p.id_valet, p.id_comercio, p.fecha, p.estatus, p.subtotal1, "
                + "p.descuento, p.descuento_total, p.subtotal2, p.iva, p.iva_total, p.total, p.tipo, p.pagado, "
                + "COALESCE((SELECT SUM(b.abono) FROM abonos b WHERE b.id_pedido = p.id), 0), p.diagnostico, "
                + "p.diagnostico_precio, p.fecha_pago, p.validar, p.firma_enviada, p.firma_confirmada, p.articulos "
                + "FROM pedidos p WHERE p.id_auto = ? AND p.id_comercio = ? ORDER BY p.id DESC LIMIT 1",
                r.l("id_auto", -1), r.l("id_comercio", -1));
        return p == null ? "error" : Json.arr(p);
    }

    /** The car's active lines, 21 per row (conceptos columns 0..20), or "error". */
    static String t67(Req r) {
        return Json.rows(r.db.list("SELECT id, id_valet, id_comercio, id_auto, id_pedido, concepto, descripcion, cantidad, "
                + "precio, descuento, descuento_total, total, archivo1, archivo2, archivo3, archivo4, clave_unidad, "
                + "clave_prodserv, estatus, fecha, listo FROM conceptos WHERE id_auto = ? AND id_comercio = ? AND activo = 1 "
                + "ORDER BY id", r.l("id_auto", -1), r.l("id_comercio", -1)));
    }

    /** The car's payments, oldest first, 14 per row (abonos columns 0..13), or "error". */
    static String t68(Req r) {
        return Json.rows(r.db.list("SELECT id, id_auto, id_valet, id_comercio, id_pedido, abono, resto, descripcion, "
                + "clave_fp, forma_pago, archivo1, clave_unidad, fecha, clave_prodserv FROM abonos "
                + "WHERE id_auto = ? AND id_comercio = ? ORDER BY fecha, id", r.l("id_auto", -1), r.l("id_comercio", -1)));
    }

    /** Payment forms, 4 per row: id, clave, descripcion, activo. */
    static String t69(Req r) {
        return Json.rows(r.db.list("SELECT id, clave, descripcion, activo FROM cat_formas_pago WHERE activo = 1 ORDER BY id"));
    }

    /** SAT units, 5 per row: id, clave, descripcion, simbolo, activo. */
    static String t9(Req r) {
        return Json.rows(r.db.list("SELECT id, clave, descripcion, simbolo, activo FROM cat_unidades WHERE activo = 1 ORDER BY id"));
    }

    /** SAT product/service keys, 4 per row: id, clave, descripcion, activo. */
    static String t10(Req r) {
        return Json.rows(r.db.list("SELECT id, clave, descripcion, activo FROM cat_prodserv WHERE activo = 1 ORDER BY id"));
    }

    /** The balance of an order: its total less its payments. */
    static BigDecimal saldo(Db db, Object idPedido) {
        Object s = db.value("SELECT p.total - COALESCE((SELECT SUM(b.abono) FROM abonos b WHERE b.id_pedido = p.id), 0) "
                + "FROM pedidos p WHERE p.id = ?", idPedido);
        return s == null ? BigDecimal.ZERO : new BigDecimal(Db.text(s));
    }

    /**
     * Registers a payment of the car's order. "error" for an amount that is not a number above
     * 0, or an order that is not the car's. The balance after it (resto) is computed here, not
     * taken from the app; the order's abonado is kept as the sum of its payments.
     */
    static synchronized String t72(Req r) {
        BigDecimal abono;
        try {
            abono = new BigDecimal(r.p("abono"));
        } catch (NumberFormatException e) {
            return "error";
        }
        if (abono.signum() <= 0) return "error";
        long auto = r.l("id_auto", -1), com = r.l("id_comercio", -1);
        Object pedido = r.db.value("SELECT id FROM pedidos WHERE id = ? AND id_auto = ? AND id_comercio = ?",
                r.l("id_pedido", -1), auto, com);
        if (pedido == null) {
            pedido = r.db.value("SELECT MAX(id) FROM pedidos WHERE id_auto = ? AND id_comercio = ?", auto, com);
        }
        if (pedido == null) return "error";
        List<Object> fp = r.db.row("SELECT clave, descripcion FROM cat_formas_pago WHERE id = ?", r.l("clave_fp", -1));
        String forma = fp == null ? "" : fp.get(0) + "-" + fp.get(1);
        BigDecimal resto = saldo(r.db, pedido).subtract(abono).max(BigDecimal.ZERO);
        long id = r.db.insert("INSERT INTO abonos (id_auto, id_valet, id_comercio, id_pedido, abono, resto, descripcion, "
                        + "clave_fp, forma_pago, archivo1, clave_unidad, clave_prodserv) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                auto, r.l("id_valet", -1), com, pedido, abono, resto, r.p("descripcion"), r.p("clave_fp"), forma,
                r.p("archivo1"), r.p("clave_unidad").isEmpty() ? "0" : r.p("clave_unidad"),
                r.p("clave_prodserv").isEmpty() ? "0" : r.p("clave_prodserv"));
        r.db.update("UPDATE pedidos SET abonado = (SELECT COALESCE(SUM(abono), 0) FROM abonos WHERE id_pedido = ?) "
                + "WHERE id = ?", pedido, pedido);
        return String.valueOf(id);
    }

    /** Marks the car's order paid (leaves the pending list); "error" when the car has none. */
    static String t79(Req r) {
        return Core.ok(r.db.update("UPDATE pedidos SET pagado = 1, fecha_pago = ? WHERE id = "
                        + "(SELECT MAX(id) FROM pedidos WHERE id_auto = ?)",
                Db.text(LocalDateTime.now().withNano(0)), r.l("id_auto", -1)));
    }
}
