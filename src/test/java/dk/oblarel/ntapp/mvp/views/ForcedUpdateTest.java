package dk.oblarel.ntapp.mvp.views;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

import dk.oblarel.ntapp.R;
import dk.oblarel.ntapp.TestSupport;
import dk.oblarel.ntapp.utils.ForcedUpdater;
import okhttp3.OkHttpClient;

@RunWith(RobolectricTestRunner.class)
public class ForcedUpdateTest {

    @After
    public void restoreVersionFile() {
        TestSupport.stub().setVersion(null);
    }

    /** Runs the version check and waits until its answer has been handled; returns the update dialogs shown. */
    private static long check(SettingsActivity activity) throws Exception {
        new ForcedUpdater(activity).checkAndForceUpdate();
        Field f = ForcedUpdater.class.getDeclaredField("mClient");
        f.setAccessible(true);
        OkHttpClient client = (OkHttpClient) f.get(null);
        TestSupport.waitFor(() -> client.dispatcher().runningCallsCount() == 0);
        TestSupport.waitFor(() -> true);
        String message = activity.getString(R.string.forcedupdate_message);
        return ShadowDialog.getShownDialogs().stream().filter(Dialog::isShowing).filter(d -> {
            TextView t = d.findViewById(android.R.id.message);
            return t != null && message.contentEquals(t.getText());
        }).count();
    }

    @Test
    public void newerVersionBringsUpTheUpdateDialogAndTheSameDoesNot() throws Exception {
        // TODO through MainActivity.onResume once the main shell is in
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        TestSupport.stub().setVersion("2.4.0");
        assertEquals(0, check(activity));
        TestSupport.stub().setVersion("2.5.0");
        assertEquals(1, check(activity));
    }
}
