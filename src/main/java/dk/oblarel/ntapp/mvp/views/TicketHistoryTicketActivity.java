/*
 * Shows one past order. onCreate builds a TicketHistoryOrder from the passed ticket's order id and
 * the stored client guid, and asks the presenter for it. The presenter answers through
 * returnTicket or returnTickets, and both end in returnTickets, which fills the pager and only
 * then shows Buy again. Buy again sends the ticket on the current page to MainActivity and closes
 * this screen.
 */
package dk.oblarel.ntapp.mvp.views;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import dk.oblarel.ntapp.R;
import dk.oblarel.ntapp.handlers.SharedPreferencesHandler;
import dk.oblarel.ntapp.models.Ticket;
import dk.oblarel.ntapp.models.restapi.TicketHistoryOrder;
import dk.oblarel.ntapp.mvp.contracts.TicketHistoryTicketContract;
import dk.oblarel.ntapp.mvp.presenter.TicketHistoryTicketPresenter;
import dk.oblarel.ntapp.mvp.views.adapters.TicketsPagerAdapter;
import dk.oblarel.ntapp.mvp.views.base.BaseActivity;
import dk.oblarel.ntapp.utils.ToolbarHelper;

/**
 * One order of the ticket history, with its ticket or tickets shown as on the tickets tab. Buy
 * again opens the Buy tab with the same trip (MAIN_REPURCHASE_TICKET).
 */
public class TicketHistoryTicketActivity extends BaseActivity implements TicketHistoryTicketContract.View {

    private TicketHistoryTicketContract.Presenter mPresenter;
    private ViewPager mViewPager;
    private View mBuyAgainButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ticket_history_ticket);
        ToolbarHelper.bindToolbarWithUpButton(this);

        mViewPager = findViewById(R.id.container);
        mBuyAgainButton = findViewById(R.id.buttonBuyAgain);
        // Hidden until tickets arrive, because its click handler needs the list built in
        // returnTickets.
        mBuyAgainButton.setVisibility(View.GONE);
        mPresenter = new TicketHistoryTicketPresenter(this, this);

        // The extra must be present: a missing one leaves target null, and getOrderId then throws.
        Ticket target = getIntent().getParcelableExtra("TICKET_HISTORY_TARGET");
        TicketHistoryOrder order = new TicketHistoryOrder();
        order.setOrderId(target.getOrderId());
        order.setClientGuid(new SharedPreferencesHandler(this).getClientGuid());
        mPresenter.getTicket(order);
    }

    @Override
    public void returnTicket(Ticket ticket) {
        // A single ticket is wrapped as a one-element list, so both answers share one path.
        returnTickets(Collections.singletonList(ticket));
    }

    @Override
    public void returnTickets(List<Ticket> tickets) {
        // The click handler keeps this list and indexes it by the pager's current position, so
        // page n is ticketList.get(n). For example, on the second page Buy again sends the second
        // ticket.
        final List<Ticket> ticketList = new ArrayList<>(tickets);
        mViewPager.setAdapter(new TicketsPagerAdapter(getSupportFragmentManager(), ticketList));

        mBuyAgainButton.setVisibility(View.VISIBLE);
        mBuyAgainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(TicketHistoryTicketActivity.this, MainActivity.class);
                intent.putExtra("MAIN_REPURCHASE_TICKET", ticketList.get(mViewPager.getCurrentItem()));
                // Without SINGLE_TOP the Main below is recreated with this intent: it has no
                // onNewIntent, and its onResume reads the extra from the intent it started with.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                // finish removes this screen, so back from MainActivity does not return to this
                // order.
                finish();
            }
        });
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up acts as back, as on the other detail screens.
        onBackPressed();
        return true;
    }
}
