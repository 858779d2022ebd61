/*
 * Hosts the destination picker as tabbed pages from DestinationAdapter. It opens on the second
 * page when the shared Trip already has a destination and on the first otherwise. The TabLayout is
 * tied to the ViewPager by setupWithViewPager, and an extra listener also moves the pager to each
 * selected tab.
 */
package dk.oblarel.ntapp.mvp.views;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import dk.oblarel.ntapp.R;
import dk.oblarel.ntapp.models.Trip;
import dk.oblarel.ntapp.mvp.contracts.DestinationContract;
import dk.oblarel.ntapp.mvp.presenter.DestinationPresenter;
import dk.oblarel.ntapp.mvp.views.adapters.DestinationAdapter;
import dk.oblarel.ntapp.mvp.views.base.BaseActivity;
import dk.oblarel.ntapp.utils.ToolbarHelper;

public class DestinationActivity extends BaseActivity implements DestinationContract.View {
    @SuppressWarnings("unused")
    private DestinationContract.Presenter mPresenter;
    private FragmentManager mFragmentManager;
    private DestinationAdapter mSectionsPagerAdapter;
    private ViewPager mViewPager;
    private Trip trip = Trip.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_destination);

        // The presenter is built with this view and stored, and no method shown here calls it.
        mPresenter = new DestinationPresenter(this);
        mFragmentManager = getSupportFragmentManager();

        ToolbarHelper.bindToolbarWithUpButton(this);

        // Create the adapter that will return a fragment for each section.
        mSectionsPagerAdapter = new DestinationAdapter(mFragmentManager, this);
        // Set up the ViewPager with the sections adapter.
        mViewPager = findViewById(R.id.container);
        mViewPager.setAdapter(mSectionsPagerAdapter);

        // An existing destination opens the second page, otherwise the first.
        if (trip.getDestination() == null){
            mViewPager.setCurrentItem(0);
        } else {
            mViewPager.setCurrentItem(1);
        }

        TabLayout tabLayout = findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(mViewPager);
        // Added after setupWithViewPager, so a tab selection sets the pager's current item through
        // both.
        tabLayout.addOnTabSelectedListener(tabSelectedListener);
    }

    private TabLayout.OnTabSelectedListener tabSelectedListener = new TabLayout.OnTabSelectedListener() {
        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            mViewPager.setCurrentItem(tab.getPosition());
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {}

        @Override
        public void onTabReselected(TabLayout.Tab tab) {}
    };

    @Override
    public boolean onSupportNavigateUp() {
        // Up behaves like back, and no result is set.
        onBackPressed();
        return true;
    }
}
