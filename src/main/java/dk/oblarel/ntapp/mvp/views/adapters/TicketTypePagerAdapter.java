/*
 * Supplies the two tabs of a ticket-type pager. Position 0 builds the single-traveler fragment and
 * position 1 the multiple-traveler fragment, and both receive the same AdditionalTicket. Tab
 * titles are read from string resources once in the constructor and indexed by the same positions,
 * and getCount fixes the page count at two.
 */
package dk.oblarel.ntapp.mvp.views.adapters;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import dk.oblarel.ntapp.R;
import dk.oblarel.ntapp.models.AdditionalTicket;
import dk.oblarel.ntapp.mvp.views.fragments.TicketTypeMultipleFragment;
import dk.oblarel.ntapp.mvp.views.fragments.TicketTypeSingleFragment;

public class TicketTypePagerAdapter extends FragmentPagerAdapter {

    private Context mContext;

    private AdditionalTicket mAdditionalTicket;

    private String[] tabTitles;

    public TicketTypePagerAdapter(FragmentManager fm, Context context, AdditionalTicket additionalTicket) {
        super(fm);

        mContext = context;

        this.mAdditionalTicket = additionalTicket;

        tabTitles = new String[]{
                mContext.getResources().getString(R.string.ticket_type_traveler_single),
                mContext.getResources().getString(R.string.ticket_type_traveler_multiple)
        };

    }

    @Override
    public Fragment getItem(int position) {

        // Any other position falls back to the single fragment; with getCount at 2 the pager only
        // asks for positions 0 and 1.
        switch (position){
            case 0:
                return TicketTypeSingleFragment.newInstance(mAdditionalTicket);
            case 1:
                return TicketTypeMultipleFragment.newInstance(mAdditionalTicket);
            default:
                return TicketTypeSingleFragment.newInstance(mAdditionalTicket);
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Titles line up with getItem: index 0 is the single tab and index 1 the multiple tab.
        return tabTitles[position];
    }

    @Override
    public int getCount() {
        return 2;
    }

}
