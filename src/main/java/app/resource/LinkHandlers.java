/*
 * Turns a link string into a handler. A string with a "#start_web:" marker followed by a parsable
 * URI gets a web handler, which opens that URI in an external viewer activity. Anything else gets
 * a no-op handler that reports it does not open externally.
 */
package app.resource;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

public abstract class LinkHandlers {
	public static LinkHandler create(final String url) {
		if (LinkHandlers.EmptyLinkHandler.matches(url)) {
			return new LinkHandlers.EmptyLinkHandler();
		}

		if (LinkHandlers.WebLinkHandler.matches(url)) {
			return new LinkHandlers.WebLinkHandler(url);
		}

		return new LinkHandlers.EmptyLinkHandler();
	}

	public static class EmptyLinkHandler implements LinkHandler {
		static boolean matches(String url) {
			return isEmptyUrl(url);
		}

		private static boolean isEmptyUrl(String url) {
			return url.isEmpty();
		}

		public boolean opensExternally() {
			return false;
		}

		public void open(Context context) {
		}
	}

	public static class WebLinkHandler implements LinkHandler {
		private final Uri uri;

		static boolean matches(String url) {
			return isWebUrl(url);
		}

		private static boolean isWebUrl(String url) {
			// The contains check runs first, so parseUri always finds a second part; for example,
			// "abc#start_web:def" yields "def".
			return url.contains("#start_web:") && parseUri(url) != null;
		}

		static Uri parseUri(String url) {
			String[] parts = TextUtils.split(url, "#start_web:");
			try {
				return Uri.parse(parts[1]);
			} catch (Exception e) {
				return null;
			}
		}

		WebLinkHandler(String url) {
			this.uri = parseUri(url);
		}

		public boolean opensExternally() {
			return true;
		}

		public void open(Context context) {
			Intent intent = new Intent(Intent.ACTION_VIEW, this.uri);
			// This flag is needed to start an activity from a context that may not be an Activity.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			try {
				context.startActivity(intent);
			} catch (Exception e) {
				Log.d("DGEG", "error: " + e.getLocalizedMessage());
			}

		}
	}

	public interface LinkHandler {
		boolean opensExternally();

		void open(Context context);
	}
}
