/*
 * Chooses an action for a URL string. handler() tests the handlers' private matches methods in
 * order: an empty string or an unmatched string gives a DefaultHandler that does nothing
 * (canHandle is false). A string with the "#start_web:" marker and a parseable remainder gives an
 * ExternalWebBrowserHandler, which opens that remainder in a browser.
 */
package jp.pelravio.dragonegg2.support;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

public final class CustomURIHandler {
    public interface Handler {
        static boolean matches(String url) {
            return false;
        }

        boolean canHandle();
        void run(Context activity);
    }


    /**
     * The url must not be null, since both matches methods call methods on it.
     */
    public static Handler handler(String url) {
        if(DefaultHandler.matches(url)) {
            return new DefaultHandler();
        }
        else if(ExternalWebBrowserHandler.matches(url)) {
            return new ExternalWebBrowserHandler(url);
        }

        ///残りのパターン
        return new DefaultHandler();
    }

    public static class DefaultHandler implements Handler {
        private static boolean matches(String url) {
            return url.isEmpty(); //空文字の場合にtrue
        }

        public boolean canHandle() { return false; }

        public void run(Context activity) {}
    }

    /**
     * <p>
     *   指定のURLを外部ブラウザ経由で開きます。
     *   対応する形式は次の方針です。
     *   #start_web:xxxxxx
     * </p>
     * <p>
     *     xxxxxxがurl扱いになります。
     * </p>
     */
    public static class ExternalWebBrowserHandler implements Handler {

        private final Uri toOpenURI;
        private static final String PATTERN = "#start_web:";

        /**
         * @return 引数の文字結果からURIの取得ができる場合はtrue
         */
        static private boolean matches(String url) {
            // The cheap contains check runs first, and a match still needs parseURI to succeed.
            if(url.contains(PATTERN)) {
                return null != parseURI(url);
            }

            return false;
        }

        /**
         * 引数から#start_web部分を除いたあとのuriを取得します。
         * 元の引数が想定していないパターンの場合はnull
         */
        static Uri parseURI(String urlWithPattern) {
            // Splits on the marker, and index 1 is the text after the first marker. For example
            // "x#start_web:y" gives "y". A string without the marker yields a single piece, so the
            // index throws and null is returned.
            String[] components = TextUtils.split(urlWithPattern, PATTERN);

            try {
                return Uri.parse(components[1]);
            }
            catch (Exception ignored) { return null; }
        }

        ExternalWebBrowserHandler(String urlWithPattern) {
            toOpenURI = parseURI(urlWithPattern);
        }

        public boolean canHandle() { return true; }

        public void run(Context activity) {
            Intent intent = new Intent(Intent.ACTION_VIEW, toOpenURI);
            // The Context may not be an Activity, and starting an activity from a non-Activity
            // context requires a new task.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                // A failure such as no app handling the view intent is logged, not thrown.
                activity.startActivity(intent);
            }
            catch (Exception e) {
                Log.d("DGEG", "error: " + e.getLocalizedMessage());
            }
        }
    }
}
