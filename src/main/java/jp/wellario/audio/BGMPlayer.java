/*
 * Plays one looping background track, chosen by matching trigger strings against the BGM keys. The
 * "playBGM" preference turns it on and off and defaults to on. playingBGM and savedPosition are
 * shared state: playMatched and updatePref change them, then call resume, which rebuilds the
 * MediaPlayer and seeks to savedPosition. release() stores the current position so that a later
 * resume() continues from there.
 */
package jp.wellario.audio;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.text.TextUtils;

import jp.wellario.R;

public class BGMPlayer {
    public BGMPlayer(Context context, SharedPreferences sp) {
        this.context = context;
        this.sp = sp;
        // The constructor starts playback of Home at once unless "playBGM" is false.
        this.playingBGM = BGM.Home;
        resume();
    }

    /**
     * 文字列を受け取って、合致したBGMを再生する。
     *
     * @param trigger 判定する文字列
     */
    public void playMatched(String trigger) {
        BGM bgm = BGM.matches(trigger);

        // そもそも処理不要ならなにもしない
        if (bgm == null || bgm == playingBGM) {
            return;
        }

        // BGMを鳴らさない設定なら止める
        if (!canPlay()) {
            // Playback stops, but playingBGM stays on the old track.
            release();
            return;
        }

        // 再生を切り替える
        this.playingBGM = bgm;
        this.savedPosition = 0;
        resume();
    }

    /**
     * 再生を止める
     */
    public void release() {
        release(true);
    }

    /**
     * 再生を止める
     *
     * @param forceStop 再生位置を保存して停止するかどうか
     */
    void release(boolean forceStop) {
        // For forceStop true with a playing player, the position is kept. In every other case
        // where a player exists, the position resets to 0. Trace: playing at 42000 ms, release()
        // stores 42000 and nulls player; resume() then calls release(false), which skips this
        // block because player is null, so playback seeks to 42000.
        if (player != null) {
            if (player.isPlaying() && forceStop) {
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

    /**
     * 再生状態を現在の再生フラグに従い再開する。
     */
    public void resume() {
        if (playingBGM == null) {
            return;
        }

        // 自分がBGMを鳴らすかどうか
        if (!canPlay()) {
            return;
        }

        // Frees any existing player before a new one is created. If one still exists here,
        // savedPosition drops to 0.
        release(false);

        player = MediaPlayer.create(context, playingBGM.resourceID);
        if (player == null) return;
        setVolume(0.2f);
        // Every BGM constant passes 0 as nextResourceId, so each one loops through setLooping. The
        // else branch plays an intro and then hands off to a separate looping player.
        if (playingBGM.isLoop()) {
            loopPlayer = null;
            player.setLooping(true);
        } else {
            loopPlayer = MediaPlayer.create(context, playingBGM.nextResourceId);
            loopPlayer.setLooping(true);
            // When the intro finishes, the looping player starts and replaces player, so later
            // release and setVolume calls act on it.
            player.setOnCompletionListener(finished -> {
                loopPlayer.start();
                player = loopPlayer;
            });
        }
        player.seekTo(savedPosition);
        player.start();
    }

    /**
     * 環境設定を更新する。
     *
     * @param trigger 判定する文字列
     * @return true 設定を更新した場合
     */
    public boolean updatePref(String trigger) {
        // The editor is created even when neither keyword matches, in which case nothing is
        // written.
        SharedPreferences.Editor editor = sp.edit();
        if (trigger.contains("BGM_ON")) {
            editor.putBoolean("playBGM", true);
            editor.apply();

            // The value is only set to Home if it is null.
            if (playingBGM == null) {
                // ここにくることはないと思うが。
                playingBGM = BGM.Home;
            }
            // 再開は頭から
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

    void setVolume(float rate) {
        if (player != null) {
            player.setVolume(rate, rate);
        }
    }

    /**
     * The default is true, so playback is allowed until "BGM_OFF" has been handled.
     */
    public boolean canPlay() {
        return sp.getBoolean("playBGM", true);
    }

    private SharedPreferences sp;
    private Context context;
    private MediaPlayer player;
    // BGMのループ再生用のプレイヤー
    private MediaPlayer loopPlayer;
    // 現在再生中のBGM
    private BGM playingBGM;
    private int savedPosition;

    public enum BGM {
        GuildBattle(R.raw.bgm_02, "MUSIC_2_START", 0),
        Battle(R.raw.bgm_03, "MUSIC_3_START", 0),
        Field(R.raw.bgm_04, "MUSIC_4_START", 0),
        Home(R.raw.bgm_01, "MUSIC_1_START", 0),;

        BGM(int resourceID, String key, int nextResourceId) {
            this.resourceID = resourceID;
            this.key = key;
            this.nextResourceId = nextResourceId;
        }

        /**
         * Returns the first constant, in declaration order, whose key is a substring of the
         * trigger. A null or empty trigger gives null.
         */
        static BGM matches(String triger) {
            if (TextUtils.isEmpty(triger))
                return null;

            for (BGM bgm : BGM.values()) {
                if (triger.contains(bgm.key)) {
                    return bgm;
                }
            }
            return null;
        }

        boolean isLoop() {
            return nextResourceId == 0;
        }

        final int resourceID;
        private final String key;
        final int nextResourceId;
    }
}
