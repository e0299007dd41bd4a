/*
 * File helpers for FileDownloader: copying streams and files, using NIO channels from API 26 and a
 * buffered loop before that, plus recursive deletion and parent-directory creation.
 */
package app.webcache;

import android.os.Build;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.Channels;
import java.nio.channels.ReadableByteChannel;
import java.nio.file.Files;

class FileUtils {

    private static boolean supportsNio() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    void copyFile(File srcFile, File destFile) throws IOException {

        ensureParentDirs(destFile.getAbsolutePath());

        if (supportsNio()) {
            Files.copy(srcFile.toPath(), destFile.toPath());
        } else {
            try (FileInputStream in = new FileInputStream(srcFile);
                 FileOutputStream out = new FileOutputStream(destFile)) {
                copyStream(in, out);
            }
        }
    }

    /**
     * On API 26 and up, closing the channel in the try block also closes from; the older loop
     * leaves from open for the caller.
     */
    void copyStream(InputStream from, FileOutputStream to) throws IOException {

        if(supportsNio()) {
            try (final ReadableByteChannel rbc = Channels.newChannel(from)) {
                to.getChannel().transferFrom(rbc, 0, Long.MAX_VALUE);
            }
            return;
        }

        byte[] buf = new byte[8192];
        int c;
        while ((c = from.read(buf)) >= 0) {
            to.write(buf, 0, c);
        }
    }

    /**
     * listFiles returns null for plain files and missing paths, so those go straight to delete.
     * Delete results are ignored, and a missing file is a no-op.
     */
    void deleteRecursively(File file) {
        File[] files = file.listFiles();
        if(files!=null) {
            for(File f: files) {
                deleteRecursively(f);
            }
        }
        file.delete();
    }

    /**
     * Expects a path containing "/"; for "/a/b/c.css" it creates "/a/b".
     */
    void ensureParentDirs(String path) {
        String parentPath = path.substring(0, path.lastIndexOf("/"));
        File parent = new File(parentPath);
        parent.mkdirs();
    }
}
