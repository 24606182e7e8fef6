// Stands in for the shop's backend: the car reception endpoints of the backend stand-in
// (ListaRegistro, Recibir2, Recibir3).
package backend;

import java.util.List;
import java.util.Map;

/**
 * Receiving cars. A new car (Recibir2): plate check (t_99), the plate's visits (t_39) and past
 * services (t_38_1), the comercio's clients (t_91), the car (auto1_1, estatus 1 "orden") and its
 * checklist (auto26). A pre-registered car (a quote sent to reception: estatus 80, estatus_p 2):
 * the list (t_48_1), its data (t_42), completing it (t_46_1, estatus 2 "proceso") and its
 * checklist (t_47). Elsewhere: the régimen fiscal and uso CFDI catalogues (t_89, t_90) in
 * {@link Clientes}; a past order's header and pending lines (t_86, t_60) in {@link Lineas}; its
 * order, lines and totals (t_3, t_1, t_8, t_25) in {@link Conceptos} and {@link Proceso}.
 */
public final class Recibir {
    private Recibir() {}

    /** A car in the shop: received (orden), in process or finished. */
    static final String EN_TALLER = "activo = 1 AND estatus IN (1, 2, 3)";
    /** A visit of the plate: any car received, whatever its stage now (not cancelled, not a quote). */
    static final String VISITA = "activo = 1 AND estatus IN (1, 2, 3, 4)";
    /** A quote sent to reception, waiting for Recibir3. */
    static final String PRERREGISTRO = "activo = 1 AND estatus = 80 AND estatus_p = 2";

    static void registrar(Map<String, Handler> h) {
        h.put("t_48_1", Recibir::t48_1);
        h.put("t_99", Recibir::t99);
        h.put("t_39", Recibir::t39);
        h.put("t_38_1", Recibir::t38_1);
        h.put("t_91", Recibir::t91);
        h.put("auto1_1", Recibir::auto1_1);
        h.put("auto26", Recibir::auto26);
        h.put("t_42", Recibir::t42);
        h.put("t_46_1", Recibir::t46_1);
        h.put("t_47", Recibir::auto26);
    }

    /**
     * Pre-registered cars, 13 per row: the quote row ([3] id, [5] client, [7] plate, [8]
     * description, [9] date), folio serie and number; "error" when there are none.
     */
    static String t48_1(Req r) {
        return Json.rows(r.db.list("SELECT " + Presupuestos.FILA + ", folio_serie, folio_num FROM autos "
                + "WHERE id_comercio = ? AND id_valet = ? AND " + PRERREGISTRO + " ORDER BY fecha_registro DESC, id DESC",
                r.l("idcom", -1), r.l("idvalet", -1)));
    }

    /** "ocupada" when a car with the plate is in the shop, else "disponible". */
    static String t99(Req r) {
        return ocupada(r.db, r.p("placas"), r.l("id_comercio", -1), -1) ? "ocupada" : "disponible";
    }

    private static boolean ocupada(Db db, String placas, long comercio, long salvo) {
        return db.value("SELECT id FROM autos WHERE UPPER(placas) = ? AND id_comercio = ? AND id <> ? AND " + EN_TALLER,
                placas.toUpperCase(), comercio, salvo) != null;
    }

    /**
     * The plate's visits: [count, description, phone, client] of its latest visit; "error" when
     * it has none.
     */
    static String t39(Req r) {
        List<List<Object>> v = r.db.list("SELECT descripcion, telefono, cliente FROM autos WHERE UPPER(placas) = ? "
                + "AND id_comercio = ? AND id_valet = ? AND " + VISITA + " ORDER BY fecha_registro DESC, id DESC",
                r.p("placas").toUpperCase(), r.l("id_comercio", -1), r.l("id_valet", -1));
        if (r.p("placas").isEmpty() || v.isEmpty()) return "error";
        return Json.arr(v.size(), v.get(0).get(0), v.get(0).get(1), v.get(0).get(2));
    }

    /** The plate's visits, 3 per row: car id, plate, date; newest first; "error" when none. */
    static String t38_1(Req r) {
        if (r.p("placas").isEmpty()) return "error";
        return Json.rows(r.db.list("SELECT id, placas, fecha_registro FROM autos WHERE UPPER(placas) = ? "
                + "AND id_comercio = ? AND id_valet = ? AND " + VISITA + " ORDER BY fecha_registro DESC, id DESC",
                r.p("placas").toUpperCase(), r.l("id_comercio", -1), r.l("id_valet", -1)));
    }

    /** The comercio's active clients, 7 per row (clientes 0..6); "error" when there are none. */
    static String t91(Req r) {
        return Json.rows(r.db.list("SELECT id, id_valet, id_comercio, nombre, telefono, ine, fecha FROM clientes "
                + "WHERE id_comercio = ? AND id_valet = ? AND activo = 1 ORDER BY nombre", r.l("id_comercio", -1), r.l("id_valet", -1)));
    }

    /**
     * The car's client from the form: tipoC "1" an existing client (its id in "cliente"), "2" a
     * new one (its name, with phone, INE photo and tax data) that is saved, "0" none. Returns
     * {id, name, phone}, or null for an unknown client or an empty name.
     */
    private static Object[] cliente(Req r, long valet, long comercio) {
        switch (r.p("tipoC")) {
            case "1": {
                List<Object> c = r.db.row("SELECT id, nombre, telefono FROM clientes WHERE id = ? AND id_comercio = ? AND activo = 1",
                        r.l("cliente", -1), comercio);
                if (c == null) return null;
                return new Object[]{c.get(0), c.get(1), r.p("telefono").isEmpty() ? c.get(2) : r.p("telefono")};
            }
            case "2": {
                if (r.p("cliente").isEmpty()) return null;
                long id = r.db.insert("INSERT INTO clientes (id_valet, id_comercio, nombre, telefono, ine, tipo, rfc, "
                                + "razon_social, regimen_fiscal, uso_cfdi, cp) VALUES (?, ?, ?, ?, ?, '2', ?, ?, ?, ?, ?)",
                        valet, comercio, r.p("cliente"), r.p("telefono"), r.p("ine"), r.p("rfc"), r.p("razon_social"),
                        catalogo(r, "regimen_fiscal"), catalogo(r, "uso_cfdi"), r.p("cp"));
                return new Object[]{id, r.p("cliente"), r.p("telefono")};
            }
            default:
                return new Object[]{0, r.p("cliente"), r.p("telefono")};
        }
    }

    /** A catalogue id as sent; the form's "-1" (nothing chosen) is kept as "". */
    private static String catalogo(Req r, String campo) {
        return r.l(campo, -1) > 0 ? r.p(campo) : "";
    }

    /**
     * A new car received (estatus 1 "orden") with the comercio's next folio, a client link and an
     * empty order. Answers its id as plain text; "error" for an unknown comercio, an empty plate, a
     * plate already in the shop or an unknown client.
     */
    static synchronized String auto1_1(Req r) {
        long com = r.l("idcomercio", -1), valet = r.l("idvalet", -1);
        String placas = r.p("placas");
        if (r.db.value("SELECT id FROM comercios WHERE id = ? AND id_valet = ? AND activo = 1", com, valet) == null
                || placas.isEmpty() || ocupada(r.db, placas, com, -1)) {
            return "error";
        }
        Object[] c = cliente(r, valet, com);
        if (c == null) return "error";
        Object[] folio = Core.folio(r.db, com);
        String clave = Core.clave();
        long id = r.db.insert("INSERT INTO autos (id_valet, id_comercio, id_chofer, placas, descripcion, foto1, foto2, foto3, "
                        + "estatus, id_cliente, cliente, telefono, objetos_perdidos, foto_auto, pago, folio_serie, folio_num, "
                        + "clave, link, ine) VALUES (?, ?, ?, ?, ?, ?, ?, ?, 1, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                valet, com, r.i("idchofer", 0), placas, r.p("descripcion"), r.p("foto1"), r.p("foto2"), r.p("foto3"),
                c[0], c[1], c[2], r.p("objetos_perdidos"), r.p("foto_auto"), r.i("pago", 0), folio[0], folio[1],
                clave, "https://" + r.host + "/plataforma/cliente/detalle.php?to=" + clave, r.p("ine"));
        Conceptos.pedido(r.db, id);
        return String.valueOf(id);
    }

    /**
     * The reception's second step (auto26 for a new car, t_47 for a pre-registered one): the
     * tariff and the checklist (fuel 0..8, the eight accessories "1"/"0" and the km when
     * accesorios is "1"; the charge concept always). Answers the car's client link; "error" for an
     * unknown car.
     */
    static synchronized String auto26(Req r) {
        long id = r.l("idauto", -1), com = r.l("idcomercio", -1);
        Object link = r.db.value("SELECT link FROM autos WHERE id = ? AND id_comercio = ?", id, com);
        if (link == null) return "error";
        r.db.update("UPDATE autos SET tarifa = ? WHERE id = ?", r.d("tarifa"), id);
        boolean acc = "1".equals(r.p("accesorios"));
        r.db.update("DELETE FROM checklist WHERE id_auto = ?", id);
        r.db.insert("INSERT INTO checklist (id_auto, id_valet, id_comercio, gasolina, birlo, gato, maneral_gato, llave_ruedas, "
                        + "estuche, triangulo, llanta, extinguidor, km, concepto) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                id, r.l("idvalet", -1), com, acc ? marca(r, "gasolinab") : "0", acc ? marca(r, "birlob") : "0",
                acc ? marca(r, "gatob") : "0", acc ? marca(r, "mgatob") : "0", acc ? marca(r, "llaverb") : "0",
                acc ? marca(r, "estherrab") : "0", acc ? marca(r, "triangulosb") : "0", acc ? marca(r, "llantarb") : "0",
                acc ? marca(r, "extinguidorb") : "0", acc && !r.p("kmb").isEmpty() ? r.p("kmb") : "0", r.p("concepto"));
        return Db.text(link);
    }

    private static String marca(Req r, String campo) {
        return r.p(campo).isEmpty() ? "0" : r.p(campo);
    }

    /** The pre-registered car: the quote row ([5] client, [6] phone, [7] plate, [8] description); or "error". */
    static String t42(Req r) {
        List<Object> a = r.db.row("SELECT " + Presupuestos.FILA + " FROM autos WHERE id = ? AND id_comercio = ? AND id_valet = ?",
                r.l("id", -1), r.l("id_comercio", -1), r.l("id_valet", -1));
        return a == null ? "error" : Json.arr(a);
    }

    /**
     * Completes a pre-registered car with auto1_1's fields: it is received in process (estatus 2),
     * keeping its folio, link and order; its client is replaced only when the form sends one.
     * Answers its id; "error" when it is not waiting for reception, or for an empty plate, a plate
     * of another car in the shop or an unknown client.
     */
    static synchronized String t46_1(Req r) {
        long id = r.l("id", -1), com = r.l("idcomercio", -1), valet = r.l("idvalet", -1);
        String placas = r.p("placas");
        List<Object> a = r.db.row("SELECT id_cliente, cliente, telefono FROM autos WHERE id = ? AND id_comercio = ? AND "
                + PRERREGISTRO, id, com);
        if (a == null || placas.isEmpty() || ocupada(r.db, placas, com, id)) return "error";
        Object[] c = cliente(r, valet, com);
        if (c == null) return "error";
        if ("0".equals(r.p("tipoC")) || r.p("tipoC").isEmpty()) {
            c = new Object[]{a.get(0), a.get(1), r.p("telefono").isEmpty() ? a.get(2) : r.p("telefono")};
        }
        r.db.update("UPDATE autos SET estatus = 2, id_chofer = ?, placas = ?, descripcion = ?, foto1 = ?, foto2 = ?, foto3 = ?, "
                        + "id_cliente = ?, cliente = ?, telefono = ?, objetos_perdidos = ?, foto_auto = ?, pago = ?, ine = ? "
                        + "WHERE id = ?",
                r.i("idchofer", 0), placas, r.p("descripcion"), r.p("foto1"), r.p("foto2"), r.p("foto3"), c[0], c[1], c[2],
                r.p("objetos_perdidos"), r.p("foto_auto"), r.i("pago", 0), r.p("ine"), id);
        Conceptos.pedido(r.db, id);
        return String.valueOf(id);
    }
}
