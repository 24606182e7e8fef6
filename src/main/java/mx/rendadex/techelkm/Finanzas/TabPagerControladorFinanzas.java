/*
 * Supplies the finance pager with its pages: positions 0, 1 and 2 give TabPendientes, TabPagados
 * and TabPagadosB, and the page count is the tab number passed in.
 */
package mx.rendadex.techelkm.Finanzas;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

public class TabPagerControladorFinanzas extends FragmentPagerAdapter {

    int numofTabs;
    public TabPagerControladorFinanzas(FragmentManager fm, int tabs) {
        super(fm, tabs);
        this.numofTabs = tabs;
    }

    @Override
    public Fragment getItem(int position) {
        switch (position){
            case 0:
                return new TabPendientes();
            case 1:
                return new TabPagados();
            case 2:
                return new TabPagadosB();
            default:
                // Any position past 2 gives null, so the tab count should not exceed three.
                return null;
        }
    }
    @Override
    public int getCount() {
        return numofTabs;
    }
}
