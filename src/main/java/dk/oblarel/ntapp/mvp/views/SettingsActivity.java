/*
 * Shows the settings screen with a toolbar whose up button acts as back, and opens the about
 * screen when its one entry is tapped.
 */
package dk.oblarel.ntapp.mvp.views;

import android.os.Bundle;
import android.view.View;

import dk.oblarel.ntapp.R;
import dk.oblarel.ntapp.mvp.contracts.SettingsContract;
import dk.oblarel.ntapp.mvp.presenter.SettingsPresenter;
import dk.oblarel.ntapp.mvp.views.base.BaseActivity;
import dk.oblarel.ntapp.utils.ToolbarHelper;

/**
 * Settings, started from the menu; its one entry leads to AboutActivity.
 */
public class SettingsActivity extends BaseActivity implements SettingsContract.View {
    @SuppressWarnings("unused")
    private SettingsContract.Presenter mPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        mPresenter = new SettingsPresenter(this);
        ToolbarHelper.bindToolbarWithUpButton(this);

        findViewById(R.id.settingsAbout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the BaseActivity helper that takes the activity class rather than an
                // Intent.
                startActivity(AboutActivity.class);
            }
        });
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up pops this activity like back, instead of going to a declared parent. Returning true
        // tells the toolbar that the event is handled.
        onBackPressed();
        return true;
    }
}
