/*
 * Fills two labels, one from the package manager and one from the version constant, and sends back
 * to a dashboard chosen by the stored menu value.
 */
package mx.rendadex.techelkm;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import mx.rendadex.techelkm.Finanzas.FDashBoardActivity2;

/**
 * "Información" of the drawer: the app's name and version. Menu stores Conf.Menu before opening
 * it, and back returns to the dashboard of that profile.
 */
public class AcercaActivity extends Menu {
    TextView txtNombreApp, txtVersion;
    private Configuracion Conf;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_acerca);
        Conf = new Configuracion(this);

        txtNombreApp = findViewById(R.id.txtNombreApp);
        txtVersion = findViewById(R.id.txtVersion);
        // The label is the application label from the manifest, so it matches the name shown in
        // the launcher.
        txtNombreApp.setText(getApplicationInfo().loadLabel(getPackageManager()));
        txtVersion.setText("Versión:" + Global.VERSION_APP);
    }

    @Override
    public void onBackPressed() {
        // super finishes this screen first, and then the dashboard is started. Any other menu
        // value just closes the screen.
        super.onBackPressed();
        if ("Finanzas".equals(Conf.getMenu())) {
            Intent intent = new Intent(getApplicationContext(), FDashBoardActivity2.class);
            startActivity(intent);
        } else if ("Trabajador".equals(Conf.getMenu())) {
            Intent intent = new Intent(getApplicationContext(), DashBoardActivity.class);
            startActivity(intent);
        }
    }
}
