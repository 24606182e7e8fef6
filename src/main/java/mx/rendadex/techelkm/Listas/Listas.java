/*
 * Only sets up the pager: PagerControlador receives the support fragment manager and a page count
 * of 4. No buttons are bound to the pager in this class, so pages change by swiping.
 */
package mx.rendadex.techelkm.Listas;

import android.content.Intent;
import android.os.Bundle;

import androidx.viewpager.widget.ViewPager;

import mx.rendadex.techelkm.Controller.PagerControlador;
import mx.rendadex.techelkm.DashBoardActivity;
import mx.rendadex.techelkm.Menu;
import mx.rendadex.techelkm.R;

/**
 * The dashboard's "Listas" entry. No tile reaches it: the valet lists by stage, the four tabs of
 * PagerControlador (Recibir, Estacionar, Recoger, Entrega) in a ViewPager, with the drawer; back
 * returns to the dashboard.
 */
public class Listas extends Menu {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_listas);

        ViewPager viewPager = findViewById(R.id.viewPager);
        viewPager.setAdapter(new PagerControlador(getSupportFragmentManager(), 4));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // A new DashBoardActivity is started after the superclass handles back.
        Intent intent = new Intent(getApplicationContext(), DashBoardActivity.class);
        startActivity(intent);
    }
}
