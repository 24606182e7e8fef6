/*
 * Delivery row that adds no state of its own: all six values, including the id, go straight to the
 * FilaGrid constructor.
 */
package mx.rendadex.techelkm.Entregar;

import mx.rendadex.techelkm.Componentes.FilaGrid;

/**
 * One delivery row. id is the record id the screen stores on tap.
 */
public class EntregarClassGrid extends FilaGrid {

    public EntregarClassGrid(String colorCode, String title, String subtitle, String subtitle2, String subtitle3, String id) {
        super(colorCode, title, subtitle, subtitle2, subtitle3, id);
    }
}
