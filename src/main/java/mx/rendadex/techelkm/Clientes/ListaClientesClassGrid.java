/*
 * Hands a client row's color, title, three subtitles and id straight to FilaGrid's constructor and
 * adds nothing of its own.
 */
package mx.rendadex.techelkm.Clientes;

import mx.rendadex.techelkm.Componentes.FilaGrid;

/**
 * One client row. id is the client id the screen stores on tap.
 */
public class ListaClientesClassGrid extends FilaGrid {

    public ListaClientesClassGrid(String colorCode, String title, String subtitle, String subtitle2, String subtitle3, String id) {
        super(colorCode, title, subtitle, subtitle2, subtitle3, id);
    }
}
