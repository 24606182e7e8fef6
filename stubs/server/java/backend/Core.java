// Stands in for the shop's backend: the start, dashboard and core screens' endpoints of the
// backend stand-in, and the helpers the other areas' endpoints share.
package backend;

import java.awt.Color;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Login (session, session2), comercio settings (auto33), log out (auto25), error log (log_app),
 * dashboard (t_13 counts, t_23 version, t_28 plate search), cash cut (t_85), clients (t_92,
 * t_94, t_95), manuals (t_54, t_55), the "Orden" list (t_11_1) and cancelling a car (auto20).
 * A wrong login answers "error": MainActivity then tries session2.php, and refuses after that.
 */
public final class Core {
    private Core() {}

    /** The common car row: autos columns 0..27, what the list endpoints send first. */
    public static final String AUTO_COLS = "id, id_valet, id_comercio, id_chofer, placas, descripcion, foto1, foto2, "
            + "foto3, fecha_registro, estatus, estatus_p, id_cliente, cliente, telefono, objetos_perdidos, foto_auto, "
            + "tarifa, comentarios, fecha_notificado, fecha_entregado, token, fecha_entrega, id_trabajador, link, "
            + "motivo_cancelacion, activo, pago";

    /** comercios columns 0..40: auto33.php's answer. */
    static final String COMERCIO_COLS = "id, id_valet, nombre, empresa, foliot, fechat, logest, nomest, qrt, placat, "
            + "costo, objetos, danios, tercon, video, fotop, what, mesj, tarifa, telefono, facturacion, firma, descuento, "
            + "descuentot, firmatipo, diagnostico, diagnosticop, cliente, accesorios, preentrada, asesor, nasesor, iva, "
            + "tiponeg, fotonp, fechaentrega, recordatorios, caja, fotoine, ticketb, ticketl";

    static void registrar(Map<String, Handler> h) {
        h.put("session", Core::session);
        h.put("session2", Core::session2);
        h.put("auto33", Core::auto33);
        h.put("auto25", Core::auto25);
        h.put("log_app", Core::logApp);
        h.put("t_13", Core::t13);
        h.put("t_23", Core::t23);
        h.put("t_28", Core::t28);
        h.put("t_85", Core::t85);
        h.put("t_92", Core::t92);
        h.put("t_94", Core::t94);
        h.put("t_95", Core::t95);
        h.put("t_54", Core::t54);
        h.put("t_55", Core::t55);
        h.put("t_11_1", Core::t11_1);
        h.put("auto20", Core::auto20);
    }

    // ---- shared helpers ----

    /** The next folio of a comercio: {serie, number}. */
    public static synchronized Object[] folio(Db db, Object idComercio) {
        db.update("UPDATE comercios SET folio_actual = folio_actual + 1 WHERE id = ?", idComercio);
        List<Object> r = db.row("SELECT folio_serie, folio_actual FROM comercios WHERE id = ?", idComercio);
        return r == null ? new Object[]{"", 0} : new Object[]{r.get(0), r.get(1)};
    }

    /** A new key for a client link (detalle.php?to=...). */
    public static String clave() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    /** Records a message the backend was asked to send (tipo "sms" or "push"). */
    public static void enviar(Db db, String tipo, String destino, String texto, Object idAuto) {
        db.update("INSERT INTO enviados (tipo, destino, texto, id_auto) VALUES (?, ?, ?, ?)",
                tipo, destino, texto, idAuto == null ? 0 : idAuto);
    }

    /** "1" when rows changed, else "error". */
    public static String ok(int changed) {
        return changed > 0 ? "1" : "error";
    }

    /** An amount as the cash cut shows it: "0" or "1250.00". */
    static String monto(Object v) {
        BigDecimal d = v == null ? BigDecimal.ZERO : new BigDecimal(Db.text(v));
        return d.signum() == 0 ? "0" : d.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    /** The seeded files: the comercio's logo and the manuals. */
    static void semillaArchivos(Db db) {
        Web.guardar(db, "logos/logo_taller1.png", Web.png(96, 96, new Color(0x1565C0)), "image/png");
        Web.guardar(db, "manuales/recepcion.pdf",
                Web.pdf("Recepcion de vehiculos", "Placas, fotos, danos, objetos y datos del cliente."), "application/pdf");
        Web.guardar(db, "manuales/conceptos.png", Web.png(320, 200, new Color(0x2E7D32)), "image/png");
        Web.guardar(db, "manuales/portal.pdf",
                Web.pdf("Portal web del taller", "Consulta de ordenes y reportes desde el navegador."), "application/pdf");
    }

    // ---- start ----

    /** Profile 1 (worker): [usu_id, valet, user, password, email, name], or "error". */
    static String session(Req r) {
        List<Object> u = r.db.row("SELECT id, id_valet, usuario, contrasena, correo, nombre FROM usuarios "
                + "WHERE usuario = ? AND contrasena = ? AND pin = ? AND perfil = 1 AND activo = 1",
                r.p("Usuario"), r.p("Contrasena"), r.p("Pin"));
        if (u == null) return "error";
        r.db.update("UPDATE usuarios SET sesion = 1, token = ? WHERE id = ?", r.p("Token"), u.get(0));
        return Json.arr(u);
    }

    /** Profile 2 (admin): session's six, then comercio id, name, logo file, phone; or "error". */
    static String session2(Req r) {
        List<Object> u = r.db.row("SELECT u.id, u.id_valet, u.usuario, u.contrasena, u.correo, u.nombre, "
                + "c.id, c.nombre, c.logo, c.telefono FROM usuarios u JOIN comercios c ON c.id = u.id_comercio "
                + "WHERE u.usuario = ? AND u.contrasena = ? AND u.pin = ? AND u.perfil = 2 AND u.activo = 1 AND c.activo = 1",
                r.p("Usuario"), r.p("Contrasena"), r.p("Pin"));
        if (u == null) return "error";
        r.db.update("UPDATE usuarios SET sesion = 1, token = ? WHERE id = ?", r.p("Token"), u.get(0));
        return Json.arr(u);
    }

    /** The comercio's settings, columns 0..40. */
    static String auto33(Req r) {
        List<Object> c = r.db.row("SELECT " + COMERCIO_COLS + " FROM comercios WHERE id = ? AND activo = 1",
                r.l("id_comercio", -1));
        return c == null ? "error" : Json.arr(c);
    }

    /** Log out: "error" only for an unknown user. */
    static String auto25(Req r) {
        return ok(r.db.update("UPDATE usuarios SET sesion = 0 WHERE id = ?", r.l("id", -1)));
    }

    static String logApp(Req r) {
        r.db.update("INSERT INTO log_app (idvalet, idcomercio, idusuario, pantalla, url, error, mensaje, detalle, "
                        + "http_code, dispositivo, version_android, version_app) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                r.p("idvalet"), r.p("idcomercio"), r.p("idusuario"), r.p("pantalla"), r.p("url"), r.p("error"),
                r.p("mensaje"), r.p("detalle"), r.p("http_code"), r.p("dispositivo"), r.p("version_android"),
                r.p("version_app"));
        return "1";
    }

    // ---- dashboard ----

    /**
     * Tile counts: [all, orden (1), proceso (2), entregados (4), terminados (3), presupuestos
     * (80 with estatus_p 1 or 3), registro (80 with estatus_p 2)]; "error" for an unknown comercio.
     */
    static String t13(Req r) {
        if (r.db.value("SELECT id FROM comercios WHERE id = ?", r.l("idcom", -1)) == null) return "error";
        List<Object> c = r.db.row("SELECT COUNT(*), "
                + "COALESCE(SUM(CASE WHEN estatus = 1 THEN 1 ELSE 0 END), 0), "
                + "COALESCE(SUM(CASE WHEN estatus = 2 THEN 1 ELSE 0 END), 0), "
                + "COALESCE(SUM(CASE WHEN estatus = 4 THEN 1 ELSE 0 END), 0), "
                + "COALESCE(SUM(CASE WHEN estatus = 3 THEN 1 ELSE 0 END), 0), "
                + "COALESCE(SUM(CASE WHEN estatus = 80 AND estatus_p IN (1, 3) THEN 1 ELSE 0 END), 0), "
                + "COALESCE(SUM(CASE WHEN estatus = 80 AND estatus_p = 2 THEN 1 ELSE 0 END), 0) "
                + "FROM autos WHERE id_comercio = ? AND id_valet = ? AND activo = 1 "
                + "AND estatus <> 0", r.l("idcom", -1), r.l("idvalet", -1));
        return Json.arr(c);
    }

    /** The published version: [id, version, date]. */
    static String t23(Req r) {
        List<Object> v = r.db.row("SELECT id, version, fecha FROM versiones ORDER BY id DESC LIMIT 1");
        return v == null ? "error" : Json.arr(v);
    }

    /**
     * Plate search: [{id, placas, estatus, estatus_p}, ...] of the comercio's active cars that the
     * dashboard can open (quotes only while open or authorized).
     */
    static String t28(Req r) {
        String q = r.p("q").toUpperCase();
        if (q.isEmpty()) return "[]";
        List<Map<String, Object>> rows = r.db.query("SELECT id, placas, estatus, estatus_p FROM autos "
                + "WHERE id_comercio = ? AND id_valet = ? AND activo = 1 "
                + "AND (estatus IN (1, 2, 3, 4) OR (estatus = 80 AND estatus_p IN (1, 3))) AND UPPER(placas) LIKE ? ORDER BY fecha_registro DESC, id DESC LIMIT 20",
                r.l("idcom", -1), r.l("idvalet", -1), "%" + q + "%");
        return Json.objs(rows);
    }

    // ---- core screens ----

    /**
     * Today's cash cut: [date, services, total of orders, partial payments, full payments,
     * collected, pending, cancelled, cash, transfer, credit card, debit card].
     */
    static String t85(Req r) {
        long com = r.l("id_comercio", -1), valet = r.l("id_valet", -1);
        String hoyAutos = "a.id_comercio = ? AND a.id_valet = ? "
                + "AND CAST(a.fecha_registro AS DATE) = CURRENT_DATE AND a.activo = 1";
        Object servicios = r.db.value("SELECT COUNT(*) FROM autos a WHERE " + hoyAutos + " AND a.estatus NOT IN (0, 80)", com, valet);
        List<Object> ped = r.db.row("SELECT COALESCE(SUM(p.total), 0), "
                + "COALESCE(SUM(GREATEST(p.total - COALESCE((SELECT SUM(b.abono) FROM abonos b WHERE b.id_pedido = p.id), 0), 0)), 0) "
                + "FROM pedidos p JOIN autos a ON a.id = p.id_auto WHERE " + hoyAutos + " AND a.estatus NOT IN (0, 80)", com, valet);
        Object cancelado = r.db.value("SELECT COALESCE(SUM(p.total), 0) FROM pedidos p JOIN autos a ON a.id = p.id_auto "
                + "WHERE a.id_comercio = ? AND a.id_valet = ? AND a.estatus = 0 "
                + "AND CAST(a.fecha_cancelacion AS DATE) = CURRENT_DATE", com, valet);
        List<Object> pag = r.db.row("SELECT COALESCE(SUM(CASE WHEN b.resto > 0 THEN b.abono ELSE 0 END), 0), "
                + "COALESCE(SUM(CASE WHEN b.resto <= 0 THEN b.abono ELSE 0 END), 0), COALESCE(SUM(b.abono), 0), "
                + "COALESCE(SUM(CASE WHEN f.clave = '01' THEN b.abono ELSE 0 END), 0), "
                + "COALESCE(SUM(CASE WHEN f.clave = '03' THEN b.abono ELSE 0 END), 0), "
                + "COALESCE(SUM(CASE WHEN f.clave = '04' THEN b.abono ELSE 0 END), 0), "
                + "COALESCE(SUM(CASE WHEN f.clave = '28' THEN b.abono ELSE 0 END), 0) "
                + "FROM abonos b LEFT JOIN cat_formas_pago f ON CAST(f.id AS VARCHAR) = b.clave_fp "
                + "WHERE b.id_comercio = ? AND b.id_valet = ? "
                + "AND CAST(b.fecha AS DATE) = CURRENT_DATE", com, valet);
        List<Object> out = new ArrayList<>();
        out.add(java.time.LocalDate.now().toString());
        out.add(Db.text(servicios));
        out.add(monto(ped.get(0)));
        out.add(monto(pag.get(0)));
        out.add(monto(pag.get(1)));
        out.add(monto(pag.get(2)));
        out.add(monto(ped.get(1)));
        out.add(monto(cancelado));
        for (int i = 3; i < 7; i++) out.add(monto(pag.get(i)));
        return Json.arr(out);
    }

    /** Clients, 10 per row: id, valet, comercio, name, phone, INE file, date, RFC, phone, active. */
    static String t92(Req r) {
        return Json.rows(r.db.list("SELECT id, id_valet, id_comercio, nombre, telefono, ine, fecha, rfc, telefono, activo "
                + "FROM clientes WHERE id_comercio = ? AND id_valet = ? AND activo = 1 "
                + "ORDER BY nombre", r.l("idcom", -1), r.l("idvalet", -1)));
    }

    /** One client, columns 0..12 (régimen and uso CFDI as "clave-descripcion"). */
    static String t94(Req r) {
        List<Object> c = r.db.row("SELECT c.id, c.id_valet, c.id_comercio, c.nombre, c.telefono, c.ine, c.fecha, c.tipo, "
                + "c.rfc, c.razon_social, "
                + "CASE WHEN g.id IS NULL THEN '' ELSE CONCAT(g.clave, '-', g.descripcion) END, "
                + "CASE WHEN f.id IS NULL THEN '' ELSE CONCAT(f.clave, '-', f.descripcion) END, c.cp "
                + "FROM clientes c LEFT JOIN cat_regimen g ON CAST(g.id AS VARCHAR) = c.regimen_fiscal "
                + "LEFT JOIN cat_cfdi f ON CAST(f.id AS VARCHAR) = c.uso_cfdi "
                + "WHERE c.id = ? AND c.id_comercio = ?", r.l("id", -1), r.l("id_comercio", -1));
        return c == null ? "error" : Json.arr(c);
    }

    /** Makes a client inactive. */
    static String t95(Req r) {
        return ok(r.db.update("UPDATE clientes SET activo = 0 WHERE id = ? AND id_comercio = ?",
                r.l("id", -1), r.l("id_comercio", -1)));
    }

    /** Manuals, 8 per row (columns 0..7). */
    static String t54(Req r) {
        return Json.rows(r.db.list("SELECT id, nombre, descripcion, id_valet, archivo, tipo, fecha, activo FROM manuales "
                + "WHERE activo = 1 AND (id_valet = 0 OR id_valet = ?) ORDER BY id", r.l("idvalet", -1)));
    }

    /** One manual, columns 0..8. */
    static String t55(Req r) {
        List<Object> m = r.db.row("SELECT id, nombre, descripcion, id_valet, archivo, tipo, fecha, activo, url FROM manuales "
                + "WHERE id = ?", r.l("id", -1));
        return m == null ? "error" : Json.arr(m);
    }

    /** Cars in the "orden" stage, 30 per row: the car row, folio serie, folio number. */
    static String t11_1(Req r) {
        return Json.rows(r.db.list("SELECT " + AUTO_COLS + ", folio_serie, folio_num FROM autos "
                + "WHERE id_comercio = ? AND id_valet = ? AND activo = 1 AND estatus = 1 "
                + "ORDER BY fecha_registro DESC, id DESC", r.l("idcom", -1), r.l("idvalet", -1)));
    }

    /** Cancels a car with a reason. */
    static String auto20(Req r) {
        return ok(r.db.update("UPDATE autos SET estatus = 0, motivo_cancelacion = ?, cancelado_por = ?, "
                        + "fecha_cancelacion = LOCALTIMESTAMP WHERE id = ? AND activo = 1 AND estatus <> 0",
                r.p("descripcion"), r.i("chofer", 0), r.l("id", -1)));
    }
}
