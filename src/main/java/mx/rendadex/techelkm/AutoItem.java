/*
 * Holds one vehicle's id, plates and two status codes, and turns them into a display line of plate
 * plus a Spanish status label through toString.
 */
package mx.rendadex.techelkm;

public class AutoItem {
    private String id;
    private String placas;
    private String estatus;
    private String estatus2;
    private String estatus_p;

    public AutoItem(String id, String placas, String estatus, String estatus_p) {
        this.id = id;
        this.placas = placas;
        this.estatus = estatus;
        this.estatus_p = estatus_p;
    }

    public String getId() {
        return id;
    }

    public String getPlacas() {
        return placas;
    }

    public String getEstatus() {
        return estatus;
    }

    public String getEstatusP() {
        return estatus_p;
    }

    @Override
    public String toString() {
        // Maps the status code to a label; code "80" defers to estatus_p, where only "1" and "3"
        // are handled. Any other combination leaves estatus2 at its last value, which is null
        // before the first match, so the line would read "ABC123 - null".
        if (estatus.equals("1")){
            estatus2 = "Diagnóstico";
        }
        else if (estatus.equals("2")){
            estatus2 = "Proceso";
        }
        else if (estatus.equals("3")){
            estatus2 = "En Espera";
        }
        else if (estatus.equals("4")){
            estatus2 = "Entregado";
        }
        else if (estatus.equals("80")){
            if (estatus_p.equals("1")){
                estatus2 = "Presupuesto-Pendiente";
            }
             else if (estatus_p.equals("3")){
               estatus2 = "Presupuesto-Por Autorizar";
            }
        }
        return placas +" - "+ estatus2;
    }
}
