/*
 * Drives MainActivity under Robolectric and checks the game screen's WebView. It covers the first
 * URL with its referrer, hardware acceleration from a setting, and the script sent on pause and
 * resume. It also covers the reload control, going back or asking to quit, and the error dialog
 * after a failed load. Each test builds a fresh activity after setUp prepares the host's media
 * handling.
 */
package jp.zenvania.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import jp.zenvania.Host;
import jp.zenvania.R;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Before
    public void setUp() {
        Host.setUpMedia();
    }

    /**
     * True when the window's flags include hardware acceleration, which the activity sets from the
     * isHardwareAccelerated setting.
     */
    private boolean hardwareAccelerated(MainActivity activity) {
        return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED) != 0;
    }

    @Test
    public void gameScreenLoadsTopWithReferrerAndFollowsTheScreen() throws Exception {
        // Both settings are stored before the activity is built, because it reads them while
        // starting. The referrer ad42 ends up as cid=ad42 on the first URL, and acceleration stays
        // off.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("installReferrer", "ad42").putBoolean("isHardwareAccelerated", false).commit();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        WebView webView = activity.findViewById(R.id.webView);
        ShadowWebView shadow = shadowOf(webView);
        Host.waitFor(() -> false, 50);
        assertEquals("https://app.example/top/index?cid=ad42", shadow.getLastLoadedUrl());
        assertEquals(false, hardwareAccelerated(activity));
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, webView.getSettings().getMixedContentMode());

        // Pausing pauses the WebView and asks the page to run window.onblur if it defines one;
        // resuming does the same with onfocus.
        controller.pause();
        Host.waitFor(() -> false, 50);
        assertTrue(shadow.wasOnPauseCalled());
        assertEquals("if (typeof window.onblur === 'function') window.onblur()", shadow.getLastEvaluatedJavascript());
        controller.resume();
        Host.waitFor(() -> false, 50);
        assertEquals("if (typeof window.onfocus === 'function') window.onfocus()", shadow.getLastEvaluatedJavascript());

        // Clicking the view with id 10 reloads the page exactly once.
        activity.findViewById(10).performClick();
        Host.waitFor(() -> false, 50);
        assertEquals(1, shadow.getReloadInvocations());
    }

    @Test
    public void hardwareAccelerationIsOnByDefault() {
        assertEquals(true, hardwareAccelerated(Robolectric.buildActivity(MainActivity.class).setup().get()));
    }

    @Test
    public void backGoesBackInThePageElseAsksToQuit() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowWebView shadow = shadowOf((WebView) activity.findViewById(R.id.webView));
        // With page history, the back key steps back in the WebView. Without it, a quit dialog
        // appears, and its positive button finishes the activity.
        shadow.setCanGoBack(true);
        activity.onBackPressed();
        Host.waitFor(() -> false, 50);
        assertEquals(1, shadow.getGoBackInvocations());

        shadow.setCanGoBack(false);
        activity.onBackPressed();
        Host.waitFor(() -> false, 50);
        assertEquals("[Exit / Quit the game?]", Host.dialogs().toString());
        Host.lastDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.waitFor(() -> false, 50);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void loadErrorHidesThePageAndOffersAReload() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        WebView webView = activity.findViewById(R.id.webView);
        ShadowWebView shadow = shadowOf(webView);
        // Error -2 with its description, followed by the finished callback, hides the page and
        // shows a dialog with that description; the dialog's positive button reloads.
        shadow.getWebViewClient().onReceivedError(webView, -2, "net::ERR_NAME_NOT_RESOLVED", "https://app.example/x");
        shadow.getWebViewClient().onPageFinished(webView, "https://app.example/x");
        Host.waitFor(() -> false, 50);
        assertEquals(View.GONE, webView.getVisibility());
        assertEquals("[Connection error / net::ERR_NAME_NOT_RESOLVED]", Host.dialogs().toString());

        AlertDialog dialog = Host.lastDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.waitFor(() -> false, 50);
        assertEquals(1, shadow.getReloadInvocations());
    }
}
