/*
 * Abstract, so only subclasses are created; the constructor hands the context, row layout id and
 * entry list to AdaptadorGrid unchanged.
 */
package mx.rendadex.techelkm.Proceso;

import android.content.Context;

import java.util.ArrayList;

import mx.rendadex.techelkm.Componentes.AdaptadorGrid;

/** The grid adapter of this package's screens (see AdaptadorGrid). */
public abstract class adaptador_Proceso extends AdaptadorGrid {

    public adaptador_Proceso(Context contexto, int layoutFila, ArrayList<?> entradas) {
        super(contexto, layoutFila, entradas);
    }
}
