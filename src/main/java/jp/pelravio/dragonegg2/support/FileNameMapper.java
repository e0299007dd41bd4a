/*
 * Filters zip entry names for ZipUtil.unpack. It returns null to skip OS metadata entries, names
 * that start with a slash or backslash, and names that have a ".." segment. Every other name is
 * returned unchanged as the output path.
 */
package jp.pelravio.dragonegg2.support;

import org.zeroturnaround.zip.NameMapper;

/**
 * <p>
 *     ZipUtil.unpack()で利用します。
 *     展開対象の名前を渡します。
 *     戻り値が展開後のファイル名になり、nullの場合は展開されません。
 * </p>
 */
public class FileNameMapper implements NameMapper {

    private static final NameMapper instance = new FileNameMapper();

    /**
     * シングルトンなインスタンスを返します。
     * @return シングルトンなインスタンス
     */
    static NameMapper getInstance() {
        return instance;
    }

    @Override
    public String map(String name) {
        // A substring match, so any path containing these names anywhere is skipped.
        if (name.contains("__MACOSX/") || name.contains(".DS_Store") || name.contains("Thumbs.db")) {
            return null; //OSが生成するこれらのファイルは不要なので、解凍は無視する。
        }

        if (name.startsWith("/") || name.startsWith("\\")) {
            return null; //展開先フォルダの外を指す名前は展開しない。
        }
        // Splits on both slash and backslash. For example "a/../b.txt" yields "a", "..", "b.txt"
        // and is skipped, while "img/a.png" is kept.
        for (String segment : name.split("[/\\\\]")) {
            if ("..".equals(segment)) {
                return null; //展開先フォルダの外を指す名前は展開しない。
            }
        }

        return name;
    }
}
