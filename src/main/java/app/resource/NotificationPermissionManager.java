/*
 * On Android 13 and later, asks for the notification permission while a per-permission preference
 * flag, true by default, is still set. The flag is cleared just before the system request, so
 * later calls skip the request even if the user dismissed the prompt.
 */
package app.resource;

import android.Manifest;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.appcompat.app.AppCompatActivity;

public final class NotificationPermissionManager {

	private final AppCompatActivity activity;
	private final SharedPreferences preferences;
	public static final PermissionCompanion companion = new PermissionCompanion();

	public NotificationPermissionManager(final AppCompatActivity activity, final SharedPreferences sp) {
		this.activity = activity;
		this.preferences = sp;
	}

	/**
	 * For example, POST_NOTIFICATIONS maps to
	 * "PermissionManager_android.permission.POST_NOTIFICATIONS".
	 */
	private final String permissionKey(String permission) {
		return "PermissionManager_" + permission;
	}

	private final boolean hasPermission(String permission) {
		return this.activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
	}

	private final boolean shouldRequest(final String permission) {
		return this.preferences.getBoolean(this.permissionKey(permission), true);
	}

	private final void requestPermission(final String permission) {
		if (!this.hasPermission(permission) && this.shouldRequest(permission)) {

			// The flag is cleared before requesting, so a request that never reports back is still
			// not repeated.
			this.markRequested(permission);
			// The result comes back to the activity's onRequestPermissionsResult under request
			// code 10_001.
			this.activity.requestPermissions(new String[]{permission}, 10_001);
		}
	}

	private final void markRequested(final String permission) {
		this.preferences.edit().putBoolean(this.permissionKey(permission), false).apply();
	}

	public final void requestNotificationPermission() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			this.requestPermission(Manifest.permission.POST_NOTIFICATIONS);
		}

	}

	public static final class PermissionCompanion {
		private PermissionCompanion() {
		}

	}
}
