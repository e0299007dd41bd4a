/*
 * Declares a writer of keyed values whose put methods return the writer so calls can chain; keys
 * are strings or FieldKey values, and every put may throw IOException.
 */
package app.storage;

import java.io.IOException;

public interface ValueWriter {
    ValueWriter putBoolean(String key, boolean value) throws IOException;
    ValueWriter putLong(String key, long value) throws IOException;
    ValueWriter putInt(String key, int value) throws IOException;
    ValueWriter putLong(FieldKey key, long value) throws IOException;
    ValueWriter putObject(String key, Object data) throws IOException;
    ValueWriter putObject(FieldKey key, Object data) throws IOException;
}
