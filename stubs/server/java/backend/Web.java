// Stands in for the shop's backend: what the backend stand-in serves by URL besides /app/*.php.
package backend;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * <ul>
 * <li>{@code /storage/<path>}: POST/PUT keep the request body under {@code <path>}, GET gives it
 * back (404 if none), DELETE removes it. The Firebase Storage stand-in uploads here.</li>
 * <li>{@code /plataforma/man/imagenes/logos/<file>}: the comercio logo (stored as logos/<file>).</li>
 * <li>{@code /v1/create-qr-code/?size=WxH&data=...}: a QR PNG (ZXing).</li>
 * <li>{@code /plataforma/cliente/detalle.php?to=<key>}, {@code pedidos_pdf.php?data=<Base64>},
 * {@code /plataforma/ver.php}: the pages the client link opens (HTML).</li>
 * </ul>
 */
public final class Web {
    private Web() {}

    /** An answer: status, content type, bytes. */
    public static final class Resp {
        final int status;
        final String type;
        final byte[] body;

        Resp(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    static Resp texto(String s) {
        return new Resp(200, "text/html; charset=UTF-8", (s == null ? "" : s).getBytes(StandardCharsets.UTF_8));
    }

    static Resp html(String title, String body) {
        return texto("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title)
                + "</title></head><body><h1>" + esc(title) + "</h1>" + body + "</body></html>");
    }

    static Resp noEncontrado() {
        return new Resp(404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
    }

    static Resp atender(Req r) throws Exception {
        String path = r.path;
        if (path.startsWith("/storage/")) return storage(r, path.substring("/storage/".length()));
        if (path.startsWith("/plataforma/man/imagenes/logos/")) {
            return archivo(r.db, "logos/" + path.substring("/plataforma/man/imagenes/logos/".length()));
        }
        if (path.startsWith("/v1/create-qr-code")) return qr(r);
        if (path.equals("/plataforma/cliente/detalle.php")) return detalle(r);
        if (path.equals("/plataforma/cliente/pedidos_pdf.php")) return pedido(r);
        if (path.equals("/plataforma/ver.php")) {
            return html("Ayuda", "<p>La cotización se autoriza desde la liga que recibe el cliente.</p>");
        }
        return noEncontrado();
    }

    private static Resp storage(Req r, String ruta) {
        if (ruta.isEmpty()) return noEncontrado();
        switch (r.method) {
            case "POST":
            case "PUT": {
                guardar(r.db, ruta, r.body, null);
                return texto("{\"name\":" + Json.str(ruta) + ",\"size\":\"" + r.body.length + "\"}");
            }
            case "DELETE":
                return r.db.update("DELETE FROM archivos WHERE ruta = ?", ruta) > 0 ? texto("ok") : noEncontrado();
            default:
                return archivo(r.db, ruta);
        }
    }

    /** Keeps a file (its type from its extension when {@code tipo} is null). */
    static void guardar(Db db, String ruta, byte[] datos, String tipo) {
        db.update("MERGE INTO archivos (ruta, tipo, datos, fecha) KEY (ruta) VALUES (?, ?, ?, LOCALTIMESTAMP)",
                ruta, tipo == null ? tipo(ruta) : tipo, datos);
    }

    static Resp archivo(Db db, String ruta) {
        Map<String, Object> f = db.one("SELECT tipo, datos FROM archivos WHERE ruta = ?", ruta);
        if (f == null || f.get("datos") == null) return noEncontrado();
        return new Resp(200, (String) f.get("tipo"), (byte[]) f.get("datos"));
    }

    /** Content type from the file name's extension. */
    static String tipo(String ruta) {
        String n = ruta.toLowerCase();
        if (n.endsWith(".png")) return "image/png";
        if (n.endsWith(".jpg") || n.endsWith(".jpeg")) return "image/jpeg";
        if (n.endsWith(".pdf")) return "application/pdf";
        if (n.endsWith(".mp4")) return "video/mp4";
        if (n.endsWith(".3gp")) return "video/3gpp";
        if (n.endsWith(".webm")) return "video/webm";
        if (n.endsWith(".mp3")) return "audio/mpeg";
        if (n.endsWith(".m4a") || n.endsWith(".aac")) return "audio/aac";
        if (n.endsWith(".html")) return "text/html; charset=UTF-8";
        if (n.endsWith(".txt")) return "text/plain; charset=UTF-8";
        return "application/octet-stream";
    }

    private static Resp qr(Req r) {
        // Only data and size are read, and the answer is always PNG; the public create-qr-code API
        // also takes parameters such as ecc, color, bgcolor, margin and format, which this stub
        // ignores.
        String data = r.p("data");
        if (data.isEmpty()) return new Resp(400, "text/plain", "data".getBytes(StandardCharsets.UTF_8));
        // A missing size gives 300x300 here, while the public create-qr-code API defaults to
        // 200x200.
        int w = 300, h = 300;
        String size = r.p("size");
        int x = size.indexOf('x');
        if (x > 0) {
            try {
                w = Math.min(1000, Math.max(10, Integer.parseInt(size.substring(0, x))));
                h = Math.min(1000, Math.max(10, Integer.parseInt(size.substring(x + 1))));
            } catch (NumberFormatException ignored) {
                // keeps 300x300
            }
        }
        try {
            return new Resp(200, "image/png", Qr.png(data, w, h));
        } catch (NoClassDefFoundError e) {
            return new Resp(500, "text/plain", "ZXing is not on the class path".getBytes(StandardCharsets.UTF_8));
        }
    }

    /** The car a client link names: autos.clave, or Base64 of "id_val=..&id_com=..&id=..". */
    private static Map<String, Object> autoDeLiga(Db db, String to) {
        Map<String, Object> a = db.one("SELECT * FROM autos WHERE clave = ? AND clave <> ''", to);
        if (a != null) return a;
        try {
            Map<String, String> p = Backend.parse(new String(Base64.getDecoder().decode(to.trim()), StandardCharsets.UTF_8));
            String id = p.containsKey("id") ? p.get("id") : "";
            return db.one("SELECT * FROM autos WHERE CAST(id AS VARCHAR) = ?", id);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private static String etapa(Object estatus) {
        switch (Db.text(estatus)) {
            case "0": return "Cancelado";
            case "1": return "Orden recibida";
            case "2": return "En proceso";
            case "3": return "Terminado, listo para entrega";
            case "4": return "Entregado";
            case "80": return "Presupuesto";
            default: return "";
        }
    }

    private static Resp detalle(Req r) {
        Map<String, Object> a = autoDeLiga(r.db, r.p("to"));
        if (a == null) return html("Orden no encontrada", "");
        Object com = r.db.value("SELECT nombre FROM comercios WHERE id = ?", a.get("id_comercio"));
        StringBuilder b = new StringBuilder();
        b.append("<p>").append(esc(Db.text(com))).append("</p>");
        b.append("<p>Folio: ").append(esc(folio(a))).append("</p>");
        b.append("<p>Placas: ").append(esc(Db.text(a.get("placas")))).append("</p>");
        b.append("<p>Cliente: ").append(esc(Db.text(a.get("cliente")))).append("</p>");
        b.append("<p>Estado: <b>").append(etapa(a.get("estatus"))).append("</b></p>");
        b.append(conceptos(r.db, a.get("id")));
        return html("Seguimiento de su vehículo", b.toString());
    }

    private static Resp pedido(Req r) {
        String id = "";
        try {
            id = Backend.parse(new String(Base64.getDecoder().decode(r.p("data")), StandardCharsets.UTF_8)).getOrDefault("id", "");
        } catch (IllegalArgumentException ignored) {
            // no such order
        }
        Map<String, Object> a = r.db.one("SELECT * FROM autos WHERE CAST(id AS VARCHAR) = ?", id);
        if (a == null) return html("Pedido no encontrado", "");
        StringBuilder b = new StringBuilder();
        b.append("<p>Folio: ").append(esc(folio(a))).append(" · Placas: ").append(esc(Db.text(a.get("placas")))).append("</p>");
        b.append(conceptos(r.db, a.get("id")));
        b.append("<h2>Pagos</h2><ul>");
        for (Map<String, Object> p : r.db.query("SELECT abono, forma_pago, fecha FROM abonos WHERE id_auto = ? ORDER BY id", a.get("id"))) {
            b.append("<li>").append(esc(Db.text(p.get("fecha")))).append(" ").append(esc(Db.text(p.get("forma_pago"))))
                    .append(": $").append(dinero(p.get("abono"))).append("</li>");
        }
        b.append("</ul>");
        return html("Pedido", b.toString());
    }

    private static String conceptos(Db db, Object idAuto) {
        StringBuilder b = new StringBuilder("<h2>Conceptos</h2><table>");
        List<Map<String, Object>> cs = db.query(
                "SELECT concepto, cantidad, total FROM conceptos WHERE id_auto = ? AND activo = 1 ORDER BY id", idAuto);
        for (Map<String, Object> c : cs) {
            b.append("<tr><td>").append(esc(Db.text(c.get("concepto")))).append("</td><td>")
                    .append(dinero(c.get("cantidad"))).append("</td><td>$").append(dinero(c.get("total"))).append("</td></tr>");
        }
        b.append("</table>");
        Object total = db.value("SELECT total FROM pedidos WHERE id_auto = ? ORDER BY id DESC LIMIT 1", idAuto);
        if (total != null) b.append("<p>Total: $").append(dinero(total)).append("</p>");
        return b.toString();
    }

    static String folio(Map<String, Object> a) {
        String serie = Db.text(a.get("folio_serie"));
        return serie.isEmpty() ? Db.text(a.get("id")) : serie + "-" + Db.text(a.get("folio_num"));
    }

    static String dinero(Object v) {
        BigDecimal d = v instanceof BigDecimal ? (BigDecimal) v : new BigDecimal(Db.text(v).isEmpty() ? "0" : Db.text(v));
        return d.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** A solid-colour PNG (logos and placeholders). */
    static byte[] png(int w, int h, Color color) {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(color);
        g.fillRect(0, 0, w, h);
        g.dispose();
        return png(img);
    }

    static byte[] png(BufferedImage img) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A one-page PDF with a title and a line of text (ASCII, Helvetica). */
    static byte[] pdf(String title, String text) {
        String content = "BT /F1 18 Tf 56 760 Td (" + pdfText(title) + ") Tj ET\n"
                + "BT /F1 11 Tf 56 730 Td (" + pdfText(text) + ") Tj ET\n";
        String[] objs = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
                "<< /Length " + content.length() + " >>\nstream\n" + content + "endstream",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"};
        StringBuilder sb = new StringBuilder("%PDF-1.4\n");
        int[] off = new int[objs.length];
        for (int i = 0; i < objs.length; i++) {
            off[i] = sb.length();
            sb.append(i + 1).append(" 0 obj\n").append(objs[i]).append("\nendobj\n");
        }
        int xref = sb.length();
        sb.append("xref\n0 ").append(objs.length + 1).append("\n0000000000 65535 f \n");
        for (int o : off) sb.append(String.format("%010d 00000 n \n", o));
        sb.append("trailer\n<< /Size ").append(objs.length + 1).append(" /Root 1 0 R >>\nstartxref\n")
                .append(xref).append("\n%%EOF\n");
        return sb.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    private static String pdfText(String s) {
        String plain = java.text.Normalizer.normalize(s, java.text.Normalizer.Form.NFD).replaceAll("[^\\x20-\\x7e]", "");
        return plain.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)");
    }
}
