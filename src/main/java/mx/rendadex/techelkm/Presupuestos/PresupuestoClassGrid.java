/*
 * Adds nothing to FilaGrid: the constructor hands its six values on in the same order, and every
 * read goes through FilaGrid.
 */
package mx.rendadex.techelkm.Presupuestos;

import mx.rendadex.techelkm.Componentes.FilaGrid;

/**
 * One budget row. id is the budget id the screen stores on tap.
 */
public class PresupuestoClassGrid extends FilaGrid {

    public PresupuestoClassGrid(String colorCode, String title, String subtitle, String subtitle2, String subtitle3, String id) {
        super(colorCode, title, subtitle, subtitle2, subtitle3, id);
    }
}
