/*
 * Serves WebView requests from files in the app cache, downloading a file through FileDownloader
 * the first time it is requested. getResponse maps a URL to crz7/<query>/<path> or
 * crz7/no-param/<path> and picks a MIME type from the extension. It checks that the file lies
 * inside crz7, starts a download if the file is missing, and returns it as a 200 response.
 * removeStale and clearAll prune the subdirectories of crz7.
 */
package app.webcache;

import android.content.Context;
import android.webkit.WebResourceResponse;

import androidx.annotation.Nullable;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import app.resource.StringUtils;
import app.resource.ThreadPoolManager;
import web.BaseWebController;

public class WebCache {
    private final String cacheVersion = "crz7"; // Cache dir name
    private final String noParamDir = "no-param"; // Cache dir-name for files without query-param

    private FileDownloader fileDownloader;
    /**
     * Passed to every download this class starts; it is null until setListener is called.
     */
    private ThreadPoolManager.TaskCallback listener;

    public WebCache(Context context) {
        fileDownloader = new FileDownloader(context);
    }

    /**
     * The opened stream is handed to the WebResourceResponse rather than closed here; a missing or
     * unreadable file yields null.
     */
    private WebResourceResponse loadResponse(File cacheFile, String mimeType) {
        HashMap<String, String> headers = new HashMap<String, String>() {{
            put("Access-Control-Allow-Origin", "*");
        }};

        try {
            FileInputStream fis = new FileInputStream(cacheFile);
            return buildResponse(headers, fis, mimeType);
        } catch (IOException e) {
            return null;
        }
    }

    private WebResourceResponse buildResponse(HashMap<String, String> headers,
                                              InputStream data, String mimeType) {
        return new WebResourceResponse(mimeType, null, 200, "OK", headers, data);
    }

    /**
     * For URLs without ".js?" the download runs in the background, so the following loadResponse
     * may find no file yet and return null. Script URLs download on this thread and can be served
     * at once.
     */
    private void ensureDownloaded(File cacheFile, String requestUrl) {
        if (!cacheFile.exists()) {
            fileDownloader.downloadAsync(requestUrl, cacheFile, null, null, listener);
        }
    }

    /**
     * Builds the cache path from the request URL: cacheVersion/query/path,
     * or cacheVersion/no-param/path when the URL has no query.
     */
    @Nullable
    private String toCachePath(String requestUrl) {

        String cacheFileName = StringUtils.substringAfter(requestUrl, BaseWebController.getBaseUrl(requestUrl) + "/");

        // A null result from the split means there is no cache path, so the request is not served
        // from the cache.
        if (cacheFileName == null) return null;

        // crz7/no-param/css/contactz.css
        if (!cacheFileName.contains("?")) return cacheVersion + "/" + noParamDir + "/" + cacheFileName;

        // crz7/cr2/css/contactz.css
        return cacheVersion + "/" + StringUtils.substringAfter(cacheFileName, "?") + "/" + StringUtils.substringBefore(cacheFileName, "?");
    }

    /**
     * Matches lower-case extensions only; any other value returns null, which makes getResponse
     * skip the cache.
     */
    private String getMimeType(String type) {
        switch(type) {
            case "png":
                return "image/png";
            case "jpg":
            case "jpeg":
                return "image/jpeg";
            case "css":
                return "text/css";
            case "js":
                return "text/javascript";
            case "json":
                return "application/json";
            case "mp3":
                return "audio/mpeg";
            default:
                break;
        }
        return null;
    }

    /**
     * List version-directories
     */
    private ArrayList<File> listVersionDirs() {
        return listSubdirs(cacheVersion);
    }

    /**
     * Returns only the directories directly under the named cache directory; a missing directory
     * gives an empty list.
     */
    private ArrayList<File> listSubdirs(String cacheVersion) {
        ArrayList<File> files = new ArrayList<>();
        File cacheDir = fileDownloader.getCacheFile(cacheVersion);
        File[] dirs = cacheDir.listFiles();
        if (dirs == null) return files;
        for (File dir : dirs) {
            if (!dir.isDirectory()) continue;
            files.add(dir);
        }
        return files;
    }

    public void removeAllExcept(ArrayList<String> keepVersions) {
        removeStale(keepVersions, true);
    }

    /**
     * Deletes each subdirectory of crz7 whose name is not in keepVersions, also sparing no-param
     * when keepNonVersioned is true. For example, keeping ["cr2"] with directories cr1, cr2 and
     * no-param deletes only cr1.
     */
    public void removeStale(ArrayList<String> keepVersions, boolean keepNonVersioned) {
        for (File cacheDir : listVersionDirs()) {
            String cacheDirVersion = cacheDir.getName();

            if (keepVersions.contains(cacheDirVersion)) continue;
            if (keepNonVersioned && cacheDirVersion.equals(noParamDir)) continue;
            fileDownloader.delete(cacheDir);
        }
    }

    /**
     * An empty keep list with keepNonVersioned false deletes every subdirectory of crz7.
     */
    public void clearAll() {
        removeStale(new ArrayList<String>(), false);
    }

    /**
     * Builds HTTP response with file contents for the given request URL.
     */
    public WebResourceResponse getResponse(String url) {
        String cachePath = toCachePath(url); // Relative to cache dir
        if (cachePath == null) return null;

        // The extension is taken from cachePath, where the query has already become a directory,
        // so "css/contactz.css?cr2" gives "css" and text/css.
        String type = StringUtils.substringAfterLast(cachePath, ".");
        if (type == null) return null;
        String mimeType = getMimeType(type);
        if (mimeType == null) return null;

        File cacheFile = fileDownloader.getCacheFile(cachePath); // absolute path
        if (!isInsideCacheDir(cacheFile)) return null;
        ensureDownloaded(cacheFile, url);
        return loadResponse(cacheFile, mimeType);
    }

    /**
     * Compares canonical paths, so a request path like "../x.css" that resolves outside crz7 is
     * rejected; the appended separator also rejects sibling names such as crz7x.
     */
    private boolean isInsideCacheDir(File cacheFile) {
        try {
            String basePath = fileDownloader.getCacheFile(cacheVersion).getCanonicalPath();
            String filePath = cacheFile.getCanonicalPath();
            return filePath.startsWith(basePath + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    public void setListener(ThreadPoolManager.TaskCallback listener) {
        this.listener = listener;
    }
}
