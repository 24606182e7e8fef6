/*
 * Pager adapter that creates the three tab fragments by position: pending, paid and the second
 * paid view. The constructor's second argument is passed to FragmentPagerAdapter as its behavior
 * flag and is also kept as the tab count.
 */
package mx.rendadex.techelkm.Finanzas2;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

public class TabPagerControladorTrabajadorFinanzas extends FragmentPagerAdapter {

    int numofTabs;
    public TabPagerControladorTrabajadorFinanzas(FragmentManager fm,int behavior) {
        super(fm, behavior);
        // numofTabs takes the same value that is passed to super as behavior, so getCount returns
        // that value.
        this.numofTabs = behavior;

    }

    @Override
    public Fragment getItem(int position) {
        switch (position){
            case 0:
                return new TabPendientesTrabajadorFinanzas();
            case 1:
                return new TabPagadosTrabajadorFinanzas();
            case 2:
                return new TabPagadosBTrabajadorFinanzas();
            default:
                // Positions other than 0, 1 and 2 get null.
                return null;
        }
    }

    @Override
    public int getCount() {
        return numofTabs;
    }
}
