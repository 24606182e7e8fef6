/*
 * Delivery screen with two tabs in a ViewPager, and each top button jumps to its page. A
 * page-change listener calls marcarPestana so that a swipe and a tap leave the buttons in the same
 * state. Going back always returns to DashBoardActivity and closes this screen.
 */
package mx.rendadex.techelkm.Entregar;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.viewpager.widget.ViewPager;

import mx.rendadex.techelkm.DashBoardActivity;
import mx.rendadex.techelkm.Menu;
import mx.rendadex.techelkm.R;

/**
 * Nombre de la clase: TabEntregar.java
 * Finalidad: Pantalla con las pestañas de entregas del dia (TabEntregarDia) y de todas las
 * entregas (TabEntregarTodos), puestas por TabEntregarPagerControlador en un ViewPager. Los dos
 * botones de arriba cambian de pestaña.
 **/

public class TabEntregar extends Menu {

    ViewPager viewPager;
    Button btnTabDia, btnTabTodos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tabentregar);

        viewPager = findViewById(R.id.viewPager);
        btnTabDia = findViewById(R.id.btnTabDia);
        btnTabTodos = findViewById(R.id.btnTabTodos);

        // Two tabs: 0 today's deliveries, 1 all deliveries.
        viewPager.setAdapter(new TabEntregarPagerControlador(getSupportFragmentManager(), 2));

        btnTabDia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(0);
            }
        });
        btnTabTodos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(1);
            }
        });

        // Swipes change the page without a button press, so the buttons are updated here and not
        // in the click handlers.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                marcarPestana(position);
            }
        });
        // The listener fires only when the page changes, so the first page's button state is set
        // by hand here.
        marcarPestana(0);
    }

    /** Metodo:marcarPestana
     *  La pestaña mostrada queda deshabilitada, la otra se puede tocar. **/
    private void marcarPestana(int position) {
        btnTabDia.setEnabled(position != 0);
        btnTabTodos.setEnabled(position != 1);
    }

    /** Metodo:onBackPressed
     *  Llama a la actividad DashBoardActivity.java **/
    @Override
    public void onBackPressed() {
        // After the default back handling, DashBoardActivity is started explicitly and this
        // activity finishes, so the dashboard is shown and not whatever screen was below.
        super.onBackPressed();
        Intent intent = new Intent(getApplicationContext(), DashBoardActivity.class);
        startActivity(intent);
        finish();
    }
}
