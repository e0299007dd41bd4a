/*
 * Plays short sound effects named in a "SEcheck{name}" marker, loaded from raw resources prefixed
 * "se_". Effects may overlap: each prepared player is added to activePlayers and stays there until
 * it finishes or releaseAll frees them all. The move sound "others_00001" is limited to one play
 * per 500 ms and can be muted with setMuted.
 */
package sound;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.util.Log;

import java.util.ArrayList;
import java.util.Date;
import java.util.regex.Pattern;

import app.resource.ThreadPoolManager;

public class EffectPlayer extends BaseSoundPlayer {

    private final String checkPattern;
    private final String resourceFormat;
    private ArrayList activePlayers;
    private boolean muted = false;
    private Long lastPlayTime = null;

    public EffectPlayer(Context context, SharedPreferences sp) {
        super(context, sp, "SE", "playSE");
        this.checkPattern = "SEcheck\\{(.+)\\}";
        this.resourceFormat = "se_";
        this.activePlayers = new ArrayList();
    }

    @Override
    protected float getVolume() {
        return 1.0F;
    }

    // 从URL中提取资源键
    @Override
    protected String extractKey(String url) {
        Pattern pattern = Pattern.compile("SEcheck\\{(.+)\\}");
        java.util.regex.Matcher matcher = pattern.matcher(url);
        if (!matcher.find()) {
            return null;
        }
        // The group is greedy, so it runs to the last "}" in the URL: "SEcheck{a}x}" gives "a}x".
        return matcher.group(1);
    }

    @Override
    protected MediaPlayer createPlayer(String key) {
        // Only the move sound is throttled; for other keys, && stops before canPlay is called.
        if (key.equals("others_00001") && !canPlay()) {
            return null;
        }
        int resId = getResourceId(key);
        if (resId <= 0) {
            return null;
        }
        return MediaPlayer.create(getContext(), resId);
    }

    @Override
    protected void onPrepared(MediaPlayer player) {
        // Every prepared player is tracked, so releaseAll can free effects that overlap.
        activePlayers.add(player);
    }

    @Override
    public void onCompletion(MediaPlayer player) {
        super.onCompletion(player);
        releasePlayer(player);
    }

    @Override
    public String resourceName(String key) {
        // For example, key "others_00001" becomes "se_others_00001".
        return resourceFormat + key;
    }

    // 播放移动音效
    public void playMoveSound() {
        if (muted) {
            return;
        } else {
            Log.d("SE", "play move se");
            playResource("others_00001");
        }
    }

    // 检查是否可以播放（500毫秒内只播放一次）
    private boolean canPlay() {
        long currentTime = new Date().getTime();
        Long lastPlay = lastPlayTime;
        // The window is measured from the last accepted play: after one at 1000 ms, a call at 1499
        // is refused and a call at 1500 passes. A refused call does not move the window.
        if (lastPlay != null && lastPlay + 500L > currentTime) {
            return false;
        }
        // The time is stored even if no player is made afterwards.
        lastPlayTime = currentTime;
        return true;
    }

    // 释放播放器
    private void releasePlayer(MediaPlayer player) {
        if (player != null) {
            if (player == getPlayer()) {
                setPlayer(null);
            }
            activePlayers.remove(player);
            ThreadPoolManager.obtain().execute(ThreadPoolManager.TaskType.Release,
                    () -> player.release(), null);
        }
    }

    public void releaseCurrent() {
        releasePlayer(getPlayer());
    }

    // 释放所有活跃的播放器
    public void releaseAll() {
        setPlayer(null);
        // Each tracked player is released on the pool's thread, and the list is emptied
        // afterwards.
        for (MediaPlayer player : (ArrayList<MediaPlayer>) activePlayers) {
            ThreadPoolManager.obtain().execute(ThreadPoolManager.TaskType.Release,
                    () -> player.release(), null);
        }
        activePlayers.clear();
    }

    // 设置是否屏蔽移动音效
    public void setMuted(boolean mute) {
        muted = mute;
    }
}
