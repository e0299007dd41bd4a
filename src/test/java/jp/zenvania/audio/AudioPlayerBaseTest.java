/*
 * Checks the CV, CVEX, SE and BGM players built on AudioPlayerBase. Each player acts only on a URL
 * carrying its own #TAGcheck{argument} marker. Each one reports outcomes to a single static
 * listener, which is recorded here as "category trigger status" strings. The tests cover tag
 * matching, the BGM player keeping the track already playing, a sound switched off in preferences,
 * and the ?X_OFF settings URLs.
 */
package jp.zenvania.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.preference.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.List;

import jp.zenvania.Host;

@RunWith(RobolectricTestRunner.class)
public class AudioPlayerBaseTest {
    private final List<String> events = new ArrayList<>();
    private Application context;
    private SharedPreferences preferences;

    @Before
    public void setUp() {
        Host.setUpMedia();
        context = RuntimeEnvironment.getApplication();
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // The listener is set through a static method, so it is set again before each test to
        // point at that test's fresh events list.
        AudioPlayerBase.setListener((category, trigger, status) -> events.add(category + " " + trigger + " " + status));
    }

    @Test
    public void triggersPlayOnlyTheirOwnSounds() {
        CVPlayer cv = new CVPlayer(context, preferences);
        CVEXPlayer cvex = new CVEXPlayer(context, preferences);
        SEPlayer se = new SEPlayer(context, preferences);
        assertFalse(cv.playMatched("https://a/#CVEXcheck{voice_1}"));
        assertFalse(se.playMatched("https://a/#CVcheck{voice_1}"));
        assertTrue(cv.playMatched("https://a/#CVcheck{voice_1}"));
        // A name that is no known sound reports Incapable. The earlier misses logged nothing, so
        // this is the only event.
        assertFalse(cvex.playMatched("https://a/#CVEXcheck{none.wav}"));
        assertEquals(List.of("CVEX none.wav Incapable"), events);
    }

    @Test
    public void theTrackPlayingIsNotRestartedAndAnUnknownOneFails() {
        BGMPlayer bgm = new BGMPlayer(context, preferences);
        MediaPlayer first = bgm.getPlayer();
        // Asking again for the track the new player starts on returns false and keeps the same
        // MediaPlayer.
        assertFalse(bgm.playMatched("https://a/#BGMcheck{MUSIC_1_START}"));
        assertSame(first, bgm.getPlayer());
        // An unknown track reports Failure, whereas a sound that is off reports Incapable.
        assertFalse(bgm.playMatched("https://a/#BGMcheck{MUSIC_7_START}"));
        assertEquals(List.of("BGM MUSIC_7_START Failure"), events);
        // A different known track is played with a new MediaPlayer instead of the first one.
        assertTrue(bgm.playMatched("https://a/#BGMcheck{MUSIC_02_START}"));
        assertNotSame(first, bgm.getPlayer());
    }

    @Test
    public void aSoundThatIsOffReportsIncapable() {
        preferences.edit().putBoolean(SEPlayer.PREF_KEY, false).commit();
        List<MediaPlayer> made = new ArrayList<>();
        // Records every MediaPlayer created, so the test can see that the one made before the
        // switch was checked ends in state END.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> made.add(player));
        SEPlayer se = new SEPlayer(context, preferences);
        assertFalse(se.playMatched("https://a/#SEcheck{others_00001}"));
        // With SE off, the player holds no MediaPlayer afterwards.
        assertEquals(null, se.getPlayer());
        assertEquals(List.of("SE others_00001 Incapable"), events);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(made.get(0)).getState());
    }

    @Test
    public void aSettingChangesOnlyItsOwnSwitchAndCvexHasNone() {
        SEPlayer se = new SEPlayer(context, preferences);
        // A setting for another sound returns false and changes nothing here; the player's own
        // SE_OFF returns true and turns playing off.
        assertFalse(se.updatePref("https://a/?BGM_OFF"));
        assertTrue(se.updatePref("https://a/?SE_OFF"));
        assertFalse(se.canPlay());
        // CVEX has no switch of its own. CV_OFF is not applied through it, and the stored CV
        // setting still reads as its default of true.
        assertFalse(new CVEXPlayer(context, preferences).updatePref("https://a/?CV_OFF"));
        assertTrue(preferences.getBoolean(CVPlayer.PREF_KEY, true));
    }
}
