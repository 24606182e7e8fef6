/*
 * Adds nothing to FilaGrid; its six constructor values, id last, go to the superclass in the same
 * order.
 */
package mx.rendadex.techelkm.Recibir;

import mx.rendadex.techelkm.Componentes.FilaGrid;

/**
 * One registry row. id is the record id the screen stores on tap.
 */
public class ListaRegistroClassGrid extends FilaGrid {

    public ListaRegistroClassGrid(String colorCode, String title, String subtitle, String subtitle2, String subtitle3, String id) {
        super(colorCode, title, subtitle, subtitle2, subtitle3, id);
    }
}
