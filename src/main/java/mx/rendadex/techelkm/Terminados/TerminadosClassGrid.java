/*
 * A row model that adds nothing to FilaGrid: the constructor passes the colour code, the title,
 * three subtitles and the id through in that order.
 */
package mx.rendadex.techelkm.Terminados;

import mx.rendadex.techelkm.Componentes.FilaGrid;

/**
 * One finished-record row. id is the record id the screen stores on tap.
 */
public class TerminadosClassGrid extends FilaGrid {

    public TerminadosClassGrid(String colorCode, String title, String subtitle, String subtitle2, String subtitle3, String id) {
        super(colorCode, title, subtitle, subtitle2, subtitle3, id);
    }
}
