/*
 * Filters zip entry names during unpacking. Returning null tells the zip library to skip an entry,
 * and any other name is kept unchanged. A single shared instance is handed out by getInstance.
 */
package jp.zenvania.support;

import org.zeroturnaround.zip.NameMapper;

public class FileNameMapper implements NameMapper {
    private static final NameMapper instance = new FileNameMapper();

    public String map(String name) {
        if (name.contains("__MACOSX/") || name.contains(".DS_Store") || name.contains("Thumbs.db")){
            // Macの圧縮や不要なファイルはmapすると、nullが返される（解凍されない）
            return null;
        } else if (hasParentSegment(name)) {
            // 展開先フォルダの外を指すエントリは解凍しない
            return null;
        } else {
            return name;
        }
    }

    /**
     * Splits on both slash and backslash, so "a\..\b" is caught while "a..b" is not.
     */
    private static boolean hasParentSegment(String name) {
        for (String segment : name.split("[/\\\\]")) {
            if (segment.equals("..")) {
                return true;
            }
        }
        return false;
    }

    static NameMapper getInstance() {
        return instance;
    }
}
