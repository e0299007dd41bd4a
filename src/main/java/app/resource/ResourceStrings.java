/*
 * Looks up string resources by name at run time and returns a fallback when no such resource
 * exists; getString uses the key itself as that fallback.
 */
package app.resource;

import android.content.Context;
import android.content.res.Resources;

public final class ResourceStrings {
	private final Context context;

	public ResourceStrings(final Context context) {
		this.context = context;
	}

	private final int getResourceId(final String key) {
		return this.context.getResources().getIdentifier(key,
				"string", this.context.getPackageName());
	}

	public final String getString(final String key) {
		return getStringOrDefault$default(this, key, null, 2, null);
	}

	public final String getStringOrDefault(final String key, final String defaultValue) {
		String returnValue;
		try {
			// getIdentifier yields 0 for an unknown name, and getString(0) then throws
			// NotFoundException, which selects the default.
			returnValue = this.context.getResources().getString(getResourceId(key));
		} catch (Resources.NotFoundException e) {
			returnValue = defaultValue;
		}

		return returnValue;
	}

	public static String getStringOrDefault$default(ResourceStrings strings, 
			String key, String defaultValue, int mask, Object marker) {
		// Bit 2 of the mask replaces defaultValue with the key, so a missing "currency" returns
		// "currency"; marker is ignored.
		if ((mask & 2) != 0) {
			defaultValue = key;
		}

		return strings.getStringOrDefault(key, defaultValue);
	}
}
