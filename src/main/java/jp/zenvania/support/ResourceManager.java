/*
 * Downloads queued zip resource packs for each Type and unpacks them into app storage, keeping its
 * state in SharedPreferences. Each Type has a comma-separated queue of paths under "<type>Queue",
 * and startDownload walks the types in declaration order. nextDownload takes the head of the
 * current queue; download fetches and unzips it, records it under "<type>Downloaded", dequeues it
 * and calls nextDownload again. When every queue is empty, onComplete fires; a download failure
 * goes to onFailureListener and leaves the path queued.
 */
package jp.zenvania.support;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.android.gms.tasks.OnFailureListener;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import jp.zenvania.file.FileManager;
import jp.zenvania.listeners.OnCompleteListener;

import org.json.JSONObject;
import org.zeroturnaround.zip.ZipUtil;

public class ResourceManager  {
    private static String getCheckedVersionKey() {
        return "Checked";
    }

    private static String getDownloadingKey() {
        return "IsDownloading";
    }

    private static String getQueueDownloadingKey() {
        return "IsQueueDownloading";
    }

    private static String getLastDownloadedResourceKey(Type type) {
        return type.name() + "Downloaded";
    }

    public static String getLastDownloadedResource(SharedPreferences pref, Type type) {
        return pref.getString(getLastDownloadedResourceKey(type), "");
    }

    private static void saveLastDownloadedResource(SharedPreferences pref, Type type, String lastResource) {
        pref.edit().putString(getLastDownloadedResourceKey(type), lastResource).apply();
    }

    private static String getNextDownloadQueueKey(Type type) {
        return type.name() + "Queue";
    }

    /**
     * "a,b" gives "a". An empty stored value splits to one empty string, which nextDownload treats
     * as nothing queued; null comes back only when every part is empty, as with ",,".
     */
    private static String getNextDownloadPath(SharedPreferences pref, Type type) {
        String value = pref.getString(getNextDownloadQueueKey(type), "");
        String[] array = value.split(",");
        if (array.length == 0) {
            return null;
        } else {
            return array[0];
        }
    }

    private static String dequeueNextDownloadPath(SharedPreferences pref, Type type) {
        String key = getNextDownloadQueueKey(type);
        String value = pref.getString(key, "");
        // Removes the head and saves the rest: "a,b,c" returns "a" and passes [b, c] to
        // saveNextDownloadQueue. An empty value removes one empty string and returns "".
        ArrayList<String> array = new ArrayList<>(Arrays.asList(value.split(",")));
        if (array.size() == 0) {
            return null;
        } else {
            String path = array.remove(0);
            saveNextDownloadQueue(pref, type, array);
            return path;
        }
    }

    public static void saveNextDownloadQueue(SharedPreferences pref, Type type, ArrayList<String> array) {
        String key = getNextDownloadQueueKey(type);
        pref.edit().putString(key, Str.implode(array, ",")).apply();
    }

    public static String getCheckedVersion(SharedPreferences pref) {
        return pref.getString(getCheckedVersionKey(), "0");
    }

    public static void saveCheckedVersion(SharedPreferences pref, String checkedVersion) {
        pref.edit().putString(getCheckedVersionKey(), checkedVersion).apply();
    }

    /**
     * These two flags are only stored and read here; the download chain in this class neither sets
     * nor checks them.
     */
    public static boolean isDownloading(SharedPreferences pref) {
        return pref.getBoolean(getDownloadingKey(), false);
    }

    public static void saveDownloading(SharedPreferences pref, boolean downloading) {
        pref.edit().putBoolean(getDownloadingKey(), downloading).apply();
    }

    public static boolean isQueueDownloading(SharedPreferences pref) {
        return pref.getBoolean(getQueueDownloadingKey(), false);
    }

    public static void saveQueueDownloading(SharedPreferences pref, boolean downloading) {
        pref.edit().putBoolean(getQueueDownloadingKey(), downloading).apply();
    }

    private static String getDownloadUrlStr(String path, SharedPreferences pref) {
        // Builds prefix + path + suffix from three preference keys. The path is form-encoded only
        // when "encodeResourceSetting" is "PERCENT"; for example, "s/a b.zip" becomes
        // "s%2Fa+b.zip", slash included.
        String prefix = pref.getString("prefixResourceSetting", "");
        String encode = pref.getString("encodeResourceSetting", "NONE");
        boolean doPercentEncode = encode.equals("PERCENT");
        return (doPercentEncode ? prefix + URLEncoder.encode(path) : prefix + path)
                + pref.getString("suffixResourceSetting", "");
    }

    public enum Type {
        sounds(1);

        /**
         * External numeric id, used by get() and as the JSON key in getVersionMap. next() follows
         * declaration order and returns null after the last type.
         */
        int value;

        Type(int value) {
            this.value = value;
        }

        public static Type first() {
            return values()[0];
        }

        public static Type get(int value) {
            for (Type type : values()) {
                if (value == type.value) {
                    return type;
                }
            }
            return null;
        }

        public Type next() {
            int nextIndex = this.ordinal() + 1;
            if (nextIndex == values().length) {
                return null;
            } else {
                return values()[nextIndex];
            }
        }
    }

    @SuppressLint("SetWorldReadable")
    private static void download(final Context context, final SharedPreferences pref, final String path, final Type type, final OnCompleteListener onCompleteListener, final OnFailureListener onFailureListener) {
        FileManager mgr = new FileManager(context);
        // Slashes become underscores so the archive sits directly in the files directory; for
        // example, "sounds/p1.zip" is saved as "sounds_p1.zip".
        String fileName = path.replace("/", "_");
        final File file = context.getFileStreamPath(fileName);
        String urlStr = getDownloadUrlStr(path, pref);
        mgr.download(urlStr, file, taskSnapshot -> {
            // Runs on download success. The entries go into a folder named after the type,
            // filtered by FileNameMapper, and the archive is deleted afterwards.
            File destFolder = context.getFileStreamPath(type.name());
            destFolder.mkdirs();
            destFolder.setReadable(true, false);
            destFolder.setExecutable(true, false);
            ZipUtil.iterate(file, new UnpackerEx(destFolder, FileNameMapper.getInstance()));
            // 圧縮ファイルは削除
            file.delete();
            saveLastDownloadedResource(pref, type, path);
            String value = dequeueNextDownloadPath(pref, type);
            // A mismatch means the queue head changed during the download. It is only logged, and
            // the chain continues with whatever is now queued.
            if (!path.equals(value)) {
                Log.d("RManager", "value (" + path + ") is not equals what started download (" + value + ")");
            }
            ResourceManager.nextDownload(context, pref, type, onCompleteListener, onFailureListener);
        }, onFailureListener);
    }

    public static void startDownload(Context context, SharedPreferences pref, OnCompleteListener onCompleteListener, OnFailureListener onFailureListener) {
        nextDownload(context, pref, Type.first(), onCompleteListener, onFailureListener);
    }

    private static void nextDownload(final Context context, final SharedPreferences pref, final Type type, final OnCompleteListener onCompleteListener, final OnFailureListener onFailureListener) {
        String path = getNextDownloadPath(pref, type);
        // An empty queue moves on to the next type within this same call; downloads continue
        // through the success callback instead.
        if (path == null || path.isEmpty()) {
            Type nextType = type.next();
            if (nextType == null) {
                onCompleteListener.onComplete();
            } else {
                nextDownload(context, pref, nextType, onCompleteListener, onFailureListener);
            }
        } else {
            download(context, pref, path, type, onCompleteListener, onFailureListener);
        }
    }

    public static String getVersionMap(SharedPreferences pref) {
        HashMap<String, Object> map = new HashMap<>();
        Type type = Type.first();
        // Visits every type once, giving for example {"1":"sounds/p1.zip"}, or {"1":""} before any
        // download.
        do {
            map.put(String.valueOf(type.value), getLastDownloadedResource(pref, type));
        } while ((type = type.next()) != null);
        return new JSONObject(map).toString();
    }

}
