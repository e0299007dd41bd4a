/*
 * Checks how PreferenceSender picks a sender from a URL and builds its parameters from stored
 * settings. The trigger is found anywhere in the URL, even after a fragment, and a bare PUSH_CHECK
 * picks no sender at all.
 */
package jp.zenvania;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PreferenceSenderTest {
    @Test
    public void triggersMatchAnywhereAndMissingSettingsAreSentEmpty() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        preferences.edit().putString("pushType", "fcm").commit();
        assertNull(PreferenceSender.getSender("https://a/PUSH_CHECK"));
        PreferenceSender on = PreferenceSender.getSender("https://a/b#x?PUSH_CHECK_ON");
        assertEquals("registerPushUserId", on.getActionName());
        // pushUserId was never stored, so puid is sent as an empty string rather than left out.
        assertEquals(Map.of("ptype", "fcm", "puid", ""), on.getParams(preferences));
        assertEquals(Map.of(), PreferenceSender.getSender("https://a/PUSH_CHECK_OFF").getParams(preferences));
    }
}
