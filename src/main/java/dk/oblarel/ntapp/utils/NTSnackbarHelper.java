package dk.oblarel.ntapp.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.google.android.material.snackbar.Snackbar;

import dk.oblarel.ntapp.R;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import timber.log.Timber;

/**
 * Shows styled snackbars. Several messages are shown one at a time, in list order.
 */
public class NTSnackbarHelper {

    /**
     * Shows one or multiple messages as snackbar
     *
     * @param context  Context
     * @param messages List
     * @param view     View to attach snackbar to
     */
    public static void handleAndShowMessages(Context context, List<HashMap> messages, View view) {
        if (context == null) {
            return;
        }

        // Each map's "message" value must be a String or the cast throws. A missing key queues
        // null.
        if (messages != null && messages.size() > 0) {
            Queue<String> messageQueue = new LinkedList<>();

            for (HashMap message: messages) {
                messageQueue.offer((String) message.get("message"));
            }

            displaySnackbar(context, messageQueue, view);
        }
    }

    /**
     * Shows a style correct snackbar with a message
     *
     * @param context Context
     * @param message String
     * @param view    View to attach snackbar to
     * @param success boolean
     */
    public static void show(Context context, String message, View view, boolean success) {
        Drawable icon;

        if (success) {
            // The icon is chosen by the success flag: success or error.
            icon = context.getResources().getDrawable(R.drawable.ic_snack_success);
        } else {
            icon = context.getResources().getDrawable(R.drawable.ic_snack_error);
        }

        try {
            // Button colour 0 is fully transparent. Any failure, including a null snackbar from
            // BuildSnackbar, is caught and logged, so a failed message never crashes the caller.
            new NTSnackbar(
                    message,
                    context.getResources().getColor(R.color.colorSnackBG),
                    context.getResources().getColor(R.color.colorSnackText),
                    0, icon
            ).BuildSnackbar(view).setDuration(Snackbar.LENGTH_LONG).show();
        } catch (Exception e) {
            // snackbar could not be built or shown
            Timber.w(e);
        }
    }

    /**
     * Displays a stylecorrect snackbar with text
     *
     * @param messageQueue Queue
     * @param view         View to attach snackbar to
     */
    private static void displaySnackbar(final Context context, final Queue<String> messageQueue, final View view) {
        // The queue must be non-empty on entry. Each call takes one message off the head.
        if (context == null) {
            return;
        }

        Snackbar snackbar = new NTSnackbar(
                messageQueue.poll(),
                context.getResources().getColor(R.color.colorSnackBG),
                context.getResources().getColor(R.color.colorSnackText),
                0,
                context.getResources().getDrawable(R.drawable.ic_snack_info)
        ).BuildSnackbar(view);
        // As in show(), a view without a snackbar parent, such as a fragment's view after it was
        // destroyed, shows nothing instead of crashing.
        if (snackbar == null) {
            return;
        }
        snackbar.setDuration(Snackbar.LENGTH_LONG);

        // Chains the queue: the next message is shown only after the previous one is dismissed, so
        // messages never overlap.
        snackbar.addCallback(new Snackbar.Callback() {
            @Override
            public void onDismissed(Snackbar snackbar, int event) {
                if (messageQueue.size() > 0) {
                    displaySnackbar(context, messageQueue, view);
                }
            }

            @Override
            public void onShown(Snackbar snackbar) {
                // do nothing
            }
        });
        snackbar.show();
    }
}
