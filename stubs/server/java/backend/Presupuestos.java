// Stands in for the shop's backend: the quote ("presupuesto") endpoints of the backend stand-in
// (Presupuesto2 tabs, ListaPtoConceptos*, PresupuestoRegistroCliente, PresupuestoEditarCliente,
// PresupuestoQr).
package backend;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;
import java.util.Map;

/**
 * A quote is a car (autos) with estatus 80 and its order: estatus_p 1 open, 3 authorized (stays a
 * quote, locked), 2 sent to reception (Recibir3 completes it); activo 0 is an inactive quote.
 * Lists: active (t_40_1, old t_40) and inactive (t_50_1); header (t_53, t_52, t_45); new (t_41);
 * client (t_43), phone (t_44); inactivate (t_81); authorize (t_49, t_51, t_83). Its lines and
 * totals are the order endpoints in Conceptos.
 */
public final class Presupuestos {
    private Presupuestos() {}

    /**
     * The quote row the lists and the header read: [0] valet, [1] comercio, [2] user, [3] id,
     * [4] client id, [5] client, [6] phone, [7] plate, [8] description, [9] date, [10] estatus_p,
     * then the folio serie and number (t_40_1/t_50_1 [11]-[12]; t_53 puts the link first at [11]).
     */
    static final String FILA = "id_valet, id_comercio, id_chofer, id, id_cliente, cliente, telefono, placas, descripcion, "
            + "fecha_registro, estatus_p";

    static final String ACTIVOS = "estatus = 80 AND activo = 1 AND estatus_p IN (1, 3)";
    static final String INACTIVOS = "estatus = 80 AND activo = 0";

    static void registrar(Map<String, Handler> h) {
        h.put("t_40", Presupuestos::t40);
        h.put("t_40_1", Presupuestos::t40_1);
        h.put("t_50_1", Presupuestos::t50_1);
        h.put("t_41", Presupuestos::t41);
        h.put("t_52", Presupuestos::t53);
        h.put("t_53", Presupuestos::t53);
        h.put("t_43", Presupuestos::t43);
        h.put("t_44", Presupuestos::t44);
        h.put("t_45", Presupuestos::t45);
        h.put("t_81", Presupuestos::t81);
        h.put("t_49", Presupuestos::t49);
        h.put("t_51", Presupuestos::t51);
        h.put("t_83", Presupuestos::t83);
    }

    private static String lista(Req r, String columnas, String condicion) {
        return Json.rows(r.db.list("SELECT " + columnas + " FROM autos WHERE id_comercio = ? AND id_valet = ? AND "
                + condicion + " ORDER BY fecha_registro DESC, id DESC", r.l("idcom", -1), r.l("idvalet", -1)));
    }

    /** The older list: active quotes, 11 per row (the quote row without the folio). */
    static String t40(Req r) {
        return lista(r, FILA, ACTIVOS);
    }

    /** Active quotes (open or authorized), 13 per row: the quote row, folio serie, folio number. */
    static String t40_1(Req r) {
        return lista(r, FILA + ", folio_serie, folio_num", ACTIVOS);
    }

    /** Inactive quotes, 13 per row. */
    static String t50_1(Req r) {
        return lista(r, FILA + ", folio_serie, folio_num", INACTIVOS);
    }

    /**
     * A new quote for a client: the car (estatus 80, open) with the comercio's next folio, a
     * client link and an empty order. Answers the new id as plain text, or "error" for an unknown
     * comercio.
     */
    static synchronized String t41(Req r) {
        long com = r.l("idcomercio", -1), valet = r.l("idvalet", -1);
        if (r.db.value("SELECT id FROM comercios WHERE id = ? AND id_valet = ? AND activo = 1", com, valet) == null) {
            return "error";
        }
        Object[] folio = Core.folio(r.db, com);
        String clave = Core.clave();
        long id = r.db.insert("INSERT INTO autos (id_valet, id_comercio, id_chofer, placas, descripcion, estatus, estatus_p, "
                        + "cliente, telefono, folio_serie, folio_num, clave, link) VALUES (?, ?, ?, ?, ?, 80, 1, ?, ?, ?, ?, ?, ?)",
                valet, com, r.i("idchofer", 0), r.p("placas"), r.p("descripcion"), r.p("cliente"), r.p("telefono"),
                folio[0], folio[1], clave, "https://" + r.host + "/plataforma/cliente/detalle.php?to=" + clave);
        Conceptos.pedido(r.db, id);
        return String.valueOf(id);
    }

    /**
     * The quote's header (t_53, and t_52's prefill): the quote row, [11] its client link, [12]-[13]
     * folio serie and number. One array; "error" for no such quote.
     */
    static String t53(Req r) {
        List<Object> a = r.db.row("SELECT " + FILA + ", link, folio_serie, folio_num FROM autos WHERE id = ? "
                + "AND id_comercio = ? AND id_valet = ? AND estatus = 80", r.l("id", -1), r.l("id_comercio", -1), r.l("id_valet", -1));
        return a == null ? "error" : Json.arr(a);
    }

    /** Updates the quote's client, phone, plate and description. */
    static String t43(Req r) {
        return Core.ok(r.db.update("UPDATE autos SET cliente = ?, telefono = ?, placas = ?, descripcion = ? "
                        + "WHERE id = ? AND id_comercio = ? AND estatus = 80",
                r.p("cliente"), r.p("telefono"), r.p("placas"), r.p("descripcion"), r.l("id_auto", -1), r.l("id_comercio", -1)));
    }

    /** Updates the quote's phone. */
    static String t44(Req r) {
        return Core.ok(r.db.update("UPDATE autos SET telefono = ? WHERE id = ? AND id_comercio = ?",
                r.p("telefono"), r.l("id_auto", -1), r.l("id_comercio", -1)));
    }

    /**
     * The QR ticket's data: [0] id, [1] account name, [2] comercio, [3] folio, [4] cost (the
     * order's total, "1160.00"), [5] client, [6] phone, [7] plate, [8] description, [9] date,
     * [10] estatus_p, [11] client link. One array; "error" for no such car.
     */
    static String t45(Req r) {
        Map<String, Object> a = r.db.one("SELECT a.*, v.nombre AS valet_nombre, c.nombre AS comercio_nombre FROM autos a "
                        + "JOIN valets v ON v.id = a.id_valet JOIN comercios c ON c.id = a.id_comercio "
                        + "WHERE a.id = ? AND a.id_comercio = ? AND a.id_valet = ?",
                r.l("id", -1), r.l("id_comercio", -1), r.l("id_valet", -1));
        if (a == null) return "error";
        Object total = r.db.value("SELECT total FROM pedidos WHERE id_auto = ? ORDER BY id DESC LIMIT 1", a.get("id"));
        return Json.arr(a.get("id"), a.get("valet_nombre"), a.get("comercio_nombre"), Web.folio(a),
                Conceptos.dec(total).setScale(2, RoundingMode.HALF_UP), a.get("cliente"), a.get("telefono"),
                a.get("placas"), a.get("descripcion"), a.get("fecha_registro"), a.get("estatus_p"), a.get("link"));
    }

    /** Makes an open or authorized quote inactive (it moves to the inactive tab). */
    static String t81(Req r) {
        return Core.ok(r.db.update("UPDATE autos SET activo = 0 WHERE id = ? AND id_comercio = ? AND id_valet = ? AND "
                + ACTIVOS, r.l("id", -1), r.l("id_comercio", -1), r.l("id_valet", -1)));
    }

    /**
     * Authorizes an open quote with the amounts the screen shows (display strings such as
     * "1,160.00"): the order keeps them and is marked authorized (estatus 2) with the signature
     * setting; the car gets estatus_p {@code etapa} and is active again (an inactive quote's
     * screens lead back to ListaPtoConceptos, whose Proceso sends these). "error" for no such open
     * quote or order.
     */
    private static synchronized String autorizar(Req r, int etapa) {
        long id = r.l("id", -1);
        Object pedido = r.db.value("SELECT p.id FROM pedidos p JOIN autos a ON a.id = p.id_auto WHERE p.id = ? AND a.id = ? "
                + "AND a.id_comercio = ? AND a.estatus = 80 AND a.estatus_p = 1",
                r.l("id_pedido", -1), id, r.l("id_comercio", -1));
        if (pedido == null) return "error";
        BigDecimal subtotal1 = r.d("subtotal1"), descuento = r.d("descuento"), subtotal2 = r.d("subtotal2"),
                iva = r.d("iva_total"), total = r.d("total");
        BigDecimal porcentaje = subtotal1.signum() == 0 ? BigDecimal.ZERO
                : descuento.multiply(new BigDecimal("100")).divide(subtotal1, 6, RoundingMode.HALF_UP);
        r.db.update("UPDATE pedidos SET estatus = 2, subtotal1 = ?, descuento = ?, descuento_total = ?, subtotal2 = ?, "
                        + "iva = ?, iva_total = ?, total = ?, validar = ? WHERE id = ?",
                subtotal1, porcentaje, descuento, subtotal2, r.d("iva"), iva, total, r.i("validar", 0), pedido);
        r.db.update("UPDATE autos SET estatus_p = ?, activo = 1 WHERE id = ?", etapa, id);
        return "1";
    }

    /** Authorizes the quote and keeps it a quote (locked, estatus_p 3). */
    static String t49(Req r) {
        return autorizar(r, 3);
    }

    /** Authorizes the quote and sends the car to reception (estatus_p 2, Recibir3 next). */
    static String t51(Req r) {
        return autorizar(r, 2);
    }

    /**
     * ListaPtoConceptos2's Proceso: the quote (inactive or not) goes to reception with its
     * order as computed from its lines, marked authorized with the signature setting.
     */
    static synchronized String t83(Req r) {
        long id = r.l("id", -1);
        Object pedido = r.db.value("SELECT id FROM pedidos WHERE id = ? AND id_auto = ?", r.l("id_pedido", -1), id);
        if (pedido == null) return "error";
        int n = r.db.update("UPDATE autos SET activo = 1, estatus_p = 2 WHERE id = ? AND estatus = 80 AND estatus_p <> 2", id);
        if (n == 0) return "error";
        Conceptos.totales(r.db, id);
        r.db.update("UPDATE pedidos SET estatus = 2, validar = ? WHERE id = ?", r.i("validacion", 0), pedido);
        return "1";
    }
}
