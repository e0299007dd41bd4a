/*
 * Turns a message string into a Handler that says whether the message holds an action and can run
 * it. handler() tries the cases in order. An empty message gets the do-nothing DefaultHandler. A
 * message with the "#start_web:" marker that parseURI can turn into a URI gets
 * ExternalWebBrowserHandler. Anything else falls back to DefaultHandler. Callers check canHandle()
 * before calling run().
 */
package jp.wellario.support;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

public final class CustomURIHandler {
    public interface Handler {
        /**
         * Static interface methods are not inherited, so each implementation declares its own
         * private matches instead of overriding this one.
         */
        static boolean matches(final String message) {
            return false;
        }

        void run(Context context);
        boolean canHandle();
    }

    public static Handler handler(final String message) {
        if (DefaultHandler.matches(message)) {
            return new DefaultHandler();
        } else if (ExternalWebBrowserHandler.matches(message)) {
            return new ExternalWebBrowserHandler(message);
        } else {
            return new DefaultHandler();
        }
    }

    public static class DefaultHandler implements Handler {
        private static boolean matches(final String message) {
            return message.isEmpty();
        }

        @Override
        public void run(final Context context) {
            // nop
        }

        @Override
        public boolean canHandle() {
            return false;
        }
    }

    public static class ExternalWebBrowserHandler implements Handler {
        private final static String PATTERN = "#start_web:";

        private static boolean matches(final String message) {
            return message.contains(PATTERN) &&
                    parseURI(message) != null;
        }

        private final Uri toOpenURI;

        ExternalWebBrowserHandler(final String message) {
            this.toOpenURI = parseURI(message);
        }

        static Uri parseURI(final String message) {
            // For "abc#start_web:xyz" the parts are "abc" and "xyz", and "xyz" is parsed. Without
            // the marker there is only one part, so parts[1] throws and null is returned.
            String [] parts = TextUtils.split(message, PATTERN);
            try {
                return Uri.parse(parts[1]);
            } catch (Exception ignored) {}
            return null;
        }

        @Override
        public void run(final Context context) {
            Intent intent = new Intent(Intent.ACTION_VIEW, toOpenURI);
            // Needed because the context passed in may not be an Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                // If no app can view the URI, the error is only logged, so callers get no failure
                // signal.
                context.startActivity(intent);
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
