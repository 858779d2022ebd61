/*
 * Forces an outdated install to update by comparing the installed version name with a version
 * string fetched over HTTP. checkAndForceUpdate parses the local version first and then enqueues
 * the request asynchronously. The OkHttp callback parses the response body, and when mustUpdate
 * finds the installed major or minor behind, it posts a non-cancelable dialog to the activity's UI
 * thread. The dialog's only button opens the store page for this package. A network failure or any
 * parse failure ends the check with logging only and no dialog.
 */
package dk.oblarel.ntapp.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import dk.oblarel.ntapp.R;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import timber.log.Timber;

/**
 * Compares the installed version name with the version served at the forced_update_url setting.
 */
public class ForcedUpdater {
    /**
     * The activity supplies resources, package info, the UI thread and the dialog's window. It
     * stays referenced while the request is in flight.
     */
    private Activity mContext;

    /**
     * One HTTP client is shared by all instances.
     */
    private static final OkHttpClient mClient = new OkHttpClient();

    public ForcedUpdater(Activity context) {
        mContext = context;
    }

    public void checkAndForceUpdate() {
        /**
         * current app version
         */
        ForcedUpdaterVersion appVersion;
        try {
            // An empty version name from currentAppVersion fails to parse here, so no request is
            // sent.
            appVersion = new ForcedUpdaterVersion(currentAppVersion());
        } catch (Exception e) {
            // Something wrong with current app version, abort
            FirebaseCrashlytics.getInstance().recordException(e);
            return;
        }

        /**
         * download and validate valid version number
         */
        downloadValidVersionNumber().enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Timber.w("Could not check most updated version");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // try to get app version string
                String validVersionString;
                try {
                    validVersionString = response.body().string();
                } catch (Exception e) {
                    // cannot parse string, abort
                    FirebaseCrashlytics.getInstance().recordException(e);
                    return;
                }

                // try to parse response to version object
                ForcedUpdaterVersion validVersion;
                try {
                    validVersion = new ForcedUpdaterVersion(validVersionString);
                } catch (Exception e) {
                    // cannot parse response, abort
                    FirebaseCrashlytics.getInstance().recordException(e);
                    return;
                }

                if (mustUpdate(appVersion, validVersion)) {
                    showDialog();
                }
            }
        });
    }

    /**
     * Checks if update/upgrade is eligible
     */
    public boolean mustUpdate(ForcedUpdaterVersion current, ForcedUpdaterVersion newest) {
        if (current == null || newest == null) {
            return false;
        }

        if (current.getMajor() < newest.getMajor() ||
            (current.getMajor() == newest.getMajor() && current.getMinor() < newest.getMinor())) {
            return true;
        }

        return false;
    }

    /**
     * Prompts dialog to user
     */
    private void showDialog() {
        // The dialog is not cancelable and has only a positive button, so back presses and outside
        // taps do not dismiss it.
        Runnable dialogRunnable = new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(mContext, R.style.AppTheme_Dialog)
                    .setTitle(mContext.getString(R.string.forcedupdate_title))
                    .setMessage(R.string.forcedupdate_message)
                    .setCancelable(false)
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            openGooglePlay();
                        }
                    })
                    .setIcon(android.R.drawable.ic_dialog_alert).show();
            }
        };
        mContext.runOnUiThread(dialogRunnable);
    }

    /**
     * Opens Google Play
     */
    private void openGooglePlay() {
        // Tries the market: scheme first and falls back to the Play Store web page when no store
        // app handles it.
        String appPackageName = mContext.getPackageName();
        try {
            mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
        } catch (ActivityNotFoundException anfe) {
            mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
        }
    }

    /**
     * Gets valid version number from endpoint
     */
    public Call downloadValidVersionNumber() {
        // building a basic GET request to the URL given. This URL should return a valid version number.
        Request request = new Request.Builder()
                .url(mContext.getString(R.string.forced_update_url))
                .build();

        return mClient.newCall(request);
    }

    /**
     * Gets current app version
     */
    public String currentAppVersion() {
        try {
            PackageInfo pInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
            return pInfo.versionName;
        } catch (PackageManager.NameNotFoundException | NullPointerException e) {
            Timber.e(e);
        }
        return "";
    }
}
