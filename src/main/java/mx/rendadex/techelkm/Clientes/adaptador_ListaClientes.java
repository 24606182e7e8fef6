/*
 * Adds nothing to AdaptadorGrid. The constructor passes the context, row layout and entries
 * straight through, and the class stays abstract, so screens must subclass it.
 */
package mx.rendadex.techelkm.Clientes;

import android.content.Context;

import java.util.ArrayList;

import mx.rendadex.techelkm.Componentes.AdaptadorGrid;

/** The grid adapter of this package's screens (see AdaptadorGrid). */
public abstract class adaptador_ListaClientes extends AdaptadorGrid {

    public adaptador_ListaClientes(Context contexto, int layoutFila, ArrayList<?> entradas) {
        super(contexto, layoutFila, entradas);
    }
}
