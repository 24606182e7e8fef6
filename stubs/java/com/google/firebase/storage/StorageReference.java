/*
 * Network work runs on daemon threads of a cached pool, while the library uploads through its own
 * client to a bucket, and its download URLs carry an access token.
 */
package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for Firebase Cloud Storage's StorageReference (com.google.firebase.storage), which the
 * registry does not serve. It does the real work through the backend stand-in: a file put with
 * {@link #putFile(Uri)} is POSTed as raw bytes to https://app.example/storage/&lt;path&gt;, and
 * {@link #getDownloadUrl()} hands back that same URL once a GET of it answers 200 (any other answer
 * fails the Task). The network runs on a background thread; every listener runs on the main thread.
 */
public class StorageReference {

    static final String URL_BASE = "https://app.example/storage/";

    private static final ExecutorService ejecutor = Executors.newCachedThreadPool(r -> {
        Thread hilo = new Thread(r, "storage-stand-in");
        hilo.setDaemon(true);
        return hilo;
    });

    private final String ruta;

    StorageReference(String ruta) {
        this.ruta = ruta;
    }

    /** Paths join with '/', empty segments dropped, as "a/b" + "/c//d/" gives "a/b/c/d". */
    public StorageReference child(String rutaHija) {
        StringBuilder nueva = new StringBuilder(ruta);
        for (String segmento : rutaHija.split("/")) {
            if (!segmento.isEmpty()) {
                if (nueva.length() > 0) {
                    nueva.append('/');
                }
                nueva.append(segmento);
            }
        }
        return new StorageReference(nueva.toString());
    }

    public UploadTask putFile(final Uri archivo) {
        final UploadTask tarea = new UploadTask();
        ejecutor.execute(() -> {
            try {
                byte[] datos = leer(archivo);
                HttpURLConnection conexion = (HttpURLConnection) new URL(url()).openConnection();
                try {
                    conexion.setRequestMethod("POST");
                    conexion.setDoOutput(true);
                    conexion.setRequestProperty("Content-Type", "application/octet-stream");
                    conexion.setFixedLengthStreamingMode(datos.length);
                    try (OutputStream salida = conexion.getOutputStream()) {
                        salida.write(datos);
                    }
                    int codigo = conexion.getResponseCode();
                    // Any 2xx answer succeeds, and any other fails with IOException, where the
                    // library fails with StorageException.
                    if (codigo / 100 != 2) {
                        throw new IOException("HTTP " + codigo + " al subir " + ruta);
                    }
                } finally {
                    conexion.disconnect();
                }
                tarea.terminar(new UploadTask.TaskSnapshot(datos.length), null);
            } catch (Exception e) {
                tarea.terminar(null, e);
            }
        });
        return tarea;
    }

    public Task<Uri> getDownloadUrl() {
        final TaskCompletionSource<Uri> fuente = new TaskCompletionSource<>();
        ejecutor.execute(() -> {
            try {
                String direccion = url();
                HttpURLConnection conexion = (HttpURLConnection) new URL(direccion).openConnection();
                int codigo;
                try {
                    codigo = conexion.getResponseCode();
                } finally {
                    conexion.disconnect();
                }
                // Only the status is read, so a missing object fails with IOException rather than
                // the library's StorageException for an object not found.
                if (codigo == HttpURLConnection.HTTP_OK) {
                    fuente.setResult(Uri.parse(direccion));
                } else {
                    fuente.setException(new IOException("HTTP " + codigo + ": no existe " + ruta));
                }
            } catch (Exception e) {
                fuente.setException(e);
            }
        });
        return fuente.getTask();
    }

    private String url() {
        StringBuilder direccion = new StringBuilder(URL_BASE);
        String[] segmentos = ruta.split("/");
        for (int i = 0; i < segmentos.length; i++) {
            if (i > 0) {
                direccion.append('/');
            }
            direccion.append(Uri.encode(segmentos[i]));
        }
        return direccion.toString();
    }

    /** The app uploads file: Uris only (Uri.fromFile). */
    private static byte[] leer(Uri archivo) throws IOException {
        // Only file: Uris are read, while the library also uploads content: Uris.
        if (!"file".equals(archivo.getScheme())) {
            throw new IOException("Solo se suben Uri file: (" + archivo + ")");
        }
        try (InputStream entrada = new FileInputStream(archivo.getPath())) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] bufer = new byte[8192];
            int leidos;
            while ((leidos = entrada.read(bufer)) != -1) {
                bytes.write(bufer, 0, leidos);
            }
            return bytes.toByteArray();
        }
    }
}
