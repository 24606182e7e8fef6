// Stands in for the shop's backend: the client ticket screen's endpoints of the backend stand-in
// (Controller.qr_lista), shared with the older ticket screens (qr_lista2, Ticket, Pdfs, Recibir.qr*).
package backend;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;
import java.util.Map;

/**
 * The client ticket of a car: its header (auto6), objects and damage photo (auto27), the client
 * link (auto23), the terms (t_22), the client name (t_33), the reception checklist (t_37), a new
 * client phone (auto30) and the link sent by SMS (auto21, recorded in enviados). Each one is
 * registered only when no area before has it. t_34 is Entregar's.
 */
public final class Valet {
    private Valet() {}

    static void registrar(Map<String, Handler> h) {
        h.putIfAbsent("auto6", Valet::auto6);
        h.putIfAbsent("auto27", Valet::auto27);
        h.putIfAbsent("auto23", Valet::auto23);
        h.putIfAbsent("t_22", Valet::t22);
        h.putIfAbsent("t_33", Valet::t33);
        h.putIfAbsent("t_37", Valet::t37);
        h.putIfAbsent("auto30", Valet::auto30);
        h.putIfAbsent("auto21", Valet::auto21);
    }

    /**
     * Ticket header of car {@code id}: [account name, comercio name, plate, date received, cost
     * ("150.00"), comercio logo file, client phone, description]; "error" if unknown.
     */
    static String auto6(Req r) {
        List<Object> a = r.db.row("SELECT v.nombre, c.nombre, a.placas, a.fecha_registro, a.tarifa, c.logo, a.telefono, "
                + "a.descripcion FROM autos a JOIN comercios c ON c.id = a.id_comercio JOIN valets v ON v.id = a.id_valet "
                + "WHERE a.id = ?", r.l("id", -1));
        if (a == null) return "error";
        BigDecimal costo = a.get(4) == null ? BigDecimal.ZERO : new BigDecimal(Db.text(a.get(4)));
        a.set(4, costo.setScale(2, RoundingMode.HALF_UP).toPlainString());
        return Json.arr(a);
    }

    /** [objects reported, damage image file under <nip>/auto/ ("" = none)]; "error" if unknown. */
    static String auto27(Req r) {
        List<Object> a = r.db.row("SELECT objetos_perdidos, foto_auto FROM autos WHERE id = ?", r.l("id", -1));
        return a == null ? "error" : Json.arr(a);
    }

    /**
     * The client link of the car, as plain text: detalle.php?to=<key> on the host asked. A car
     * without a key gets one; the link is kept in autos.link. "error" if unknown.
     */
    static String auto23(Req r) {
        Map<String, Object> a = r.db.one("SELECT id, clave FROM autos WHERE id = ? AND id_comercio = ? AND id_valet = ?",
                r.l("id", -1), r.l("idcomercio", -1), r.l("idvalet", -1));
        if (a == null) return "error";
        String clave = Db.text(a.get("clave"));
        if (clave.isEmpty()) clave = Core.clave();
        String link = "https://" + r.host + "/plataforma/cliente/detalle.php?to=" + clave;
        r.db.update("UPDATE autos SET clave = ?, link = ? WHERE id = ?", clave, link, a.get("id"));
        return link;
    }

    /** The comercio's terms: [id, account, name, terms text]; "error" if unknown. */
    static String t22(Req r) {
        List<Object> c = r.db.row("SELECT id, id_valet, nombre, terminos FROM comercios WHERE id = ? AND id_valet = ?",
                r.l("id_comercio", -1), r.l("id_valet", -1));
        return c == null ? "error" : Json.arr(c);
    }

    /** [client name, client phone, client id] of car {@code id}; "error" if unknown. */
    static String t33(Req r) {
        List<Object> a = r.db.row("SELECT cliente, telefono, id_cliente FROM autos WHERE id = ?", r.l("id", -1));
        return a == null ? "error" : Json.arr(a);
    }

    /** The car's reception checklist, columns 0..16 (fuel [4], accessories [5..12], km [13]); "error" if none. */
    static String t37(Req r) {
        List<Object> c = r.db.row("SELECT * FROM checklist WHERE id_auto = ? AND id_comercio = ? AND id_valet = ? "
                + "ORDER BY id DESC", r.l("id_auto", -1), r.l("id_comercio", -1), r.l("id_valet", -1));
        return c == null ? "error" : Json.arr(c);
    }

    /** New client phone of car {@code id} (and of its client): "1", or "error" (unknown car, empty phone). */
    static String auto30(Req r) {
        String tel = r.p("telefono");
        if (tel.isEmpty()) return "error";
        long id = r.l("id", -1);
        int n = r.db.update("UPDATE autos SET telefono = ? WHERE id = ?", tel, id);
        if (n > 0) {
            r.db.update("UPDATE clientes SET telefono = ? WHERE id = (SELECT id_cliente FROM autos WHERE id = ?)", tel, id);
        }
        return Core.ok(n);
    }

    /**
     * Sends {@code mensaje} by SMS to {@code telefono} (recorded in enviados, with the car whose
     * link it is): "1", or "error" when the phone or the message is empty.
     */
    static String auto21(Req r) {
        String tel = r.p("telefono");
        String msj = r.p("mensaje");
        if (tel.isEmpty() || msj.isEmpty()) return "error";
        Object idAuto = r.db.value("SELECT id FROM autos WHERE link = ? ORDER BY id DESC", msj);
        Core.enviar(r.db, "sms", tel, msj, idAuto);
        return "1";
    }
}
