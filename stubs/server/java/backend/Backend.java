// Stands in for the shop's backend: the backend stand-in's server (HTTPS on 127.0.0.1:443).
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.sql.Connection;
import java.sql.Statement;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BiFunction;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * The shop's PHP backend, replaced: every host the app names resolves to 127.0.0.1 (stubs/hosts)
 * and this server answers them all on port 443.
 * <ul>
 * <li>{@code /app/<name>.php} goes to the handler registered under {@code <name>}, whatever the
 * host. Each area file (Core, ...) has {@code static void registrar(Map<String, Handler>)} and
 * is listed in {@link #AREAS}.</li>
 * <li>{@code /storage/<path>}, the logos, the QR images and the client pages: see {@link Web}.</li>
 * </ul>
 * Tests of the same JVM: {@link #start()} once, {@link #reset()} before each test,
 * {@link #db()} to read and write rows, {@link #sent()} for what it was asked to send.
 * Standalone: {@code java -cp <test-classes>:<h2.jar>[:<zxing core.jar>] backend.Backend}.
 * System properties: backend.keystore (default target/stubs/backend.p12),
 * backend.keystore.password (changeit), backend.port (443), backend.log (false).
 */
public final class Backend {
    /** Area files that register handlers; a name without a class is skipped. */
    static final String[] AREAS = {"Core", "Clientes", "Recibir", "Conceptos", "Lineas", "Proceso",
            "Presupuestos", "Terminados", "Entregar", "Valet", "Tickets", "Finanzas", "Comercios",
            "Recoger"};

    /** JVM-wide: the running server's entry, shared with copies of this class in other loaders. */
    private static final String KEY = "backend.stand-in.api";
    /** A string literal is the same object in every class loader: one lock for the JVM. */
    private static final String LOCK = "backend.stand-in.lock";

    private static Backend instance;

    final Map<String, Handler> handlers = new ConcurrentHashMap<>();
    private final Db db;
    private final BiFunction<String, Object[], Object> remote;

    private Backend(Db db, BiFunction<String, Object[], Object> remote) {
        this.db = db;
        this.remote = remote;
    }

    /** Starts the server once per JVM (schema and seed loaded) and returns it. */
    @SuppressWarnings("unchecked")
    public static Backend start() {
        synchronized (LOCK) {
            if (instance != null) return instance;
            Object api = System.getProperties().get(KEY);
            if (api == null) api = startInSystemLoader();
            if (api instanceof BiFunction) {
                BiFunction<String, Object[], Object> f = (BiFunction<String, Object[], Object>) api;
                instance = new Backend(new Db(f), f);
                return instance;
            }
            Backend b = new Backend(new Db(null), null);
            try {
                b.cargar();
                for (String area : AREAS) b.registrarArea(area);
                b.escuchar();
            } catch (Exception e) {
                throw new IllegalStateException("backend: could not start: " + e, e);
            }
            BiFunction<String, Object[], Object> api2 = b::local;
            System.getProperties().put(KEY, api2);
            instance = b;
            return b;
        }
    }

    /**
     * Loaded by another class loader than the system one (Robolectric's sandbox, which would
     * instrument this code and H2): the server is started from the system class loader's copy,
     * and this copy talks to it. Returns its entry, or null when that loader has no copy.
     */
    private static Object startInSystemLoader() {
        ClassLoader system = ClassLoader.getSystemClassLoader();
        if (Backend.class.getClassLoader() == system) return null;
        Class<?> real;
        try {
            real = Class.forName(Backend.class.getName(), true, system);
        } catch (ClassNotFoundException e) {
            return null;
        }
        if (real == Backend.class) return null;
        try {
            real.getMethod("start").invoke(null);
        } catch (java.lang.reflect.InvocationTargetException e) {
            throw new IllegalStateException("backend: could not start: " + e.getCause(), e.getCause());
        } catch (ReflectiveOperationException e) {
            return null;
        }
        return System.getProperties().get(KEY);
    }

    /** The database (starts the server if needed). */
    public static Db db() {
        return start().db;
    }

    /** Drops every row and file and loads the schema and the seed again. */
    public static void reset() {
        Backend b = start();
        if (b.remote != null) b.remote.apply("reset", null);
        else b.cargar();
    }

    /** What the backend was asked to send, oldest first: kind ("sms"/"push"), to, text, id_auto, fecha. */
    public static List<Map<String, Object>> sent() {
        return db().query("SELECT tipo AS kind, destino AS \"to\", texto AS text, id_auto, fecha FROM enviados ORDER BY id");
    }

    /** The form fields of each request made to /app/{@code endpoint}.php, oldest first. */
    public static List<Map<String, String>> peticiones(String endpoint) {
        List<Map<String, String>> out = new java.util.ArrayList<>();
        for (Map<String, Object> r : db().query("SELECT parametros FROM peticiones WHERE endpoint = ? ORDER BY id", endpoint)) {
            out.add(parse((String) r.get("parametros")));
        }
        return out;
    }

    /** A stored file (upload, logo, manual), or null. */
    public static byte[] archivo(String ruta) {
        return (byte[]) db().value("SELECT datos FROM archivos WHERE ruta = ?", ruta);
    }

    public static void guardarArchivo(String ruta, byte[] datos, String tipo) {
        Web.guardar(db(), ruta, datos, tipo);
    }

    public static void main(String[] args) throws Exception {
        start();
        System.err.println("backend: listening on https://127.0.0.1:" + port() + " (Ctrl-C stops it)");
        new CountDownLatch(1).await();
    }

    // ---- inside the loader that runs the server ----

    private Object local(String op, Object[] a) {
        if (op.equals("reset")) {
            cargar();
            return null;
        }
        return db.local(op, a);
    }

    private void cargar() {
        try (Connection c = db.connection(); Statement s = c.createStatement()) {
            s.execute("DROP ALL OBJECTS");
            for (String script : new String[]{"schema.sql", "seed.sql"}) {
                try (Reader r = new InputStreamReader(recurso(script), StandardCharsets.UTF_8)) {
                    org.h2.tools.RunScript.execute(c, r);
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("backend: could not load the schema: " + e, e);
        }
        Core.semillaArchivos(db);
    }

    private static InputStream recurso(String name) throws IOException {
        InputStream in = Backend.class.getResourceAsStream("/" + name);
        if (in != null) return in;
        String dir = System.getProperty("backend.resources", "stubs/server/resources");
        Path p = Paths.get(dir, name);
        if (Files.exists(p)) return Files.newInputStream(p);
        throw new IOException(name + " is neither on the class path nor in " + dir);
    }

    private void registrarArea(String area) throws Exception {
        Class<?> c;
        try {
            c = Class.forName("backend." + area, true, Backend.class.getClassLoader());
        } catch (ClassNotFoundException e) {
            return;
        }
        c.getDeclaredMethod("registrar", Map.class).invoke(null, handlers);
    }

    private static int port() {
        return Integer.getInteger("backend.port", 443);
    }

    private void escuchar() throws Exception {
        String ks = System.getProperty("backend.keystore", "target/stubs/backend.p12");
        char[] pw = System.getProperty("backend.keystore.password", "changeit").toCharArray();
        KeyStore k = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(ks)) {
            k.load(in, pw);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(k, pw);
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);

        InetAddress local = InetAddress.getByAddress(new byte[]{127, 0, 0, 1});
        HttpsServer server = HttpsServer.create(new InetSocketAddress(local, port()), 64);
        server.setHttpsConfigurator(new HttpsConfigurator(ctx));
        server.createContext("/", this::atender);
        ExecutorService pool = Executors.newFixedThreadPool(8, r -> {
            Thread t = new Thread(r, "backend");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(pool);
        // Started from a daemon thread, so that the server's own dispatcher thread is a daemon too
        // and does not keep a test JVM alive.
        AtomicReference<Throwable> fallo = new AtomicReference<>();
        Thread t = new Thread(() -> {
            try {
                server.start();
            } catch (Throwable e) {
                fallo.set(e);
            }
        }, "backend-start");
        t.setDaemon(true);
        t.start();
        t.join();
        if (fallo.get() != null) throw new IllegalStateException(fallo.get());
    }

    private void atender(HttpExchange ex) throws IOException {
        Web.Resp resp;
        String path = ex.getRequestURI().getPath();
        try {
            String host = ex.getRequestHeaders().getFirst("Host");
            if (host == null) host = "";
            int colon = host.indexOf(':');
            if (colon >= 0) host = host.substring(0, colon);
            byte[] body = leer(ex.getRequestBody());
            Map<String, String> params = parse(ex.getRequestURI().getRawQuery());
            String ct = ex.getRequestHeaders().getFirst("Content-Type");
            if (ct != null && ct.toLowerCase().startsWith("application/x-www-form-urlencoded")) {
                params.putAll(parse(new String(body, StandardCharsets.UTF_8)));
            }
            Req req = new Req(host, path, ex.getRequestMethod(), params, body, db);
            if (path.startsWith("/app/") && path.endsWith(".php")) {
                String name = path.substring(5, path.length() - 4);
                db.update("INSERT INTO peticiones (endpoint, host, parametros) VALUES (?, ?, ?)", name, host, form(params));
                Handler h = handlers.get(name);
                if (h == null) {
                    System.err.println("backend: no handler for /app/" + name + ".php " + params.keySet());
                    resp = new Web.Resp(404, "text/plain", "no handler".getBytes(StandardCharsets.UTF_8));
                } else {
                    resp = Web.texto(h.handle(req));
                }
            } else {
                resp = Web.atender(req);
            }
            if (Boolean.getBoolean("backend.log")) {
                System.err.println("backend: " + ex.getRequestMethod() + " " + host + path + " " + params
                        + " -> " + resp.status + " " + (resp.type.startsWith("text") && resp.body.length < 400
                        ? new String(resp.body, StandardCharsets.UTF_8) : resp.body.length + " bytes"));
            }
        } catch (Throwable e) {
            System.err.println("backend: " + path + " failed: " + e);
            e.printStackTrace();
            resp = new Web.Resp(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
        ex.getResponseHeaders().set("Content-Type", resp.type);
        ex.sendResponseHeaders(resp.status, resp.body.length == 0 ? -1 : resp.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(resp.body);
        }
    }

    private static byte[] leer(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    /** "a=1&b=x%20y" to a map (UTF-8); a key without '=' maps to "". */
    static Map<String, String> parse(String raw) {
        Map<String, String> m = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) return m;
        for (String part : raw.split("&")) {
            if (part.isEmpty()) continue;
            int eq = part.indexOf('=');
            String k = eq < 0 ? part : part.substring(0, eq);
            String v = eq < 0 ? "" : part.substring(eq + 1);
            m.put(decode(k), decode(v));
        }
        return m;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    static String form(Map<String, String> m) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : m.entrySet()) {
            if (sb.length() > 0) sb.append('&');
            sb.append(URLEncoder.encode(e.getKey(), StandardCharsets.UTF_8)).append('=')
                    .append(URLEncoder.encode(e.getValue(), StandardCharsets.UTF_8));
        }
        return sb.toString();
    }
}
