/*
 * Abstract, so only subclasses are created; its one constructor passes the context, row layout id
 * and entry list to AdaptadorGrid as given.
 */
package mx.rendadex.techelkm.Finanzas;

import android.content.Context;

import java.util.ArrayList;

import mx.rendadex.techelkm.Componentes.AdaptadorGrid;

/** The grid adapter of this package's screens (see AdaptadorGrid). */
public abstract class adaptador_ListaAbonos extends AdaptadorGrid {

    public adaptador_ListaAbonos(Context contexto, int layoutFila, ArrayList<?> entradas) {
        super(contexto, layoutFila, entradas);
    }
}
