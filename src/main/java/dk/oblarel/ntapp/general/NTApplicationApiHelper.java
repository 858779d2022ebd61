/*
 * Static one-line pass-throughs to Activity.requestPermissions, the ShortcutInfo.Builder
 * constructor and Context.getSystemService(Class), platform calls added in API 23 or 25. Callers
 * must check the SDK level first, as NTApplication does before using the shortcut helpers.
 */
package dk.oblarel.ntapp.general;

import android.content.Context;
import android.content.pm.ShortcutInfo;

import dk.oblarel.ntapp.mvp.views.AddFavouriteActivity;
import dk.oblarel.ntapp.mvp.views.DepartureActivity;
import dk.oblarel.ntapp.mvp.views.IntroActivity;

/**
 * Wrappers around platform API calls that are only available on newer API levels.
 */
@SuppressWarnings("unused")
public final class NTApplicationApiHelper {

    public static void noop() {
    }

    public static void requestPermissions(DepartureActivity activity, String[] permissions, int code) {
        activity.requestPermissions(permissions, code);
    }

    public static void requestPermissions(IntroActivity activity, String[] permissions, int code) {
        activity.requestPermissions(permissions, code);
    }

    public static void requestPermissions(AddFavouriteActivity activity, String[] permissions, int code) {
        activity.requestPermissions(permissions, code);
    }

    public static ShortcutInfo.Builder newShortcutBuilder(Context context, String id) {
        return new ShortcutInfo.Builder(context, id);
    }

    /**
     * Returns a bare Object, so callers cast it to the service type they asked for, as
     * initialiseShortcuts does for ShortcutManager.
     */
    public static Object getSystemService(NTApplication application, Class<?> serviceClass) {
        return application.getSystemService(serviceClass);
    }

}
