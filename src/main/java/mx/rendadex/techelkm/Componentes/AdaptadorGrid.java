/*
 * Adapts an ArrayList of row items to a grid. For each visible position the grid asks getView for
 * a view, which is reused or inflated from layoutFila and then handed with its item to the
 * subclass's onEntrada to fill. getCount and getItem read the list on every call, so after
 * changing the list the caller has to call notifyDataSetChanged before the grid lays it out again.
 */
package mx.rendadex.techelkm.Componentes;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

/**
 * Grid adapter over a list of row holders of any type. Each row is the layout layoutFila, inflated
 * when the grid has no view to reuse; onEntrada gets the row's item and that view and fills it in.
 * The list is kept, not copied, so the grid shows what the list holds when it lays out. Each
 * screen's adaptador_* is this adapter under the name the screen uses.
 */
public abstract class AdaptadorGrid extends BaseAdapter {

    private final Context contexto;
    private final int layoutFila;
    private final ArrayList<?> entradas;

    public AdaptadorGrid(Context contexto, int layoutFila, ArrayList<?> entradas) {
        super();
        this.contexto = contexto;
        this.layoutFila = layoutFila;
        this.entradas = entradas;
    }

    @Override
    public View getView(int posicion, View view, ViewGroup padre) {
        // A recycled view still shows the previous row's data, so onEntrada has to set every field
        // it uses, not only the ones that differ.
        if (view == null) {
            view = LayoutInflater.from(contexto).inflate(layoutFila, padre, false);
        }
        onEntrada(getItem(posicion), view);
        return view;
    }

    @Override
    public int getCount() {
        return entradas.size();
    }

    @Override
    public Object getItem(int posicion) {
        return entradas.get(posicion);
    }

    @Override
    public long getItemId(int posicion) {
        // The position serves as the id, so an item's id shifts when items are inserted or removed
        // before it.
        return posicion;
    }

    /** Fills the row view with the item entrada. */
    public abstract void onEntrada(Object entrada, View view);
}
