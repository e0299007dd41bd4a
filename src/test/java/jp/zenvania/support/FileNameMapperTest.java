/*
 * Checks which archive entry names FileNameMapper keeps. Ordinary paths map to themselves, even
 * with ".." inside a file name. macOS and Windows metadata entries, and paths climbing out through
 * ../ or ..\, give null.
 */
package jp.zenvania.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class FileNameMapperTest {
    @Test
    public void junkAndEntriesLeavingTheFolderAreSkipped() {
        FileNameMapper mapper = new FileNameMapper();
        assertEquals("voice/a.wav", mapper.map("voice/a.wav"));
        assertEquals("x/..y.wav", mapper.map("x/..y.wav"));
        assertNull(mapper.map("__MACOSX/voice/._a.wav"));
        assertNull(mapper.map("voice/.DS_Store"));
        assertNull(mapper.map("Thumbs.db"));
        assertNull(mapper.map("../evil.wav"));
        assertNull(mapper.map("voice\\..\\..\\evil.wav"));
    }
}
