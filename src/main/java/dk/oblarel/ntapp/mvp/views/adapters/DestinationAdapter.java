/*
 * Feeds a two-page FragmentPagerAdapter: page 0 is DestinationZonesFragment and page 1 is
 * DestinationMapFragment. The tab titles are read from string resources once, in the constructor.
 */
package dk.oblarel.ntapp.mvp.views.adapters;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import dk.oblarel.ntapp.R;
import dk.oblarel.ntapp.mvp.views.fragments.DestinationMapFragment;
import dk.oblarel.ntapp.mvp.views.fragments.DestinationZonesFragment;

public class DestinationAdapter extends FragmentPagerAdapter {

    private Context mContext;
    private String[] tabTitles;

    public DestinationAdapter(FragmentManager fm, Context context) {
        super(fm);
        mContext = context;
        // Titles are kept in page order, so index 0 and index 1 match the cases in getItem.
        tabTitles = new String[]{
                mContext.getString(R.string.destination_state_zones),
                mContext.getString(R.string.destination_choose_map)
        };

    }

    // This determines the fragment for each tab
    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return DestinationZonesFragment.newInstance();
            case 1:
                return DestinationMapFragment.newInstance();
            // Any other position also yields the zones page, but with getCount() returning 2 the
            // pager only asks for 0 and 1.
            default:
                return DestinationZonesFragment.newInstance();
        }
    }

    @Override
    public CharSequence getPageTitle(int position){
        // Indexes the array directly, so only positions 0 and 1 are valid here.
        return tabTitles[position];
    }

    @Override
    public int getCount() {
        return 2;
    }

}
