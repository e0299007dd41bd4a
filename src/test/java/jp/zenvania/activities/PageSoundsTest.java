/*
 * Checks MainActivity's sounds driven by page URLs: background music, effects, voices, and voice
 * files from the app's sounds folder. It also checks the status script sent back to the page. bgm
 * reaches the activity's private bgmPlayer field by reflection to read the MediaPlayer's looping
 * flag and position.
 */
package jp.zenvania.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.TimeUnit;

import jp.zenvania.Host;
import jp.zenvania.R;
import jp.zenvania.audio.AudioPlayerBase;

@RunWith(RobolectricTestRunner.class)
public class PageSoundsTest {
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private WebView webView;
    private WebViewClient client;

    @Before
    public void setUp() throws Exception {
        Host.setUpMedia();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        webView = activity.findViewById(R.id.webView);
        client = shadowOf(webView).getWebViewClient();
        Host.waitFor(() -> false, 50);
    }

    private boolean open(String url) throws Exception {
        boolean taken = client.shouldOverrideUrlLoading(webView, url);
        Host.waitFor(() -> false, 20);
        return taken;
    }

    private String lastScript() {
        return shadowOf(webView).getLastEvaluatedJavascript();
    }

    private MediaPlayer bgm() throws Exception {
        return ((AudioPlayerBase) Host.field(activity, "bgmPlayer")).getPlayer();
    }

    @Test
    public void pageTriggersPlayTheirSoundsAndTheStatusesReachThePage() throws Exception {
        // bgm_01 plays as soon as the activity starts, and MUSIC_2_START switches to bgm_02,
        // looping.
        assertEquals(List.of("bgm_01"), Host.playing());
        assertFalse(open("https://app.example/a#BGMcheck{MUSIC_2_START}"));
        assertEquals(List.of("bgm_02"), Host.playing());
        assertTrue(bgm().isLooping());

        open("https://app.example/b#SEcheck{others_00001}");
        // voice_3 plays as cv_00003. CVEX plays a file by name from the sounds folder, so a.wav is
        // written there first.
        open("https://app.example/c#CVcheck{voice_3}");
        File sounds = activity.getFileStreamPath("sounds");
        sounds.mkdirs();
        Files.write(new File(sounds, "a.wav").toPath(), new byte[]{1});
        open("https://app.example/d#CVEXcheck{a.wav}");
        assertEquals(List.of("bgm_02", "se_others_00001", "cv_00003", "a.wav"), Host.playing());

        // 300 ms of looper time lets the short sounds end while the looping music keeps going, and
        // the page is told the CVEX file finished.
        shadowOf(Looper.getMainLooper()).idleFor(300, TimeUnit.MILLISECONDS);
        assertEquals(List.of("bgm_02"), Host.playing());
        assertTrue(lastScript(), lastScript().contains("onAudioStatusChanged(\"CVEX\",\"a.wav\",\"Finish\")"));

        open("https://app.example/e#BGMcheck{MUSIC_9_START}");
        // An unknown music name reports Failure, and a missing voice file reports Incapable.
        assertTrue(lastScript(), lastScript().contains("onAudioStatusChanged(\"BGM\",\"MUSIC_9_START\",\"Failure\")"));
        open("https://app.example/e#CVEXcheck{missing.wav}");
        assertTrue(lastScript(), lastScript().contains("onAudioStatusChanged(\"CVEX\",\"missing.wav\",\"Incapable\")"));

        // Although the earlier short sounds had ended, a page start leaves bgm_02 playing and
        // plays se_others_00001.
        client.onPageStarted(webView, "https://app.example/f", null);
        assertEquals(List.of("bgm_02", "se_others_00001"), Host.playing());
    }

    @Test
    public void bgmKeepsItsPositionOverAPause() throws Exception {
        // After 150 ms of looper time the music position is at least 150. Pausing stops every
        // sound, and resuming restarts bgm_01 at the exact position it had.
        shadowOf(Looper.getMainLooper()).idleFor(150, TimeUnit.MILLISECONDS);
        int position = bgm().getCurrentPosition();
        assertTrue(position >= 150);
        controller.pause();
        assertEquals(List.of(), Host.playing());
        controller.resume();
        Host.waitFor(() -> false, 20);
        assertEquals(List.of("bgm_01"), Host.playing());
        assertEquals(position, bgm().getCurrentPosition());
    }
}
