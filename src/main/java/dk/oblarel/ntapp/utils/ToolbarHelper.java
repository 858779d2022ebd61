/*
 * Installs the activity's R.id.toolbar as its support action bar, with no title or elevation and
 * with an up button. setSupportActionBar must run before getSupportActionBar, and a null action
 * bar is reported to Crashlytics and logged instead of crashing.
 */
package dk.oblarel.ntapp.utils;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import dk.oblarel.ntapp.R;

import timber.log.Timber;

public class ToolbarHelper
{
	public static void bindToolbarWithUpButton(final AppCompatActivity activity)
	{
		Toolbar toolbar = activity.findViewById(R.id.toolbar);
		toolbar.setElevation(0);
		toolbar.setTitle("");

		activity.setSupportActionBar(toolbar);
		try {
			activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			activity.getSupportActionBar().setDisplayShowHomeEnabled(true);
		} catch (NullPointerException e) {
			FirebaseCrashlytics.getInstance().recordException(e);
			Timber.e("getSupportActionBar: " + e);
		}
	}
}
