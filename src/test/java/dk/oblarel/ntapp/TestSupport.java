package dk.oblarel.ntapp;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import java.net.URI;
import java.util.function.BooleanSupplier;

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
                String url = RuntimeEnvironment.getApplication().getString(R.string.nt_api_url);
                stub = BackendStub.start(URI.create(url).getPort());
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        return stub;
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
}
