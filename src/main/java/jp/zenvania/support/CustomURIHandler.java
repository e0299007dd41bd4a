/*
 * Picks an action for a URI string. handler() returns an ExternalWebBrowserHandler when the string
 * holds the "#start_web:" marker followed by a parsable URI, and a DefaultHandler otherwise.
 * Callers check canHandle() to learn whether run() will do anything: the default handler's run()
 * is empty and its canHandle() is false. The browser handler parses its target once, in the
 * constructor, and on run() starts an ACTION_VIEW activity for it.
 */
package jp.zenvania.support;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

public final class CustomURIHandler {
    /**
     * The checks run in order: the empty string first, then the web marker. For example,
     * "x#start_web:" has an empty target, so parseURI returns null and the fall-through
     * DefaultHandler is returned.
     */
    public static Handler handler(String uriString) {
        if (DefaultHandler.matches(uriString)) {
            return new DefaultHandler();
        }
        if (ExternalWebBrowserHandler.matches(uriString)) {
            return new ExternalWebBrowserHandler(uriString);
        }
        return new DefaultHandler();
    }

    public interface Handler {
        static boolean matches(String uriString) {
            return false;
        }

        void run(Context context);

        boolean canHandle();
    }

    public static class DefaultHandler implements Handler {
        @Override
        public void run(Context context) {

        }

        private static boolean matches(String uriString) {
            return uriString.isEmpty();
        }

        @Override
        public boolean canHandle() {
            return false;
        }
    }

    public static class ExternalWebBrowserHandler implements Handler {
        private static final String PATTERN = "#start_web:";
        private final android.net.Uri toOpenURI;

        private static boolean matches(String uriString) {
            // Both the marker and a non-null parse are required, so a handler built through
            // handler() never holds a null URI.
            return uriString.contains(PATTERN) && parseURI(uriString) != null;
        }

        ExternalWebBrowserHandler(String uriString) {
            toOpenURI = parseURI(uriString);
        }

        static Uri parseURI(String uriString) {
            // For example, "abc#start_web:xyz" splits to ["abc", "xyz"] and "xyz" is opened. Text
            // after a second marker is dropped. With no second part, the index error is caught and
            // null is returned; an empty second part gives null too.
            String[] splitted = TextUtils.split(uriString, PATTERN);
            Uri destURI;
            try {
                destURI = splitted[1].isEmpty() ? null : Uri.parse(splitted[1]);
            } catch (Exception e) {
                destURI = null;
            }
            return destURI;
        }


        @Override
        public void run(Context context) {
            final Intent i = new Intent(Intent.ACTION_VIEW, toOpenURI);
            // NEW_TASK lets the view intent start from a non-Activity Context. A failure, such as
            // no app being able to open the URI, is only logged.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                context.startActivity(i);
            } catch (Exception e) {
                Log.d("DGEG", "error: " + e.getLocalizedMessage());
            }
        }

        @Override
        public boolean canHandle() {
            return true;
        }
    }
}
