/*
 * Shows one purchased ticket as a detail card, reading the Ticket passed in through the fragment
 * arguments. onCreateView reads the ticket and binds every view, then a fixed chain of initialize
 * methods each reveals and fills one optional row (travelers, additions, route, zones, price,
 * note, type) only when the ticket carries that data. initializeValidPeriod compares the current
 * time with the validity window to choose one of three looks: not yet valid, active (animated
 * background plus an Aztec image or a text code) or expired. The order of the chain matters
 * because initializeTicketType runs after initializeZones and can overwrite the zone rows.
 */
package dk.oblarel.ntapp.mvp.views.fragments;

import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.fragment.app.Fragment;

import com.squareup.picasso.Picasso;

import dk.oblarel.ntapp.R;
import dk.oblarel.ntapp.models.Addition;
import dk.oblarel.ntapp.models.Ticket;
import dk.oblarel.ntapp.models.TicketType;
import dk.oblarel.ntapp.models.Traveler;
import dk.oblarel.ntapp.models.restapi.EventExtraTicket;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class MainTicketsItemFragment extends Fragment {

    /**
     * Row containers that the initialize methods switch to VISIBLE when the ticket has the
     * matching data; without a ticket they stay as inflated.
     */
    private LinearLayoutCompat mAvailableFromContainer, mAvailableToContainer, mTypeLayout, mAdditionLayout, mFromLayout, mToLayout, mStartZoneLayout, mZonesLayout, mPriceLayout, mObsLayout;

    private TextView mAvailableFromLabel, mAvailableFromValue, mAvailableToLabel, mPluscodeText, mAvailableToValue, mTypeValue, mAdditionValue, mObsValue, mPriceValue, mFromValue, mToValue, mStartZoneValue, mZonesValue;

    private ImageView mExtraTicketPicture, mPluscodeBackground, mAztecImageView;

    private ViewGroup mPluscodeFooter, mAztecFooter;

    /**
     * Set once in onCreateView from the arguments; every initialize method reads it and assumes it
     * is non-null.
     */
    private Ticket ticket;

    /**
     * The only path that stores the ticket under the argument key that onCreateView reads back, so
     * the fragment should be created through here; otherwise getArguments() is null and
     * onCreateView fails.
     */
    public static MainTicketsItemFragment newInstance(Ticket ticket) {

        MainTicketsItemFragment myFragment = new MainTicketsItemFragment();

        Bundle args = new Bundle();
        args.putParcelable("SEND_TICKETS_TICKET", ticket);
        myFragment.setArguments(args);

        return myFragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main_tickets_item, container, false);

        // Reads back the Parcelable stored by newInstance under the same key, before initialiseUI
        // needs the ticket.
        ticket = getArguments().getParcelable("SEND_TICKETS_TICKET");

        initialiseUI(view);

        return view;
    }

    private void initialiseUI(View v) {
        mPluscodeText = v.findViewById(R.id.textPluscode);
        mPluscodeBackground = v.findViewById(R.id.imagePluscodeBackground);

        mAvailableToContainer = v.findViewById(R.id.fragment_main_tickets_item_validity_to_container);
        mAvailableToLabel = v.findViewById(R.id.fragment_main_tickets_item_validity_to_date_label_text);
        mAvailableToValue = v.findViewById(R.id.fragment_main_tickets_item_validity_to_date_value_text);
        mAvailableFromContainer = v.findViewById(R.id.fragment_main_tickets_item_validity_from_container);
        mAvailableFromLabel = v.findViewById(R.id.fragment_main_tickets_item_validity_from_date_label_text);
        mAvailableFromValue = v.findViewById(R.id.fragment_main_tickets_item_validity_from_date_value_text);

        mTypeLayout = v.findViewById(R.id.itemTypeLayout);
        mTypeValue = v.findViewById(R.id.itemTypeValue);
        mAdditionLayout = v.findViewById(R.id.itemAdditionLayout);
        mAdditionValue = v.findViewById(R.id.itemAdditionValue);
        mFromLayout = v.findViewById(R.id.itemFromLayout);
        mFromValue = v.findViewById(R.id.itemFromValue);
        mToLayout = v.findViewById(R.id.itemToLayout);
        mToValue = v.findViewById(R.id.itemToValue);
        mStartZoneLayout = v.findViewById(R.id.itemStartZonesLayout);
        mStartZoneValue = v.findViewById(R.id.itemStartZoneValue);
        mZonesLayout = v.findViewById(R.id.itemZonesLayout);
        mZonesValue = v.findViewById(R.id.itemZonesValue);
        mPriceLayout = v.findViewById(R.id.itemPriceLayout);
        mPriceValue = v.findViewById(R.id.itemPriceValue);
        mObsLayout = v.findViewById(R.id.itemObsLayout);
        mObsValue = v.findViewById(R.id.itemObsValue);
        mExtraTicketPicture = v.findViewById(R.id.imageExtraPicture);

        mPluscodeFooter = v.findViewById(R.id.fragment_main_tickets_item_pluscode_footer);
        mAztecFooter = v.findViewById(R.id.fragment_main_tickets_item_aztec_footer);
        mAztecImageView = v.findViewById(R.id.aztecImageView);

        // With no ticket every row is left as inflated and no validity state is applied.
        if (ticket != null) {
            initializeValidPeriod();
            initializeTravelers();
            initializeAdditions();
            initializeDeparture();
            initializeDestination();
            initializeZones();
            initializePrice();
            initializeObs();
            // Must stay after initializeZones, because for excursion tickets it hides the start
            // zone row and replaces the zones text set there.
            initializeTicketType();
        }

    }

    /**
     * A ticket without a type is treated as an extra ticket: its picture is loaded with Picasso
     * when present and the image view is hidden when absent; for typed tickets only EXCURSION
     * changes anything.
     */
    private void initializeTicketType() {

        TicketType type = ticket.getTicketType();

        if (type == null) {
            EventExtraTicket extraTicket = ticket.getExtraTicket();

            if (extraTicket != null) {
                mExtraTicketPicture.setVisibility(View.VISIBLE);
                Picasso.get().load(extraTicket.getPicture()).into(mExtraTicketPicture);

            } else {
                mExtraTicketPicture.setVisibility(View.GONE);
            }

        } else {
            if (type == TicketType.EXCURSION) {
                mStartZoneLayout.setVisibility(View.GONE);
                mZonesLayout.setVisibility(View.VISIBLE);

                // Excursion tickets show the zones row with the "all" string whatever zone count
                // was written earlier.
                mZonesValue.setText(R.string.all);
            }
        }


    }

    /**
     * The ticket's own note wins; the extra ticket's info text is shown only when the note is null
     * or empty, and if both are missing the row is left as inflated.
     */
    private void initializeObs() {

        if (ticket.getObsText() != null && !ticket.getObsText().equals("")) {
            mObsLayout.setVisibility(View.VISIBLE);
            mObsValue.setText(ticket.getObsText());
        } else {

            if (ticket.getExtraTicket() != null && ticket.getExtraTicket().getInfoText() != null && !ticket.getExtraTicket().getInfoText().equals("")) {
                mObsLayout.setVisibility(View.VISIBLE);
                mObsValue.setText(ticket.getExtraTicket().getInfoText());
            }
        }
    }

    private void initializePrice() {

        // A null or zero price leaves the price row hidden instead of showing a free amount.
        if (ticket.getPrice() != null && (ticket.getPrice() != 0)) {
            mPriceLayout.setVisibility(View.VISIBLE);

            DecimalFormat df = new DecimalFormat("#.##");
            // With "#.##" and CEILING, 12.341 becomes "12.35" and 24.0 becomes "24"; the currency
            // string is then appended after a space.
            df.setRoundingMode(RoundingMode.CEILING);
            String priceText = df.format(ticket.getPrice());

            priceText = priceText + " "+ getString(R.string.general_valuta);

            mPriceValue.setText(priceText);

        }
    }

    private void initializeZones() {
        // Zero means no zone value, and event tickets never show zone rows even when values are
        // set.
        if (ticket.getStartZone() != 0 && ticket.getTicketType() != TicketType.EVENT) {
            mStartZoneLayout.setVisibility(View.VISIBLE);
            String startZonesText = String.valueOf(ticket.getStartZone());
            mStartZoneValue.setText(startZonesText);
        }

        if (ticket.getZones() != 0 && ticket.getTicketType() != TicketType.EVENT) {
            mZonesLayout.setVisibility(View.VISIBLE);
            String zonesText = String.valueOf(ticket.getZones());
            mZonesValue.setText(zonesText);
        }
    }

    private void initializeDestination() {
        // Destination and departure rows appear only for a non-null, non-empty address.
        if (ticket.getDestination() != null && ticket.getDestination().getAddress() != null && !ticket.getDestination().getAddress().equals("")) {
            mToLayout.setVisibility(View.VISIBLE);
            mToValue.setText(ticket.getDestination().getAddress());
        }
    }

    private void initializeDeparture() {
        if (ticket.getDeparture() != null && ticket.getDeparture().getAddress() != null && !ticket.getDeparture().getAddress().equals("")) {
            mFromLayout.setVisibility(View.VISIBLE);
            mFromValue.setText(ticket.getDeparture().getAddress());
        }
    }

    private void initializeAdditions() {
        // Builds one line per addition as amount plus the type's display text, with lines joined
        // by newlines; a list of one bike addition with amount 2 gives "2 " followed by the bike
        // text.
        if (ticket.getAdditions() != null && ticket.getAdditions().getSize() != 0) {
            mAdditionLayout.setVisibility(View.VISIBLE);
            String additionText = "";
            for (Addition addition : ticket.getAdditions().getListAdditions()) {
                // The empty string marks the first item, so the newline goes only between entries.
                if (!additionText.equals("")) {
                    additionText += "\n";
                }

                additionText += addition.getAmount() + " " + TicketType.getTypeText(getActivity(), addition.getType());
            }
            mAdditionValue.setText(additionText);
        }
    }

    private void initializeTravelers() {
        // Builds the traveler text the same way as additions, one line per traveler.
        if (ticket.getTravelers() != null && ticket.getTravelers().getSize() != 0) {
            mTypeLayout.setVisibility(View.VISIBLE);
            String travelerText = "";
            for (Traveler traveler : ticket.getTravelers().getListTravelers()) {
                if (!travelerText.equals("")) {
                    travelerText += "\n";
                } else {
                    // Only before the first traveler, and only when the ticket type asks for it,
                    // the title is placed on top followed by a blank line, for example title,
                    // blank line, then one line for each traveler.
                    if(ticket.getTicketType() != null && ticket.getTicketType().showTitle()) {
                        travelerText += ticket.getTitle() + "\n\n";
                    }
                }

                String type;

                // CUSTOM travelers carry their own free-text label instead of a translated type
                // name.
                if (traveler.getType() == TicketType.CUSTOM) {
                    type = traveler.getAdditionalType();
                } else {
                    type = TicketType.getTypeText(getActivity(), traveler.getType());
                }

                travelerText += traveler.getAmount() + " " + type;
            }
            mTypeValue.setText(travelerText);
        }
    }


    private void initializeValidPeriod() {
        // The whole validity display, including the pluscode or Aztec footer, is set up only when
        // both ends of the window are known.
        if (ticket.getValidFrom() != null && ticket.getValidTo() != null) {

            Calendar c = Calendar.getInstance();

            // Danish pattern: day number, full month name, year, then 24-hour time.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("d. MMMM yyyy, HH:mm", Locale.forLanguageTag("da-DK"));
            mAvailableToValue.setText(simpleDateFormat.format(ticket.getValidTo()));
            mAvailableFromValue.setText(simpleDateFormat.format(ticket.getValidFrom()));


            // Three states. Before validFrom the ticket is not yet valid. From validFrom until
            // before validTo it is active. From validTo on it falls into the expired branch.
            if ((System.currentTimeMillis()) < ticket.getValidFrom().getTime()) {
                //Ticket not yet available

                mAvailableFromContainer.setBackgroundResource(R.drawable.shape_ticket_validity_background_grey);
                // Not yet valid: both boxes grey, the start shown in dark text and the end in
                // error color.
                mAvailableFromLabel.setTextColor(getResources().getColor(R.color.dark));
                mAvailableFromValue.setTextColor(getResources().getColor(R.color.dark));

                mAvailableToContainer.setBackgroundResource(R.drawable.shape_ticket_validity_background_grey);
                mAvailableToLabel.setTextColor(getResources().getColor(R.color.colorTextError));
                mAvailableToValue.setTextColor(getResources().getColor(R.color.colorTextError));

                // Clearing the background and the code text keeps any code hidden before the
                // ticket starts.
                mPluscodeBackground.setBackground(new ColorDrawable(Color.TRANSPARENT));
                mPluscodeText.setText("");

            } else {
                // Active window: validFrom inclusive, validTo exclusive.
                if (c.getTimeInMillis() >= ticket.getValidFrom().getTime() && c.getTimeInMillis() < ticket.getValidTo().getTime()) {
                    mAvailableToValue.setTextColor(getResources().getColor(R.color.colorTextTeal));

                    mAvailableFromContainer.setBackgroundResource(R.drawable.shape_ticket_validity_background_dark);
                    mAvailableFromLabel.setTextColor(getResources().getColor(R.color.white));
                    mAvailableFromValue.setTextColor(getResources().getColor(R.color.white));

                    mAvailableToContainer.setBackgroundResource(R.drawable.shape_ticket_validity_background_light);
                    mAvailableToLabel.setTextColor(getResources().getColor(R.color.dark));
                    mAvailableToValue.setTextColor(getResources().getColor(R.color.dark));

                    if (this.mPluscodeBackground.getDrawable() != getResources().getDrawable(R.drawable.pluscode_animation_list)) {
                        // The animation list becomes the view's background, which
                        // startPluscodeBackground then casts and starts.
                        mPluscodeBackground.setBackgroundResource(R.drawable.pluscode_animation_list);
                        startPluscodeBackground();
                    }

                    // A non-empty Aztec code takes precedence: its image is shown and the pluscode
                    // footer is hidden; otherwise the plus code text is shown.
                    if (isTicketUsingAztecCode()) {
                        mAztecFooter.setVisibility(View.VISIBLE);
                        mPluscodeFooter.setVisibility(View.GONE);

                        Picasso.get().load(ticket.getAztecCode()).into(mAztecImageView);
                    } else {
                        mAztecFooter.setVisibility(View.GONE);
                        mPluscodeFooter.setVisibility(View.VISIBLE);

                        mPluscodeText.setText(ticket.getPlusCode());
                    }

                } else {
                    //Ticket no longer valid
                    mAvailableToValue.setTextColor(getResources().getColor(R.color.colorTextError));
                    // Expired: the end time turns to error color and the animated background is
                    // replaced by a transparent one.
                    mPluscodeBackground.setBackground(new ColorDrawable(Color.TRANSPARENT));
                }

            }
        }
    }

    /**
     * True only for a non-empty Aztec code string, which is handed to Picasso as the image
     * location.
     */
    private boolean isTicketUsingAztecCode() {
        return ticket != null && ticket.getAztecCode() != null && !ticket.getAztecCode().isEmpty();
    }

    /**
     * Relies on the background having just been set to the animation list; any other background
     * would fail the AnimationDrawable cast.
     */
    private void startPluscodeBackground() {
        // Clips the animated background to the view's outline.
        mPluscodeBackground.setClipToOutline(true);
        AnimationDrawable pluscodeBackgroundAnimation = (AnimationDrawable) mPluscodeBackground.getBackground();
        // Each frame fades in and out over one second while the animation runs.
        pluscodeBackgroundAnimation.setEnterFadeDuration(1000);
        pluscodeBackgroundAnimation.setExitFadeDuration(1000);
        pluscodeBackgroundAnimation.start();
    }
}
