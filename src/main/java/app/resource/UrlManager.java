/*
 * Builds URLs for the app's server from a path, an optional scheme and host, and a map of
 * QueryParam values. The host is chosen once, in the static initializer, from the server
 * environment reported by Environment, and the scheme is http for debug builds and https
 * otherwise. Every public builder funnels into buildUrl with its own fixed path, and the methods
 * ending in $default take a bitmask whose set bit replaces the map argument with its default
 * before delegating.
 */
package app.resource;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import kotlin.TuplesKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import java.util.LinkedHashMap;
import java.util.Map;

public final class UrlManager {

    public static final UrlManager INSTANCE = new UrlManager();

    public static enum ServerEnvironment {
        Prod,
        Stage,
        Dev,
        Debug
    }

    /**
     * Each constant's query key is its constructor argument, or the constant's own name when that
     * argument is empty or omitted; e.g. Token gives "token" while BGM gives "BGM".
     */
    public static enum QueryParam {
        Token("token"),
        Cid("cid"),
        AppVerHyphen("app-ver"),
        AppVer("appVer"),
        UserId("uid"),
        Ver("ver"),
        Unity("unity"),
        PushType("ptype"),
        PushUserId("puid"),
        BGM,
        SE,
        CV,
        HW;

        private final String key;

        public final String getKey() {
            return key;
        }

        /**
         * name() works here because the enum's name is set by the Enum superclass constructor
         * before this body runs.
         */
        QueryParam(String customKey) {
            boolean hasCustomKey = customKey.length() > 0;
            if (!hasCustomKey) customKey = null;
            String usedKey = customKey;
            if (usedKey == null) {
                usedKey = name();
            }
            this.key = usedKey;
        }

        QueryParam() {
            this("");
        }

    }

    private static final String host;
    private static final String appVersion;

    private UrlManager() {
    }

    static {
        ServerEnvironment environment = Environment.instance.getServerEnvironment();
        String environmentHost;
        // Dev and Debug share one host; only the host depends on the environment, while the scheme
        // is decided per call by getScheme.
        switch (environment) {
            case Prod:
                environmentHost = "app.example";
                break;
            case Stage:
                environmentHost = "staging.app.example";
                break;
            case Dev:
                environmentHost = "dev.app.example";
                break;
            case Debug:
                environmentHost = "dev.app.example";
                break;
            default:
                throw new RuntimeException("環境設定が間違っています。");
        }
        host = environmentHost;
        appVersion = "980";
    }

    public static String buildDownloadUrl(String scheme, String host, String actionName, Map<QueryParam, String> queryParams) {
        return INSTANCE.buildUrl("api/download/" + actionName, scheme, host, queryParams);
    }

    public static String buildTopUrl(String token, Context context) {
        Map<QueryParam, String> queryParams = MapsKt.mutableMapOf(
            TuplesKt.to(QueryParam.AppVerHyphen, appVersion),
            TuplesKt.to(QueryParam.Cid, Tracker.getInstallReferrer(context)),
            TuplesKt.to(QueryParam.Unity, "false"));

        String loginUrl;
        if (token == null) {
            loginUrl = null;
        } else {
            loginUrl = buildAppLoginUrl(token, queryParams);
        }
        return loginUrl == null ? buildTopIndexUrl(queryParams) : loginUrl;
    }

    private static final String getHost() {
        return host;
    }

    public static String getBaseUrl() {
        return INSTANCE.buildUrl(null, null, null, null);
    }

    private static final String getScheme() {
        return Environment.instance.isDebugBuild() ? "http" : "https";
    }

    public static String getHomeUrl() {
        return buildHomeUrl$default(null, 1, null);
    }

    public static String buildHomeUrl(Map<QueryParam, String> map) {
        return INSTANCE.buildUrl("home/index", null, null, map);
    }

    public static /* synthetic */ String buildHomeUrl$default(Map map, int mask, Object thisObj) {
        if ((mask & 1) != 0) {
            map = null;
        }
        return buildHomeUrl(map);
    }

    public static boolean isServerUrl(String urlStr) {
        return StringsKt.startsWith(urlStr, buildHomeUrl$default(null, 1, null), false) || StringsKt.startsWith(urlStr, getTopUrl$default(null, 1, null), false);
    }

    public static String buildLoginUrl(String token) {
        return buildLoginUrl$default(token, null, 2, null);
    }

    /**
     * The token is put into the caller's map, so the map passed in is changed.
     */
    public static String buildAppLoginUrl(String token, Map<QueryParam, String> queryParamMap) {
        if (token != null) {
            queryParamMap.put(QueryParam.Token, token);
        }
        return INSTANCE.buildUrl("app/top/appLogin", null, null, queryParamMap);
    }

    public static /* synthetic */ String buildLoginUrl$default(String token, Map map, int mask, Object thisObj) {
        if ((mask & 2) != 0) {
            map = new LinkedHashMap();
        }
        return buildAppLoginUrl(token, map);
    }

    public static String buildSendUrl(String scheme, String host, String actionName, Map<QueryParam, String> queryParamMap) {
        return INSTANCE.buildUrl("app/send/" + actionName, scheme, host, queryParamMap);
    }

    public static String buildSettingsUrl(String scheme, String host) {
        return buildOthersSettingsUrl(scheme, host, null);
    }

    /**
     * BGM, SE and HW are always added, in that order, and CV only when voice is non-null.
     */
    public static String buildSettingsUrlWithAudio(
        String scheme,
        String host,
        String playBGM,
        String playSE,
        String voice,
        String hardwareAccelerated
        ) {
        Map<QueryParam, String> map = MapsKt.mutableMapOf(
            TuplesKt.to(QueryParam.BGM, playBGM),
            TuplesKt.to(QueryParam.SE, playSE),
            TuplesKt.to(QueryParam.HW, hardwareAccelerated));
        if (voice != null) {
            map.put(QueryParam.CV, voice);
        }
        return buildOthersSettingsUrl(scheme, host, map);
    }

    public static String buildOthersSettingsUrl(String scheme, String host, Map<QueryParam, String> queryParamMap) {
        return INSTANCE.buildUrl("others/settings", scheme, host, queryParamMap);
    }

    public static /* synthetic */ String buildOthersSettingsUrl$default(String scheme, String host, Map map, int mask, Object thisObj) {
        if ((mask & 4) != 0) {
            map = null;
        }
        return buildOthersSettingsUrl(scheme, host, map);
    }

    public static String getTopUrl() {
        return getTopUrl$default(null, 1, null);
    }

    public static String buildTopIndexUrl(Map<QueryParam,String> queryParamMap) {
        return INSTANCE.buildUrl("top/index", null, null, queryParamMap);
    }

    public static /* synthetic */ String getTopUrl$default(Map map, int mask, Object thisObj) {
        if ((mask & 1) != 0) {
            map = null;
        }
        return buildTopIndexUrl(map);
    }

    private final String buildUrl(String path, String scheme, String host, Map<QueryParam, String> map) {
        if (scheme == null) {
            scheme = getScheme();
        }
        Uri.Builder builder = new Uri.Builder().scheme(scheme);
        if (host == null) {
            host = getHost();
        }
        builder.authority(host);
        if (path != null) {
            // The path is appended as already encoded, so actionName values must already be
            // escaped; query values below are escaped by the builder.
            builder.appendEncodedPath(path);
        }
        if (map != null) {
            // Either branch appends one parameter per entry, in the map's iteration order, named
            // by the QueryParam key.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                for (Map.Entry<QueryParam, String> entry : map.entrySet()) {
                    QueryParam key = entry.getKey();
                    String value = entry.getValue();
                    builder.appendQueryParameter(key.getKey(), value);
                }
            } else {
                for (Map.Entry<QueryParam, String> entry : map.entrySet()) {
                    builder.appendQueryParameter(entry.getKey().getKey(), entry.getValue());
                }
            }
        }
        String urlString = builder.build().toString();
        if (Environment.isDebugBuild()) {
            Log.d("UrlManager", Intrinsics.stringPlus("urlString: ", urlString));
        }
        return urlString;
    }

}
