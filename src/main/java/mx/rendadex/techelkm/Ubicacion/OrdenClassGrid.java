/*
 * A row model that adds nothing to FilaGrid: the colour code, the title, three subtitles and the
 * id pass through unchanged, in that order.
 */
package mx.rendadex.techelkm.Ubicacion;

import mx.rendadex.techelkm.Componentes.FilaGrid;

/**
 * One order row. id is the record id the screen stores on tap.
 */
public class OrdenClassGrid extends FilaGrid {

    public OrdenClassGrid(String colorCode, String title, String subtitle, String subtitle2, String subtitle3, String id) {
        super(colorCode, title, subtitle, subtitle2, subtitle3, id);
    }
}
