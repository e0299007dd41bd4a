/*
 * Plays voice files that were saved into app storage, chosen by a file name argument carried in a
 * custom-scheme trigger. Each play creates its own MediaPlayer, so clips can overlap. Each player
 * removes and releases itself on completion, and release() frees all remaining players at once.
 * The shared "playCV" preference controls it, and its default is on.
 */
package jp.wellario.audio;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;

import java.io.File;
import java.util.ArrayList;

import jp.wellario.support.ResourceManager;
import jp.wellario.support.Str;

public class CVEXPlayer {

    /**
     * Holds every clip that is still playing, so release() can stop clips that have not completed.
     */
    private ArrayList<MediaPlayer> players = new ArrayList<>();

    public CVEXPlayer(Context context, SharedPreferences sp) {
        this.context = context;
        this.sp = sp;
    }

    /**
     * 文字列を受け取って、合致したVoiceを再生する。
     *
     * @param trigger 判定する文字列
     * @return true 再生するファイルが見つかった場合
     */
    public boolean playMatched(String trigger) {
        if (!canPlay()) {
            return false;
        }

        if (!trigger.contains(TRIGGER)) {
            return false;
        }

        // スキームから引数を取得
        String fileName = Str.getCustomSchemeArgument(TRIGGER, trigger);
        if (fileName == null) {
            return false;
        }

        // Files are looked up in the app-private "sounds" directory, as named by
        // ResourceManager.Type.sounds.
        File folder = context.getFileStreamPath(ResourceManager.Type.sounds.name());
        File file = new File(folder.getAbsolutePath(), fileName);
        if (!file.exists()) {
            return false;
        }

        Uri uri = Uri.fromFile(file);
        MediaPlayer mp = MediaPlayer.create(context, uri);
        if (mp != null) {
            // Removes the player from the list on completion, so the list does not keep finished
            // players.
            mp.setOnCompletionListener(mediaPlayer -> {
                mediaPlayer.release();
                players.remove(mediaPlayer);
            });
            mp.setVolume(1.0f, 1.0f);
            players.add(mp);
            mp.start();
        }

        // Returns true whenever the file exists, even if MediaPlayer.create returned null and
        // nothing plays.
        return true;
    }

    /**
     * 再生を止める
     */
    public void release() {
        for (MediaPlayer player : players) {
            player.release();
        }
        players.clear();
    }

    public boolean canPlay() {
        return sp.getBoolean("playCV", true);
    }

    private SharedPreferences sp;
    private Context context;
    private final String TRIGGER = "CVEXcheck";
}
