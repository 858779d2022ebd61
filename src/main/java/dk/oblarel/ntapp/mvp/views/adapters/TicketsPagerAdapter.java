/*
 * Pages through a list of tickets, building one MainTicketsItemFragment per position from the
 * ticket at that index. The list is kept by reference, so its current size sets the page count.
 */
package dk.oblarel.ntapp.mvp.views.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import dk.oblarel.ntapp.models.Ticket;
import dk.oblarel.ntapp.mvp.views.fragments.MainTicketsItemFragment;

import java.util.List;

public class TicketsPagerAdapter extends FragmentStatePagerAdapter {

    private List<Ticket> mTicketList;

    public TicketsPagerAdapter(FragmentManager fm, List<Ticket> ticketList) {
        super(fm);

        mTicketList = ticketList;
    }

    @Override
    public Fragment getItem(int position) {
        return MainTicketsItemFragment.newInstance(mTicketList.get(position));
    }

    @Override
    public int getItemPosition(Object object){
        int index = mTicketList.indexOf(object);
        if (index >= 0){
            return index;
        } else {
            return POSITION_NONE;
        }
    }

    @Override
    public int getCount() {
        return mTicketList.size();
    }
}
