// Stands in for the shop's backend: the clients' endpoints of the backend stand-in (new and
// edited clients, and the tax catalogues their forms read).
package backend;

import java.util.Map;

/**
 * New client (t_93), edited client (t_96), régimen fiscal (t_89) and uso de CFDI (t_90). The list,
 * detail and delete of clients (t_92, t_94, t_95) are in {@link Core}.
 */
public final class Clientes {
    private Clientes() {}

    static void registrar(Map<String, Handler> h) {
        h.put("t_89", Clientes::t89);
        h.put("t_90", Clientes::t90);
        h.put("t_93", Clientes::t93);
        h.put("t_96", Clientes::t96);
    }

    /** Régimen fiscal, 4 per row: id, clave, descripcion, activo. */
    static String t89(Req r) {
        return Json.rows(r.db.list("SELECT id, clave, descripcion, activo FROM cat_regimen WHERE activo = 1 ORDER BY id"));
    }

    /** Uso de CFDI, 4 per row: id, clave, descripcion, activo. */
    static String t90(Req r) {
        return Json.rows(r.db.list("SELECT id, clave, descripcion, activo FROM cat_cfdi WHERE activo = 1 ORDER BY id"));
    }

    /** A new client of the comercio: its id, or "error" without a name or for an unknown comercio. */
    static String t93(Req r) {
        if (r.p("cliente").isEmpty() || !comercio(r)) return "error";
        long id = r.db.insert("INSERT INTO clientes (id_valet, id_comercio, nombre, telefono, ine, rfc, razon_social, "
                        + "regimen_fiscal, uso_cfdi, cp) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                r.l("id_valet", -1), r.l("id_comercio", -1), r.p("cliente"), r.p("telefono"), r.p("ine"),
                r.p("rfc"), r.p("razon_social"), catalogo(r, "regimen_fiscal"), catalogo(r, "uso_cfdi"), r.p("cp"));
        return String.valueOf(id);
    }

    /** Saves an active client's fields: "1", or "error" without a name or for an unknown client. */
    static String t96(Req r) {
        if (r.p("cliente").isEmpty()) return "error";
        return Core.ok(r.db.update("UPDATE clientes SET nombre = ?, telefono = ?, ine = ?, rfc = ?, razon_social = ?, "
                        + "regimen_fiscal = ?, uso_cfdi = ?, cp = ? WHERE id = ? AND id_comercio = ? AND activo = 1",
                r.p("cliente"), r.p("telefono"), r.p("ine"), r.p("rfc"), r.p("razon_social"),
                catalogo(r, "regimen_fiscal"), catalogo(r, "uso_cfdi"), r.p("cp"), r.l("id", -1), r.l("id_comercio", -1)));
    }

    private static boolean comercio(Req r) {
        return r.db.value("SELECT id FROM comercios WHERE id = ? AND id_valet = ? AND activo = 1",
                r.l("id_comercio", -1), r.l("id_valet", -1)) != null;
    }

    /** A catalogue id as sent; the form's "-1" (nothing chosen) is kept as "". */
    private static String catalogo(Req r, String campo) {
        return r.l(campo, -1) > 0 ? r.p(campo) : "";
    }
}
