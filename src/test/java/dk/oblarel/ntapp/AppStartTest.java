/*
 * Runs the app's start under Robolectric against a local HTTP stub that TestSupport starts.
 * startApp starts the stub and clears the cached token and bus stop files. launch builds
 * SplashActivity from the launcher intent, checks that it finishes, and returns the intent it
 * started next. The first test follows a first launch into IntroActivity and waits for the data
 * fetched from the stub. The second marks the first launch as done and walks MainActivity's bottom
 * navigation.
 */
package dk.oblarel.ntapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;

import dk.oblarel.ntapp.general.NTApplication;
import dk.oblarel.ntapp.handlers.SharedPreferencesHandler;
import dk.oblarel.ntapp.handlers.StorageHandler;
import dk.oblarel.ntapp.models.restapi.AuthToken;
import dk.oblarel.ntapp.models.storage.LocationNTList;
import dk.oblarel.ntapp.mvp.views.IntroActivity;
import dk.oblarel.ntapp.mvp.views.MainActivity;
import dk.oblarel.ntapp.mvp.views.SplashActivity;
import dk.oblarel.ntapp.mvp.views.fragments.MainFavouritesFragment;
import dk.oblarel.ntapp.mvp.views.fragments.MainMenuFragment;
import dk.oblarel.ntapp.mvp.views.fragments.MainPurchaseFragment;
import dk.oblarel.ntapp.mvp.views.fragments.MainTicketsFragment;

/** Jobs 1 and 3: the start from the launcher, and MainActivity's four tabs. The stub is up before the app. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class AppStartTest {

    private Application startApp() {
        // Must come before RuntimeEnvironment.getApplication, which creates the lazily loaded
        // application.
        TestSupport.stub();
        Application app = RuntimeEnvironment.getApplication();
        // Left by earlier tests in this JVM; the replies to this start have not been handled yet.
        StorageHandler.getInstance(app).deleteFile(AuthToken.class, "CACHE_DIRECTORY", "FILE_AUTH_TOKEN.dat");
        StorageHandler.getInstance(app).deleteFile(LocationNTList.class, "CACHE_DIRECTORY", "FILE_BUSSTOPS.dat");
        return app;
    }

    private Intent launch(Application app) {
        // Read from the manifest, so the assertion below checks that the launcher entry is
        // SplashActivity.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(SplashActivity.class.getName(), launcher.getComponent().getClassName());
        // setup drives create, start and resume. SplashActivity must choose its next screen and
        // finish within those calls.
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup();
        assertTrue(splash.get().isFinishing());
        // Takes the intent SplashActivity started from the shadow application's queue. The tests
        // check only its target class.
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void firstLaunchOpensTheIntroWithTokenTermsPrivacyAndBusStopsFromTheStub() throws Exception {
        Application app = startApp();
        Intent next = launch(app);
        assertEquals(IntroActivity.class.getName(), next.getComponent().getClassName());
        // The application the test received is the one that NTApplication holds as its instance.
        assertSame(app, NTApplication.getInstance());

        StorageHandler storage = StorageHandler.getInstance(app);
        SharedPreferencesHandler prefs = new SharedPreferencesHandler(app);
        // The fetches finish asynchronously, so the test polls until all four are stored: token,
        // bus stops, terms and privacy policy.
        TestSupport.waitFor(() -> storage.readFile(AuthToken.class, "CACHE_DIRECTORY", "FILE_AUTH_TOKEN") != null
                && storage.readFile(LocationNTList.class, "CACHE_DIRECTORY", "FILE_BUSSTOPS") != null
                && !prefs.getTerms().isEmpty() && !prefs.getPrivacyPolicy().isEmpty());

        // A path relative to the directory the tests run in. The stored terms and privacy policy
        // must equal these files after UTF-8 decoding.
        String data = "stubs/server/data/";
        assertEquals(new String(Files.readAllBytes(Paths.get(data + "terms_en.html")), "UTF-8"), prefs.getTerms());
        assertEquals(new String(Files.readAllBytes(Paths.get(data + "privacy_en.html")), "UTF-8"), prefs.getPrivacyPolicy());
        JsonArray stops = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(data + "busstops.json")), "UTF-8")).getAsJsonArray();
        LocationNTList stored = storage.readFile(LocationNTList.class, "CACHE_DIRECTORY", "FILE_BUSSTOPS");
        // The counts must match, and the first stop's name must become the first stored entry's
        // address, so the order is kept.
        assertEquals(stops.size(), stored.getLocationNTList().size());
        assertEquals(stops.get(0).getAsJsonObject().get("name").getAsString(), stored.getLocationNTList().get(0).getAddress());

        // The stored token is one the stub issued: the stub accepts it.
        String token = storage.readFile(AuthToken.class, "CACHE_DIRECTORY", "FILE_AUTH_TOKEN").getAccessToken();
        // Uses a plain HttpURLConnection outside the app's OkHttp client, so no interceptor adds
        // or changes the header set below.
        HttpURLConnection check = (HttpURLConnection) new URL(TestSupport.stub().base + "api/rejseplanen/busstops").openConnection();
        check.setRequestProperty("Authorization", "Bearer " + token);
        // getResponseCode sends the request. A 200 shows that the stub accepts the stored token.
        assertEquals(200, check.getResponseCode());
    }

    @Test
    public void laterLaunchesOpenMainWithItsFourTabs() {
        Application app = startApp();
        // Marks the first launch as done, so SplashActivity starts MainActivity instead of the
        // intro.
        new SharedPreferencesHandler(app).setFirstTimeLaunch(false);
        Intent next = launch(app);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        TestSupport.passDeprecationDialog(main);
        TextView title = main.findViewById(R.id.toolbarTitle);
        TextView banner = main.findViewById(R.id.deprecated_banner_textview);
        // The banner must show exactly the resource text, and the first tab is purchase, with its
        // title in the toolbar.
        assertEquals(main.getString(R.string.deprecated_banner_text_after_may_1), banner.getText().toString());
        assertEquals(main.getString(R.string.activity_main_purchase), title.getText().toString());
        assertTrue(content(main) instanceof MainPurchaseFragment);

        BottomNavigationView navigation = main.findViewById(R.id.navigation);
        // Four menu items, one for each tab fragment checked below.
        assertEquals(4, navigation.getMenu().size());
        // After each tab switch, the test checks the fragment in R.id.content and the toolbar
        // state that tab sets.
        tab(main, R.id.navigation_tickets);
        assertTrue(content(main) instanceof MainTicketsFragment);
        assertEquals(main.getString(R.string.activity_main_tickets), title.getText().toString());
        tab(main, R.id.navigation_favourites);
        assertTrue(content(main) instanceof MainFavouritesFragment);
        assertEquals(main.getString(R.string.activity_main_favourites), title.getText().toString());
        assertEquals(View.VISIBLE, main.findViewById(R.id.addFavourite).getVisibility());
        tab(main, R.id.navigation_menu);
        assertTrue(content(main) instanceof MainMenuFragment);
        // The menu tab hides the toolbar. Returning to purchase shows it again and hides
        // addFavourite, which the favourites tab had shown.
        assertEquals(View.GONE, main.findViewById(R.id.toolbar).getVisibility());
        tab(main, R.id.navigation_purchase);
        assertTrue(content(main) instanceof MainPurchaseFragment);
        assertEquals(View.VISIBLE, main.findViewById(R.id.toolbar).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.addFavourite).getVisibility());
    }

    private static void tab(MainActivity main, int item) {
        // Clicks the navigation item's view, as a user tap would, instead of setting the selected
        // item directly.
        main.findViewById(item).performClick();
        // Calls TestSupport.waitFor with a condition that is already true, before the caller
        // checks what the click changed.
        TestSupport.waitFor(() -> true);
    }

    private static Fragment content(MainActivity main) {
        // The fragment now in the content container, which each tab switch replaces.
        return main.getSupportFragmentManager().findFragmentById(R.id.content);
    }
}
