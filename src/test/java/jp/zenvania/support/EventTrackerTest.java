/*
 * Feeds URLs to EventTracker.sendMatchedEvent and checks only the Adjust lines. A seven-character
 * partyTrackId sends no Adjust event. Nor does abc123 with adjustId only in the fragment, nor
 * abc123 with an empty adjustId. Only adjustId=tok9 sends tok9.
 */
package jp.zenvania.support;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import jp.zenvania.Host;

@RunWith(RobolectricTestRunner.class)
public class EventTrackerTest {
    /**
     * Lines that do not start with Adjust are dropped, so PartyTrack or Firebase lines logged by
     * the same calls cannot affect the checks.
     */
    private static List<String> adjustEvents() {
        return Host.events().stream().filter(event -> event.startsWith("Adjust ")).toList();
    }

    @Test
    public void onlyASixCharacterPartyTrackIdOrAnAdjustIdIsAnAdjustToken() {
        EventTracker.sendMatchedEvent(RuntimeEnvironment.getApplication(), "https://a/x?partyTrackId=abcdefg");
        EventTracker.sendMatchedEvent(RuntimeEnvironment.getApplication(), "https://a/x?partyTrackId=abc123#adjustId");
        EventTracker.sendMatchedEvent(RuntimeEnvironment.getApplication(), "https://a/x?partyTrackId=abc123&adjustId=");
        assertEquals(List.of(), adjustEvents());
        EventTracker.sendMatchedEvent(RuntimeEnvironment.getApplication(), "https://a/x?adjustId=tok9");
        assertEquals(List.of("Adjust trackEvent tok9"), adjustEvents());
    }
}
