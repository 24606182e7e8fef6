// Stands in for the shop's backend: the finished cars' endpoints of the backend stand-in
// (ListaTerminado, Terminado), and those Terminado shares with other screens.
package backend;

import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Finished cars (estatus 3): the list (t_36_1), the order data (t_88), the car's state (t_24),
 * post-sale reminders (t_100, t_101). Shared with Entregar and the other Proceso screens, and
 * registered here only when no area before has them: totals (t_32), advisor (t_73), cash payment
 * (auto31) and hand the car over (t_15). Terminado's lines (t_1) and notice (t_14) are Proceso's.
 */
public final class Terminados {
    private Terminados() {}

    private static final DateTimeFormatter FECHA = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    static void registrar(Map<String, Handler> h) {
        h.put("t_36_1", Terminados::t36_1);
        h.put("t_88", Terminados::t88);
        h.put("t_24", Terminados::t24);
        h.put("t_100", Terminados::t100);
        h.put("t_101", Terminados::t101);
        h.putIfAbsent("t_32", Terminados::t32);
        h.putIfAbsent("t_73", Terminados::t73);
        h.putIfAbsent("auto31", Terminados::auto31);
        h.putIfAbsent("t_15", Terminados::t15);
    }

    /** Now, as the autos text dates hold it. */
    static String ahora() {
        return LocalDateTime.now().format(FECHA);
    }

    /** Active concept lines of the car, and how many of them are ready. */
    static final String TAREAS = "(SELECT COUNT(*) FROM conceptos c WHERE c.id_auto = autos.id AND c.activo = 1), "
            + "(SELECT COUNT(*) FROM conceptos c WHERE c.id_auto = autos.id AND c.activo = 1 AND c.listo = 1)";

    /**
     * Finished cars, 32 per row: the car row (0..27), its lines and ready lines (28, 29), folio
     * serie and number (30, 31); "error" when there are none.
     */
    static String t36_1(Req r) {
        return Json.rows(r.db.list("SELECT " + Core.AUTO_COLS + ", " + TAREAS + ", folio_serie, folio_num FROM autos "
                + "WHERE id_comercio = ? AND id_valet = ? AND activo = 1 AND estatus = 3 "
                + "ORDER BY fecha_registro DESC, id DESC", r.l("idcom", -1), r.l("idvalet", -1)));
    }

    /**
     * Order data: [client, date, phone, link key, description, folio serie, folio number, date
     * for tickets (dd/MM/yyyy HH:mm), estimated delivery (dd/MM/yyyy HH:mm)]; "error" if unknown.
     */
    static String t88(Req r) {
        List<Object> a = r.db.row("SELECT cliente, fecha_registro, telefono, clave, descripcion, folio_serie, folio_num, "
                + "FORMATDATETIME(fecha_registro, 'dd/MM/yyyy HH:mm'), fecha_entrega FROM autos "
                + "WHERE id = ? AND id_comercio = ? AND id_valet = ?",
                r.l("id", -1), r.l("id_comercio", -1), r.l("id_valet", -1));
        return a == null ? "error" : Json.arr(a);
    }

    /**
     * The car's state: the car row (0..27), then its folio (28), its lines (29) and its ready
     * lines (30); equal counts mean the tasks are complete. "error" if unknown.
     */
    static String t24(Req r) {
        List<Object> a = r.db.row("SELECT " + Core.AUTO_COLS + ", "
                + "CASE WHEN folio_serie = '' THEN CAST(id AS VARCHAR) ELSE CONCAT(folio_serie, '-', folio_num) END, "
                + TAREAS + " FROM autos WHERE id = ? AND id_valet = ?", r.l("id", -1), r.l("idvalet", -1));
        return a == null ? "error" : Json.arr(a);
    }

    /** A post-sale reminder (descripcion, fecha dd/MM/yyyy) for the car; "error" without them. */
    static String t100(Req r) {
        if (r.p("descripcion").isEmpty() || r.p("fecha").isEmpty()) return "error";
        if (r.db.value("SELECT id FROM autos WHERE id = ? AND id_comercio = ?", r.l("id_auto", -1), r.l("id_comercio", -1)) == null) {
            return "error";
        }
        r.db.insert("INSERT INTO recordatorios (id_auto, id_valet, id_comercio, descripcion, fecha) VALUES (?, ?, ?, ?, ?)",
                r.l("id_auto", -1), r.l("id_valet", -1), r.l("id_comercio", -1), r.p("descripcion"), r.p("fecha"));
        return "1";
    }

    /** The car's reminders, 9 per row (recordatorios 0..8); "error" when there are none. */
    static String t101(Req r) {
        return Json.rows(r.db.list("SELECT id, id_auto, id_valet, id_comercio, descripcion, fecha, estatus, fecha_registro, activo "
                + "FROM recordatorios WHERE id_auto = ? AND id_comercio = ? AND activo = 1 ORDER BY id",
                r.l("id_auto", -1), r.l("id_comercio", -1)));
    }

    // ---- shared with other screens ----

    /**
     * The car's order totals, pedidos 0..22 ([6] subtotal, [8] discount, [9] subtotal after it,
     * [11] IVA, [12] total, [13] 1 nota / 2 factura). A car with no order yet (no lines) gets a
     * row of zeros, so that its tickets print.
     */
    static String t32(Req r) {
        long auto = r.l("id_auto", -1);
        List<Object> p = r.db.row("SELECT id, id_auto, id_valet, id_comercio, fecha, estatus, subtotal1, descuento, "
                + "descuento_total, subtotal2, iva, iva_total, total, tipo, pagado, abonado, diagnostico, diagnostico_precio, "
                + "fecha_pago, validar, firma_enviada, firma_confirmada, articulos FROM pedidos "
                + "WHERE id_auto = ? AND id_comercio = ? ORDER BY id DESC LIMIT 1", auto, r.l("id_comercio", -1));
        if (p != null) return Json.arr(p);
        BigDecimal cero = BigDecimal.ZERO.setScale(6);
        List<Object> z = new ArrayList<>(Arrays.asList("0", auto, r.p("id_valet"), r.p("id_comercio"), "", "0"));
        for (int i = 6; i <= 12; i++) z.add(cero);
        z.addAll(Arrays.asList("1", "0", cero, "0", cero, "0000-00-00 00:00:00", "0", "0", "0", "0"));
        return Json.arr(z);
    }

    /** The car's assigned advisor: [name, post]; "error" when none is assigned. */
    static String t73(Req r) {
        List<Object> t = r.db.row("SELECT t.nombre, t.puesto FROM autos a JOIN trabajadores t ON t.id = a.id_trabajador "
                + "WHERE a.id = ? AND a.id_comercio = ?", r.l("id_auto", -1), r.l("id_comercio", -1));
        return t == null ? "error" : Json.arr(t);
    }

    /** Cash payment of the car: estado "0" clears it, "1" or none records it (pago 2). */
    static String auto31(Req r) {
        int pago = "0".equals(r.p("estado")) ? 0 : 2;
        return Core.ok(r.db.update("UPDATE autos SET pago = ? WHERE id = ? AND activo = 1", pago, r.l("id", -1)));
    }

    /**
     * Hands the car over: it becomes delivered (4) with the date, the user and the comment, and a
     * push goes to the car's token.
     */
    static String t15(Req r) {
        long id = r.l("id", -1);
        int n = r.db.update("UPDATE autos SET estatus = 4, fecha_entregado = ?, id_usuario_entrega = ?, comentarios = ? "
                + "WHERE id = ? AND activo = 1 AND estatus IN (2, 3)", ahora(), r.i("idusuario", 0), r.p("comentarios"), id);
        if (n == 0) return "error";
        Core.enviar(r.db, "push", r.p("token"), "Su vehículo fue entregado. " + r.p("valor"), id);
        return "1";
    }
}
