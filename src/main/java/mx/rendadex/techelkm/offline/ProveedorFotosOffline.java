/*
 * A content provider over one SQLite table that queues files for upload. Insert works only on the
 * table URI. Query, update and delete also accept a single-row URI ending in the row id. Every
 * insert, update or delete that changes a row notifies the table URI, so observers see each change
 * to the queue. The database is created in onCreate and opened on first access.
 */
package mx.rendadex.techelkm.offline;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import mx.rendadex.techelkm.detectPlaca.UrisContentProvider;

/**
 * Cola de archivos pendientes de subir a Storage, en UrisContentProvider.URI_CONTENIDO_FOTOS_OFFLINE
 * (autoridad mx.rendadex.techelkm). Recibir2 y Recibir3 insertan una fila por archivo con titulo,
 * direccionFirebase (ruta en Storage), rutaDispositivo (archivo local) y tipo (0 imagen, 1 video);
 * el servicio subirFotos sube cada fila y la borra. La fila de una imagen guarda una copia propia
 * del archivo, porque las pantallas reutilizan el mismo archivo local en cada recepción
 * (imgPlaca.png, imgIne.png, imgGolpesAuto.png) y la cola puede seguir llena cuando llega el
 * siguiente auto.
 */
public class ProveedorFotosOffline extends ContentProvider {

    /**
     * TABLA is both the table name and the URI path, and CARPETA_COLA is a subfolder of the app's
     * files directory that holds image copies.
     */
    public static final String TABLA = "fotosOffline";
    public static final String CARPETA_COLA = "fotosOffline";

    private static final int FOTOS = 1;
    private static final int FOTO_ID = 2;
    private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        uriMatcher.addURI(UrisContentProvider.CONTENT_AUTHORITY, TABLA, FOTOS);
        // "#" matches only a numeric segment, so fotosOffline/7 maps to FOTO_ID while
        // fotosOffline/abc matches nothing.
        uriMatcher.addURI(UrisContentProvider.CONTENT_AUTHORITY, TABLA + "/#", FOTO_ID);
    }

    private BaseDatosFotos baseDatos;

    static class BaseDatosFotos extends SQLiteOpenHelper {
        BaseDatosFotos(Context context) {
            // Version 1; raising this number runs onUpgrade on existing installs.
            super(context, "fotosOffline.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + TABLA + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, titulo TEXT, "
                    + "direccionFirebase TEXT, rutaDispositivo TEXT, tipo INTEGER)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // An upgrade drops and recreates the table, so every queued row is lost; the copied
            // files are not deleted here.
            db.execSQL("DROP TABLE IF EXISTS " + TABLA);
            onCreate(db);
        }
    }

    @Override
    public boolean onCreate() {
        baseDatos = new BaseDatosFotos(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setTables(TABLA);
        // parseId yields a number, so the appended condition needs no quoting; any other URI that
        // does not match is rejected.
        if (uriMatcher.match(uri) == FOTO_ID) {
            builder.appendWhere("_id = " + ContentUris.parseId(uri));
        } else if (uriMatcher.match(uri) != FOTOS) {
            throw new IllegalArgumentException("Uri desconocida: " + uri);
        }
        Cursor cursor = builder.query(baseDatos.getReadableDatabase(), projection, selection, selectionArgs, null, null, sortOrder);
        // The cursor watches the table URI, not the row URI, so any change to the queue refreshes
        // it.
        cursor.setNotificationUri(getContext().getContentResolver(), UrisContentProvider.URI_CONTENIDO_FOTOS_OFFLINE);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        switch (uriMatcher.match(uri)) {
            case FOTOS:
                // The table URI gets a directory MIME type, a row URI an item type, and anything
                // else null.
                return "vnd.android.cursor.dir/vnd." + UrisContentProvider.CONTENT_AUTHORITY + "." + TABLA;
            case FOTO_ID:
                return "vnd.android.cursor.item/vnd." + UrisContentProvider.CONTENT_AUTHORITY + "." + TABLA;
            default:
                return null;
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (uriMatcher.match(uri) != FOTOS) {
            throw new IllegalArgumentException("Uri desconocida: " + uri);
        }
        // The values are copied so the caller's object keeps its original rutaDispositivo.
        ContentValues fila = new ContentValues(values);
        Integer tipo = fila.getAsInteger("tipo");
        // Only images (tipo 0) are copied; videos and rows without tipo keep the path they were
        // given.
        if (tipo != null && tipo == 0) {
            String copia = copiarACola(fila.getAsString("rutaDispositivo"), fila.getAsString("titulo"));
            if (copia != null) {
                fila.put("rutaDispositivo", copia);
            }
        }
        // insert returns -1 on failure; the method then returns null and sends no notification.
        long id = baseDatos.getWritableDatabase().insert(TABLA, null, fila);
        if (id < 0) {
            return null;
        }
        getContext().getContentResolver().notifyChange(UrisContentProvider.URI_CONTENIDO_FOTOS_OFFLINE, null);
        return ContentUris.withAppendedId(UrisContentProvider.URI_CONTENIDO_FOTOS_OFFLINE, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Observers are notified only when at least one row was deleted.
        int borradas = baseDatos.getWritableDatabase().delete(TABLA, where(uri, selection), selectionArgs);
        if (borradas > 0) {
            getContext().getContentResolver().notifyChange(UrisContentProvider.URI_CONTENIDO_FOTOS_OFFLINE, null);
        }
        return borradas;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int cambiadas = baseDatos.getWritableDatabase().update(TABLA, values, where(uri, selection), selectionArgs);
        if (cambiadas > 0) {
            getContext().getContentResolver().notifyChange(UrisContentProvider.URI_CONTENIDO_FOTOS_OFFLINE, null);
        }
        return cambiadas;
    }

    private String where(Uri uri, String selection) {
        switch (uriMatcher.match(uri)) {
            case FOTOS:
                return selection;
            case FOTO_ID:
                String porId = "_id = " + ContentUris.parseId(uri);
                // For fotosOffline/7 with selection "tipo = 1" this gives "_id = 7 AND (tipo =
                // 1)"; a null or empty selection leaves just the id condition.
                return selection == null || selection.isEmpty() ? porId : porId + " AND (" + selection + ")";
            default:
                throw new IllegalArgumentException("Uri desconocida: " + uri);
        }
    }

    /**
     * Copia el archivo a la carpeta de la cola con un nombre único. Devuelve la ruta de la copia, o
     * null si el archivo no se pudo copiar (la fila guarda entonces la ruta original).
     */
    private String copiarACola(String ruta, String titulo) {
        if (ruta == null || ruta.isEmpty()) {
            return null;
        }
        File origen = new File(ruta);
        // A missing path, or a path that is not a regular file, keeps the row's original path.
        if (!origen.isFile()) {
            return null;
        }
        File carpeta = new File(getContext().getFilesDir(), CARPETA_COLA);
        carpeta.mkdirs();
        File destino;
        try {
            // createTempFile adds a unique number, so a title of " placa " gives a name like
            // cola123_placa. Two queued copies of the same local file therefore never overwrite
            // each other. A null title uses the source file's name instead.
            destino = File.createTempFile("cola", "_" + (titulo == null ? origen.getName() : titulo.trim()), carpeta);
        } catch (IOException e) {
            Log.e("FOTOSOFFLINE", "No se pudo copiar " + ruta + ": " + e);
            return null;
        }
        try (InputStream in = new FileInputStream(origen); OutputStream out = new FileOutputStream(destino)) {
            byte[] buffer = new byte[8192];
            int leidos;
            while ((leidos = in.read(buffer)) != -1) {
                out.write(buffer, 0, leidos);
            }
            return destino.getAbsolutePath();
        } catch (IOException e) {
            Log.e("FOTOSOFFLINE", "No se pudo copiar " + ruta + ": " + e);
            // A partial copy is removed so no broken file is left in the queue folder.
            destino.delete();
            return null;
        }
    }
}
