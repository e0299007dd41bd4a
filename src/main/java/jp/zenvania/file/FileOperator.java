/*
 * Copies streams and files and deletes file trees for FileManager. It uses java.nio channels and
 * Files on API 26 and later, and plain byte loops below that.
 */
package jp.zenvania.file;

import android.os.Build;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.Channels;
import java.nio.channels.ReadableByteChannel;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

// ファイルの読み書きを行うクラス
class FileOperator {
    private static boolean isSupportNIO() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    void makeDir(String path) {
        // Takes the text before the last slash, e.g. "/a/b/c.txt" gives "/a/b"; a path with no
        // slash would make substring throw.
        String dirPath = path.substring(0, path.lastIndexOf("/"));
        new File(dirPath).mkdirs();
    }

    void copy(File src, File dest) throws IOException {
        // 保存先フォルダが存在しない場合は作成する
        makeDir(dest.getAbsolutePath());

        if (isSupportNIO()) {
            Files.copy(src.toPath(), dest.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } else {
            try (InputStream in = new FileInputStream(src);
                 FileOutputStream out = new FileOutputStream(dest)) {
                copy(in, out);
            }
        }
    }

    void copy(InputStream in, FileOutputStream out) throws IOException {
        if (isSupportNIO()) {
            try (ReadableByteChannel rbc = Channels.newChannel(in)) {
                // Writes from position 0 and allows up to Long.MAX_VALUE bytes, so the stream
                // lands at the start of out's file.
                out.getChannel().transferFrom(rbc, 0, Long.MAX_VALUE);
            }
        } else {
            byte[] buffer = new byte[1024 * 8];
            int length;
            while ((length = in.read(buffer)) >= 0) {
                out.write(buffer, 0, length);
            }
        }
    }

    void delete(File file) {
        // Children go first because File.delete cannot remove a non-empty directory; for a plain
        // or missing file, listFiles returns null.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
}
