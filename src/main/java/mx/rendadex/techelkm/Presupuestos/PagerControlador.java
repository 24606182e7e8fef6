/*
 * Hands a view pager its two budget list fragments: position 0 builds a new Presupuesto2Activos,
 * position 1 a new Presupuesto2Inactivos, and any other position gets null. The constructor's
 * second argument is both the base class behavior flag and the page count.
 */
package mx.rendadex.techelkm.Presupuestos;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

public class PagerControlador extends FragmentPagerAdapter {

    int numofTabs;

    public  PagerControlador(FragmentManager fm , int behavior){

        super(fm, behavior);
        this.numofTabs = behavior;
    }

    @Override
    public Fragment getItem(int position) {

        switch (position){
            case 0 : return new Presupuesto2Activos();
            case 1 : return new Presupuesto2Inactivos();
            default: return null;

        }
    }

    @Override
    public int getCount() {
        return numofTabs;
    }
}
