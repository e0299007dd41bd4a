/*
 * Hosts the game's WebView and reacts to every page URL it opens. A URL may go to an external
 * handler, log a tracking event, switch sound or hardware-acceleration settings, store resource
 * settings, play sounds, be redirected to a settings-sending page or run a registered page
 * function. onCreate wires the helper, clients, audio players and payment first and loads the top
 * page last, so the WebView callbacks find every field set. Download flags, appToken and resource
 * settings live in the shared preferences rather than in fields. Audio status changes and finished
 * downloads are passed back to the page as JavaScript calls.
 */
package jp.zenvania.activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import jp.zenvania.PreferenceSender;
import jp.zenvania.R;
import jp.zenvania.audio.AudioPlayerBase;
import jp.zenvania.audio.BGMPlayer;
import jp.zenvania.audio.CVEXPlayer;
import jp.zenvania.audio.CVPlayer;
import jp.zenvania.audio.SEPlayer;
import jp.zenvania.debug.FunctionManager;
import jp.zenvania.file.FileManager;
import jp.zenvania.iab.Payment;
import jp.zenvania.iab.ResultType;
import jp.zenvania.listeners.AudioPlayerBaseListener;
import jp.zenvania.listeners.AudioPlayerBaseStatus;
import jp.zenvania.support.CustomURIHandler;
import jp.zenvania.support.DialogManager;
import jp.zenvania.support.EventTracker;
import jp.zenvania.support.MessageManager;
import jp.zenvania.support.NoButtonDialogFragment;
import jp.zenvania.support.OKDialogFragment;
import jp.zenvania.support.RenewButton;
import jp.zenvania.support.ResourceManager;
import jp.zenvania.support.Str;
import jp.zenvania.support.YesNoDialogFragment;
import jp.zenvania.support.constant;
import jp.zenvania.web.CacheManager;
import jp.zenvania.web.CookieManager;
import jp.zenvania.web.IWebViewResourceClient;
import jp.zenvania.web.WebViewHelper;
import jp.zenvania.web.WebViewResourceClient;
import jp.zenvania.web.WebViewUIClient;

/**
 * ゲーム画面: ゲームサーバーのページを表示する WebView と、そのページ遷移に応じた音・課金・ダウンロード
 */
public class MainActivity extends Activity implements IWebViewResourceClient, AudioPlayerBaseListener {
    /**
     * Page URLs carrying these query parameters store them for ResourceManager.
     */
    private static final String[] RESOURCE_SETTING_KEYS = {
            "prefixResourceSetting", "suffixResourceSetting", "encodeResourceSetting"};
    /**
     * The same name serves as the cookie name and as the preference key the token is stored under.
     */
    private static final String APP_TOKEN_KEY = "appToken";

    private SharedPreferences preferences;
    private WebViewHelper helper;
    private CacheManager cacheManager;
    private BGMPlayer bgmPlayer;
    private SEPlayer sePlayer;
    private CVPlayer cvPlayer;
    private CVEXPlayer cvexPlayer;
    private Payment payment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(WebViewHelper.getLayoutResourceId());
        preferences = PreferenceManager.getDefaultSharedPreferences(this);

        helper = new WebViewHelper(getWindow(), preferences);
        WebView webView = findViewById(R.id.webView);
        helper.setWebView(webView);
        helper.setUIClient(new WebViewUIClient(webView));
        helper.setResourceClient(new WebViewResourceClient(this, webView));
        addContentView(new RenewButton(this, helper), new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        cacheManager = new CacheManager(this);

        // BGM はコンストラクタで bgm_01 の再生を始める
        bgmPlayer = new BGMPlayer(this, preferences);
        sePlayer = new SEPlayer(this, preferences);
        cvPlayer = new CVPlayer(this, preferences);
        cvexPlayer = new CVEXPlayer(this, preferences);
        // The listener is static, so this one call routes all four players' status events to
        // onStatusChanged.
        AudioPlayerBase.setListener(this);

        payment = Payment.create(this, preferences);
        payment.setResultListener(this::showPaymentResult);

        // ページから呼ばれる特殊関数: URL の KEY{引数}
        FunctionManager.add("PAYMENTcheck", argument -> {
            // For example, argument "item,3" calls onBuyButtonClicked("item", 3), and "item" alone
            // passes 0; a non-numeric second part throws NumberFormatException from parseInt.
            String[] args = argument.split(",");
            payment.onBuyButtonClicked(args[0], args.length > 1 ? Integer.parseInt(args[1]) : 0);
        });
        FunctionManager.add("RESOURCEcheck", argument -> {
            if (!FileManager.canDownload()) {
                // When there is no space, nothing is queued; unlike the other dialog tags here,
                // this one gets DialogManager.SHOW_ONCE_SUFFIX appended.
                showOKDialog(null, getMessage("resource.download.nospace"), "noSpace" + DialogManager.SHOW_ONCE_SUFFIX, null);
                return;
            }
            // The queue is saved to preferences before the download starts, so a resumed download
            // after a restart can find it.
            ResourceManager.saveNextDownloadQueue(preferences, ResourceManager.Type.first(), split(argument));
            startResourceDownload();
        });
        FunctionManager.add("CACHEcheck", argument -> cacheManager.deleteUnusedFiles(split(argument)));

        // 前回中断したダウンロードを再開する
        if (ResourceManager.isQueueDownloading(preferences)) {
            startResourceDownload();
        }

        // baseUrlString ends in "/", so this gives base + "top/index?cid=" + referrer.
        helper.load(constant.baseUrlString() + "top/index?cid=" + EventTracker.loadInstallationReferrer(this), null);
    }

    private static ArrayList<String> split(String argument) {
        // The copy makes the list growable, since Arrays.asList is fixed-size; "a,b" gives [a, b],
        // and an empty argument gives one empty string, [""].
        return new ArrayList<>(Arrays.asList(argument.split(",")));
    }

    private String getMessage(String key) {
        return new MessageManager(this).get(key);
    }

    /**
     * onOk may be null, in which case OK only closes the dialog; only the load-error dialog passes
     * a listener.
     */
    private void showOKDialog(String title, String message, String tag, DialogInterface.OnClickListener onOk) {
        OKDialogFragment dialog = new OKDialogFragment();
        dialog.setOnClickListener(onOk);
        DialogManager.setDialogFragmentBase(this, dialog, title, message, tag, null);
    }

    private void startResourceDownload() {
        ResourceManager.saveQueueDownloading(preferences, true);
        NoButtonDialogFragment dialog = new NoButtonDialogFragment();
        // The dialog has no buttons, so only the success or failure callback below removes it.
        DialogManager.setDialogFragmentBase(this, dialog, getMessage("resource.download.title"),
                getMessage("resource.download.body"), "resourceDownload", null);
        // The listeners run on a download thread.
        ResourceManager.startDownload(this, preferences, () -> runOnUiThread(() -> {
            DialogManager.hideFragment(this, dialog);
            ResourceManager.saveQueueDownloading(preferences, false);
            helper.evaluateJSFunc("onResourceDownloaded", ResourceManager.getVersionMap(preferences), null);
        }), e -> runOnUiThread(() -> {
            DialogManager.hideFragment(this, dialog);
            // The failure path leaves the downloading flag true and shows a fixed message; the
            // exception e is not shown.
            showOKDialog(null, getMessage("resource.download.failed"), "resourceDownloadFailed", null);
        }));
    }

    private void showPaymentResult(ResultType result) {
        // Ignore shows nothing; every other result shows the message for its reason key under the
        // tag "payment".
        if (result == ResultType.Ignore) {
            return;
        }
        showOKDialog(null, getMessage(result.getReasonKey()), "payment", null);
    }

    @Override
    public boolean urlLoading(String url) {
        // 外部ブラウザで開く URL など
        CustomURIHandler.Handler handler = CustomURIHandler.handler(url);
        // A handled URL returns true at once and skips every later step, including tracking,
        // settings and sounds.
        if (handler.canHandle()) {
            handler.run(this);
            return true;
        }

        EventTracker.sendMatchedEvent(this, url);

        // 設定の更新
        if (bgmPlayer.updatePref(url)) {
            bgmPlayer.updateAfter();
        }
        sePlayer.updatePref(url);
        cvPlayer.updatePref(url);
        // HW_ON is checked first, so a URL containing both turns acceleration on.
        if (url.contains("HW_ON")) {
            helper.updateHardwareAcceleration(true);
        } else if (url.contains("HW_OFF")) {
            helper.updateHardwareAcceleration(false);
        }
        Uri uri = Uri.parse(url);
        for (String key : RESOURCE_SETTING_KEYS) {
            String value = uri.getQueryParameter(key);
            // Only parameters present in the URL are written; absent ones keep their stored value.
            if (value != null) {
                preferences.edit().putString(key, value).apply();
            }
        }

        // 音の再生: ページの遷移はそのまま行う
        bgmPlayer.playMatched(url);
        sePlayer.playMatched(url);
        cvPlayer.playMatched(url);
        cvexPlayer.playMatched(url);

        PreferenceSender sender = PreferenceSender.getSender(url);
        if (sender != null) {
            Uri.Builder builder = new Uri.Builder().scheme(uri.getScheme())
                    .encodedAuthority(Str.getAuthority(url))
                    .path("/app/send/" + sender.getActionName());
            for (Map.Entry<String, String> e : sender.getParams(preferences).entrySet()) {
                builder.appendQueryParameter(e.getKey(), e.getValue());
            }
            helper.load(builder.build().toString(), null);
            return true;
        }

        // When no earlier step returned, the result is whatever FunctionManager.execute returns
        // for the URL.
        return FunctionManager.execute(url);
    }

    @Override
    public WebResourceResponse interceptRequest(String urlStr) {
        return cacheManager.getResponse(urlStr);
    }

    @Override
    public void onPageStarted(String urlStr) {
        // The move sound plays on every page start, including reloads and redirects.
        sePlayer.playMoveSE();
    }

    @Override
    public void onLoadFinished(String urlStr) {
        // 課金の送信に使うため、appToken の Cookie を保存する
        String cookies = new CookieManager().getCookieString(urlStr);
        if (cookies == null) {
            return;
        }
        for (String cookie : cookies.split(";\\s*")) {
            if (cookie.startsWith(APP_TOKEN_KEY + "=")) {
                preferences.edit().putString(APP_TOKEN_KEY, cookie.substring(APP_TOKEN_KEY.length() + 1)).apply();
            }
        }
    }

    @Override
    public void onReceivedError(int errorCode, String description, String failingUrlStr) {
        // The title comes from the messages and the body is the WebView's error description; OK
        // reloads the page.
        showOKDialog(getMessage("error.title"), description, "loadError", (dialog, which) -> helper.reload());
    }

    @Override
    public void onStatusChanged(String category, String triggerValue, AudioPlayerBaseStatus status) {
        // Each value is quoted as a JavaScript string, so category "SE", key "s1" and status
        // Finish give "SE","s1","Finish" as the argument list.
        helper.evaluateJSFunc("onAudioStatusChanged", JSONObject.quote(category) + ","
                + JSONObject.quote(triggerValue) + "," + JSONObject.quote(status.name()), null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        helper.onResume();
        helper.resumeTimers();
        // BGM is released on pause and resumed here, after the WebView resumes.
        bgmPlayer.resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        helper.onPause();
        helper.pauseTimers();
        bgmPlayer.release();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Payment gets the first chance at every result; results it does not take go to the
        // default handling.
        if (!payment.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // Back moves through the WebView history first; only with no history left does it ask to
        // exit, where Yes finishes and No just closes.
        if (helper.canGoBack()) {
            helper.goBack();
            return;
        }
        YesNoDialogFragment dialog = new YesNoDialogFragment();
        dialog.setOnClickListeners((d, which) -> finish(), null);
        DialogManager.setDialogFragmentBase(this, dialog, getMessage("exit.title"), getMessage("exit.body"), "exit", null);
    }

    @Override
    protected void onDestroy() {
        // Payment is disposed of and the players are freed before super.onDestroy; BGM is stopped
        // while the other players are released.
        payment.dispose();
        bgmPlayer.stop();
        sePlayer.release();
        cvPlayer.release();
        cvexPlayer.release();
        super.onDestroy();
    }
}
