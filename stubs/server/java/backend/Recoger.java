// Stands in for the shop's backend: the valet pick-up endpoints of the backend stand-in
// (Controller tabs, Recoger.Recoger, Recoger.RecogerEstacionados).
package backend;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Map;

/**
 * Valet pick-ups. A parked car is at stage 2; a pick-up request (solicitudes, pending) puts it at
 * stage 3; the valet picking it up puts it at stage 4 (to deliver). The cars of a stage (auto9),
 * the pending requests (auto4), request the pick-up of a parked car (auto40) and pick it up
 * (auto41).
 */
public final class Recoger {
    private Recoger() {}

    private static final DateTimeFormatter FECHA = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    static void registrar(Map<String, Handler> h) {
        h.put("auto9", Recoger::auto9);
        h.put("auto4", Recoger::auto4);
        h.put("auto40", Recoger::auto40);
        h.put("auto41", Recoger::auto41);
    }

    /** The comercio's active cars at stage {@code estatus}, newest first: 28 values each; "error" if none. */
    static String auto9(Req r) {
        return Json.rows(r.db.list("SELECT " + Core.AUTO_COLS + " FROM autos WHERE id_valet = ? AND id_comercio = ? "
                + "AND estatus = ? AND activo = 1 ORDER BY id DESC", r.l("idvalet", -1), r.l("idcom", -1), r.i("estatus", -1)));
    }

    /**
     * The pending pick-up requests: the requested cars (stage 3), oldest request first, 29 values
     * each: the car row, then [28] the time of the request; "error" if none.
     */
    static String auto4(Req r) {
        List<List<Object>> rows = r.db.list("SELECT " + prefijo("a.") + ", s.fecha FROM autos a "
                + "JOIN solicitudes s ON s.id = (SELECT MAX(s2.id) FROM solicitudes s2 WHERE s2.id_auto = a.id AND s2.estatus = 0) "
                + "WHERE a.id_valet = ? AND a.id_comercio = ? AND a.estatus = 3 AND a.activo = 1 ORDER BY s.fecha, a.id",
                r.l("idvalet", -1), r.l("idcom", -1));
        return Json.rows(rows);
    }

    /** Requests the pick-up of parked car {@code id}: stage 2 to 3, a pending request stamped now. "1" or "error". */
    static String auto40(Req r) {
        long id = r.l("id", -1);
        long valet = r.l("idvalet", -1);
        long com = r.l("idcom", -1);
        int n = r.db.update("UPDATE autos SET estatus = 3 WHERE id = ? AND id_valet = ? AND id_comercio = ? "
                + "AND estatus = 2 AND activo = 1", id, valet, com);
        if (n == 0) return "error";
        r.db.update("INSERT INTO solicitudes (id_auto, id_valet, id_comercio) VALUES (?, ?, ?)", id, valet, com);
        return "1";
    }

    /**
     * The valet picked up car {@code id}: stage 3 to 4 (to deliver), handed over by
     * {@code idusuario} now, its requests attended. "1" or "error".
     */
    static String auto41(Req r) {
        long id = r.l("id", -1);
        int n = r.db.update("UPDATE autos SET estatus = 4, fecha_entregado = ?, id_usuario_entrega = ? "
                        + "WHERE id = ? AND id_valet = ? AND id_comercio = ? AND estatus = 3 AND activo = 1",
                LocalDateTime.now().format(FECHA), r.i("idusuario", 0), id, r.l("idvalet", -1), r.l("idcom", -1));
        if (n == 0) return "error";
        r.db.update("UPDATE solicitudes SET estatus = 1, id_usuario = ? WHERE id_auto = ? AND estatus = 0",
                r.i("idusuario", 0), id);
        return "1";
    }

    /** Core.AUTO_COLS with each column prefixed. */
    private static String prefijo(String p) {
        StringBuilder sb = new StringBuilder();
        for (String c : Core.AUTO_COLS.split(",")) {
            if (sb.length() > 0) sb.append(", ");
            sb.append(p).append(c.trim());
        }
        return sb.toString();
    }
}
