/*
 * Supplies the two fragments of the pickup pager by position: 0 RecogerPedidos, 1
 * RecogerEstacionados.
 */
package mx.rendadex.techelkm.Controller;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

public class PagerRecogerControlador extends FragmentPagerAdapter {
    int numofTabs;

    public PagerRecogerControlador(FragmentManager fm, int numofTabs) {
        // The second argument is passed to FragmentPagerAdapter as its behavior flag and also kept
        // as the page count.
        super(fm, numofTabs);
        this.numofTabs = numofTabs;
    }

    @Override
    public Fragment getItem(int position) {
        switch (position){
            case 0:
                RecogerPedidos tabRecogerPedidos = new RecogerPedidos();
                return tabRecogerPedidos;

            case 1:
                RecogerEstacionados tabRecogerEstacionados = new RecogerEstacionados();
                return tabRecogerEstacionados;

            // Positions other than 0 and 1 return null, so numofTabs must not exceed 2.
            default:
                return null;
        }
    }

    @Override
    public int getCount() {
        return numofTabs;
    }
}
