/*
 * Builds the whole screen once in onCreate. The header is filled from Configuracion, the help icon
 * opens ListaManual, and the ViewPager gets TabPagerControladorFinanzas with one page per tab
 * button. Pestanas.enlazar then receives the pager and the buttons, which are listed in page
 * order. Nothing reloads later. Back starts a fresh copy of this same screen and finishes the
 * current one.
 */
package mx.rendadex.techelkm.Finanzas;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import mx.rendadex.techelkm.Componentes.Pestanas;
import mx.rendadex.techelkm.Configuracion;
import mx.rendadex.techelkm.Manuales.ListaManual;
import mx.rendadex.techelkm.Menu;
import mx.rendadex.techelkm.R;

/**
 * Finance home of profile 2: the header of FDashBoardActivity and, in place of its single grid,
 * the three tabs of TabPagerControladorFinanzas (pending, paid, paid B) under a row of buttons.
 */
public class FDashBoardActivity2 extends Menu {
    TextView nombre, NomUsu;
    ImageView imgAyuda;
    ViewPager viewPager;
    Button[] tabs;
    private Configuracion Conf;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fdashboard2);
        Conf = new Configuracion(this);

        nombre = findViewById(R.id.nombre);
        // Name and user are joined by a newline and upper-cased, e.g. "ab" and "cd" show as "AB"
        // over "CD".
        nombre.setText((Conf.getNombre() + '\n' + Conf.getUsuUsu()).toUpperCase());
        NomUsu = findViewById(R.id.setUN);
        NomUsu.setText("Finanzas: " + Conf.getComercioNombre());
        imgAyuda = findViewById(R.id.imgAyuda);
        imgAyuda.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stores "Finanzas" in Configuracion before ListaManual starts; TrabajadorFinanzas
                // stores "Trabajador" at this same point.
                Conf.setMenu("Finanzas");
                Intent i = new Intent(getApplicationContext(), ListaManual.class);
                startActivity(i);
            }
        });

        viewPager = findViewById(R.id.viewPager);
        // Array order fixes each button's page (0, 1, 2), and tabs.length, 3, is the page count
        // given to the adapter, so the two change together.
        tabs = new Button[]{findViewById(R.id.tabPendientes), findViewById(R.id.tabPagados), findViewById(R.id.tabPagadosB)};
        viewPager.setAdapter(new TabPagerControladorFinanzas(getSupportFragmentManager(), tabs.length));
        Pestanas.enlazar(viewPager, tabs);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Intent intent = new Intent(getApplicationContext(), FDashBoardActivity2.class);
        startActivity(intent);
        finish();
    }
}
