/*
 * Downloads zipped resources listed in per-category queues kept in SharedPreferences and unpacks
 * each into a directory named after its category. startDownload enters at the first category;
 * downloadNext peeks the head of that category's comma-separated queue, downloadResource fetches
 * it to a file, and onDownloaded unpacks it, records it as the last downloaded name, pops it and
 * calls downloadNext again, so downloads run one at a time as a callback chain. When a category's
 * queue is empty the chain moves to the next category, and after the last one it calls
 * callback.onComplete. A name is popped only in onDownloaded, so a name whose download never
 * completes stays at the head of its queue.
 */
package app.resource;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import app.callback.CompletionCallback;
import app.listener.ErrorListener;
import app.webcache.FileDownloader;

import org.zeroturnaround.zip.ZipUtil;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONObject;

public abstract class ResourceDownloader {

    /**
     * Each category carries a numeric code used as its key in getDownloadedJson; fromCode returns
     * null for an unknown code and next returns null after the last constant.
     */
    public enum ResourceCategory {
        sounds(1);

        int code;

        ResourceCategory(int code) { this.code = code; }

        public static ResourceCategory first() { return values()[0]; }

        public static ResourceCategory fromCode(int code) {
            for (ResourceCategory resourceCategory : values()) {
                if (code == resourceCategory.code) return resourceCategory;
            }
            return null;
        }

        public ResourceCategory next() {
            int nextIndex = this.ordinal() + 1;
            if (nextIndex == values().length) return null;
            else return values()[nextIndex];
        }
    }

    private static void downloadNext(final Context context,
                                     final SharedPreferences prefs,
                                     final ResourceCategory category,
                                     final CompletionCallback callback,
                                     final ErrorListener onError) {
        String resourceName = peekQueue(prefs, category);
        // An empty stored queue splits into one empty string rather than an empty array, so the
        // isEmpty check is what normally ends a drained category.
        if (resourceName == null || resourceName.isEmpty()) {
            final ResourceCategory nextCategory = category.next();
            if (nextCategory == null) {
                callback.onComplete();
            } else {
                // This recursion is synchronous; with the single sounds category it reaches
                // onComplete straight away.
                downloadNext(context, prefs, nextCategory, callback, onError);
            }
        } else {
            downloadResource(context, prefs, resourceName, category, callback, onError);
        }
    }

    // Intentionally empty.
    private static void prepare() {
    }

    /**
     * Gives "0" when no Checked value has been stored yet.
     */
    public static String getChecked(SharedPreferences reloadPrefs) {
        return reloadPrefs.getString(checkedKey(), "0");
    }

    private static String checkedKey() {
        return "Checked";
    }

    private static void downloadResource(final Context context,
                                         final SharedPreferences prefs,
                                         final String resourceName,
                                         final ResourceCategory category,
                                         final CompletionCallback callback,
                                         final ErrorListener onError) {
        // Slashes become underscores because getFileStreamPath throws for names containing a path
        // separator; e.g. "voice/a.zip" is saved as "voice_a.zip".
        final File targetFile = context.getFileStreamPath(resourceName.replace("/", "_"));

        String resourceUrl = buildResourceUrl(resourceName, prefs);
        new FileDownloader(context).download(resourceUrl, targetFile,
            result -> onDownloaded(context, category, targetFile, prefs, resourceName, callback, onError, result),
            onError);
    }

    /**
     * Builds prefix + name + suffix from stored settings; with encodeResourceSetting "PERCENT" the
     * name is form-encoded first, e.g. "a b/c.zip" becomes "a+b%2Fc.zip".
     */
    private static String buildResourceUrl(final String resourceName, final SharedPreferences prefs) {
        String prefix = prefs.getString("prefixResourceSetting", "");
        String resourcePath = prefs.getString("encodeResourceSetting", "NONE").equals("PERCENT") ?
            prefix + URLEncoder.encode(resourceName) : prefix + resourceName;
        String suffix = prefs.getString("suffixResourceSetting", "");
        return resourcePath + suffix;
    }

    private static String downloadingKey() {
        return "IsDownloading";
    }

    public static String getDownloaded(SharedPreferences reloadPrefs, ResourceCategory category) {
        return reloadPrefs.getString(downloadedKey(category), "");
    }

    private static String downloadedKey(ResourceCategory category) {
        return category.name() + "Downloaded";
    }

    private static String peekQueue(SharedPreferences reloadPrefs, ResourceCategory category) {
        // split drops trailing empty strings, so a stored value made only of commas gives an empty
        // array and null, while an empty stored value gives one empty string.
        String[] resourceQueue = reloadPrefs.getString(queueKey(category), "").split(",");
        if (resourceQueue.length == 0) return null;
        return resourceQueue[0];
    }

    private static String queueKey(ResourceCategory category) {
        return category.name() + "Queue";
    }

    private static String queueDownloadingKey() {
        return "IsQueueDownloading";
    }

    /**
     * Produces one JSON entry per category keyed by its code as a string, e.g. {"1":"pack.zip"}
     * after pack.zip was the last sounds download; a category with nothing downloaded maps to an
     * empty string.
     */
    public static String getDownloadedJson(SharedPreferences mPrefs) {
        HashMap<String, String> map = new HashMap<String, String>();
        ResourceCategory category = ResourceCategory.first();
        do {
            map.put("" + category.code, getDownloaded(mPrefs, category));
            category = category.next();
        } while (category != null );
        return new JSONObject(map).toString();
    }

    /**
     * The IsDownloading and IsQueueDownloading flags are only read and written through these
     * accessors; the download chain in this class neither reads nor sets them.
     */
    public static boolean isDownloading(SharedPreferences reloadPrefs) {
        return reloadPrefs.getBoolean(downloadingKey(), false);
    }

    public static boolean isQueueDownloading(SharedPreferences reloadPrefs) {
        return reloadPrefs.getBoolean(queueDownloadingKey(), false);
    }

    private static void onDownloaded(final Context context,
                                     final ResourceCategory category,
                                     final File targetFile,
                                     final SharedPreferences prefs,
                                     final String resourceName,
                                     final CompletionCallback callback,
                                     final ErrorListener onError, Object result) {
        // The category directory is made readable and searchable by all users (ownerOnly false),
        // then the zip's entries are unpacked into it through ZipExtractor filtered by
        // JunkFileFilter before the zip itself is deleted.
        final File destDir = context.getFileStreamPath(category.name());
        destDir.mkdirs();
        destDir.setReadable(true, false);
        destDir.setExecutable(true, false);
        ZipUtil.iterate(targetFile, new ZipExtractor(destDir, JunkFileFilter.getInstance()));
        targetFile.delete();
        // The name is recorded before it is popped; apply updates the in-memory preferences at
        // once, so popQueue and the next peekQueue see each change even though the disk write
        // happens later.
        setDownloaded(prefs, category, resourceName);

        final String nextResourceName = popQueue(prefs, category);
        // A mismatch means the queue head changed while the download ran; it is only logged, and
        // the popped head stays removed either way.
        if (!resourceName.equals(nextResourceName))
            Log.d("RManager", "value (" + resourceName + ") is not equals what started download (" + nextResourceName + ")");

        downloadNext(context, prefs, category, callback, onError);
    }

    private static String popQueue(SharedPreferences reloadPrefs, ResourceCategory category) {
        String key = queueKey(category);
        // Splitting "a,b,c" gives [a, b, c]; the first name is removed and the remaining list is
        // written back through setQueue.
        ArrayList<String> resourceQueue = new ArrayList<String>(Arrays.asList(reloadPrefs.getString(key, "").split(",")));
        if (resourceQueue.size() == 0) return null;
        String resourceName = resourceQueue.remove(0);
        setQueue(reloadPrefs, category, resourceQueue);
        return resourceName;
    }

    public static void setChecked(SharedPreferences reloadPrefs, String checking) {
        reloadPrefs.edit().putString(checkedKey(), checking).apply();
    }

    public static void setDownloading(SharedPreferences reloadPrefs, boolean downloading) {
        reloadPrefs.edit().putBoolean(downloadingKey(), downloading).apply();
    }

    private static void setDownloaded(SharedPreferences reloadPrefs, ResourceCategory category, String value) {
        reloadPrefs.edit().putString(downloadedKey(category), value).apply();
    }

    public static void setQueue(SharedPreferences reloadPrefs, ResourceCategory category, ArrayList<String> queue) {
        reloadPrefs.edit().putString(queueKey(category), StringUtils.join(queue, ",")).apply();
    }

    public static void setQueueDownloading(SharedPreferences reloadPrefs, boolean queueDownloading) {
        reloadPrefs.edit().putBoolean(queueDownloadingKey(), queueDownloading).apply();
    }

    public static void startDownload(final Context context,
                                     final SharedPreferences prefs,
                                     final CompletionCallback callback,
                                     final ErrorListener onError) {

        // prepare has an empty body, so startDownload simply enters the chain at the first
        // category.
        prepare();

        downloadNext(context, prefs, ResourceCategory.first(), callback, onError);
    }

}
