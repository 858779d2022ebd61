/*
 * Checks the dialogs MainActivity shows on resume: a DeprecationDialog each time, and the update
 * dialog only when the version served by the stub is newer. The version is set on the stub before
 * each resume. updateDialogs waits for the update check's HTTP client to go idle before counting,
 * so the count reflects the answer to that resume's request.
 */
package dk.oblarel.ntapp.mvp.views;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

import dk.oblarel.ntapp.R;
import dk.oblarel.ntapp.TestSupport;
import dk.oblarel.ntapp.mvp.views.dialogs.DeprecationDialog;
import dk.oblarel.ntapp.utils.ForcedUpdater;
import okhttp3.OkHttpClient;

/** Job 4: what MainActivity.onResume shows, the expiry check's dialog and the version check's. */
@RunWith(RobolectricTestRunner.class)
public class DeprecationAndUpdateTest {

    @After
    public void restoreVersionFile() {
        // Sets the stub's version back to null after each test, so the version set here does not
        // reach other tests.
        TestSupport.stub().setVersion(null);
    }

    /** Waits until the version check's answer has been handled; returns how many update dialogs show. */
    private static long updateDialogs(MainActivity main) throws Exception {
        // The client is a private static field, read by reflection with a null target; its
        // dispatcher counts the calls still running.
        Field f = ForcedUpdater.class.getDeclaredField("mClient");
        f.setAccessible(true);
        OkHttpClient client = (OkHttpClient) f.get(null);
        TestSupport.waitFor(() -> client.dispatcher().runningCallsCount() == 0);
        TestSupport.waitFor(() -> true);
        String message = main.getString(R.string.forcedupdate_message);
        // Only dialogs that are still showing and whose message view holds the forced-update text
        // are counted, so other dialogs and dismissed ones are left out.
        return ShadowDialog.getShownDialogs().stream().filter(Dialog::isShowing).filter(d -> {
            TextView t = d.findViewById(android.R.id.message);
            return t != null && message.contentEquals(t.getText());
        }).count();
    }

    private static long deprecationDialogs(MainActivity main) {
        // Counts DeprecationDialog fragments on the framework fragment manager; whether they are
        // showing is not checked.
        return main.getFragmentManager().getFragments().stream().filter(f -> f instanceof DeprecationDialog).count();
    }

    @Test
    public void eachResumeShowsTheDeprecationDialogAndANewerVersionBringsUpTheUpdateDialogButTheSameDoesNot() throws Exception {
        TestSupport.stub().setVersion("2.4.0");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        TestSupport.passDeprecationDialog(main);
        // The dialog fragment is looked up under the empty tag "".
        TextView header = ((DeprecationDialog) main.getFragmentManager().findFragmentByTag("")).getDialog().findViewById(R.id.textHeader);
        assertEquals(main.getString(R.string.deprecation_title), header.getText().toString());
        // With the stub serving 2.4.0, no update dialog is shown.
        assertEquals(0, updateDialogs(main));

        TestSupport.stub().setVersion("2.5.0");
        controller.pause().resume();
        // The second resume adds another DeprecationDialog, making two, and the newer 2.5.0 brings
        // up exactly one update dialog.
        TestSupport.waitFor(() -> deprecationDialogs(main) == 2);
        assertEquals(1, updateDialogs(main));
    }
}
