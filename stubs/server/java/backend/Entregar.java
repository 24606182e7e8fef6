// Stands in for the shop's backend: the delivered cars' endpoints of the backend stand-in
// (ListaEntregar, TabEntregarDia, TabEntregarTodos, Entregar).
package backend;

import java.time.LocalDate;
import java.util.List;
import java.util.Map;

/**
 * Delivered cars (estatus 4): today's (t_16_1) and all (t_87), the car and its payment (auto13),
 * the delivery comment (auto14). Entregar's other endpoints are shared: t_34 and t_1 (Proceso),
 * t_32, t_73 and auto31 (Terminados).
 */
public final class Entregar {
    private Entregar() {}

    static void registrar(Map<String, Handler> h) {
        h.put("t_16_1", Entregar::t16_1);
        h.put("t_87", Entregar::t87);
        h.put("auto13", Entregar::auto13);
        h.put("auto14", Entregar::auto14);
    }

    private static final String LISTA = "SELECT " + Core.AUTO_COLS + ", folio_serie, folio_num FROM autos "
            + "WHERE id_comercio = ? AND id_valet = ? AND activo = 1 AND estatus = 4 ";

    /** Cars delivered today, 30 per row: the car row, folio serie, folio number; or "error". */
    static String t16_1(Req r) {
        return Json.rows(r.db.list(LISTA + "AND fecha_entregado LIKE ? ORDER BY fecha_entregado DESC, id DESC",
                r.l("idcom", -1), r.l("idvalet", -1), LocalDate.now() + "%"));
    }

    /** Every delivered car, in t_16_1's layout; or "error". */
    static String t87(Req r) {
        return Json.rows(r.db.list(LISTA + "ORDER BY fecha_entregado DESC, id DESC", r.l("idcom", -1), r.l("idvalet", -1)));
    }

    /**
     * The car: [id, comercio, plate, date, tariff, description, plate photo, client, phone,
     * delivery comment, payment (0/3 none, 1 card, 2 cash)]; "error" if unknown.
     */
    static String auto13(Req r) {
        List<Object> a = r.db.row("SELECT a.id, c.nombre, a.placas, a.fecha_registro, a.tarifa, a.descripcion, a.foto1, "
                + "a.cliente, a.telefono, a.comentarios, a.pago FROM autos a JOIN comercios c ON c.id = a.id_comercio "
                + "WHERE a.id = ?", r.l("id", -1));
        return a == null ? "error" : Json.arr(a);
    }

    /** Saves the delivery comment of the car. */
    static String auto14(Req r) {
        return Core.ok(r.db.update("UPDATE autos SET comentarios = ? WHERE id = ? AND activo = 1",
                r.p("comentarios"), r.l("id", -1)));
    }
}
