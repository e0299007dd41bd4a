/*
 * Plays short sound effects from a SoundPool that is filled when the player is built: preload
 * loads every SE entry and keeps its sound id in a map, with the Move id also cached on its own.
 * playMatched maps a trigger to an entry and plays its id; playMoveSE plays the cached Move id.
 * Both check canPlay, which is false once release has dropped the pool or when the "playSE"
 * preference (default true) is off. Nothing plays again after release unless preload is called.
 */
package jp.pelravio.dragonegg2.audio;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.SoundPool;
import android.text.TextUtils;
import android.util.Log;

import java.util.HashMap;

import jp.pelravio.dragonegg2.R;

public class SEPlayer {

    private Context context;
    private SoundPool pool;
    /**
     * Sound id of SE.Move, cached by preload.
     */
    private int moveId;
    private SharedPreferences sp;
    private HashMap<SE, Integer> map = new HashMap<SE, Integer>();

    public SEPlayer(Context context, SharedPreferences sp) {
        this.context = context;
        this.sp = sp;
        preload();
    }

    public boolean playMatched(String trigger) {
        if (!canPlay()) return false;
        SE load = SE.matches(trigger);
        if (load == null) return false;
        // Null if the entry never got an id, for example after release cleared the map.
        Integer seId = map.get(load);
        if (seId == null) return false;
        Log.d("SE", "play se : " + load.name());
        playBase(seId);
        return true;
    }

    public void playMoveSE() {
        if (!canPlay()) return;
        Log.d("SE", "play move se");
        playBase(moveId);
    }

	private void playBase(int seId) {
		// Full left and right volume, priority 0, no loop, normal rate; the returned stream id is
		// ignored.
		pool.play(seId, 1.0f, 1.0f, 0, 0, 1.0f);
	}

	public void preload() {
        // maxStreamは同時に演奏できる音声数を指定。１を指定すれば１つの音だけ
        // srcQuality 音声の再生品質を指定。現状では 0 を指定するのが唯一の値
        // streamType サウンドのタイプ これはAudioManager
        pool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);

        for (SE se : SE.values()) {
            // SoundPool loads asynchronously, so an effect asked for before its load completes may
            // not sound.
            int id = pool.load(context, se.resourceID, 0);
            map.put(se, id);
            if (se == SE.Move) {
                moveId = id;
            }
        }
    }

    public void release() {
        if (pool != null) {
            // Clearing the map together with the pool keeps stale sound ids from being looked up.
            map.clear();
            pool.release();
            pool = null;
        }
    }

    /**
     * Returns true only for SE_ON or SE_OFF; SE_ON is tested first, so a trigger holding both
     * turns effects on.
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
        } else {
            return false;
        }
    }

    public boolean canPlay() {
        // Checking the pool first keeps play calls from reaching a released pool.
        if (pool == null) return false; // release後
        return sp.getBoolean("playSE", true);
    }

    /**
     * Maps trigger keys to raw resources: battle, attack-effect and special-effect sounds, plus
     * Move under the key "MOVING".
     */
    public enum SE {
        //battle
        BattleWin(R.raw.se_battle_00001_battlewin, "battle_00001"),
        ItemGet(R.raw.se_battle_00002_item_get, "battle_00002"),
        LevelUp(R.raw.se_battle_00003_levelup, "battle_00003"),
        Magic(R.raw.se_battle_00004_magic, "battle_00004"),
        Repair(R.raw.se_battle_00005_repair, "battle_00005"),
        Success(R.raw.se_battle_00006_success, "battle_00006"),

        //攻撃エフェクト
        BlowSmall(R.raw.se_effect_00001_blow_small, "effect_00001"),
        BlowCritical(R.raw.se_effect_00002_blow_critical, "effect_00002"),
        NailSmall(R.raw.se_effect_00003_nail_small, "effect_00003"),
        NailCritical(R.raw.se_effect_00004_nail_critical, "effect_00004"),
        SlashSmall(R.raw.se_effect_00005_slash_small5, "effect_00005"),
        SlashCritical(R.raw.se_effect_00006_slash_critical, "effect_00006"),
        ShockA(R.raw.se_effect_00007_shock_a, "effect_00007"),
        ShockB(R.raw.se_effect_00008_shock_b, "effect_00008"),
        
        // 特殊
        Effect10001(R.raw.se_effect_10001, "effect_10001"),
        Effect10002(R.raw.se_effect_10002, "effect_10002"),
        Effect10003(R.raw.se_effect_10003, "effect_10003"),
        Effect10004(R.raw.se_effect_10004, "effect_10004"),
        Effect10005(R.raw.se_effect_10005, "effect_10005"),

        Effect10006(R.raw.se_effect_10006, "effect_10006"),
        Effect10007(R.raw.se_effect_10007, "effect_10007"),
        Effect10008(R.raw.se_effect_10008, "effect_10008"),
        Effect10009(R.raw.se_effect_10009, "effect_10009"),
        Effect10010(R.raw.se_effect_10010, "effect_10010"),

        Effect10011(R.raw.se_effect_10011, "effect_10011"),
        Effect10012(R.raw.se_effect_10012, "effect_10012"),
        Effect10013(R.raw.se_effect_10013, "effect_10013"),
        Effect10014(R.raw.se_effect_10014, "effect_10014"),
        Effect10015(R.raw.se_effect_10015, "effect_10015"),

        Move(R.raw.button_00, "MOVING");

        private final String key;
        final int resourceID;

        //コンストラクタ
        SE(int resourceID, String key) {
            this.resourceID = resourceID;
            this.key = key;
        }

        /**
         * First entry in declaration order whose key occurs in the trigger wins; an empty or null
         * trigger returns null.
         */
        static SE matches(String trigger) {
            if (TextUtils.isEmpty(trigger)) return null;
            for (SE se : SE.values()) {
                if (trigger.contains(se.key)) return se;
            }
            return null;
        }
    }
}
