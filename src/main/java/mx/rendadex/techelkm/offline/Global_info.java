/*
 * Two static values that callers compare: the current row count of the pending-file queue and the
 * fixed limit of 30.
 */
package mx.rendadex.techelkm.offline;

import android.content.Context;
import android.database.Cursor;

import mx.rendadex.techelkm.detectPlaca.UrisContentProvider;

/**
 * Estado de la cola de archivos pendientes (ProveedorFotosOffline). Recibir2 y Recibir3 encolan sus
 * archivos mientras la cola está por debajo del límite; al llegar a él los suben directamente.
 */
public class Global_info {

    private static final int LIMITE_FOTOS_SEGUNDO_PLANO = 30;

    /**
     * Filas que esperan ser subidas por el servicio subirFotos.
     */
    public static int getCantidadFotosEnEsperaEnSegundoPlano(Context context) {
        // Only _id is requested because only the count is used; a null cursor is counted as an
        // empty queue.
        Cursor cursor = context.getContentResolver().query(UrisContentProvider.URI_CONTENIDO_FOTOS_OFFLINE, new String[]{"_id"}, null, null, null);
        if (cursor == null) {
            return 0;
        }
        // The finally block closes the cursor even if getCount throws.
        try {
            return cursor.getCount();
        } finally {
            cursor.close();
        }
    }

    public static int getLimiteFotosSegundoPlano() {
        return LIMITE_FOTOS_SEGUNDO_PLANO;
    }
}
