/*
 * Binds a list of purchased tickets to history rows in a RecyclerView. Each row shows a title
 * built by getHistoryItemTitle, the purchase date in Danish format, the price rounded up to at
 * most two decimals followed by the currency string, and a color strip for the ticket state. The
 * list is held by reference, so the row count and contents follow the owner's list. Binding the
 * last position calls the bottom-reached listener. countUniqueTravelerTypes is a static helper
 * that counts distinct traveler types.
 */
package dk.oblarel.ntapp.mvp.views.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import dk.oblarel.ntapp.R;
import dk.oblarel.ntapp.models.Ticket;
import dk.oblarel.ntapp.models.TicketType;
import dk.oblarel.ntapp.models.Traveler;
import dk.oblarel.ntapp.models.Travelers;
import dk.oblarel.ntapp.mvp.views.listeners.OnBottomReachedListener;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class TicketHistoryAdapter extends RecyclerView.Adapter<TicketHistoryAdapter.ViewHolderTH> {

    private Context mContext;
    /**
     * Indexed directly by adapter position, and getItemCount returns its size, so changes made by
     * the owner reach the view only after a RecyclerView notify call.
     */
    private List<Ticket> ticketList;

    private OnBottomReachedListener onBottomReachedListener;

    public TicketHistoryAdapter(List<Ticket> ticketList, Context context){
        this.ticketList = ticketList;
        this.mContext = context;
    }

    @Override
    public ViewHolderTH onCreateViewHolder(ViewGroup parent, int viewType) {

        // Inflated with attachToRoot false because the RecyclerView attaches item views itself.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_ticket_history, parent, false);

        return new ViewHolderTH(itemView);
    }

    @Override
    public void onBindViewHolder(ViewHolderTH holder, int position){

        Ticket ticket = ticketList.get(position);

        String title = getHistoryItemTitle(mContext, ticket);

        holder.mTitle.setText(title);

        // Danish month names and a 24-hour clock are used whatever the device language is.
        SimpleDateFormat sdf = new SimpleDateFormat("d. MMMM yyyy, HH:mm", Locale.forLanguageTag("da-DK"));
        String dateFormatted = sdf.format(ticket.getPurchaseDate());

        holder.mDate.setText(dateFormatted);

        // '#.##' keeps at most two decimals and drops trailing zeros, and CEILING rounds up, so
        // 12.341 becomes 12.35 and 12.50 becomes 12.5. The decimal separator follows the default
        // locale.
        DecimalFormat df = new DecimalFormat("#.##");
        df.setRoundingMode(RoundingMode.CEILING);

        String price = df.format(ticket.getPrice()) + " " + mContext.getString(R.string.general_valuta);

        holder.mPrice.setText(price);

        // Only the Active, Expired and Pending states set a color here.
        switch (ticket.getTicketState()){
            case Active:
                holder.mStateView.setBackgroundColor(mContext.getResources().getColor(R.color.colorHistoryActive));
                break;
            case Expired:
                holder.mStateView.setBackgroundColor(mContext.getResources().getColor(R.color.colorHistoryExpired));
                break;
            case Pending:
                holder.mStateView.setBackgroundColor(mContext.getResources().getColor(R.color.colorHistoryPending));
                break;
        }

        // Fires whenever the final row is bound, which happens again each time it scrolls back
        // into view and is rebound.
        if (position == ticketList.size()-1){
            onBottomReachedListener.onBottomReached(position);
        }
    }

    // Returns a history list title as String.
    // The format of the title is as follows: x x TicketName
    // Examples: 1 x 24 timers
    //           2 x Rejsende

    public static String getHistoryItemTitle(Context context, Ticket ticket){
        // Travelers are split into regular and addition entries by their type. The branch is then
        // chosen by how many regular entries there are, not by their amounts.
        if (ticket == null){
            throw new IllegalArgumentException("Ticket cannot be null");
        } else {

            Travelers travelerHolder = ticket.getTravelers();
            String title;

            if (travelerHolder == null) {
                // If no travelers are present

                return ticket.getTitle();
            } else {
                int travelersNumbers;

                List<Traveler> travelersList = travelerHolder.getListTravelers();

                // travelersNumbers is only used in the branches with two or more regular entries;
                // the single-entry branches read an entry's own amount instead.
                travelersNumbers = travelerHolder.getTotalTravelers();

                List<Traveler> regularList = new ArrayList<>();
                List<Traveler> additionalList = new ArrayList<>();

                // An entry goes to additionalList when its type reports isAdditionTicket. When
                // there are no regular entries, the title uses only the first addition entry's
                // amount.
                for (Traveler traveler : travelersList){

                    if (traveler.getType().isAdditionTicket()) {
                        additionalList.add(traveler);
                    } else {
                        regularList.add(traveler);
                    }
                }

                // Example: three regular entries on an excursion ticket titled T give '<total> x
                // T', with an 's' appended when the default language is not Danish.
                if (regularList.size() > 1 && ticket.getTitle().equals(context.getString(R.string.ticket_type_excursion))){
                    // Excursion case
                    title = travelersNumbers + " x " + ticket.getTitle();

                    // The language check uses the device default locale, not the fixed Danish
                    // locale used for the date.
                    if (!Locale.getDefault().getLanguage().equals("da")){
                        title += "s";
                    }

                } else if (regularList.size() > 1 && !ticket.getTitle().equals(context.getString(R.string.ticket_type_excursion))){
                    // Case for buying regular tickets (24 hours, 48 hours, etc. whenever there are multiple travelers added)

                    title = travelersNumbers + " x " + context.getString(R.string.ticket_type_traveler);

                    // Could be a stringBuilder;
                    if (!Locale.getDefault().getLanguage().equals("da")){
                        title += "s";
                    }

                    // For EVENT tickets the ticket title follows the traveler count, giving
                    // '<total> x <traveler text>, <title>'; other types show only the count and
                    // the traveler text.
                    if (ticket.getTicketType() == TicketType.EVENT){
                        // Adding a comma after the traveler text
                        title += ", " + ticket.getTitle();
                    }

                } else if (regularList.size() == 1) {
                    // Only a single traveler

                    Traveler traveler = regularList.get(0);

                    // With one regular entry its own amount is shown, so an entry with amount 2
                    // gives '2 x <title>' even though it is a single list entry.
                    int travelerAmount = traveler.getAmount();

                    title = travelerAmount + " x " + ticket.getTitle();

                } else if (additionalList.size() > 0) {
                    // One or more additional travelers
                    title = additionalList.get(0).getAmount() + " x "  + ticket.getTitle();

                } else {
                    // Error case
                    title = "Error: No ticket type found";
                }

                return title;
            }
        }
    }


    /**
     * Counts distinct TicketType values by equals, collected in a list in first-seen order. Types
     * A, B, A give 2, an empty traveler list gives 0, and travelers must not be null.
     */
    public static int countUniqueTravelerTypes(Travelers travelers){

        List<Traveler> allTravelerList = travelers.getListTravelers();
        List<TicketType> differentTypes = new ArrayList<>();

        // A list of different traveler types.
        // Goes through all travelers, and gathers types of tickets.

        for (Traveler traveler : allTravelerList){

           TicketType type = traveler.getType();

           if (!differentTypes.contains(type)){
               differentTypes.add(type);
           }

        }

        return differentTypes.size();
    }

    @Override
    public int getItemCount() {
        return ticketList.size();
    }

    /**
     * Looks up the four row views by id once per inflated row, so binding does not search the
     * layout again.
     */
    public class ViewHolderTH extends RecyclerView.ViewHolder {

        public TextView mTitle;
        public TextView mDate;
        public TextView mPrice;

        public View mStateView;

        // Constructor

        public ViewHolderTH(View view){
            super(view);

            mStateView = view.findViewById(R.id.viewTicketState);
            mTitle = view.findViewById(R.id.textTitle);
            mDate = view.findViewById(R.id.textDate);
            mPrice = view.findViewById(R.id.textPrice);
        }
    }

    // Setter

    public void setOnBottomReachedListener(OnBottomReachedListener onBottomReachedListener){
        // Must be called before the last row is bound, because onBindViewHolder calls the listener
        // directly.
        this.onBottomReachedListener = onBottomReachedListener;
    }
}
