/*
 * Serves files to a WebView from a folder named mncl reached through FileManager.getCacheFile,
 * keyed by URL. getResponse turns a URL into a relative path below mncl, using the query string as
 * a folder and no-param for URLs without one. It accepts only six known extensions and checks that
 * the path stays inside mncl. When the file is missing it starts a download through FileManager,
 * then wraps the file in a 200 response with an open CORS header. deleteUnusedFiles removes the
 * top-level query folders a caller no longer lists, and the listener from
 * setLoadCompleteAllListener goes to every download getResponse starts.
 */
package jp.zenvania.web;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.webkit.WebResourceResponse;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import jp.zenvania.file.FileManager;
import jp.zenvania.support.Str;
import jp.zenvania.support.ThreadPoolManager;

public class CacheManager {
    private FileManager fileManager;
    /**
     * Folder name for URLs without a query string; deleteUnusedFiles can keep it even when it is
     * not in the used list.
     */
    private final String NO_PARAM = "no-param";
    private final String BASE_DIR = "mncl";
    /**
     * Passed unchanged to every download started by downloadIfNeeded; it is null until set, so set
     * it before the first getResponse if downloads must report completion.
     */
    private ThreadPoolManager.CompleteListener loadCompleteAllListener;


    // ダウンロード完了時に呼ばれる、すべてのスレッドの完了時呼び出しされる
    public void setLoadCompleteAllListener(ThreadPoolManager.CompleteListener loadCompleteAllListener) {
        this.loadCompleteAllListener = loadCompleteAllListener;
    }

    public CacheManager(Context c) {
        fileManager = new FileManager(c);
    }

    /**
     * Returns null, meaning no cached answer, at each failed step: no path, no extension, an
     * unmapped extension, or a path outside mncl.
     */
    public WebResourceResponse getResponse(String url) {

        String path = getCachePath(url);
        if (path == null) {
            return null;
        }

        String extName = Str.getLast(path, ".");
        if (extName == null) {
            return null;
        }

        // コンテントタイプも取得できない場合、キャッシュをしない
        String contentType = getContentType(extName);
        if (contentType == null) {
            return null;
        }

        File file = fileManager.getCacheFile(path);
        if (!isInsideBaseDir(file)) {
            return null;
        }

        // ファイルがなければダウンロード
        downloadIfNeeded(file, url);

        return createResponse(file, contentType);
    }

    /**
     * Example: with fileName js/app.js and query text v1 the result is mncl/v1/js/app.js, and a
     * rest of js/app.js with no question mark maps to mncl/no-param/js/app.js. Whatever follows
     * the question mark becomes one folder name, so URLs differing only in query get separate
     * copies.
     */
    private String getCachePath(String url) {

        // ドメインを除いた部分を取得
        String rawPath = Str.getAfter(url, Str.getAuthority(url) + "/");
        if (rawPath == null) {
            return null;
        }

        // クエリストリングがない場合
        String path;
        if (!rawPath.contains("?")) {
            path = BASE_DIR + "/" + NO_PARAM + "/" + rawPath;
            return path;
        }

        // クエリストリングをディレクトリ名にする
        String fileName = Str.getBefore(rawPath, "?");
        String hash = Str.getAfter(rawPath, "?");
        path = BASE_DIR + "/" + hash + "/" + fileName;
        return path;
    }

    /**
     * Compares canonical paths, so segments such as .. are resolved before the check, and the
     * trailing separator stops a sibling such as mnclx from passing as mncl. Any IOException
     * counts as outside.
     */
    private boolean isInsideBaseDir(File file) {
        try {
            String base = fileManager.getCacheFile(BASE_DIR).getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Only the file's absence is checked; an existing file is served as it is.
     */
    private void downloadIfNeeded(File file,String url){
        if (!file.exists()) {
            fileManager.downloadStream(url, file, null, null, loadCompleteAllListener);
        }
    }

    /**
     * Matching is exact and case-sensitive, so JPG or PNG return null and those URLs are not
     * served from the cache.
     */
    private String getContentType(String extName) {

        switch (extName) {
            case "js":
                return "text/javascript";
            case "css":
                return "text/css";
            case "jpg":
            case "jpeg":
                return "image/jpeg";
            case "png":
                return "image/png";
            case "mp3":
                return "audio/mpeg";
            case "json":
                return "application/json";
            default:
                return null;
        }
    }

    private WebResourceResponse createResponse(File file, String contentType) {

        HashMap<String, String> headers = new HashMap<String, String>() {
            {
                put("Access-Control-Allow-Origin", "*");
            }
        };

        // If the file cannot be opened, including when it does not exist yet, FileInputStream
        // throws FileNotFoundException, which is an IOException, and null is returned.
        try {
            return createResponse(headers, new FileInputStream(file), contentType);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * The six-argument WebResourceResponse constructor needs API 21; the status is always 200 OK
     * and the encoding is left null.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private WebResourceResponse createResponse(
            HashMap<String, String> headers,
            InputStream data,
            String contentType
    ) {
        return new WebResourceResponse(
                        contentType,
                        null,
                        200,
                        "OK",
                        headers,
                        data
        );
    }

    private ArrayList<File> getExistFilesList() {
        return getExistFilesList(BASE_DIR);
    }

    /**
     * Returns only the directories directly inside the given folder; listFiles gives null when the
     * folder is missing or unreadable, which yields an empty list.
     */
    private ArrayList<File> getExistFilesList(String path) {
        ArrayList<File> result = new ArrayList<>();

        File entries = fileManager.getCacheFile(path);
        File[] children = entries.listFiles();
        if (children == null) {
            return result;
        }
        for (File entry : children) {
            if (entry.isDirectory()) {
                result.add(entry);
            }
        }
        return result;
    }

    /**
     * Same as the two-argument form with saveNoQuery true, so the no-param folder is kept here.
     */
    public void deleteUnusedFiles(ArrayList<String> usesNoQuery) {
        deleteUnusedFiles(usesNoQuery, true);
    }

    /**
     * Each top-level folder under mncl is deleted unless its name is in usedHash, or it is
     * no-param and saveNoQuery is true; with an empty list and saveNoQuery false every folder
     * below mncl is deleted, while plain files lying directly in mncl are left.
     */
    public void deleteUnusedFiles(ArrayList<String> usedHash, boolean saveNoQuery) {

        for (File entry : getExistFilesList()) {
            String entryName = entry.getName();
            if (usedHash.contains(entryName)) continue;

            // ハッシュなしファイル群の保持
            if (saveNoQuery && entryName.equals(NO_PARAM)) continue;

            fileManager.delete(entry);
        }
    }
}
