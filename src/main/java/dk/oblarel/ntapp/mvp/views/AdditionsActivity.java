/*
 * Lets the user choose how many bike and dog tickets to add to the current trip, then hands that
 * choice back to the calling screen. Starting counts come from the shared Trip's existing
 * additions. Two PlusMinusSelector widgets edit those counts in additionsAmount and toggle each
 * ticket icon between enabled and disabled. Tapping accept packs the non-zero counts into an
 * Additions result. Tapping a ticket row expands its description and collapses the other one. The
 * Trip itself is only read here; the caller decides what to do with the returned Additions.
 */
package dk.oblarel.ntapp.mvp.views;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import dk.oblarel.ntapp.R;
import dk.oblarel.ntapp.general.Constants;
import dk.oblarel.ntapp.models.Addition;
import dk.oblarel.ntapp.models.Additions;
import dk.oblarel.ntapp.models.TicketType;
import dk.oblarel.ntapp.models.Trip;
import dk.oblarel.ntapp.mvp.contracts.AdditionsContract;
import dk.oblarel.ntapp.mvp.presenter.AdditionsPresenter;
import dk.oblarel.ntapp.mvp.views.base.BaseActivity;
import dk.oblarel.ntapp.utils.Common;
import dk.oblarel.ntapp.utils.ToolbarHelper;
import dk.oblarel.ntapp.views.IPlusMinusSelectorOnChangeListener;
import dk.oblarel.ntapp.views.PlusMinusSelector;

import java.util.ArrayList;
import java.util.List;

public class AdditionsActivity extends BaseActivity implements AdditionsContract.View {

    private AdditionsContract.Presenter mPresenter;
    /**
     * Shared trip singleton, read only once to seed the starting counts.
     */
    private Trip trip = Trip.getInstance();
    /**
     * Per-type ticket counts: index 0 is night, 1 is bike and 2 is dog, matching how the accept
     * button turns them back into Addition objects; a zero count means that type is left out of
     * the result.
     */
    private int additionsAmount[] = new int[3];
    /**
     * Expanded state of each description, using the same indices as additionsAmount; the row click
     * handlers toggle indices 1 and 2.
     */
    private boolean openText[] = {false, false, false};


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_additions);

        mPresenter = new AdditionsPresenter(this);
        ToolbarHelper.bindToolbarWithUpButton(this);

        // Must run before prepareBicycleTicket and prepareDogTicket, because both read
        // additionsAmount to set the selector's starting counter and the icon's enabled state.
        setInitialAdditionsAmount();
        TextView descriptionBicycle = findViewById(R.id.descriptionBicycle);
        // Html.fromHtml turns the markup in the string resource into styled spans, so the bike
        // description shows formatted text rather than raw tags.
        Spanned bikeAbout = Html.fromHtml(getString(R.string.sinadd_bicycle_about_desc));
        descriptionBicycle.setText(bikeAbout);
        TextView descriptionDog = findViewById(R.id.descriptionDog);

        prepareBicycleTicket(descriptionBicycle, descriptionDog);
        prepareDogTicket(descriptionBicycle, descriptionDog);
        prepareAcceptButton();
    }

    /**
     * Scans the trip's additions and copies the bike and dog amounts. If a type appears more than
     * once, the last one wins; any other type is ignored, and a type that is absent keeps the
     * default count of 0.
     */
    private void setInitialAdditionsAmount() {
        for (Addition addition : trip.getAdditions().getListAdditions()) {
            if (addition.getType() == TicketType.BIKE) {
                additionsAmount[1] = addition.getAmount();
            }
            if (addition.getType() == TicketType.DOG) {
                additionsAmount[2] = addition.getAmount();
            }
        }
    }

    private void prepareAcceptButton() {
        TextView buttonAccept = findViewById(R.id.buttonAcceptAdditions);
        buttonAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Builds the result from scratch so that only non-zero counts appear. For example,
                // bike = 2 and dog = 0 gives a list holding a single BIKE(2); if every count is 0,
                // the list is empty.
                List<Addition> additionList = new ArrayList<>();
                if (additionsAmount[0] != 0) {
                    Addition addition = new Addition(TicketType.NIGHT, additionsAmount[0]);
                    additionList.add(addition);
                }
                if (additionsAmount[1] != 0) {
                    Addition addition = new Addition(TicketType.BIKE, additionsAmount[1]);
                    additionList.add(addition);
                }
                if (additionsAmount[2] != 0) {
                    Addition addition = new Addition(TicketType.DOG, additionsAmount[2]);
                    additionList.add(addition);
                }
                Additions additions = new Additions();
                additions.setListAdditions(additionList);
                Intent intent = new Intent();
                intent.putExtra("RETURN_ADDITIONS", additions);
                // Uses the app's own result code from Constants rather than RESULT_OK, so the
                // caller must check for this code to read RETURN_ADDITIONS.
                setResult(Constants.RequestCodes.RESULT_ADDITIONS, intent);
                finish();
            }
        });
    }

    private void prepareBicycleTicket(TextView descriptionBicycle, TextView descriptionDog) {
        final ImageView imageBicycleTicket = findViewById(R.id.imageBicycle);

        // The icon looks disabled while the count is 0 and enabled once at least one ticket is
        // chosen; the change listener below keeps this in step with later edits.
        if (additionsAmount[1] == 0) {
            Common.disableView(imageBicycleTicket);
        } else {
            Common.enableView(imageBicycleTicket);
        }

        final PlusMinusSelector bicycleSelector = findViewById(R.id.bicycleSelector);
        bicycleSelector.setCounter(additionsAmount[1]);
        // Caps bike tickets at 4. The dog selector gets no cap in this activity.
        bicycleSelector.setMaxAllowedValue(4);
        bicycleSelector.setOnChangeListener(new IPlusMinusSelectorOnChangeListener() {
            @Override
            public void onChange(int value) {
                // Writes the count back straight away so the accept button always packs the latest
                // value.
                additionsAmount[1] = value;
                if (value > 0) {
                    Common.enableView(imageBicycleTicket);
                } else {
                    Common.disableView(imageBicycleTicket);
                }
            }
        });

        final ConstraintLayout layoutBicycle = findViewById(R.id.layoutBicycle);
        layoutBicycle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first tap shows the bike text and hides the dog text, also clearing the dog
                // flag so its next tap reopens it. A second tap on the bike row collapses the bike
                // text.
                if (!openText[1]) {
                    openText[1] = true;
                    openText[2] = false;
                    descriptionBicycle.setVisibility(View.VISIBLE);
                    descriptionDog.setVisibility(View.GONE);
                } else {
                    openText[1] = false;
                    descriptionBicycle.setVisibility(View.GONE);
                }
            }
        });

    }

    /**
     * Works like prepareBicycleTicket but for the dog slot (index 2), and sets no maximum on the
     * selector.
     */
    private void prepareDogTicket(TextView descriptionBicycle, TextView descriptionDog) {
        final ImageView imageDogTicket = findViewById(R.id.imageDog);

        if (additionsAmount[2] == 0) {
            Common.disableView(imageDogTicket);
        } else {
            Common.enableView(imageDogTicket);
        }

        final PlusMinusSelector dogSelector = findViewById(R.id.dogTicketSelector);
        dogSelector.setCounter(additionsAmount[2]);
        dogSelector.setOnChangeListener(new IPlusMinusSelectorOnChangeListener() {
            @Override
            public void onChange(int value) {
                additionsAmount[2] = value;
                if (value > 0) {
                    Common.enableView(imageDogTicket);
                } else {
                    Common.disableView(imageDogTicket);
                }
            }
        });

        final ConstraintLayout layoutDog = findViewById(R.id.layoutDog);
        layoutDog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This mirrors the bike row: opening the dog text closes the bike text and clears
                // its flag.
                if (!openText[2]) {
                    openText[2] = true;
                    openText[1] = false;
                    descriptionBicycle.setVisibility(View.GONE);
                    descriptionDog.setVisibility(View.VISIBLE);
                } else {
                    openText[2] = false;
                    descriptionDog.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar up button behaves like back, so the activity finishes without calling
        // setResult and the caller receives Android's default cancelled result.
        onBackPressed();
        return true;
    }


}
