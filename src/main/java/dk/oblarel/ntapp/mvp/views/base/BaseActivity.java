/*
 * Common base for the app's activities. It locks every subclass to portrait and stops shared
 * location updates when the activity pauses. It also offers shortcuts for launching another
 * activity by class, with optional extras and an optional finish of the current one.
 */
package dk.oblarel.ntapp.mvp.views.base;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import dk.oblarel.ntapp.utils.Common;

import timber.log.Timber;

public abstract class BaseActivity extends AppCompatActivity {

    //============== ACTIVITY LIFECYCLE ==============//

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Requested before the superclass onCreate, so the orientation is set as the activity is
        // created.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent receiveData) {
        super.onActivityResult(reqCode, resultCode, receiveData);
    }

    @Override
    public void onPause(){
        super.onPause();

        // The listener and manager are static fields on Common, shared across activities. The
        // manager must be set whenever the listener is.
        if (Common.mLocationListener != null){
            Common.mLocationManager.removeUpdates(Common.mLocationListener);
        }
    }

    //============== UTILS METHODS ==============//

    protected void finishActivity(){
        // Any exception from finish is logged rather than thrown.
        try {
            finish();
        } catch (Exception e) {
            Timber.e(e,  "Context is not activity");
        }
    }

    protected void startActivity(Class<?> cls){
        startActivity(cls, false, null);
    }

    protected void startActivity(Class<?> cls, boolean finish){
        startActivity(cls, finish, null);
    }

    /**
     * The other overloads delegate here. A null bundle adds no extras, and the target is started
     * first, with this activity finished afterwards only when asked.
     */
    protected void startActivity(Class<?> cls, boolean finish, Bundle bundle){

        Intent intent = new Intent(this, cls);

        if (bundle != null){
            intent.putExtras(bundle);
        }

        startActivity(intent);

        if (finish){
            finish();
        }
    }
}
