/*
 * Plays one background track at a time through MediaPlayer, only while the "playBGM" preference
 * (default true) is on. The constructor starts Home right away; playMatched switches tracks from a
 * trigger string, and updatePref stores the on/off switch and starts or stops playback. release
 * keeps the position of a playing track so a later resume can continue from it. A track with a
 * non-zero nextResourceId plays once and then hands over to a second, looping player; every
 * current entry uses 0 and simply loops.
 */
package jp.pelravio.dragonegg2.audio;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.text.TextUtils;

import jp.pelravio.dragonegg2.R;

public class BGMPlayer {

    private Context context;
    private MediaPlayer player;
    private MediaPlayer loopPlayer;
    private SharedPreferences sp;
    private BGM playingBGM;
    /**
     * Milliseconds; written by release, read by resume through seekTo.
     */
    private int savedPosition;

    public BGMPlayer(final Context context, SharedPreferences sp) {
        this.context = context;
        this.sp = sp;
        this.playingBGM = BGM.Home;
        resume();
    }

    public void playMatched(String trigger) {
        BGM load = BGM.matches(trigger);
        // Asking for the track already selected does nothing, so it is not restarted from the
        // start.
        if (load == null || load == playingBGM) return;

        if (canPlay()) {
            this.playingBGM = load;
            this.savedPosition = 0;
            resume();
        } else {
            // With BGM turned off, the current selection is kept and only the players are freed.
            release();
        }
    }

    public void release() {
        release(true);
    }

    void release(boolean saveCurrentPos) {
        if (player != null) {
            // The position is kept only when the track is playing and saving was asked for; a
            // paused or finished track, or release(false), resets it to 0.
            if (player.isPlaying() && saveCurrentPos) {
                savedPosition = player.getCurrentPosition();
                player.stop();
            } else {
                savedPosition = 0;
            }
            player.release();
            player = null;
        }
        if (loopPlayer != null) {
            loopPlayer.release();
            loopPlayer = null;
        }
    }

    public void resume() {
        if (playingBGM == null || !canPlay()) return;

        // If a player still exists this also resets savedPosition to 0, so a saved position
        // survives only when release() already cleared the player.
        release(false);
        player = MediaPlayer.create(context, playingBGM.resourceID);
        // MediaPlayer.create returns null on failure, leaving no music playing.
        if (player == null) return;
        setVolume(0.5f);

        if (playingBGM.isLoop()) {
            loopPlayer = null;
            player.setLooping(true);
        } else {
            loopPlayer = MediaPlayer.create(context, playingBGM.nextResourceId);
            loopPlayer.setLooping(true);
            // After the first part finishes, player is swapped to the looping player so later
            // release and setVolume calls reach it.
            player.setOnCompletionListener(mp -> {
                loopPlayer.start();
                player = loopPlayer;
            });
        }
        player.seekTo(savedPosition);
        player.start();

    }

    /**
     * Returns true only when the trigger holds BGM_ON or BGM_OFF; turning on restarts the current
     * track from the beginning.
     */
    public boolean updatePref(String trigger) {
        SharedPreferences.Editor editor = sp.edit();
        if (trigger.contains("BGM_ON")) {
            editor.putBoolean("playBGM", true);
            editor.apply();
            if (playingBGM == null)
                playingBGM = BGM.Home;
            savedPosition = 0;
            resume();
            return true;
        } else if (trigger.contains("BGM_OFF")) {
            editor.putBoolean("playBGM", false);
            editor.apply();
            release();
            return true;
        }
        return false;
    }

    void setVolume(float volume) {
        if (player != null) {
            player.setVolume(volume, volume);
        }
    }

    public boolean canPlay() {
        return sp.getBoolean("playBGM", true);
    }

    public enum BGM {
        Battle(R.raw.bgm02_battle, "MUSIC_2_START", 0),
        GuildBattle(R.raw.bgm03_gvg, "MUSIC_3_START", 0),
        Field(R.raw.bgm04_field, "MUSIC_4_START", 0),
        BossBattle(R.raw.bgm05_boss, "MUSIC_5_START", 0),
        Gacha(R.raw.bgm_06, "MUSIC_6_START", 0),
        Special2(R.raw.bgm_10002, "MUSIC_10002_START", 0),
        Special3(R.raw.bgm_10003, "MUSIC_10003_START", 0),
        Home(R.raw.bgm01_mypage, "MUSIC_1_START", 0);

        private final String key;
        final int resourceID;
        final int nextResourceId;

        BGM(int resourceID, String key, int nextResourceId) {
            this.resourceID = resourceID;
            this.key = key;
            this.nextResourceId = nextResourceId;
        }

        /**
         * Keys are matched as substrings in declaration order, so the first enum whose key appears
         * anywhere in the trigger wins; empty or null gives null.
         */
        static BGM matches(String trigger) {
            if (TextUtils.isEmpty(trigger)) return null;
            for (BGM bgm : BGM.values()) {
                if (trigger.contains(bgm.key)) return bgm;
            }
            return null;
        }

        boolean isLoop() {
            // 0 means there is no follow-up resource, so the track loops by itself.
            return this.nextResourceId == 0;
        }
    }
}
