/*
 * Abstract, so only subclasses exist; its single constructor forwards the context, row layout id
 * and entry list to AdaptadorGrid unchanged.
 */
package mx.rendadex.techelkm.Finanzas2;

import android.content.Context;

import java.util.ArrayList;

import mx.rendadex.techelkm.Componentes.AdaptadorGrid;

/** The grid adapter of this package's screens (see AdaptadorGrid). */
public abstract class adaptador_TrabajadorFinanzas extends AdaptadorGrid {

    public adaptador_TrabajadorFinanzas(Context contexto, int layoutFila, ArrayList<?> entradas) {
        super(contexto, layoutFila, entradas);
    }
}
