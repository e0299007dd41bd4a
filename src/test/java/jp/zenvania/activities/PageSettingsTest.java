/*
 * Checks what MainActivity does with settings and commands carried in page URLs. These are sound
 * and acceleration switches in the query, an external link in the fragment, tracking ids and the
 * push setting. Each test gets a fresh activity and drives its WebViewClient directly through
 * open.
 */
package jp.zenvania.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import jp.zenvania.Host;
import jp.zenvania.R;

/** Settings, external links, event tracking and the push setting, from page URLs. */
@RunWith(RobolectricTestRunner.class)
public class PageSettingsTest {
    private MainActivity activity;
    private WebView webView;
    private WebViewClient client;
    private SharedPreferences preferences;

    @Before
    public void setUp() throws Exception {
        Host.setUpMedia();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        webView = activity.findViewById(R.id.webView);
        client = shadowOf(webView).getWebViewClient();
        preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        Host.waitFor(() -> false, 50);
    }

    /**
     * Returns whether the app took the URL instead of letting the page load it, after a short wait
     * for any work the URL set off.
     */
    private boolean open(String url) throws Exception {
        boolean taken = client.shouldOverrideUrlLoading(webView, url);
        Host.waitFor(() -> false, 20);
        return taken;
    }


    @Test
    public void settingsInPageUrlsTurnSoundsAndAccelerationOnAndOff() throws Exception {
        // BGM_OFF stops the music, and the page still loads the URL. A music request while off
        // plays nothing, yet BGM_ON then plays bgm_02, the track requested while music was off.
        assertEquals(false, open("https://app.example/a?BGM_OFF"));
        assertEquals(List.of(), Host.playing());
        open("https://app.example/b#BGMcheck{MUSIC_2_START}");
        assertEquals(List.of(), Host.playing());
        open("https://app.example/c?BGM_ON");
        assertEquals(List.of("bgm_02"), Host.playing());

        // With effects and voices off, the voice request, the effect request and the page start
        // all play nothing new.
        open("https://app.example/d?SE_OFF&CV_OFF#CVcheck{voice_2}");
        open("https://app.example/e#SEcheck{others_00001}");
        client.onPageStarted(webView, "https://app.example/e", null);
        assertEquals(List.of("bgm_02"), Host.playing());

        open("https://app.example/f?HW_OFF");
        assertEquals(false, preferences.getBoolean("isHardwareAccelerated", true));
        // Several switches in one query all apply, while CV_OFF from earlier stays stored as
        // false.
        open("https://app.example/f?SE_ON&HW_ON");
        assertEquals(true, preferences.getBoolean("isHardwareAccelerated", false));
        assertEquals(true, preferences.getBoolean("playSE", false));
        assertEquals(false, preferences.getBoolean("playCV", true));
    }

    @Test
    public void startWebOpensTheLinkOutsideAndThePageStays() throws Exception {
        assertTrue(open("https://app.example/a#start_web:https://example.org/news"));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://example.org/news", intent.getDataString());
        // The WebView keeps its first URL, and with no referrer stored, cid is empty.
        assertEquals("https://app.example/top/index?cid=", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void trackingIdsInPageUrlsSendEvents() throws Exception {
        open("https://app.example/a?partyTrackId=abc123");
        // One partyTrackId yields three events. When adjustId is also present, the second event
        // uses it and the other two keep partyTrackId. Events accumulate, so the second check
        // reads indexes 3 to 5.
        assertEquals(List.of("PartyTrack event abc123", "Adjust trackEvent abc123", "Firebase logEvent abc123"), Host.events());
        open("https://app.example/a?partyTrackId=abcdefg&adjustId=xyz12");
        assertEquals(List.of("PartyTrack event abcdefg", "Adjust trackEvent xyz12", "Firebase logEvent abcdefg"),
                Host.events().subList(3, 6));
    }

    @Test
    public void pushSettingIsSentToTheServer() throws Exception {
        preferences.edit().putString("pushType", "fcm").putString("pushUserId", "u 1").commit();
        assertTrue(open("http://127.0.0.1:8080/my?PUSH_CHECK_ON"));
        String sent = shadowOf(webView).getLastLoadedUrl();
        // PUSH_CHECK_ON loads the send path on the same host with ptype and puid, the space in u 1
        // encoded as %20. PUSH_CHECK_OFF loads that path with no query at all.
        assertTrue(sent, sent.startsWith("http://127.0.0.1:8080/app/send/registerPushUserId?"));
        assertTrue(sent, sent.contains("ptype=fcm") && sent.contains("puid=u%201"));
        assertTrue(open("https://app.example/my?PUSH_CHECK_OFF"));
        assertEquals("https://app.example/app/send/registerPushUserId", shadowOf(webView).getLastLoadedUrl());
    }
}
