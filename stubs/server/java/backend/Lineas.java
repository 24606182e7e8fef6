// Stands in for the shop's backend: the order screen's own endpoints in the backend stand-in
// (ListaConceptos; detalleconceptos and the quote screens call t_5 and t_56..t_60 too): the car's
// header (t_86), the lines still to authorize (t_60) and registering the quote (t_5, t_56..t_59).
package backend;

import java.util.List;
import java.util.Map;

/**
 * Registering a car's quote. The totals are always those {@link Conceptos#totales} computes from
 * the car's lines (the amounts the app sends are display strings and are not trusted). With the
 * comercio's signature setting off the quote is registered at once (t_5); with it on, the worker
 * authorizes it in person (t_56) or leaves it for the client's signature (t_57): the order's
 * flags firma_enviada/firma_confirmada go 1/1 or 1/0. Lines added while the car is in process
 * (conceptos.estatus 2) are pending (t_60) until the quote is registered again (t_58) or left
 * for the client's signature again (t_59).
 */
public final class Lineas {
    private Lineas() {}

    static void registrar(Map<String, Handler> h) {
        h.putIfAbsent("t_86", Lineas::t86);
        h.put("t_60", Lineas::t60);
        h.put("t_5", r -> registrarPresupuesto(r, 0, 0, -1));
        h.put("t_56", r -> registrarPresupuesto(r, 1, 1, 1));
        h.put("t_57", r -> dejarPendiente(r, false));
        h.put("t_58", r -> registrarPresupuesto(r, 0, 0, -1));
        h.put("t_59", r -> dejarPendiente(r, true));
    }

    /**
     * The car's header, one array: [0] client, [1] date, [2] phone, [3] link key, [4]
     * description, [5] valuables, [6] damage image, [7] fuel 0..8, [8]-[15] the accessories,
     * [16] km, [17] the comercio's terms, [18]-[19] folio serie and number; "error" if unknown.
     */
    static String t86(Req r) {
        List<Object> a = r.db.row("SELECT a.cliente, a.fecha_registro, a.telefono, a.clave, a.descripcion, a.objetos_perdidos, "
                + "a.foto_auto, COALESCE(k.gasolina, '0'), COALESCE(k.birlo, '0'), COALESCE(k.gato, '0'), "
                + "COALESCE(k.maneral_gato, '0'), COALESCE(k.llave_ruedas, '0'), COALESCE(k.estuche, '0'), "
                + "COALESCE(k.triangulo, '0'), COALESCE(k.llanta, '0'), COALESCE(k.extinguidor, '0'), COALESCE(k.km, '0'), "
                + "c.terminos, a.folio_serie, a.folio_num FROM autos a JOIN comercios c ON c.id = a.id_comercio "
                + "LEFT JOIN checklist k ON k.id = (SELECT MAX(id) FROM checklist WHERE id_auto = a.id) "
                + "WHERE a.id = ? AND a.id_comercio = ? AND a.id_valet = ?",
                r.l("id", -1), r.l("id_comercio", -1), r.l("id_valet", -1));
        return a == null ? "error" : Json.arr(a);
    }

    /** The car's lines added in process and not yet authorized, as t_1 rows; "error" for none. */
    static String t60(Req r) {
        return Json.rows(r.db.list("SELECT " + Conceptos.LINEA_COLS + " FROM conceptos WHERE id_auto = ? AND activo = 1 "
                + "AND estatus = 2 ORDER BY id", r.l("id", -1)));
    }

    /** The order {@code id_pedido} of the car {@code id} when it has lines, else null. */
    private static Object pedido(Req r) {
        long auto = r.l("id", -1);
        Object pedido = r.db.value("SELECT id FROM pedidos WHERE id = ? AND id_auto = ?", r.l("id_pedido", -1), auto);
        if (pedido == null) return null;
        Object lineas = r.db.value("SELECT COUNT(*) FROM conceptos WHERE id_auto = ? AND activo = 1", auto);
        return ((Number) lineas).intValue() == 0 ? null : pedido;
    }

    /**
     * Registers the quote with its computed totals (order estatus 2, authorized) and takes in the
     * pending lines; a received car (stage 1) goes to process (2), a quote (80) stays one. The
     * signature flags become {@code enviada}/{@code confirmada} when {@code validar} is not -1.
     */
    private static synchronized String registrarPresupuesto(Req r, int enviada, int confirmada, int validar) {
        Object pedido = pedido(r);
        if (pedido == null) return "error";
        long auto = r.l("id", -1);
        r.db.update("UPDATE conceptos SET estatus = 1 WHERE id_auto = ? AND activo = 1 AND estatus = 2", auto);
        Conceptos.totales(r.db, auto);
        r.db.update("UPDATE pedidos SET estatus = 2 WHERE id = ?", pedido);
        if (validar != -1) {
            r.db.update("UPDATE pedidos SET validar = ?, firma_enviada = ?, firma_confirmada = ? WHERE id = ?",
                    validar, enviada, confirmada, pedido);
        }
        r.db.update("UPDATE autos SET estatus = 2 WHERE id = ? AND estatus = 1 AND activo = 1", auto);
        return "1";
    }

    /**
     * Leaves the quote for the client's signature (flags 1/0): the car keeps its stage and the
     * pending lines stay pending. {@code enProceso}: the quote was authorized before (t_59).
     */
    private static synchronized String dejarPendiente(Req r, boolean enProceso) {
        Object pedido = pedido(r);
        if (pedido == null) return "error";
        Conceptos.totales(r.db, r.l("id", -1));
        r.db.update("UPDATE pedidos SET estatus = ?, validar = 1, firma_enviada = 1, firma_confirmada = 0 WHERE id = ?",
                enProceso ? 2 : 1, pedido);
        return "1";
    }
}
