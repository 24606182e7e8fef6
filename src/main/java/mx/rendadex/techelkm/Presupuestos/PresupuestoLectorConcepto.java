package mx.rendadex.techelkm.Presupuestos;

/**
 * The code reader that the budget line form starts for a result (request 11, extra "codigo") is
 * the same screen as Conceptos.LectorConcepto2, here under the name its callers use.
 */
public class PresupuestoLectorConcepto extends mx.rendadex.techelkm.Conceptos.LectorConcepto2 {
}
