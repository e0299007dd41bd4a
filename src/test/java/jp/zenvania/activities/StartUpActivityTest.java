/*
 * Drives StartUpActivity under Robolectric. One test opens it from a deep-link intent and checks
 * the start screen, the stored referrer and a preference saved earlier, then taps start. The other
 * calls playVoiceRandom many times with two equal weights and expects both voices to come out.
 */
package jp.zenvania.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import jp.zenvania.Host;
import jp.zenvania.R;

@RunWith(RobolectricTestRunner.class)
public class StartUpActivityTest {
    @Before
    public void setUp() {
        Host.setUpMedia();
    }

    @Test
    public void startScreenKeepsReferrerAndOldSettingsThenTapOpensGameWithAVoice() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // This value is written to the preferences file named activities.MainActivity before
        // start-up. The later check reads it from the default preferences with true as its
        // default, so only a carried-over false passes.
        context.getSharedPreferences("activities.MainActivity", Context.MODE_PRIVATE).edit().putBoolean("playSE", false).commit();
        // The cid query value of this deep link, ad42, is what the test expects stored as
        // installReferrer.
        StartUpActivity activity = Host.startUp(new Intent(Intent.ACTION_VIEW, Uri.parse("zenvania://start?cid=ad42")));

        View button = activity.findViewById(R.id.startButton);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.startImageView).getVisibility());
        assertEquals(View.VISIBLE, button.getVisibility());
        // A non-null animation shows that the start button was animated at start-up.
        assertNotNull(button.getAnimation());
        assertEquals("ad42", PreferenceManager.getDefaultSharedPreferences(context).getString("installReferrer", null));
        assertEquals(false, PreferenceManager.getDefaultSharedPreferences(context).getBoolean("playSE", true));

        button.performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        List<String> playing = Host.playing();
        assertEquals(1, playing.size());
        // The tap must start exactly one voice, named cv_00001 through cv_00007.
        assertTrue(playing.get(0).matches("cv_0000[1-7]"));
    }

    @Test
    public void everyWeightedVoiceGetsPlayed() throws Exception {
        StartUpActivity activity = Host.startUp(null);
        HashMap<String, Integer> weights = new HashMap<>();
        weights.put("voice_00001", 1);
        weights.put("voice_00002", 1);
        // If each pick gives the two voices even odds, the chance that 40 picks miss one of them
        // is 2 × 0.5^40, about 1.8e-12.
        for (int i = 0; i < 40; i++) {
            activity.playVoiceRandom(weights);
        }
        // The weight keys are voice_ names, but the sounds are expected under cv_ names with the
        // same number.
        assertEquals(new HashSet<>(List.of("cv_00001", "cv_00002")), new HashSet<>(Host.sounds(false)));
    }
}
