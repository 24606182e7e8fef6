/*
 * Runs the pending-upload queue as a chain of single uploads. onCreate takes the Storage root, and
 * onStartCommand starts the chain only when the subiendo flag is down. subirSiguiente reads the
 * oldest row, drops rows whose file is gone without leaving its loop, then starts one upload and
 * returns. The success listener removes the row and calls subirSiguiente again. An empty queue, a
 * null cursor or a failed upload all end in terminar, which lowers the flag and stops the service.
 */
package mx.rendadex.techelkm.offline.Servicios;

import android.app.Service;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.IBinder;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;

import java.io.File;

import mx.rendadex.techelkm.detectPlaca.UrisContentProvider;
import mx.rendadex.techelkm.offline.ProveedorFotosOffline;

/**
 * Sube a Firebase Storage, una por una y en el orden en que se encolaron, las filas de la cola de
 * archivos pendientes (ProveedorFotosOffline): cada archivo va a su direccionFirebase y, ya subido,
 * su fila se borra. Se detiene cuando la cola queda vacía o cuando una subida falla (la fila se
 * queda para el siguiente inicio). Una fila cuyo archivo local ya no existe se descarta.
 */
public class subirFotos extends Service {

    /**
     * Root of the default Firebase Storage bucket; each row's direccionFirebase is resolved as a
     * child of it.
     */
    private StorageReference storageReference;
    /**
     * True from the start of a chain until terminar; it keeps one chain of uploads running at a
     * time.
     */
    private boolean subiendo = false;

    @Override
    public void onCreate() {
        super.onCreate();
        storageReference = FirebaseStorage.getInstance().getReference();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Iniciarlo otra vez mientras sube no abre una segunda cadena de subidas.
        if (!subiendo) {
            subiendo = true;
            subirSiguiente();
        }
        // The service is not recreated after the process is killed; queued rows stay in the
        // provider until the next explicit start.
        return START_NOT_STICKY;
    }

    private void subirSiguiente() {
        while (true) {
            long id;
            String direccionFirebase;
            String rutaDispositivo;
            // The rows come sorted by _id ascending and only the first is read, so uploads follow
            // insertion order.
            Cursor cursor = getContentResolver().query(UrisContentProvider.URI_CONTENIDO_FOTOS_OFFLINE,
                    new String[]{"_id", "direccionFirebase", "rutaDispositivo"}, null, null, "_id ASC");
            if (cursor == null) {
                terminar();
                return;
            }
            // The cursor is closed in the finally block before any upload starts; the values are
            // copied out first.
            try {
                if (!cursor.moveToFirst()) {
                    terminar();
                    return;
                }
                id = cursor.getLong(0);
                direccionFirebase = cursor.getString(1);
                rutaDispositivo = cursor.getString(2);
            } finally {
                cursor.close();
            }

            // The listeners below are anonymous classes, so they need final copies of the row's
            // values.
            final String direccion = direccionFirebase;
            final Uri fila = ContentUris.withAppendedId(UrisContentProvider.URI_CONTENIDO_FOTOS_OFFLINE, id);
            // A null path becomes an empty File, which is not a file, so the row falls into the
            // discard branch.
            final File archivo = new File(rutaDispositivo == null ? "" : rutaDispositivo);
            if (!archivo.isFile()) {
                Log.e("SUBIRFOTOS", "Archivo inexistente, se descarta: " + rutaDispositivo);
                // Deleting the row and looping synchronously moves on to the next row without
                // waiting for any callback.
                getContentResolver().delete(fila, null, null);
                continue;
            }

            UploadTask uploadTask = storageReference.child(direccion).putFile(Uri.fromFile(archivo));
            uploadTask.addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                @Override
                public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                    // The row is removed only after the upload succeeds; a failure leaves it
                    // queued.
                    getContentResolver().delete(fila, null, null);
                    // La copia que la cola hizo del archivo ya no hace falta.
                    File carpetaCola = new File(getFilesDir(), ProveedorFotosOffline.CARPETA_COLA);
                    // Only files inside the queue folder under getFilesDir are deleted; files
                    // elsewhere stay on the device.
                    if (carpetaCola.equals(archivo.getParentFile())) {
                        archivo.delete();
                    }
                    // The chain continues from the callback, and each call returns once its upload
                    // is scheduled, so calls do not pile up on the stack.
                    subirSiguiente();
                }
            });
            uploadTask.addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception exception) {
                    Log.e("SUBIRFOTOS", "Fallo al subir " + direccion + ": " + exception);
                    terminar();
                }
            });
            // Exactly one upload is in flight when the method returns; the while loop only repeats
            // for discarded rows.
            return;
        }
    }

    private void terminar() {
        // The flag is lowered before stopSelf, so a later onStartCommand can begin a new chain.
        subiendo = false;
        stopSelf();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is driven only through start intents.
        return null;
    }
}
