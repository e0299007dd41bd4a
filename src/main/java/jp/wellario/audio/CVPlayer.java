/*
 * Plays one bundled voice clip at a time, chosen by matching the trigger against the CV keys. The
 * "playCV" preference turns it on and off, and it defaults to on. Starting a clip releases the
 * previous player first. The "voice_stop" trigger stops the current clip but keeps its player,
 * which the next play or release() then frees. updatePref only stores the preference; a clip that
 * is already playing keeps playing.
 */
package jp.wellario.audio;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import jp.wellario.R;

public class CVPlayer {
    public CVPlayer(Context context, SharedPreferences sp) {
        this.context = context;
        this.sp = sp;
    }

    /**
     * 文字列を受け取って、合致したVoiceを再生する。
     *
     * @param trigger 判定する文字列
     * @return true 合致したVoiceを処理した場合
     */
    public boolean playMatched(String trigger) {
        // 自分がCVを鳴らすかどうか
        if (!canPlay()) {
            // While the preference is off, even "voice_stop" is ignored and false is returned.
            return false;
        }

        CV cv = CV.matches(trigger);
        if (cv == null) {
            return false;
        }

        // 停止はここで処理。
        if (cv.resourceID == 0) {
            if (player != null) {
                player.stop();
            }
            return true;
        }

        // 再生
        release();
        Log.d("CV", "play cv : " + cv.name());
        // Builds an android.resource URI from the raw resource ID (see getFileName). If create
        // fails, player stays null and the method still returns true.
        player = MediaPlayer.create(context, Uri.parse(cv.getFileName(context)));
        if (player != null) {
            player.setVolume(1.0f, 1.0f);
            player.start();
        }
        return true;
    }

    /**
     * 再生を止める
     */
    public void release() {
        // Nulling player makes a second release() call, or a later "voice_stop", do nothing.
        if (player != null) {
            player.release();
            player = null;
        }
    }

    /**
     * 環境設定を更新する。
     *
     * @param trigger 判定する文字列
     * @return true 設定を更新した場合
     */
    public boolean updatePref(String trigger) {
        // Only the stored flag changes. A clip that is playing is not stopped by "CV_OFF".
        SharedPreferences.Editor editor = sp.edit();
        if (trigger.contains("CV_ON")) {
            editor.putBoolean("playCV", true);
            editor.apply();
            return true;
        } else if (trigger.contains("CV_OFF")) {
            editor.putBoolean("playCV", false);
            editor.apply();
            return true;
        }
        return false;
    }

    /**
     * Reads the same "playCV" key that CVEXPlayer uses, so one setting controls both players.
     */
    public boolean canPlay() {
        return sp.getBoolean("playCV", true);
    }

    private SharedPreferences sp;
    private Context context;
    private MediaPlayer player;

    /**
     * Each constant pairs a raw resource with the substring that selects it. Stop uses resource 0
     * as its marker for "stop playback".
     */
    public enum CV {
        Voice00001(R.raw.cv_00001, "voice_00001"),
        Voice00002(R.raw.cv_00002, "voice_00002"),
        Voice00003(R.raw.cv_00003, "voice_00003"),
        Voice00004(R.raw.cv_00004, "voice_00004"),
        Voice00005(R.raw.cv_00005, "voice_00005"),
        Voice00006(R.raw.cv_00006, "voice_00006"),
        Voice00007(R.raw.cv_00007, "voice_00007"),
        Voice00008(R.raw.cv_00008, "voice_00008"),
        Voice00009(R.raw.cv_00009, "voice_00009"),
        Voice00010(R.raw.cv_00010, "voice_00010"),
        Voice00011(R.raw.cv_00011, "voice_00011"),
        Voice00012(R.raw.cv_00012, "voice_00012"),
        Voice00013(R.raw.cv_00013, "voice_00013"),
        Voice00014(R.raw.cv_00014, "voice_00014"),
        Voice00015(R.raw.cv_00015, "voice_00015"),
        Voice00016(R.raw.cv_00016, "voice_00016"),
        Voice00017(R.raw.cv_00017, "voice_00017"),
        Voice00018(R.raw.cv_00018, "voice_00018"),
        Voice00019(R.raw.cv_00019, "voice_00019"),
        Voice00020(R.raw.cv_00020, "voice_00020"),
        Voice00021(R.raw.cv_00021, "voice_00021"),
        Voice00022(R.raw.cv_00022, "voice_00022"),
        Voice00023(R.raw.cv_00023, "voice_00023"),
        Voice00024(R.raw.cv_00024, "voice_00024"),
        Voice00025(R.raw.cv_00025, "voice_00025"),
        Voice00026(R.raw.cv_00026, "voice_00026"),
        Voice00027(R.raw.cv_00027, "voice_00027"),
        Voice00028(R.raw.cv_00028, "voice_00028"),
        Voice00029(R.raw.cv_00029, "voice_00029"),
        Voice00030(R.raw.cv_00030, "voice_00030"),
        Voice00031(R.raw.cv_00031, "voice_00031"),
        Voice00032(R.raw.cv_00032, "voice_00032"),
        Voice00033(R.raw.cv_00033, "voice_00033"),
        Voice00034(R.raw.cv_00034, "voice_00034"),
        Voice00035(R.raw.cv_00035, "voice_00035"),
        Voice00036(R.raw.cv_00036, "voice_00036"),
        Voice00037(R.raw.cv_00037, "voice_00037"),
        Voice00038(R.raw.cv_00038, "voice_00038"),
        Voice00039(R.raw.cv_00039, "voice_00039"),
        Voice00040(R.raw.cv_00040, "voice_00040"),
        Voice00041(R.raw.cv_00041, "voice_00041"),
        Voice00042(R.raw.cv_00042, "voice_00042"),
        Voice00043(R.raw.cv_00043, "voice_00043"),
        Voice00044(R.raw.cv_00044, "voice_00044"),
        Voice00045(R.raw.cv_00045, "voice_00045"),
        Voice00046(R.raw.cv_00046, "voice_00046"),
        Voice00047(R.raw.cv_00047, "voice_00047"),
        Stop(0, "voice_stop");

        CV(int resourceID, String key) {
            this.resourceID = resourceID;
            this.key = key;
        }

        String getFileName(Context c) {
            return "android.resource://" + c.getPackageName() + "/" + resourceID;
        }

        /**
         * Returns the first constant, in declaration order, whose key is contained in the trigger.
         * Null or empty input gives null.
         */
        static CV matches(String triger) {
            if (TextUtils.isEmpty(triger))
                return null;

            for (CV cv : CV.values()) {
                if (triger.contains(cv.key)) {
                    return cv;
                }
            }
            return null;
        }

        final int resourceID;
        private final String key;
    }
}
