/*
 * Sets up process-wide state when the app starts: the Realm default configuration, vector
 * drawables from resources, multidex, and the screen height stored in the static windowHeight. The
 * constructor stores the instance in a static field, so getContext and getInstance return the
 * application from anywhere once it is constructed. It also holds an Activity reference that
 * callers set and read, and it registers itself as an observer of the whole-process lifecycle.
 */
package com.valmetec.tukiparent;

import android.app.Activity;
import android.content.Context;
import android.view.Display;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.valmetec.tukiparent.common.Constants;

import io.realm.Realm;
import io.realm.RealmConfiguration;

public class TukiParentApplication extends MultiDexApplication implements LifecycleObserver {

    public static final String TAG = TukiParentApplication.class.getSimpleName();

    private static TukiParentApplication _intance = null;
    Activity activity;
    public static int windowHeight;

    /**
     * Assigning here, not in onCreate, makes the static accessors non-null as soon as the
     * application object exists.
     */
    public TukiParentApplication() {
        _intance = this;
    }

    public static Context getContext() {
        return _intance;
    }

    public static synchronized TukiParentApplication getInstance() {
        return _intance;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        Realm.init(TukiParentApplication.this);
        // When the stored schema version differs from Constants.DATABASE_VERSION, Realm deletes
        // the database file and starts empty instead of running a migration.
        RealmConfiguration configuration = new RealmConfiguration.Builder()
                .name("tukiparent.realm")
                .schemaVersion(Constants.DATABASE_VERSION)
                .deleteRealmIfMigrationNeeded()
                .build();

        Realm.setDefaultConfiguration(configuration);
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        MultiDex.install(this);
        // Reads the height in pixels once, at startup. Later rotation or resizing does not update
        // windowHeight, because this method is only called here.
        readWindowHeight();
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);

    }

    public Activity getActivity() {
        return activity;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    private void readWindowHeight(){
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        windowHeight = display.getHeight();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        System.out.println("On Low Memory");
    }
}
