/*
 * Sets up a two-page ViewPager and keeps two buttons in step with it both ways. A tap moves the
 * pager, and any page change, by tap or swipe, goes through marcarPestana to enable and disable
 * the buttons. marcarPestana is also called once at the end of onCreate, because the listener does
 * not fire for the first page shown. Back starts DashBoardActivity and finishes this list.
 */
package mx.rendadex.techelkm.Recoger;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.viewpager.widget.ViewPager;

import mx.rendadex.techelkm.Controller.PagerRecogerControlador;
import mx.rendadex.techelkm.DashBoardActivity;
import mx.rendadex.techelkm.Menu;
import mx.rendadex.techelkm.R;

/**
 * Nombre de la clase: ListaRecoger.java
 * Finalidad: Pantalla de vehiculos por recoger, con las pestañas de pedidos (RecogerPedidos) y de
 * estacionados (RecogerEstacionados), puestas por PagerRecogerControlador en un ViewPager. Los dos
 * botones de arriba cambian de pestaña.
 **/

public class ListaRecoger extends Menu {

    ViewPager viewPager;
    Button btnTabPedidos, btnTabEstacionados;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_listarecoger);

        viewPager = findViewById(R.id.viewPager);
        btnTabPedidos = findViewById(R.id.btnTabPedidos);
        btnTabEstacionados = findViewById(R.id.btnTabEstacionados);

        // Two tabs: 0 pick-up requests, 1 parked cars.
        viewPager.setAdapter(new PagerRecogerControlador(getSupportFragmentManager(), 2));

        // setCurrentItem makes the pager call onPageSelected when the page changes, so a tap needs
        // no marcarPestana call of its own.
        btnTabPedidos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(0);
            }
        });
        btnTabEstacionados.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(1);
            }
        });

        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                marcarPestana(position);
            }
        });
        marcarPestana(0);
    }

    /** Metodo:marcarPestana
     *  La pestaña mostrada queda deshabilitada, la otra se puede tocar. **/
    private void marcarPestana(int position) {
        // Example: position 1 enables btnTabPedidos (1 != 0) and disables btnTabEstacionados (1 ==
        // 1); a position above 1 would leave both enabled.
        btnTabPedidos.setEnabled(position != 0);
        btnTabEstacionados.setEnabled(position != 1);
    }

    /** Metodo:onBackPressed
     *  Llama a la actividad DashBoardActivity.java **/
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Intent intent = new Intent(getApplicationContext(), DashBoardActivity.class);
        startActivity(intent);
        // finish() removes the list so it is not left under the dashboard.
        finish();
    }
}
