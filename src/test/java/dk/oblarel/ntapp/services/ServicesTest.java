/*
 * Robolectric tests of two app services. One test checks that the messaging service turns a
 * data-only push into a notification with title, channel, picture and a tap intent. The other
 * checks that ConnectivityReceiver turns system connectivity broadcasts into local broadcasts,
 * sending one only when the connected state changes. The static block sets a URL content handler
 * before any test runs, since URLConnection.getContent decides what object an image download
 * yields.
 */
package dk.oblarel.ntapp.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.IOException;
import java.net.ContentHandler;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import dk.oblarel.ntapp.TestSupport;
import dk.oblarel.ntapp.mvp.views.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class ServicesTest {
    static {
        // On Android URLConnection.getContent() gives the stream; the desktop JVM would turn a PNG
        // into an AWT image source instead.
        try {
            // The factory can be set only once per JVM. A second call throws an Error, which is
            // caught, so a handler set earlier stays in place. Every MIME type gets the same
            // handler.
            URLConnection.setContentHandlerFactory(type -> new ContentHandler() {
                @Override
                public Object getContent(URLConnection connection) throws IOException {
                    return connection.getInputStream();
                }
            });
        } catch (Error alreadySet) {
        }
    }

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void dataOnlyPushPostsANotificationWithItsTitleAndImageThatOpensMain() {
        // Only data fields, with no notification payload, so the service itself must build the
        // notification.
        RemoteMessage message = new RemoteMessage.Builder("app@fcm")
                .addData("title", "Christmas market")
                .addData("description", "Extra buses all weekend")
                .addData("image_url", TestSupport.stub().base + "images/julemarked.png")
                .build();
        // onMessageReceived is called directly on a created service rather than arriving through
        // the messaging library.
        Robolectric.buildService(FirebaseMessagingService.class).create().get().onMessageReceived(message);

        NotificationManager manager = context.getSystemService(NotificationManager.class);
        // The first posted notification; if none was posted, get(0) throws
        // IndexOutOfBoundsException.
        Notification n = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Christmas market", n.extras.getString(Notification.EXTRA_TITLE));
        assertNotNull(manager.getNotificationChannel(n.getChannelId()));
        assertNotNull(n.extras.getParcelable(Notification.EXTRA_PICTURE));
        assertEquals(MainActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void eachNetworkChangeSendsOneLocalBroadcast() {
        List<Boolean> sent = new ArrayList<>();
        // Records each broadcast's connected flag; a missing extra counts as true.
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                sent.add(intent.getBooleanExtra(ConnectivityReceiver.NETWORK_IS_CONNECTED, true));
            }
        }, new IntentFilter(ConnectivityReceiver.NETWORK_CONNECTIVITY_UPDATE));
        ConnectivityManager cm = context.getSystemService(ConnectivityManager.class);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);

        shadowOf(cm).setActiveNetworkInfo(wifi);
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // The first change to connected also sends a broadcast, which the clear below drops.
        TestSupport.waitFor(() -> ConnectivityReceiver.isConnected());
        sent.clear();
        // The same state again sends nothing.
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        TestSupport.waitFor(() -> true);
        // Without a network the platform reports no active network at all.
        shadowOf(cm).setActiveNetworkInfo(null);
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        TestSupport.waitFor(() -> !sent.isEmpty());
        shadowOf(cm).setActiveNetworkInfo(wifi);
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        TestSupport.waitFor(() -> sent.size() > 1);
        // Exactly [false, true]: a broadcast for the repeated connected state would have put a
        // true first.
        assertEquals(List.of(false, true), sent);
    }
}
