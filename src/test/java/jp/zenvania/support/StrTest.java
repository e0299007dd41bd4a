/*
 * Checks the Str string helpers, each once with a match and once with its marker missing, where
 * they give null.
 */
package jp.zenvania.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;

public class StrTest {
    @Test
    public void customSchemeArgumentRunsFromTheTagToTheLastBrace() {
        assertEquals("MUSIC_2_START", Str.getCustomSchemeArgument("BGMcheck", "https://a/b#BGMcheck{MUSIC_2_START}"));
        // With nested braces, the argument runs from the brace after the tag to the last closing
        // brace, so a{b{c}} gives b{c}.
        assertEquals("b{c}", Str.getCustomSchemeArgument("a", "x a{b{c}} y"));
        assertNull(Str.getCustomSchemeArgument("SEcheck", "https://a/b#BGMcheck{1}"));
    }

    @Test
    public void implodeJoinsWithTheSeparator() {
        assertEquals("a.zip,b.zip", Str.implode(Arrays.asList("a.zip", "b.zip"), ","));
        // An empty list gives an empty string, not null.
        assertEquals("", Str.implode(Collections.emptyList(), ","));
    }

    @Test
    public void substringsGiveNullWithoutTheMarker() {
        assertEquals("css/a.css?v2", Str.getAfter("http://h:1/css/a.css?v2", "h:1/"));
        // The split is at the final dot, so a.b.css gives css, not b.css.
        assertEquals("css", Str.getLast("mncl/v2/a.b.css", "."));
        assertEquals("css/a.css", Str.getBefore("css/a.css?v2", "?"));
        assertNull(Str.getAfter("abc", "x"));
        assertNull(Str.getLast("abc", "."));
        // A null input also gives null.
        assertNull(Str.getBefore(null, "?"));
    }

    @Test
    public void authorityIsHostAndPort() {
        assertEquals("127.0.0.1:8080", Str.getAuthority("http://127.0.0.1:8080/css/a.css?v=1"));
        // Without a port, the authority is the host alone, and the fragment is left out.
        assertEquals("app.example", Str.getAuthority("https://app.example/a#SEcheck{x}"));
    }
}
