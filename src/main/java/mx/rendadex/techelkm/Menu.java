/*
 * Builds and shows a navigation drawer as a dialog, filled from the settings held in a
 * Configuracion object that onCreate creates. showPopup opens the drawer through mostrarDrawer.
 * mostrarDrawer inflates menu_drawer, wires a click listener to each entry, then shows or hides
 * entries by the stored profile type ("1" or "2"), the stored commerce, the client flag and the
 * NIP value. Most entries start another activity, finish this one and dismiss the drawer, while
 * three headers expand or collapse sub-lists. Logging out posts the user id with Volley and,
 * unless the reply is "error", blanks the stored settings and globals, signs out of Firebase and
 * returns to MainActivity.
 */
package mx.rendadex.techelkm;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.firebase.auth.FirebaseAuth;

import java.util.HashMap;
import java.util.Map;

import mx.rendadex.techelkm.Clientes.ListaClientes;
import mx.rendadex.techelkm.Comercios.Comercio;
import mx.rendadex.techelkm.Entregar.ListaEntregar;
import mx.rendadex.techelkm.Finanzas.FDashBoardActivity2;
import mx.rendadex.techelkm.Manuales.ListaManual;
import mx.rendadex.techelkm.Presupuestos.Presupuesto2;
import mx.rendadex.techelkm.Proceso.ListaProceso;
import mx.rendadex.techelkm.Recibir.ListaRegistro;
import mx.rendadex.techelkm.Recoger.ListaRecoger;
import mx.rendadex.techelkm.Terminados.ListaTerminado;
import mx.rendadex.techelkm.Ubicacion.ListaUbicacion;

public class Menu extends AppCompatActivity {

    /**
     * Settings store the drawer reads from and writes to. It must be set in onCreate before
     * mostrarDrawer runs, because the drawer reads the user name, profile, commerce, client flag
     * and NIP from it while being built.
     */
    private Configuracion Conf;
    /**
     * Holds the drawer that was built last. Every listener reads this field rather than a local,
     * so after a second showPopup call their dismiss calls target the newest dialog, not the one
     * they were created in.
     */
    private android.app.Dialog drawerDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No content view is set here. The activity only prepares Conf, and the drawer supplies
        // its own layout when opened.
        Conf = new Configuracion(this);
    }

    private void mostrarDrawer() {
        // Each call creates a fresh Dialog with the DrawerDialog style and replaces the previous
        // reference. Earlier dialogs are not dismissed here.
        drawerDialog = new android.app.Dialog(this, R.style.DrawerDialog);
        // The title feature must be turned off before setContentView, because Android rejects
        // requestWindowFeature once content has been set.
        drawerDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        drawerDialog.setContentView(R.layout.menu_drawer);

        TextView nombre = (TextView) drawerDialog.findViewById(R.id.txtUsuario);
        ImageView imgClose = (ImageView) drawerDialog.findViewById(R.id.imgClose);
        // The stored user name is shown upper-cased using the default locale. getUsuUsu must
        // return a non-null value here, or the call throws.
        nombre.setText(Conf.getUsuUsu().toUpperCase());

        // Lets the back button or a tap outside close the drawer, in addition to the close icon.
        drawerDialog.setCancelable(true);

        LinearLayout menuInicio = (LinearLayout) drawerDialog.findViewById(R.id.menuInicio);
        LinearLayout menuCliente = (LinearLayout) drawerDialog.findViewById(R.id.menuCliente);
        LinearLayout menuSucursal = (LinearLayout) drawerDialog.findViewById(R.id.menuSucursal);

        // Each top-level entry has a spacer view, and the profile blocks below always switch an
        // entry and its spacer together so the gaps match the visible entries.
        LinearLayout espacio1 = (LinearLayout) drawerDialog.findViewById(R.id.espacio1);
        LinearLayout espacio2 = (LinearLayout) drawerDialog.findViewById(R.id.espacio2);
        LinearLayout espacio3 = (LinearLayout) drawerDialog.findViewById(R.id.espacio3);
        LinearLayout espacio4 = (LinearLayout) drawerDialog.findViewById(R.id.espacio4);
        LinearLayout espacio5 = (LinearLayout) drawerDialog.findViewById(R.id.espacio5);
        LinearLayout espacio6 = (LinearLayout) drawerDialog.findViewById(R.id.espacio6);
        LinearLayout espacio7 = (LinearLayout) drawerDialog.findViewById(R.id.espacio7);
        LinearLayout espacio8 = (LinearLayout) drawerDialog.findViewById(R.id.espacio8);
        LinearLayout espacio9 = (LinearLayout) drawerDialog.findViewById(R.id.espacio9);
        LinearLayout espacio10 = (LinearLayout) drawerDialog.findViewById(R.id.espacio10);

        // Sub-entry spacers, paired one-to-one with the sub-entries in the same way: sub1 to sub4
        // go with Operaciones, sub5 and sub6 with Terminados, sub7 to sub9 with Configuraciones.
        LinearLayout espaciosub1 = (LinearLayout) drawerDialog.findViewById(R.id.espaciosub1);
        LinearLayout espaciosub2 = (LinearLayout) drawerDialog.findViewById(R.id.espaciosub2);
        LinearLayout espaciosub3 = (LinearLayout) drawerDialog.findViewById(R.id.espaciosub3);
        LinearLayout espaciosub4 = (LinearLayout) drawerDialog.findViewById(R.id.espaciosub4);
        LinearLayout espaciosub5 = (LinearLayout) drawerDialog.findViewById(R.id.espaciosub5);
        LinearLayout espaciosub6 = (LinearLayout) drawerDialog.findViewById(R.id.espaciosub6);
        LinearLayout espaciosub7 = (LinearLayout) drawerDialog.findViewById(R.id.espaciosub7);
        LinearLayout espaciosub8 = (LinearLayout) drawerDialog.findViewById(R.id.espaciosub8);
        LinearLayout espaciosub9 = (LinearLayout) drawerDialog.findViewById(R.id.espaciosub9);

        LinearLayout menuOperaciones = (LinearLayout) drawerDialog.findViewById(R.id.menuOperaciones);
        LinearLayout subMenuOperaciones = (LinearLayout) drawerDialog.findViewById(R.id.includeOperaciones);
        LinearLayout subPresupuesto = (LinearLayout) drawerDialog.findViewById(R.id.subPresupuesto);
        LinearLayout subRegistro = (LinearLayout) drawerDialog.findViewById(R.id.subRegistro);
        LinearLayout subOrden = (LinearLayout) drawerDialog.findViewById(R.id.subOrden);
        LinearLayout subProceso = (LinearLayout) drawerDialog.findViewById(R.id.subProceso);

        LinearLayout menuTerminados = (LinearLayout) drawerDialog.findViewById(R.id.menuTerminados);
        LinearLayout subMenuTerminados = (LinearLayout) drawerDialog.findViewById(R.id.includeTerminados);
        LinearLayout subTerminados = (LinearLayout) drawerDialog.findViewById(R.id.subTerminados);
        LinearLayout subEntregados = (LinearLayout) drawerDialog.findViewById(R.id.subEntregados);

        LinearLayout menuConf = (LinearLayout) drawerDialog.findViewById(R.id.menuConf);
        LinearLayout subMenuConfiguraciones = (LinearLayout) drawerDialog.findViewById(R.id.includeConfiguraciones);
        LinearLayout subImpresora = (LinearLayout) drawerDialog.findViewById(R.id.subImpresora);
        LinearLayout subManuales = (LinearLayout) drawerDialog.findViewById(R.id.subManuales);
        LinearLayout subInformacion = (LinearLayout) drawerDialog.findViewById(R.id.subInformacion);

        // Arrow icons for the three expandable headers, in order Operaciones, Terminados,
        // Configuraciones. Each toggle below swaps its icon between expand_less and expand_more.
        ImageView imgRegistro1 = (ImageView) drawerDialog.findViewById(R.id.imgRegistro1);
        ImageView imgRegistro2 = (ImageView) drawerDialog.findViewById(R.id.imgRegistro2);
        ImageView imgRegistro3 = (ImageView) drawerDialog.findViewById(R.id.imgRegistro3);

        LinearLayout menuReporte = (LinearLayout) drawerDialog.findViewById(R.id.menuReporte);
        LinearLayout menuCerrar = (LinearLayout) drawerDialog.findViewById(R.id.menuCerrar);
        LinearLayout menuSubirFotos = (LinearLayout) drawerDialog.findViewById(R.id.menuSubirFotos);
        LinearLayout menuTicketEntrega = (LinearLayout) drawerDialog.findViewById(R.id.menuTicketEntrega);

        imgClose.setOnClickListener(v -> {
            drawerDialog.dismiss();
        });

        menuInicio.setOnClickListener(v -> {
            // Home depends on the profile: "1" opens DashBoardActivity and "2" opens
            // FDashBoardActivity2. For any other value no activity starts and this one is not
            // finished, but the drawer still closes.
            if (Conf.getTipoPerfil().equals("1")) {
                Intent i = new Intent(getApplication(), DashBoardActivity.class);
                startActivity(i);
                finish();
            } else if (Conf.getTipoPerfil().equals("2")) {
                Intent i = new Intent(getApplication(), FDashBoardActivity2.class);
                startActivity(i);
                finish();
            }
            drawerDialog.dismiss();
        });

        // Unlike the other entries, this intent is built from the activity instead of the
        // application context. Both resolve the same explicit target.
        menuCliente.setOnClickListener(v -> {
            Intent i = new Intent(this, ListaClientes.class);
            startActivity(i);
            finish();
            drawerDialog.dismiss();
        });

        menuSucursal.setOnClickListener(v -> {
            Intent i = new Intent(getApplication(), Comercio.class);
            startActivity(i);
            finish();
            drawerDialog.dismiss();
        });

        menuOperaciones.setOnClickListener(v -> {
            // Only GONE counts as collapsed. Any other state, INVISIBLE included, is treated as
            // expanded, so a tap sets the list to GONE and the arrow to expand_more.
            if (subMenuOperaciones.getVisibility() == View.GONE) {
                subMenuOperaciones.setVisibility(View.VISIBLE);
                imgRegistro1.setImageResource(R.drawable.ic_expand_less);
            } else {
                subMenuOperaciones.setVisibility(View.GONE);
                imgRegistro1.setImageResource(R.drawable.ic_expand_more);
            }
        });

        // Each sub-entry follows the same order: start the target, finish this activity so it does
        // not stay on the back stack, then dismiss the dialog so it is not left attached to a
        // finishing activity.
        subPresupuesto.setOnClickListener(v -> {
            Intent docuper = new Intent(getApplication(), Presupuesto2.class);
            startActivity(docuper);
            finish();
            drawerDialog.dismiss();
        });

        subRegistro.setOnClickListener(v -> {
            Intent i = new Intent(getApplication(), ListaRegistro.class);
            startActivity(i);
            finish();
            drawerDialog.dismiss();
        });

        subOrden.setOnClickListener(v -> {
            Intent i = new Intent(getApplication(), ListaUbicacion.class);
            startActivity(i);
            finish();
            drawerDialog.dismiss();
        });

        subProceso.setOnClickListener(v -> {
            Intent i = new Intent(getApplication(), ListaProceso.class);
            startActivity(i);
            finish();
            drawerDialog.dismiss();
        });

        menuTerminados.setOnClickListener(v -> {
            // Same toggle rule as Operaciones, driving imgRegistro2.
            if (subMenuTerminados.getVisibility() == View.GONE) {
                subMenuTerminados.setVisibility(View.VISIBLE);
                imgRegistro2.setImageResource(R.drawable.ic_expand_less);
            } else {
                subMenuTerminados.setVisibility(View.GONE);
                imgRegistro2.setImageResource(R.drawable.ic_expand_more);
            }
        });

        subTerminados.setOnClickListener(v -> {
            Intent i = new Intent(getApplication(), ListaTerminado.class);
            startActivity(i);
            finish();
            drawerDialog.dismiss();
        });

        subEntregados.setOnClickListener(v -> {
            Intent i = new Intent(getApplication(), ListaEntregar.class);
            startActivity(i);
            finish();
            drawerDialog.dismiss();
        });

        menuConf.setOnClickListener(v -> {
            // Same toggle rule again, driving imgRegistro3.
            if (subMenuConfiguraciones.getVisibility() == View.GONE) {
                subMenuConfiguraciones.setVisibility(View.VISIBLE);
                imgRegistro3.setImageResource(R.drawable.ic_expand_less);
            } else {
                subMenuConfiguraciones.setVisibility(View.GONE);
                imgRegistro3.setImageResource(R.drawable.ic_expand_more);
            }
        });

        subImpresora.setOnClickListener(v -> {
            // Before opening the printer screen, the profile is saved as a menu label: "1" becomes
            // "Trabajador" and "2" becomes "Finanzas". Any other profile leaves the previous label
            // unchanged. Manuales, Información and Reporte repeat this step.
            if (Conf.getTipoPerfil().equals("1")) {
                Conf.setMenu("Trabajador");
            } else if (Conf.getTipoPerfil().equals("2")) {
                Conf.setMenu("Finanzas");
            }
            Intent i = new Intent(getApplication(), Impresora.class);
            startActivity(i);
            finish();
            drawerDialog.dismiss();
        });

        subManuales.setOnClickListener(v -> {
            if (Conf.getTipoPerfil().equals("1")) {
                Conf.setMenu("Trabajador");
            } else if (Conf.getTipoPerfil().equals("2")) {
                Conf.setMenu("Finanzas");
            }
            Intent i = new Intent(getApplication(), ListaManual.class);
            startActivity(i);
            finish();
            drawerDialog.dismiss();
        });

        subInformacion.setOnClickListener(v -> {
            if (Conf.getTipoPerfil().equals("1")) {
                Conf.setMenu("Trabajador");
            } else if (Conf.getTipoPerfil().equals("2")) {
                Conf.setMenu("Finanzas");
            }
            Intent ver = new Intent(getApplication(), AcercaActivity.class);
            startActivity(ver);
            finish();
            drawerDialog.dismiss();
        });

        menuReporte.setOnClickListener(v -> {
            // The report entry stores the same menu label before opening CorteDelDia. For profile
            // "1" this entry is visible only for the NIP values listed further down.
            if (Conf.getTipoPerfil().equals("1")) {
                Conf.setMenu("Trabajador");
            } else if (Conf.getTipoPerfil().equals("2")) {
                Conf.setMenu("Finanzas");
            }
            Intent i = new Intent(getApplication(), CorteDelDia.class);
            startActivity(i);
            finish();
            drawerDialog.dismiss();
        });

        menuCerrar.setOnClickListener(v -> {
            // Logout is decided by the server. Local state is cleared only inside the success
            // callback, so if the request fails, everything stays signed in.
            String URL = "https://service.example/app/auto25.php";
            // A new Volley queue is created on every tap rather than being shared, so repeated
            // taps each get their own queue.
            RequestQueue requestQueue = Volley.newRequestQueue(this);
            StringRequest stringRequest = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    // The reply is matched exactly against "error". Any other body, including an
                    // empty one, is taken as a successful logout and runs the clearing branch.
                    if (response.equals("error")) {
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(Menu.this);
                        alertDialogBuilder.setTitle("Alerta");
                        alertDialogBuilder
                                .setMessage("Error al salir de sesión")
                                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // After the failed-logout alert, OK opens ListaRecoger and
                                        // finishes this activity. No stored settings have been
                                        // cleared at that point.
                                        Intent i = new Intent(getApplicationContext(), ListaRecoger.class);
                                        startActivity(i);
                                        finish();
                                    }
                                });

                        AlertDialog alertDialog = alertDialogBuilder.create();
                        alertDialog.show();
                    } else {
                        // Every stored setting is overwritten with an empty string rather than
                        // removed, so later reads get "" instead of null. For example,
                        // getTipoPerfil() returns "" and then matches neither profile branch, and
                        // getComercio() returns "" and fails the commerce check.
                        Conf.setCosto("");
                        Conf.setTarifa("");
                        Conf.setLink("");
                        Conf.setComercioLogo("");
                        Conf.setNumber("");
                        Conf.setComercioNombre("");
                        Conf.setNip("");
                        Conf.setComercio("");
                        Conf.setNombre("");
                        Conf.setFecha("");
                        Conf.setNoti("");
                        Conf.setUsuId("");
                        Conf.setUsuValet("");
                        Conf.setUsuUsu("");
                        Conf.setUsuContra("");
                        Conf.setUsuCorreo("");
                        Conf.setUsuPlacas("");
                        Conf.setUsuPlacas2("");
                        Conf.setUsuLatitud("");
                        Conf.setUsuLongitud("");
                        Conf.setLogEst("");
                        Conf.setNomEst("");
                        Conf.setObjetos("");
                        Conf.setDanios("");
                        Conf.setTerCon("");
                        Conf.setVideo("");
                        Conf.setFotop("");
                        Conf.setWhat("");
                        Conf.setMesj("");
                        Conf.setConcepto("");
                        Conf.setPedido("");
                        Conf.setNotFac("");
                        Conf.setCodigo("");
                        Conf.setDes("");
                        Conf.setMenu("");
                        Conf.setFirma("");
                        Conf.setDescuento("");
                        Conf.setDescuentoT("");
                        Conf.setFacturacion("");
                        Conf.setFirmaTipo("");
                        Conf.setDiagnostico("");
                        Conf.setDiagnosticoP("");
                        Conf.setPlacas("");
                        Conf.setCliente("");
                        Conf.setAccesorios("");
                        Conf.setPreentrada("");
                        Conf.setIds("");
                        Conf.setEstatusAuto("");
                        Conf.setTipoPerfil("");
                        Conf.setAsesor("");
                        Conf.setNAsesor("");
                        Conf.setIVA("");
                        Conf.setTelC("");
                        // The global credential fields are blanked as well, so the in-memory
                        // copies do not outlive the stored ones.
                        Global.USER = "";
                        Global.PASS = "";
                        Global.EMAIL = "";

                        // Ends the Firebase Auth session on this device after the local data is
                        // cleared and before moving to the login flow.
                        FirebaseAuth firebaseAuth = FirebaseAuth.getInstance();
                        firebaseAuth.signOut();
                        // These two repeat the clearing already done above and leave the values
                        // empty.
                        Conf.setComercio("");
                        Conf.setTipoPerfil("");
                        // CLEAR_TOP removes any activities above an existing MainActivity in the
                        // task. The LOGOUT extra is passed along for MainActivity to read.
                        Intent intent = new Intent(Menu.this, MainActivity.class);
                        intent.putExtra("LOGOUT", true);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        finish();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // A network or HTTP failure is only logged. No alert is shown and nothing is
                    // cleared, and since the drawer was already dismissed the user stays on this
                    // screen.
                    Log.e("Error ", "Id: " + error.toString());
                }
            }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> params = new HashMap<>();
                    params.put("id", Conf.getUsuId());
                    return params;
                }
            };

            // The drawer closes right after queuing, without waiting for the reply. The activity
            // stays open until the response callback finishes it.
            requestQueue.add(stringRequest);
            drawerDialog.dismiss();
        });

        // Opens FotosPendientes. Both profile blocks below hide this entry, so it can only be
        // reached when the profile matches neither branch and the layout's own visibility applies.
        menuSubirFotos.setOnClickListener(v -> {
            Intent i = new Intent(getApplication(), FotosPendientes.class);
            startActivity(i);
            finish();
            drawerDialog.dismiss();
        });

        menuTicketEntrega.setOnClickListener(v -> {
            // Writes "1" into the UsuPlacas setting before opening Ticket. Like the photo upload
            // entry, both profile branches hide it.
            Conf.setUsuPlacas("1");
            Intent i = new Intent(getApplication(), Ticket.class);
            startActivity(i);
            finish();
            drawerDialog.dismiss();
        });

        // Profile "1" starts from home, sucursal, configuration and logout, then adds entries
        // depending on the client flag, the stored commerce and the NIP. A profile matching
        // neither branch gets no visibility changes, so the layout defaults apply.
        if (Conf.getTipoPerfil().equals("1")) {
            menuInicio.setVisibility(View.VISIBLE);
            espacio1.setVisibility(View.VISIBLE);

            // The constant sits on the left so a null client flag compares false instead of
            // throwing. With no else branch, anything other than "1" leaves the client entry at
            // its layout default.
            if ("1".equals(Conf.getCliente())) {
                menuCliente.setVisibility(View.VISIBLE);
                espacio2.setVisibility(View.VISIBLE);
            }

            menuSucursal.setVisibility(View.VISIBLE);
            espacio3.setVisibility(View.VISIBLE);

            // Both the operations and finished-work groups require a commerce. For example, a null
            // or "" commerce hides all twelve views in the two groups, including their sub-entries
            // and spacers.
            if (Conf.getComercio() != null && !Conf.getComercio().equals("")) {
                menuOperaciones.setVisibility(View.VISIBLE);
                espacio4.setVisibility(View.VISIBLE);
                subPresupuesto.setVisibility(View.VISIBLE);
                espaciosub1.setVisibility(View.VISIBLE);
                subRegistro.setVisibility(View.VISIBLE);
                espaciosub2.setVisibility(View.VISIBLE);
                subOrden.setVisibility(View.VISIBLE);
                espaciosub3.setVisibility(View.VISIBLE);
                subProceso.setVisibility(View.VISIBLE);
                espaciosub4.setVisibility(View.VISIBLE);

                menuTerminados.setVisibility(View.VISIBLE);
                espacio5.setVisibility(View.VISIBLE);
                subTerminados.setVisibility(View.VISIBLE);
                espaciosub5.setVisibility(View.VISIBLE);
                subEntregados.setVisibility(View.VISIBLE);
                espaciosub6.setVisibility(View.VISIBLE);
            } else {
                menuOperaciones.setVisibility(View.GONE);
                espacio4.setVisibility(View.GONE);
                subPresupuesto.setVisibility(View.GONE);
                espaciosub1.setVisibility(View.GONE);
                subRegistro.setVisibility(View.GONE);
                espaciosub2.setVisibility(View.GONE);
                subOrden.setVisibility(View.GONE);
                espaciosub3.setVisibility(View.GONE);
                subProceso.setVisibility(View.GONE);
                espaciosub4.setVisibility(View.GONE);

                menuTerminados.setVisibility(View.GONE);
                espacio5.setVisibility(View.GONE);
                subTerminados.setVisibility(View.GONE);
                espaciosub5.setVisibility(View.GONE);
                subEntregados.setVisibility(View.GONE);
                espaciosub6.setVisibility(View.GONE);
            }

            menuConf.setVisibility(View.VISIBLE);
            espacio6.setVisibility(View.VISIBLE);
            subImpresora.setVisibility(View.VISIBLE);
            espaciosub7.setVisibility(View.VISIBLE);
            subManuales.setVisibility(View.VISIBLE);
            espaciosub8.setVisibility(View.VISIBLE);
            subInformacion.setVisibility(View.VISIBLE);
            espaciosub9.setVisibility(View.VISIBLE);
            menuCerrar.setVisibility(View.VISIBLE);
            espacio7.setVisibility(View.VISIBLE);

            // The report entry appears only when the NIP is exactly one of these six strings,
            // compared as text. For example, "6" does not match "06" and hides the report.
            if (Conf.getNip().equals("18") || Conf.getNip().equals("17") || Conf.getNip().equals("14") || Conf.getNip().equals("06") || Conf.getNip().equals("02") || Conf.getNip().equals("01")) {
                menuReporte.setVisibility(View.VISIBLE);
                espacio8.setVisibility(View.VISIBLE);
            } else {
                menuReporte.setVisibility(View.GONE);
                espacio8.setVisibility(View.GONE);
            }

            // Photo upload and delivery ticket are always hidden for profile "1".
            menuSubirFotos.setVisibility(View.GONE);
            espacio9.setVisibility(View.GONE);
            menuTicketEntrega.setVisibility(View.GONE);
            espacio10.setVisibility(View.GONE);

        } else if (Conf.getTipoPerfil().equals("2")) {
            menuInicio.setVisibility(View.VISIBLE);
            espacio1.setVisibility(View.VISIBLE);
            menuCliente.setVisibility(View.GONE);
            espacio2.setVisibility(View.GONE);
            menuSucursal.setVisibility(View.GONE);
            espacio3.setVisibility(View.GONE);

            menuOperaciones.setVisibility(View.GONE);
            espacio4.setVisibility(View.GONE);
            subPresupuesto.setVisibility(View.GONE);
            espaciosub1.setVisibility(View.GONE);
            subRegistro.setVisibility(View.GONE);
            espaciosub2.setVisibility(View.GONE);
            subOrden.setVisibility(View.GONE);
            espaciosub3.setVisibility(View.GONE);
            subProceso.setVisibility(View.GONE);
            espaciosub4.setVisibility(View.GONE);

            menuTerminados.setVisibility(View.GONE);
            espacio5.setVisibility(View.GONE);
            subTerminados.setVisibility(View.GONE);
            espaciosub5.setVisibility(View.GONE);
            subEntregados.setVisibility(View.GONE);
            espaciosub6.setVisibility(View.GONE);

            menuConf.setVisibility(View.VISIBLE);
            espacio6.setVisibility(View.VISIBLE);
            subImpresora.setVisibility(View.VISIBLE);
            espaciosub7.setVisibility(View.VISIBLE);
            subManuales.setVisibility(View.VISIBLE);
            espaciosub8.setVisibility(View.VISIBLE);
            subInformacion.setVisibility(View.VISIBLE);
            espaciosub9.setVisibility(View.VISIBLE);
            menuCerrar.setVisibility(View.VISIBLE);
            espacio7.setVisibility(View.VISIBLE);

            menuReporte.setVisibility(View.VISIBLE);
            espacio8.setVisibility(View.VISIBLE);

            menuSubirFotos.setVisibility(View.GONE);
            espacio9.setVisibility(View.GONE);
            menuTicketEntrega.setVisibility(View.GONE);
            espacio10.setVisibility(View.GONE);
        }

        // The window can be null if the dialog has no window yet, so sizing is skipped in that
        // case instead of throwing.
        Window window = drawerDialog.getWindow();
        if (window != null) {
            // The drawer takes 80% of the screen width, truncated to whole pixels, and the full
            // height. For example, 1080 px gives 864 and 1079 px gives 863.2, cast to 863.
            window.setLayout((int) (getResources().getDisplayMetrics().widthPixels * 0.8), android.view.ViewGroup.LayoutParams.MATCH_PARENT);
            // START gravity anchors the panel to the leading edge, which is the right side under
            // right-to-left layouts.
            window.setGravity(android.view.Gravity.START);
        }

        // Visibility and sizing are all set before show, so the drawer first appears with its
        // final entries and width.
        drawerDialog.show();
    }

    /**
     * Public, void, with a single View parameter: the form Android requires for an android:onClick
     * handler. The view is ignored, and each call builds and shows a new drawer.
     */
    public void showPopup(View v) {
        mostrarDrawer();
    }
}
