/*
 * Links a ViewPager to its tab buttons in both directions. A button's click moves the pager, and
 * the pager's page-change listener updates which button is selected, so tapping and swiping end in
 * the same state.
 */
package mx.rendadex.techelkm.Componentes;

import android.widget.Button;

import androidx.viewpager.widget.ViewPager;

/**
 * A row of buttons used as the tab strip of a ViewPager: button t shows page t, and the button of
 * the page shown is the selected one.
 */
public class Pestanas {

    public static void enlazar(final ViewPager viewPager, final Button... tabs) {
        for (int t = 0; t < tabs.length; t++) {
            final int posicion = t;
            tabs[t].setOnClickListener(v -> viewPager.setCurrentItem(posicion));
        }
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                marcar(tabs, position);
            }
        });
        // Marks the current page at once, because onPageSelected is not called for the page
        // already showing.
        marcar(tabs, viewPager.getCurrentItem());
    }

    private static void marcar(Button[] tabs, int position) {
        for (int t = 0; t < tabs.length; t++) {
            tabs[t].setSelected(t == position);
        }
    }
}
