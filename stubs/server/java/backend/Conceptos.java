// Stands in for the shop's backend: the concept lines and order endpoints of the backend
// stand-in, shared by the order screens (ListaConceptos, RegistroConcepto, EditarConcepto,
// detalleconceptos, Proceso*, Terminado, Entregar) and the quote screens (ListaPtoConceptos*,
// PresupuestoRegistroConcepto, PresupuestoEditarConcepto).
package backend;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;
import java.util.Map;

/**
 * A car's order ("pedido", one per car) and its concept lines. The order's totals are always
 * computed here from its active lines (see {@link #totales}); the app only reads them.
 * The lines themselves (t_1) are in Proceso; t_9, t_10 and t_74 in Finanzas.
 */
public final class Conceptos {
    private Conceptos() {}

    /** conceptos columns 0..20: t_1's row (Proceso). */
    static final String LINEA_COLS = "id, id_valet, id_comercio, id_auto, id_pedido, concepto, descripcion, cantidad, "
            + "precio, descuento, descuento_total, total, archivo1, archivo2, archivo3, archivo4, clave_unidad, "
            + "clave_prodserv, estatus, fecha, listo";

    /** pedidos columns 0..22: t_3's row. */
    static final String PEDIDO_COLS = "id, id_auto, id_valet, id_comercio, fecha, estatus, subtotal1, descuento, "
            + "descuento_total, subtotal2, iva, iva_total, total, tipo, pagado, abonado, diagnostico, diagnostico_precio, "
            + "fecha_pago, validar, firma_enviada, firma_confirmada, articulos";

    /** The concept line t_25 adds for the diagnosis charge. */
    static final String DIAGNOSTICO = "DIAGNÓSTICO";

    static void registrar(Map<String, Handler> h) {
        h.put("t_2", Conceptos::t2);
        h.put("t_3", Conceptos::t3);
        h.put("t_4", Conceptos::t4);
        h.put("t_6", Conceptos::t6);
        h.put("t_7", Conceptos::t7);
        h.put("t_8", Conceptos::t8);
        h.put("t_17", Conceptos::t17);
        h.put("t_25", Conceptos::t25);
        h.put("t_29", Conceptos::t29);
        h.put("t_30", Conceptos::t30);
        h.put("t_31", Conceptos::t31);
    }

    // ---- shared helpers ----

    /** The car's order id, made (empty, "nota") when the car has none yet; null for no such car. */
    public static synchronized Object pedido(Db db, Object idAuto) {
        Object id = db.value("SELECT MAX(id) FROM pedidos WHERE id_auto = ?", idAuto);
        if (id != null) return id;
        List<Object> a = db.row("SELECT id_valet, id_comercio FROM autos WHERE id = ?", idAuto);
        if (a == null) return null;
        return db.insert("INSERT INTO pedidos (id_auto, id_valet, id_comercio) VALUES (?, ?, ?)", idAuto, a.get(0), a.get(1));
    }

    /**
     * Computes the car's order totals from its active lines: item count, subtotal (quantity x
     * price), discount ($ and % of the subtotal), subtotal after discount, IVA (16 % for an
     * invoice when the comercio's IVA mode is "0", else 0) and total.
     */
    public static void totales(Db db, Object idAuto) {
        Object pedido = db.value("SELECT MAX(id) FROM pedidos WHERE id_auto = ?", idAuto);
        if (pedido == null) return;
        List<Object> s = db.row("SELECT COUNT(*), COALESCE(SUM(cantidad * precio), 0), COALESCE(SUM(descuento_total), 0), "
                + "COALESCE(SUM(total), 0) FROM conceptos WHERE id_auto = ? AND activo = 1", idAuto);
        BigDecimal subtotal1 = dec(s.get(1)), descuento = dec(s.get(2)), subtotal2 = dec(s.get(3));
        BigDecimal porcentaje = subtotal1.signum() == 0 ? BigDecimal.ZERO
                : descuento.multiply(new BigDecimal("100")).divide(subtotal1, 6, RoundingMode.HALF_UP);
        Object conIva = db.value("SELECT CASE WHEN p.tipo = 2 AND c.iva = '0' THEN 1 ELSE 0 END FROM pedidos p "
                + "JOIN comercios c ON c.id = p.id_comercio WHERE p.id = ?", pedido);
        BigDecimal tasa = "1".equals(Db.text(conIva)) ? new BigDecimal("16") : BigDecimal.ZERO;
        BigDecimal iva = subtotal2.multiply(tasa).divide(new BigDecimal("100"), 2, RoundingMode.HALF_UP);
        db.update("UPDATE pedidos SET articulos = ?, subtotal1 = ?, descuento = ?, descuento_total = ?, subtotal2 = ?, "
                        + "iva = ?, iva_total = ?, total = ? WHERE id = ?",
                ((Number) s.get(0)).intValue(), subtotal1, porcentaje, descuento, subtotal2, tasa, iva, subtotal2.add(iva), pedido);
    }

    static BigDecimal dec(Object v) {
        String t = Db.text(v);
        return t.isEmpty() ? BigDecimal.ZERO : new BigDecimal(t);
    }

    /**
     * The line's name and catalogue ids from the app's "concepto": "DEF-<tipo>-<servicio>" is a
     * catalogue line ("<tipo> : <servicio>", the names the form shows); anything else is free text
     * (ids "0"). Null for a catalogue pair that does not exist.
     */
    static String[] concepto(Db db, String concepto, Object idComercio) {
        if (!concepto.startsWith("DEF-")) return new String[]{concepto, "0", "0"};
        String[] p = concepto.split("-");
        if (p.length != 3) return null;
        Object tipo = db.value("SELECT nombre FROM tipos_servicio WHERE CAST(id AS VARCHAR) = ? AND id_comercio = ?", p[1], idComercio);
        Object servicio = db.value("SELECT nombre FROM servicios WHERE CAST(id AS VARCHAR) = ? AND id_comercio = ?", p[2], idComercio);
        if (tipo == null || servicio == null) return null;
        return new String[]{tipo + " : " + servicio, p[1], p[2]};
    }

    // ---- endpoints ----

    /**
     * Adds a line to the car's order (made if the car has none: the app sends id_pedido "0" then).
     * "error" for an unknown car or catalogue pair, or an empty concept; else the new line's id.
     */
    static synchronized String t2(Req r) {
        long auto = r.l("id_auto", -1);
        List<Object> a = r.db.row("SELECT id_valet, id_comercio, estatus FROM autos WHERE id = ? AND id_comercio = ?",
                auto, r.l("id_comercio", -1));
        if (a == null || r.p("concepto").isEmpty()) return "error";
        String[] c = concepto(r.db, r.p("concepto"), a.get(1));
        if (c == null) return "error";
        Object pedido = pedido(r.db, auto);
        // The car's stage when the line was added (RegistroConcepto sends it; the quote form does not).
        int estatus = r.p("estatus").matches("\\d+") ? Integer.parseInt(r.p("estatus")) : ((Number) a.get(2)).intValue();
        long id = r.db.insert("INSERT INTO conceptos (id_valet, id_comercio, id_auto, id_pedido, concepto, descripcion, "
                        + "cantidad, precio, descuento, descuento_total, total, archivo1, archivo2, archivo3, archivo4, "
                        + "clave_unidad, clave_prodserv, estatus, id_tipo, id_servicio) "
                        + "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                a.get(0), a.get(1), auto, pedido, c[0], r.p("descripcion"), r.d("cantidad"), r.d("precio"),
                r.d("descuento"), r.d("descuento_total"), r.d("total"), r.p("archivo1"), r.p("archivo2"),
                r.p("archivo3"), r.p("archivo4"), r.p("clave_unidad").isEmpty() ? "0" : r.p("clave_unidad"),
                r.p("clave_prodserv").isEmpty() ? "0" : r.p("clave_prodserv"), estatus, c[1], c[2]);
        totales(r.db, auto);
        return String.valueOf(id);
    }

    /** The car's order, pedidos columns 0..22, or "error" when it has none. */
    static String t3(Req r) {
        List<Object> p = r.db.row("SELECT " + PEDIDO_COLS + " FROM pedidos WHERE id_auto = ? AND id_comercio = ? "
                + "AND id_valet = ? ORDER BY id DESC LIMIT 1", r.l("id_auto", -1), r.l("id_comercio", -1), r.l("id_valet", -1));
        return p == null ? "error" : Json.arr(p);
    }

    /** Note (dato 1) or invoice (dato 2), IVA mode "0": the type, then the totals again. */
    static String t4(Req r) {
        int dato = r.i("dato", 0);
        if (dato != 1 && dato != 2) return "error";
        Object auto = r.db.value("SELECT id_auto FROM pedidos WHERE id = ?", r.l("id_pedido", -1));
        if (auto == null) return "error";
        r.db.update("UPDATE pedidos SET tipo = ? WHERE id = ?", dato, r.l("id_pedido", -1));
        totales(r.db, auto);
        return "1";
    }

    /** One line: conceptos columns 0..22 (21 tipo, 22 servicio: "0"/"0" for free text), or "error". */
    static String t6(Req r) {
        List<Object> c = r.db.row("SELECT " + LINEA_COLS + ", id_tipo, id_servicio FROM conceptos WHERE id = ? "
                + "AND id_auto = ? AND id_comercio = ? AND activo = 1", r.l("id", -1), r.l("id_auto", -1), r.l("id_comercio", -1));
        return c == null ? "error" : Json.arr(c);
    }

    /** Updates a line (same fields as t_2 but the ids), then its order's totals. */
    static synchronized String t7(Req r) {
        List<Object> l = r.db.row("SELECT id_auto, id_comercio FROM conceptos WHERE id = ? AND activo = 1", r.l("id", -1));
        if (l == null || r.p("concepto").isEmpty()) return "error";
        String[] c = concepto(r.db, r.p("concepto"), l.get(1));
        if (c == null) return "error";
        r.db.update("UPDATE conceptos SET concepto = ?, descripcion = ?, cantidad = ?, precio = ?, descuento = ?, "
                        + "descuento_total = ?, total = ?, archivo1 = ?, archivo2 = ?, archivo3 = ?, archivo4 = ?, "
                        + "clave_unidad = ?, clave_prodserv = ?, id_tipo = ?, id_servicio = ? WHERE id = ?",
                c[0], r.p("descripcion"), r.d("cantidad"), r.d("precio"), r.d("descuento"),
                r.d("descuento_total"), r.d("total"), r.p("archivo1"), r.p("archivo2"), r.p("archivo3"),
                r.p("archivo4"), r.p("clave_unidad").isEmpty() ? "0" : r.p("clave_unidad"),
                r.p("clave_prodserv").isEmpty() ? "0" : r.p("clave_prodserv"), c[1], c[2], r.l("id", -1));
        totales(r.db, l.get(0));
        return "1";
    }

    /**
     * The order's totals, computed from the car's lines: [items, subtotal, discount %, discount $,
     * subtotal after discount, IVA rate, IVA, total]; "error" when the car has no order.
     */
    static String t8(Req r) {
        long auto = r.l("id_auto", -1);
        Object pedido = r.db.value("SELECT MAX(id) FROM pedidos WHERE id_auto = ? AND id_comercio = ?", auto, r.l("id_comercio", -1));
        if (pedido == null) return "error";
        totales(r.db, auto);
        return Json.arr(r.db.row("SELECT articulos, subtotal1, descuento, descuento_total, subtotal2, iva, iva_total, total "
                + "FROM pedidos WHERE id = ?", pedido));
    }

    /** Removes a line, then its order's totals. */
    static synchronized String t17(Req r) {
        Object auto = r.db.value("SELECT id_auto FROM conceptos WHERE id = ? AND activo = 1", r.l("id", -1));
        if (auto == null) return "error";
        r.db.update("UPDATE conceptos SET activo = 0 WHERE id = ?", r.l("id", -1));
        totales(r.db, auto);
        return "1";
    }

    /**
     * The diagnosis charge on (dato 1: a line "DIAGNÓSTICO" at the comercio's price) or off
     * (dato 0: that line removed), and the order's flag.
     */
    static synchronized String t25(Req r) {
        long auto = r.l("id_auto", -1);
        List<Object> a = r.db.row("SELECT id_valet, id_comercio, estatus FROM autos WHERE id = ? AND id_comercio = ?",
                auto, r.l("id_comercio", -1));
        int dato = r.i("dato", -1);
        if (a == null || (dato != 0 && dato != 1)) return "error";
        Object pedido = pedido(r.db, auto);
        BigDecimal precio = r.d("precio");
        r.db.update("UPDATE conceptos SET activo = 0 WHERE id_auto = ? AND concepto = ? AND activo = 1", auto, DIAGNOSTICO);
        if (dato == 1) {
            r.db.insert("INSERT INTO conceptos (id_valet, id_comercio, id_auto, id_pedido, concepto, descripcion, cantidad, "
                            + "precio, total, estatus) VALUES (?, ?, ?, ?, ?, 'Cargo por diagnóstico', 1, ?, ?, ?)",
                    a.get(0), a.get(1), auto, pedido, DIAGNOSTICO, precio, precio, a.get(2));
        }
        r.db.update("UPDATE pedidos SET diagnostico = ?, diagnostico_precio = ? WHERE id = ?", dato, dato == 1 ? precio : BigDecimal.ZERO, pedido);
        totales(r.db, auto);
        return "1";
    }

    /** The comercio's service types, 7 per row (tipos_servicio 0..6). */
    static String t29(Req r) {
        return Json.rows(r.db.list("SELECT id, id_valet, id_comercio, nombre, descripcion, activo, fecha FROM tipos_servicio "
                + "WHERE id_comercio = ? AND id_valet = ? AND activo = 1 ORDER BY id", r.l("id_comercio", -1), r.l("id_valet", -1)));
    }

    /** The comercio's services, 7 per row (servicios 0..6). */
    static String t30(Req r) {
        return Json.rows(r.db.list("SELECT id, id_valet, id_comercio, nombre, descripcion, activo, fecha FROM servicios "
                + "WHERE id_comercio = ? AND id_valet = ? AND activo = 1 ORDER BY id", r.l("id_comercio", -1), r.l("id_valet", -1)));
    }

    /** The price of a type + service pair: precios 0..6 ([5] the price), or "error". */
    static String t31(Req r) {
        List<Object> p = r.db.row("SELECT id, id_valet, id_comercio, id_tipo, id_servicio, precio, activo FROM precios "
                        + "WHERE id_comercio = ? AND id_tipo = ? AND id_servicio = ? AND activo = 1",
                r.l("id_comercio", -1), r.l("id_tipo", -1), r.l("id_servicio", -1));
        return p == null ? "error" : Json.arr(p);
    }
}
