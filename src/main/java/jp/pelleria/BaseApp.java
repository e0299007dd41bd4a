/*
 * Sets up the application process: it configures Adjust when EventTracker allows it, initializes
 * Firebase, turns on Crashlytics collection and initializes OneSignal, and only then publishes
 * itself as the static instance. AdjustLifecycleCallbacks is registered on the application before
 * Adjust starts, so every activity's resume and pause from then on is forwarded to Adjust. The
 * public mCurrentActivity and mHandler fields are shared mutable state for other code.
 */
package jp.pelleria;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

import androidx.multidex.MultiDexApplication;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.google.firebase.FirebaseApp;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.onesignal.OneSignal;

import jp.pelleria.activities.Crz7UnityPlayerActivity;
import jp.pelleria.support.EventTracker;

public class BaseApp extends MultiDexApplication {

    private static final String[]   CHROMIUM_INIT_SWITCHES = {
            "Xwalk",
            "--disable-pull-to-refresh-effect",
            "--disable-overscroll-edge-effect",
    };

    /**
     * Assigned only at the end of onCreate, so getInstance returns null to any caller that runs
     * before that point.
     */
    private static BaseApp   sInstance;
    /**
     * onCreate leaves both public fields null, so readers must handle null until something assigns
     * them.
     */
    public Crz7UnityPlayerActivity mCurrentActivity;
    public Handler           mHandler;

    public static BaseApp getInstance() {
        return sInstance;
    }


    public boolean    isUnityEnable()   { return  true; }

    public void setCurrentUnityActivity(Crz7UnityPlayerActivity a) {};

    protected void receiveFromUnity(String eventName, String data) {};

    @Override
    public void onCreate() {
        super.onCreate();

        // Adjust setup is gated by the same non-empty token check that EventTracker uses before
        // sending each Adjust event.
        if (EventTracker.canUseAdjust()) {
            final String ENVIRONMENT_PRODUCTION = "production";
            AdjustConfig config = new AdjustConfig(this, "YOUR_ADJUST_APP_TOKEN", ENVIRONMENT_PRODUCTION);

            config.setAppSecret(
                    0L,
                    0L,
                    0L,
                    0L,
                    0L
            );

            // Registered before Adjust.onCreate and before any activity exists, so no activity
            // transition is missed.
            registerActivityLifecycleCallbacks(new AdjustLifecycleCallbacks());
            Adjust.onCreate(config);

        }

        if (EventTracker.canUseFirebase()) {
            FirebaseApp.initializeApp(this);
        }
        // Runs whether or not canUseFirebase passed, so it relies on a default FirebaseApp being
        // available.
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);

        initCommandLineForXWalk();

        OneSignal.initWithContext(this);
        OneSignal.setAppId(BuildConfig.ONE_SIGNAL_APP_ID);
        OneSignal.setNotificationWillShowInForegroundHandler(null);
        OneSignal.unsubscribeWhenNotificationsAreDisabled(true);

        // Set last, so getInstance returns null to any code that runs during the setup above.
        sInstance = this;
    }

    /**
     * Only resume and pause are forwarded, which lets Adjust follow each activity's move to the
     * foreground and back.
     */
    private static final class AdjustLifecycleCallbacks implements ActivityLifecycleCallbacks {

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            // do nothing
        }

        @Override
        public void onActivityResumed(Activity activity) {
            Adjust.onResume();
        }

        @Override
        public void onActivityPaused(Activity activity) {
            Adjust.onPause();
        }

        @Override
        public void onActivityStopped(Activity activity) {
            // do nothing
        }

        @Override
        public void onActivityStarted(Activity activity) { }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) { }

        @Override
        public void onActivityDestroyed(Activity activity) { }
    }

    private void initCommandLineForXWalk() {
    }
}
