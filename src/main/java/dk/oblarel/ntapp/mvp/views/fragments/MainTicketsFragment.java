/*
 * Shows the user's valid tickets as swipeable pages with dot tabs, or a no-tickets message.
 * onCreateView creates a MainTicketsPresenter and asks it for valid tickets. The presenter answers
 * through the MainTicketsContract.View callbacks, which switch the layout between the two states.
 * The view fields bound in onCreateView are used by those callbacks.
 */
package dk.oblarel.ntapp.mvp.views.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import dk.oblarel.ntapp.R;
import dk.oblarel.ntapp.models.Ticket;
import dk.oblarel.ntapp.mvp.contracts.MainTicketsContract;
import dk.oblarel.ntapp.mvp.presenter.MainTicketsPresenter;
import dk.oblarel.ntapp.mvp.views.adapters.TicketsPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class MainTicketsFragment extends Fragment implements MainTicketsContract.View {

    private ConstraintLayout mOuterLayout;
    private ConstraintLayout mPagerLayout;
    private ViewPager mPager;
    private TabLayout mTabs;
    private PagerAdapter mPagerAdapter;
    private MainTicketsContract.Presenter mPresenter;

    private List<Ticket> mTicketList = new ArrayList<>();
    private TextView mTextNoTickets;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        View view = inflater.inflate(R.layout.fragment_main_tickets, container, false);

        // A new presenter is made each time the view is created, so the ticket request is repeated
        // whenever the fragment's view is rebuilt.
        mPresenter = new MainTicketsPresenter(this, getContext());
        mPresenter.requestValidTickets();

        mOuterLayout = view.findViewById(R.id.outerLayout);
        mPagerLayout = view.findViewById(R.id.layoutViewPager);
        mPager = view.findViewById(R.id.pagerTickets);
        mTabs = view.findViewById(R.id.tabDots);


        mTextNoTickets = view.findViewById(R.id.textNoTickets);

        ImageView imgBuyTickets = view.findViewById(R.id.imageBuyTickets);

        // Moves the buy-tickets image 50 pixels down and back. Each leg takes 500 ms and repeats
        // forever, because REVERSE makes every second repeat run backwards.
        TranslateAnimation anim = new TranslateAnimation(0, 0, 0, 50);

        anim.setDuration(500);
        anim.setRepeatMode(Animation.REVERSE); //Animation will not blink. Item animate with fluid motion
        anim.setRepeatCount(Animation.INFINITE);
        imgBuyTickets.setAnimation(anim);

        return view;
    }

    @Override
    public void returnValidTickets(List<Ticket> tickets) {
        // An empty list is shown as no tickets, and mTicketList keeps its earlier contents. The
        // list is only replaced when the new one has tickets.
        if (tickets.size() == 0) {
            showNoTickets();
        } else {
            mTicketList.clear();
            mTicketList.addAll(tickets);
            showTicketsUI();
        }
    }

    @Override
    public void returnNoValidTickets() {
        showNoTickets();
    }

    private void showNoTickets() {
        mPagerLayout.setVisibility(View.GONE);
        mPager.setVisibility(View.GONE);
        mOuterLayout.setVisibility(View.VISIBLE);
        mTextNoTickets.setVisibility(View.VISIBLE);
    }

    private void showTicketsUI() {
        mPagerLayout.setVisibility(View.VISIBLE);
        mPager.setVisibility(View.VISIBLE);
        mOuterLayout.setVisibility(View.VISIBLE);
        mTextNoTickets.setVisibility(View.GONE);

        // Visibility is switched before this check. The adapter is only built while the fragment
        // is attached, because getChildFragmentManager needs an attached fragment.
        if (!isAdded()) {
            return;
        }

        mPagerAdapter = new TicketsPagerAdapter(getChildFragmentManager(), mTicketList);
        mPager.setAdapter(mPagerAdapter);
        // Stops the pager from saving or restoring its own state with the parent hierarchy, so
        // each call starts from the fresh adapter.
        mPager.setSaveFromParentEnabled(false);

        // Links the dot tabs to the pager; true keeps the tabs in step with later adapter changes.
        mTabs.setupWithViewPager(mPager, true);

        mPagerAdapter.notifyDataSetChanged();
    }
}
