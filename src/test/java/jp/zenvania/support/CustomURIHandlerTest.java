/*
 * Checks that CustomURIHandler gives a usable handler only for a #start_web: marker, and that
 * parseURI keeps the link after the first marker but stops before a second one.
 */
package jp.zenvania.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CustomURIHandlerTest {
    @Test
    public void onlyAStartWebMarkerWithALinkOpensOutside() {
        assertFalse(CustomURIHandler.handler("").canHandle());
        assertFalse(CustomURIHandler.handler("https://app.example/a#SEcheck{x}").canHandle());
        assertTrue(CustomURIHandler.handler("https://app.example/a#start_web:https://example.org/").canHandle());
        assertEquals("https://example.org/a",
                CustomURIHandler.ExternalWebBrowserHandler.parseURI("x#start_web:https://example.org/a#start_web:https://b/").toString());
    }
}
