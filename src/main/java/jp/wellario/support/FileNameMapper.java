/*
 * Filters zip entries during extraction. A null from map makes zt-zip skip the entry, so macOS
 * metadata and Thumbs.db files are dropped and other names pass unchanged.
 */
package jp.wellario.support;

import org.zeroturnaround.zip.NameMapper;

public class FileNameMapper implements NameMapper {
    private final static NameMapper instance = new FileNameMapper();
    static NameMapper getInstance() { return instance; }

    @Override
    public String map(final String name) {
        return (
                name.contains("__MACOSX/")
                        || name.contains(".DS_Store")
                        || name.contains("Thumbs.db")
        ) ? null : name;
    }
}
