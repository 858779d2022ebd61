/*
 * Hosts the traveller choice in two tabs. The pager adapter builds the tab pages from the optional
 * AdditionalTicket taken from the intent, and the TabLayout takes its tabs and titles from that
 * adapter. The result goes back to the caller from the tab pages, not from this activity.
 */
package dk.oblarel.ntapp.mvp.views;

import android.os.Bundle;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import dk.oblarel.ntapp.R;
import dk.oblarel.ntapp.models.AdditionalTicket;
import dk.oblarel.ntapp.mvp.contracts.TicketTypeContract;
import dk.oblarel.ntapp.mvp.presenter.TicketTypePresenter;
import dk.oblarel.ntapp.mvp.views.adapters.TicketTypePagerAdapter;
import dk.oblarel.ntapp.mvp.views.base.BaseActivity;
import dk.oblarel.ntapp.utils.ToolbarHelper;

/**
 * Travellers, in two tabs: one traveller or several. An optional AdditionalTicket comes in under
 * "TICKET_TYPE_ADDITIONAL_TICKET"; the tabs return RESULT_TICKET_TYPE with RETURN_TICKET_TYPE.
 */
public class TicketTypeActivity extends BaseActivity implements TicketTypeContract.View {
    @SuppressWarnings("unused")
    private TicketTypeContract.Presenter mPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ticket_type);

        mPresenter = new TicketTypePresenter(this);
        ToolbarHelper.bindToolbarWithUpButton(this);

        // Null when the caller sent no additional ticket, and the adapter receives it as is.
        AdditionalTicket additionalTicket = getIntent().getParcelableExtra("TICKET_TYPE_ADDITIONAL_TICKET");
        ViewPager viewPager = findViewById(R.id.container);
        viewPager.setAdapter(new TicketTypePagerAdapter(getSupportFragmentManager(), this, additionalTicket));

        TabLayout tabLayout = findViewById(R.id.tabs);
        // Called after setAdapter, so the tabs are made at once from the adapter's pages and
        // titles.
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up acts as back, and the result set by a tab page, if any, goes with it.
        onBackPressed();
        return true;
    }
}
