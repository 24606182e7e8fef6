/*
 * Builds content URIs for the app's provider authority, used to address its stored offline photos.
 */
package mx.rendadex.techelkm.detectPlaca;

import android.net.Uri;

public class UrisContentProvider {

    private static final String RUTA_FOTOSOFFLINE = "fotosOffline";
    public static final String CONTENT_AUTHORITY = "mx.rendadex.techelkm";
    public static final Uri URI_BASE = Uri.parse("content://" + CONTENT_AUTHORITY);

    public static final Uri URI_CONTENIDO_FOTOS_OFFLINE = Uri.withAppendedPath(URI_BASE, RUTA_FOTOSOFFLINE);

}
