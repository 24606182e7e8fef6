// Stands in for the shop's backend: the endpoints of the "cars in process" screens (ListaProceso,
// Proceso, ProcesoComen) in the backend stand-in.
package backend;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Cars in process (autos.estatus 2): the list (t_35_1), the car's header (t_34_1, t_34), its
 * order totals (t_75), its lines (t_1), the lines still to validate (t_61), the staff (t_70,
 * t_71), the estimated delivery (t_98), note/invoice (t_76, t_74), all lines ready (t_63), the
 * client's "ready" push (t_14), and one line: its row (t_19), comment (t_21, t_20), done flag
 * (t_18) and media names (t_27).
 */
public final class Proceso {
    private Proceso() {}

    static void registrar(Map<String, Handler> h) {
        h.put("t_35_1", Proceso::t35_1);
        h.put("t_34_1", Proceso::t34_1);
        h.put("t_34", Proceso::t34);
        h.put("t_75", Proceso::t75);
        h.put("t_1", Proceso::t1);
        h.put("t_61", Proceso::t61);
        h.put("t_70", Proceso::t70);
        h.put("t_71", Proceso::t71);
        h.put("t_98", Proceso::t98);
        h.put("t_76", Proceso::t76);
        h.put("t_74", Proceso::t74);
        h.put("t_63", Proceso::t63);
        h.put("t_14", Proceso::t14);
        h.put("t_19", Proceso::t19);
        h.put("t_21", Proceso::t21);
        h.put("t_18", Proceso::t18);
        h.put("t_20", Proceso::t20);
        h.put("t_27", Proceso::t27);
    }

    /** conceptos columns 0..20: t_1's stride of 21. */
    static final String CONCEPTO_COLS = "id, id_valet, id_comercio, id_auto, id_pedido, concepto, descripcion, cantidad, "
            + "precio, descuento, descuento_total, total, archivo1, archivo2, archivo3, archivo4, clave_unidad, "
            + "clave_prodserv, estatus, fecha, listo";

    /** pedidos columns 0..22. */
    static final String PEDIDO_COLS = "id, id_auto, id_valet, id_comercio, fecha, estatus, subtotal1, descuento, "
            + "descuento_total, subtotal2, iva, iva_total, total, tipo, pagado, abonado, diagnostico, diagnostico_precio, "
            + "fecha_pago, validar, firma_enviada, firma_confirmada, articulos";

    /** The folio as the screens show it: "serie-number", or the car's id when it has no serie. */
    static String folio(Object serie, Object numero, Object id) {
        String s = Db.text(serie);
        return s.isEmpty() ? Db.text(id) : s + "-" + Db.text(numero);
    }

    /**
     * Cars in process, 32 per car: the car row (0..27), the lines done [28] and all lines [29],
     * folio serie [30] and number [31]; "error" when there are none.
     */
    static String t35_1(Req r) {
        return Json.rows(r.db.list("SELECT " + Core.AUTO_COLS + ", "
                + "(SELECT COUNT(*) FROM conceptos c WHERE c.id_auto = autos.id AND c.activo = 1 AND c.listo = 1), "
                + "(SELECT COUNT(*) FROM conceptos c WHERE c.id_auto = autos.id AND c.activo = 1), "
                + "folio_serie, folio_num FROM autos "
                + "WHERE id_comercio = ? AND id_valet = ? AND activo = 1 AND estatus = 2 "
                + "ORDER BY fecha_registro DESC, id DESC", r.l("idcom", -1), r.l("idvalet", -1)));
    }

    /**
     * The car in process as one JSON object: header, payment, line counts (total, total_listo,
     * total_nolisto), notice date and push token, payments made (abonos, a count), the reception
     * checklist, the comercio's terms text, estimated delivery and damage image; or "error".
     */
    static String t34_1(Req r) {
        Map<String, Object> a = r.db.one("SELECT * FROM autos WHERE id = ? AND id_comercio = ? AND activo = 1",
                r.l("id", -1), r.l("id_comercio", -1));
        if (a == null) return "error";
        Object id = a.get("id");
        List<Object> n = r.db.row("SELECT COUNT(*), COALESCE(SUM(CASE WHEN listo = 1 THEN 1 ELSE 0 END), 0) "
                + "FROM conceptos WHERE id_auto = ? AND activo = 1", id);
        long total = ((Number) n.get(0)).longValue(), listos = ((Number) n.get(1)).longValue();
        Map<String, Object> ch = r.db.one("SELECT * FROM checklist WHERE id_auto = ? ORDER BY id DESC LIMIT 1", id);
        Object terminos = r.db.value("SELECT terminos FROM comercios WHERE id = ?", a.get("id_comercio"));
        Map<String, Object> o = new LinkedHashMap<>();
        o.put("folio", folio(a.get("folio_serie"), a.get("folio_num"), id));
        o.put("cliente", a.get("cliente"));
        o.put("telefono", a.get("telefono"));
        o.put("placas", a.get("placas"));
        o.put("descripcion", a.get("descripcion"));
        o.put("fecha_registro", a.get("fecha_registro"));
        o.put("pago", a.get("pago"));
        o.put("total", total);
        o.put("total_listo", listos);
        o.put("total_nolisto", total - listos);
        o.put("fecha_notificado", a.get("fecha_notificado"));
        o.put("token", a.get("token"));
        o.put("abonos", r.db.value("SELECT COUNT(*) FROM abonos WHERE id_auto = ?", id));
        o.put("objetos_perdidos", a.get("objetos_perdidos"));
        for (String k : new String[]{"gasolina", "birlo", "gato", "maneral_gato", "llave_ruedas", "estuche",
                "triangulo", "llanta", "extinguidor", "km"}) {
            o.put(k, ch == null ? "0" : ch.get(k));
        }
        o.put("terminos", terminos);
        o.put("fecha_entrega", a.get("fecha_entrega"));
        o.put("foto_auto", a.get("foto_auto"));
        return Json.obj(o);
    }

    /**
     * The car's client data, one array (read after replace(" ][ ", ",")): client, date, phone,
     * client link key, description, folio serie, folio number; or "error".
     */
    static String t34(Req r) {
        List<Object> a = r.db.row("SELECT cliente, fecha_registro, telefono, clave, descripcion, folio_serie, folio_num "
                + "FROM autos WHERE id = ? AND id_comercio = ?", r.l("id", -1), r.l("id_comercio", -1));
        return a == null ? "error" : Json.arr(a);
    }

    /** The car's order (pedidos columns 0..22), or "error" when it has none. */
    static String t75(Req r) {
        List<Object> p = r.db.row("SELECT " + PEDIDO_COLS + " FROM pedidos WHERE id_auto = ? AND id_comercio = ? "
                + "ORDER BY id DESC LIMIT 1", r.l("id_auto", -1), r.l("id_comercio", -1));
        return p == null ? "error" : Json.arr(p);
    }

    /** The car's active lines, 21 per line (conceptos 0..20); "error" when there are none. */
    static String t1(Req r) {
        return Json.rows(r.db.list("SELECT " + CONCEPTO_COLS + " FROM conceptos WHERE id_auto = ? AND id_comercio = ? "
                + "AND activo = 1 ORDER BY id", r.l("idauto", -1), r.l("idcom", -1)));
    }

    /**
     * Lines added while the car was in process (t_2 stores estatus 2) that the quote has not
     * taken in yet, as t_1 rows; "error" when there are none. ListaConceptos' t_60 asks the same;
     * registering the quote again in stage 2 (t_58) takes them in (their estatus back to 1).
     */
    static String t61(Req r) {
        return Json.rows(r.db.list("SELECT " + CONCEPTO_COLS + " FROM conceptos WHERE id_auto = ? AND id_comercio = ? "
                + "AND activo = 1 AND estatus = 2 ORDER BY id", r.l("id_auto", -1), r.l("id_comercio", -1)));
    }

    /** The comercio's staff, 3 each: id, name, "1" for the one the car is assigned to. */
    static String t70(Req r) {
        Object asignado = r.db.value("SELECT id_trabajador FROM autos WHERE id = ?", r.l("id_auto", -1));
        List<List<Object>> out = new ArrayList<>();
        for (List<Object> t : r.db.list("SELECT id, nombre FROM trabajadores WHERE id_comercio = ? AND id_valet = ? "
                + "AND activo = 1 ORDER BY id", r.l("id_comercio", -1), r.l("id_valet", -1))) {
            List<Object> fila = new ArrayList<>(t);
            fila.add(Db.text(t.get(0)).equals(Db.text(asignado)) ? "1" : "0");
            out.add(fila);
        }
        return Json.rows(out);
    }

    /** Assigns the car to a staff member of its comercio (the spinner's "Selecciona" clears it). */
    static String t71(Req r) {
        long t = r.l("id_trabajador", -1);
        if (t > 0 && r.db.value("SELECT id FROM trabajadores WHERE id = ? AND id_comercio = ?", t, r.l("id_comercio", -1)) == null) {
            return "error";
        }
        return Core.ok(r.db.update("UPDATE autos SET id_trabajador = ? WHERE id = ? AND id_comercio = ? AND activo = 1",
                Math.max(t, 0), r.l("id_auto", -1), r.l("id_comercio", -1)));
    }

    /** Saves the estimated delivery, "dd/MM/yyyy HH:mm". */
    static String t98(Req r) {
        String f = r.p("fecha_entrega");
        if (!f.matches("\\d{2}/\\d{2}/\\d{4} \\d{2}:\\d{2}")) return "error";
        return Core.ok(r.db.update("UPDATE autos SET fecha_entrega = ? WHERE id = ? AND id_comercio = ? AND activo = 1",
                f, r.l("id_auto", -1), r.l("id_comercio", -1)));
    }

    /**
     * Note (dato 1) or invoice (dato 2) with IVA computed: the order's IVA rate, amount and total
     * follow the type chosen, from its subtotal after discount.
     */
    static String t76(Req r) {
        int dato = r.i("dato", 0);
        if (dato != 1 && dato != 2) return "error";
        Object sub = r.db.value("SELECT subtotal2 FROM pedidos WHERE id = ?", r.l("id_pedido", -1));
        if (sub == null) return "error";
        BigDecimal subtotal = new BigDecimal(Db.text(sub));
        BigDecimal tasa = dato == 2 ? new BigDecimal("16") : BigDecimal.ZERO;
        BigDecimal iva = subtotal.multiply(tasa).divide(new BigDecimal("100"), 2, RoundingMode.HALF_UP);
        return Core.ok(r.db.update("UPDATE pedidos SET tipo = ?, iva = ?, iva_total = ?, total = ? WHERE id = ?",
                dato, tasa, iva, subtotal.add(iva), r.l("id_pedido", -1)));
    }

    /** Note (dato 1) or invoice (dato 2) without IVA: only the order's type changes. */
    static String t74(Req r) {
        int dato = r.i("dato", 0);
        if (dato != 1 && dato != 2) return "error";
        return Core.ok(r.db.update("UPDATE pedidos SET tipo = ? WHERE id = ?", dato, r.l("id_pedido", -1)));
    }

    /** Marks every active line of the car ready (estado 1) or not (0); "error" when it has none. */
    static String t63(Req r) {
        return Core.ok(r.db.update("UPDATE conceptos SET listo = ? WHERE id_auto = ? AND id_comercio = ? AND activo = 1",
                r.i("estado", 0) == 1 ? 1 : 0, r.l("id_auto", -1), r.l("id_comercio", -1)));
    }

    /**
     * Tells the client the car is ready: the car gets its notice date and, when it was in
     * process, moves to terminado (3); a push to its token is recorded with the client link.
     */
    static String t14(Req r) {
        long id = r.l("id", -1);
        String ahora = Db.text(java.sql.Timestamp.valueOf(java.time.LocalDateTime.now().withNano(0)));
        int n = r.db.update("UPDATE autos SET fecha_notificado = ?, estatus = CASE WHEN estatus = 2 THEN 3 ELSE estatus END "
                + "WHERE id = ? AND activo = 1 AND estatus IN (2, 3)", ahora, id);
        if (n == 0) return "error";
        String liga = "https://app.example/plataforma/cliente/detalle.php?to="
                + Base64.getEncoder().encodeToString(r.p("valor").getBytes(StandardCharsets.UTF_8));
        Core.enviar(r.db, "push", r.p("token"), "Su auto está listo para entrega. " + liga, id);
        return "1";
    }

    /**
     * One line for its screen: conceptos 0..22, with [3] the car's folio; "error" when it is not
     * a line of that car.
     */
    static String t19(Req r) {
        List<Object> c = r.db.row("SELECT " + CONCEPTO_COLS + ", id_tipo, id_servicio FROM conceptos "
                + "WHERE id = ? AND id_auto = ? AND id_comercio = ? AND activo = 1",
                r.l("id", -1), r.l("id_auto", -1), r.l("id_comercio", -1));
        if (c == null) return "error";
        List<Object> a = r.db.row("SELECT folio_serie, folio_num, id FROM autos WHERE id = ?", c.get(3));
        if (a != null) c.set(3, folio(a.get(0), a.get(1), a.get(2)));
        return Json.arr(c);
    }

    /** The worker's comment on a line (comentarios 0..8), or "error" when there is none. */
    static String t21(Req r) {
        List<Object> c = r.db.row("SELECT id, id_auto, id_valet, id_comercio, id_pedido, id_concepto, descripcion, estado, fecha "
                + "FROM comentarios WHERE id_auto = ? AND id_concepto = ? ORDER BY id DESC LIMIT 1",
                r.l("id_auto", -1), r.l("id_concepto", -1));
        return c == null ? "error" : Json.arr(c);
    }

    /** Marks one line done (estado 1) or not (0). */
    static String t18(Req r) {
        return Core.ok(r.db.update("UPDATE conceptos SET listo = ? WHERE id = ? AND activo = 1",
                r.i("estado", 0) == 1 ? 1 : 0, r.l("id", -1)));
    }

    /** Saves the line's comment (one per line) and its done flag (estado). */
    static String t20(Req r) {
        long concepto = r.l("id_concepto", r.l("id", -1));
        int estado = r.i("estado", 0) == 1 ? 1 : 0;
        if (r.db.update("UPDATE conceptos SET listo = ? WHERE id = ? AND id_auto = ? AND activo = 1",
                estado, concepto, r.l("id_auto", -1)) == 0) return "error";
        if (r.db.update("UPDATE comentarios SET descripcion = ?, estado = ?, fecha = LOCALTIMESTAMP "
                + "WHERE id_auto = ? AND id_concepto = ?", r.p("descripcion"), estado, r.l("id_auto", -1), concepto) == 0) {
            r.db.update("INSERT INTO comentarios (id_auto, id_valet, id_comercio, id_pedido, id_concepto, descripcion, estado) "
                    + "VALUES (?, ?, ?, ?, ?, ?, ?)", r.l("id_auto", -1), r.l("id_valet", 0), r.l("id_comercio", 0),
                    r.l("id_pedido", 0), concepto, r.p("descripcion"), estado);
        }
        return "1";
    }

    /** The names of the line's four media files (stored under <nip>/auto/<name>). */
    static String t27(Req r) {
        return Core.ok(r.db.update("UPDATE conceptos SET archivo1 = ?, archivo2 = ?, archivo3 = ?, archivo4 = ? "
                + "WHERE id = ? AND activo = 1", r.p("archivo1"), r.p("archivo2"), r.p("archivo3"), r.p("archivo4"),
                r.l("id", -1)));
    }
}
