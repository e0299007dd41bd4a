package jp.zenvania;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaPlayer;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import jp.zenvania.activities.StartUpActivity;

/**
 * The host's part for the launcher and the tests: media that plays, waiting on the main looper,
 * and reading what shows and sounds.
 */
public final class Host {
    private static final List<MediaPlayer> players = new ArrayList<>();

    /**
     * Every source plays for 200 ms, music (bgm_*) for a minute: Robolectric's looping player
     * stalls after a few dozen loops. Each player made is kept to be read by sounds().
     */
    public static void setUpMedia() {
        players.clear();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(name(source).startsWith("bgm_") ? 60000 : 200, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
    }

    /** A raw resource's name or a file's name. */
    private static String name(DataSource dataSource) {
        try {
            Field field = DataSource.class.getDeclaredField("dataSource");
            field.setAccessible(true);
            String source = (String) field.get(dataSource);
            String last = source.substring(source.lastIndexOf('/') + 1);
            return source.startsWith("android.resource:")
                    ? RuntimeEnvironment.getApplication().getResources().getResourceEntryName(Integer.parseInt(last)) : last;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The names of the sounds playing now: raw resource names or file names. */
    public static List<String> playing() {
        return sounds(true);
    }

    /** The names of the sounds of every player made (onlyPlaying: those playing now). */
    public static List<String> sounds(boolean onlyPlaying) {
        List<String> names = new ArrayList<>();
        for (MediaPlayer player : players) {
            ShadowMediaPlayer shadow = shadowOf(player);
            if (!onlyPlaying || shadow.getState() == ShadowMediaPlayer.State.STARTED) {
                names.add(name(shadow.getDataSource()));
            }
        }
        return names;
    }

    /** Starts the start screen and waits for its voice player, made on a pool thread. */
    public static StartUpActivity startUp(Intent intent) throws Exception {
        StartUpActivity activity = Robolectric.buildActivity(StartUpActivity.class, intent).setup().get();
        Field cvPlayer = StartUpActivity.class.getDeclaredField("cvPlayer");
        cvPlayer.setAccessible(true);
        if (!waitFor(() -> {
            try {
                return cvPlayer.get(activity) != null;
            } catch (IllegalAccessException e) {
                return false;
            }
        }, 2000)) {
            throw new IllegalStateException("no voice player after 2 s");
        }
        return activity;
    }

    /** Runs the main looper until done holds, for at most timeoutMs. */
    public static boolean waitFor(BooleanSupplier done, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return true;
            Thread.sleep(10);
        } while (System.currentTimeMillis() < end);
        return false;
    }

    /** The dialogs showing now, as "title / message". */
    public static List<String> dialogs() {
        List<String> texts = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) texts.add(text(dialog));
        }
        return texts;
    }

    public static String text(Dialog dialog) {
        return shadowOf((AlertDialog) dialog).getTitle() + " / " + shadowOf((AlertDialog) dialog).getMessage();
    }

    /** The analytics stand-ins' events logged so far, as "tag message". */
    public static List<String> events() {
        List<String> events = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.type == Log.INFO && List.of("PartyTrack", "Adjust", "Firebase").contains(item.tag)) {
                events.add(item.tag + " " + item.msg);
            }
        }
        return events;
    }

    public static AlertDialog lastDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? (AlertDialog) dialog : null;
    }

    public static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    public static void screenshot(Activity activity, File png) throws Exception {
        View view = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
