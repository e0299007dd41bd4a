package jp.zenvania.support;

import static org.junit.Assert.assertEquals;

import android.util.Log;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EventTrackerTest {
    private static List<String> adjustEvents() {
        List<String> events = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Adjust")) {
            if (item.type == Log.INFO) events.add(item.msg);
        }
        return events;
    }

    @Test
    public void onlyASixCharacterPartyTrackIdOrAnAdjustIdIsAnAdjustToken() {
        EventTracker.sendMatchedEvent(RuntimeEnvironment.getApplication(), "https://a/x?partyTrackId=abcdefg");
        EventTracker.sendMatchedEvent(RuntimeEnvironment.getApplication(), "https://a/x?partyTrackId=abc123#adjustId");
        EventTracker.sendMatchedEvent(RuntimeEnvironment.getApplication(), "https://a/x?partyTrackId=abc123&adjustId=");
        assertEquals(List.of(), adjustEvents());
        EventTracker.sendMatchedEvent(RuntimeEnvironment.getApplication(), "https://a/x?adjustId=tok9");
        assertEquals(List.of("trackEvent tok9"), adjustEvents());
    }
}
