package app.work;

import android.content.Context;
import android.os.PowerManager;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

import androidx.work.Logger;

/**
 * A static registry of created wake locks.
 * <p>
 * A shared process-wide {@link java.util.WeakHashMap} stores the wake
 * locks created across the application. You can view the held ones at any time using
 * {@link WakeLocks#logHeldWakeLocks()}.
 */
public abstract class WakeLocks {
    private static final String TAG = Logger.tagWithPrefix("WakeLocks");

    /**
     * Keys are held weakly, so a lock that no caller references any more drops out without
     * explicit removal. Values are the full lock names. WeakHashMap is not thread-safe, so every
     * access synchronizes on this map.
     */
    private static final WeakHashMap wakeLocks = new WeakHashMap();

    /**
     * Logs all the wake locks held across the application at that time using tag
     * {@code TAG}.
     */
    public static void logHeldWakeLocks() {
        // Copy the wake locks to a HashMap while holding the lock.
        Map<PowerManager.WakeLock, String> heldWakeLocks = new HashMap<>();
        // Snapshot under the lock, then call isHeld() and log outside it, so newWakeLock callers
        // are not blocked while logging.
        synchronized (wakeLocks) {
            heldWakeLocks.putAll(wakeLocks);
        }

        // Log the ones that are still held.
        for (PowerManager.WakeLock wakeLock: heldWakeLocks.keySet()) {
            // Only locks held right now are logged. Released locks stay registered until they are
            // garbage-collected.
            if (wakeLock != null && wakeLock.isHeld()) {
                String message = String.format("WakeLock held for %s", heldWakeLocks.get(wakeLock));
                Logger.get().warning(TAG, message);
            }
        }
    }

    /**
     * Creates a new {@link PowerManager.WakeLock} instance associated with the
     * {@link PowerManager} for WorkManager. The {@link PowerManager.WakeLock} is also
     * registered in the shared map.
     *
     * @param context A context for getting the {@link PowerManager}
     * @param tag The tag to assign to the {@link PowerManager.WakeLock}
     * @return The new {@link PowerManager.WakeLock} instance
     */
    public static PowerManager.WakeLock newWakeLock(Context context, String tag) {
        PowerManager pm = (PowerManager) context.getApplicationContext()
                .getSystemService(Context.POWER_SERVICE);
        // For example, tag "sync" gives the lock name "WorkManager: sync", which is also the value
        // logged for it.
        String lockName = "WorkManager: " + tag;
        PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, lockName);
        synchronized (wakeLocks) {
            wakeLocks.put(wakeLock, lockName);
        }
        return wakeLock;
    }
}
