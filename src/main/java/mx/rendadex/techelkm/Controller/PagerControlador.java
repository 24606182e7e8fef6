/*
 * Supplies the tab fragments of a pager by position: 0 Recibir, 1 Estacionar, 2 Recoger, 3
 * Entrega. A new fragment is created on each getItem call.
 */
package mx.rendadex.techelkm.Controller;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

public class PagerControlador extends FragmentPagerAdapter {
    int numofTabs;

    public PagerControlador(FragmentManager fm, int numofTabs) {
        // FragmentPagerAdapter takes this second argument as its behavior flag. The same numofTabs
        // value is also returned as the page count.
        super(fm, numofTabs);
        this.numofTabs = numofTabs;
    }

    @Override
    public Fragment getItem(int position) {
        switch (position){
            case 0:
                Recibir tabRecibir = new Recibir();
                return tabRecibir;

            case 1:
                Estacionar tabEstacionar = new Estacionar();
                return tabEstacionar;

            case 2:
                Recoger tabRecoger = new Recoger();
                return tabRecoger;

            case 3:
                Entrega tabEntrega = new Entrega();
                return tabEntrega;
            // Any position other than 0 to 3 returns null, so getCount must not exceed 4.
            default:
                return null;
        }
    }

    @Override
    public int getCount() {
        return numofTabs;
    }
}
