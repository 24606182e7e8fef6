/*
 * Everything is wired once in onCreate: the pager, the two tab buttons handed to Pestanas.enlazar
 * and the Nuevo button. Tapping Nuevo disables it, changes its look and replaces this list with
 * PresupuestoRegistroCliente. Back starts DashBoardActivity after the superclass handles the key.
 */
package mx.rendadex.techelkm.Presupuestos;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import androidx.viewpager.widget.ViewPager;

import mx.rendadex.techelkm.Componentes.OpcionesBotones;
import mx.rendadex.techelkm.Componentes.Pestanas;
import mx.rendadex.techelkm.DashBoardActivity;
import mx.rendadex.techelkm.Menu;
import mx.rendadex.techelkm.R;

/**
 * Budget list with two tabs in a ViewPager: PagerControlador gives Presupuesto2Activos (tab 0) and
 * Presupuesto2Inactivos (tab 1). Two buttons pick the tab and show which one is selected. "Nuevo"
 * leaves for PresupuestoRegistroCliente, as in Presupuesto.
 */
public class Presupuesto2 extends Menu {

    ViewPager viewPager;
    Button btnActivos, btnInactivos;
    ImageButton btnNuevo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_presupuesto2);

        viewPager = findViewById(R.id.viewPager);
        btnActivos = findViewById(R.id.btnActivos);
        btnInactivos = findViewById(R.id.btnInactivos);
        btnNuevo = findViewById(R.id.btnNuevo);

        // PagerControlador takes the tab count (2) as its second argument.
        viewPager.setAdapter(new PagerControlador(getSupportFragmentManager(), 2));
        // Buttons are passed in page order, Activos for page 0 and then Inactivos for page 1,
        // matching what PagerControlador returns for each index.
        Pestanas.enlazar(viewPager, btnActivos, btnInactivos);

        btnNuevo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled first so a second tap cannot open the registration twice; finish()
                // removes this list from the back stack.
                btnNuevo.setEnabled(false);
                // State 0 is the same call Recoger makes on its button when it is tapped.
                OpcionesBotones.imageBotonPresionado(btnNuevo, 0);
                Intent i = new Intent(getApplicationContext(), PresupuestoRegistroCliente.class);
                startActivity(i);
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Back always lands on the dashboard, as in the other lists.
        Intent intent = new Intent(getApplicationContext(), DashBoardActivity.class);
        startActivity(intent);
    }
}
