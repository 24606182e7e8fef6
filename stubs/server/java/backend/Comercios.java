// Stands in for the shop's backend: the comercio a worker joins with its code (Comercios.Comercio).
package backend;

import java.util.List;
import java.util.Map;

/** auto34: a worker joins the comercio of its account whose code was typed. */
public final class Comercios {
    private Comercios() {}

    static void registrar(Map<String, Handler> h) {
        h.put("auto34", Comercios::auto34);
    }

    /**
     * Fields codigo, id_valet, id_usuario. The worker is joined to the comercio and gets
     * [id_comercio, nombre, logo_file, telefono]; an unknown code (or one of another account) gets
     * "error".
     */
    static String auto34(Req r) {
        List<Object> c = r.db.row("SELECT id, nombre, logo, telefono FROM comercios "
                + "WHERE UPPER(codigo) = ? AND id_valet = ? AND activo = 1",
                r.p("codigo").toUpperCase(), r.l("id_valet", -1));
        if (c == null) return "error";
        r.db.update("UPDATE usuarios SET id_comercio = ? WHERE id = ? AND id_valet = ?",
                c.get(0), r.l("id_usuario", -1), r.l("id_valet", -1));
        return Json.arr(c);
    }
}
