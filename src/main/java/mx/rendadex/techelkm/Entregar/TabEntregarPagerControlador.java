/*
 * Supplies the two delivery tabs to a ViewPager: position 0 builds a new TabEntregarDia, position
 * 1 a new TabEntregarTodos.
 */
package mx.rendadex.techelkm.Entregar;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

public class TabEntregarPagerControlador extends FragmentPagerAdapter {

    int numofTabs;

    public TabEntregarPagerControlador(FragmentManager fm, int behavior)
    {
        super(fm, behavior);
        // The same int goes to FragmentPagerAdapter as its behavior value and is returned by
        // getCount as the page count.
        this.numofTabs = behavior;
    }

    @Override
    public Fragment getItem(int position) {

        switch (position)
        {
            case 0:

                TabEntregarDia tabEntregarDia = new TabEntregarDia();
                return tabEntregarDia;

            case 1:

                TabEntregarTodos tabEntregarTodos = new TabEntregarTodos();
                return tabEntregarTodos;

                default:
                    // Positions past 1 yield no fragment.
                    return null;

        }
    }

    @Override
    public int getCount() {
        return numofTabs;
    }
}
