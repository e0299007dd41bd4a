/*
 * Plays short sound effects through a SoundPool that is loaded with every SE resource when the
 * object is built. preload fills a map from each SE to the sound ID that SoundPool gives back, and
 * keeps the Move ID apart for playMoveSE. playMatched maps a trigger to an SE, looks up its sound
 * ID and plays it. After release(), canPlay returns false until preload() is called again, so
 * every play call does nothing. The "playSE" preference turns it on and off, and it defaults to
 * on.
 */
package jp.wellario.audio;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.SoundPool;
import android.text.TextUtils;
import android.util.Log;

import java.util.HashMap;

import jp.wellario.R;

/**
 * SE再生クラス
 */
public class SEPlayer {
    public SEPlayer(Context context, SharedPreferences sp) {
        this.context = context;
        this.sp = sp;
        preload();
    }

    public boolean playMatched(String triger) {
        if (!canPlay()) {
            return false;
        }

        SE se = SE.matches(triger);
        if (se == null) {
            return false;
        }

        // The map value is the SoundPool sound ID from load, not the R.raw ID. It is null after
        // release() clears the map.
        Integer resourceId = map.get(se);
        if (resourceId == null) {
            return false;
        }

        Log.d("SE", "play se : " + se.name());
        playBase(resourceId);
        return true;
    }

    /**
     * Plays Move through its cached ID without any trigger matching; "MOVING" reaches the same
     * sound through playMatched.
     */
    public void playMoveSE() {
        if (!canPlay()) {
            return;
        }

        Log.d("SE", "play move se");
        playBase(moveId);
    }

    private void playBase(int resourceId) {
        // Arguments: left and right volume 1.0, priority 0, loop 0 (play once) and rate 1.0
        // (normal speed).
        pool.play(resourceId, 1.0f, 1.0f, 0, 0, 1.0f);
    }

    /**
     * 事前に読み込んでおく。
     */
    public void preload() {
        // Up to 5 streams play at once on the music stream; srcQuality 0 is the value used when it
        // has no effect. A second preload() replaces the pool without releasing the previous one.
        pool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
        for (SE se : SE.values()) {
            // load returns an ID at once while decoding continues in the background, so a play
            // that comes very soon after construction may be silent.
            int resourceID = pool.load(context, se.resourceID, 0);
            map.put(se, resourceID);

            if (se == SE.Move) {
                moveId = resourceID;
            }
        }
    }

    public void release() {
        // The map is cleared together with the pool, because its IDs belong to this pool only.
        if (pool != null) {
            map.clear();
            pool.release();
            pool = null;
        }
    }

    /**
     * 環境設定を更新する。
     *
     * @param trigger 判定する文字列
     * @return true 設定を更新した場合
     */
    public boolean updatePref(String trigger) {
        SharedPreferences.Editor editor = sp.edit();
        if (trigger.contains("SE_ON")) {
            editor.putBoolean("playSE", true);
            editor.apply();
            return true;
        } else if (trigger.contains("SE_OFF")) {
            editor.putBoolean("playSE", false);
            editor.apply();
            return true;
        }
        return false;
    }

    public boolean canPlay() {
        // Makes play calls after release() return or do nothing instead of using a null pool.
        if (pool == null) {
            return false;
        }
        return sp.getBoolean("playSE", true);
    }

    private SoundPool pool;
    private HashMap<SE, Integer> map = new HashMap<>();
    private SharedPreferences sp;
    private Context context;
    /**
     * Stays 0 until preload has loaded Move.
     */
    private int moveId;

    public enum SE {
        Battle00001(R.raw.se_battle_00001, "battle_00001"),
        Battle00002(R.raw.se_battle_00002, "battle_00002"),
        Battle00003(R.raw.se_battle_00003, "battle_00003"),
        Battle00004(R.raw.se_battle_00004, "battle_00004"),
        Battle00005(R.raw.se_battle_00005, "battle_00005"),
        Battle00006(R.raw.se_battle_00006, "battle_00006"),
        Effect00001(R.raw.se_effect_00001, "effect_00001"),
        Effect00002(R.raw.se_effect_00002, "effect_00002"),
        Effect00003(R.raw.se_effect_00003, "effect_00003"),
        Effect00004(R.raw.se_effect_00004, "effect_00004"),
        Effect00005(R.raw.se_effect_00005, "effect_00005"),
        Effect00006(R.raw.se_effect_00006, "effect_00006"),
        Move(R.raw.se_others_00001, "MOVING");


        SE(int resourceID, String key) {
            this.resourceID = resourceID;
            this.key = key;
        }

        /**
         * Returns the first constant, in declaration order, whose key is a substring of the
         * trigger. Null or empty input gives null.
         */
        static SE matches(String triger) {
            if (TextUtils.isEmpty(triger)) {
                return null;
            }
            for (SE se : SE.values()) {
                if (triger.contains(se.key)) {
                    return se;
                }
            }
            return null;
        }

        final int resourceID;
        private final String key;
    }
}
