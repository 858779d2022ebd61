package dk.oblarel.ntapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.function.BooleanSupplier;

import dk.oblarel.ntapp.mvp.views.dialogs.DeprecationDialog;
import dk.oblarel.ntapp.stubserver.BackendStub;

/**
 * The backend stub, started once on the port of the app's own setting, and a wait that runs the
 * main looper while network answers arrive.
 */
public final class TestSupport {
    private static BackendStub stub;

    private TestSupport() {
    }

    public static synchronized BackendStub stub() {
        if (stub == null) {
            try {
                stub = BackendStub.start(URI.create(setting(R.string.nt_api_url)).getPort());
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        return stub;
    }

    /**
     * A setting read from the linked resources without the application, so that a test with
     * {@code @LazyApplication(ON)} can start the stub before NTApplication.onCreate calls it.
     */
    private static String setting(int id) throws IOException {
        Properties config = new Properties();
        config.load(TestSupport.class.getResourceAsStream("/com/android/tools/test_config.properties"));
        AssetManager assets = new AssetManager();
        assets.addAssetPath(config.getProperty("android_resource_apk"));
        return new Resources(assets, null, null).getString(id);
    }

    /**
     * MainActivity's expiry check shows its DeprecationDialog on each resume, and nothing closes it
     * (not cancelable; OK opens the store listing). Waits until it shows, presses OK as a user
     * would and takes the store intent that started, so that the test goes on behind the dialog.
     */
    public static void passDeprecationDialog(Activity activity) {
        waitFor(() -> activity.getFragmentManager().getFragments().stream().anyMatch(
                f -> f instanceof DeprecationDialog && ((DeprecationDialog) f).getDialog().isShowing()));
        DeprecationDialog dialog = (DeprecationDialog) activity.getFragmentManager().getFragments().stream()
                .filter(f -> f instanceof DeprecationDialog).reduce((a, b) -> b).get();
        dialog.getDialog().findViewById(R.id.buttonAcceptInfo).performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        if (store == null || !Intent.ACTION_VIEW.equals(store.getAction())) {
            throw new AssertionError("OK opened no store listing: " + store);
        }
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("Timed out waiting");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Texts of the snackbars showing in the activity's window. */
    public static List<String> snackbars(Activity activity) {
        List<String> texts = new ArrayList<>();
        collectSnackbars(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collectSnackbars(View view, List<String> texts) {
        if (view.getId() == R.id.snackbar_text) texts.add(((TextView) view).getText().toString());
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            collectSnackbars(((ViewGroup) view).getChildAt(i), texts);
        }
    }
}
