/*
 * Plays one looping background track at a time, chosen by a "BGMcheck{MUSIC_n_START}" marker in a
 * URL. extractKey turns the marker into a resource id and stores it in currentTrack. createPlayer
 * always builds the player from currentTrack, and onPrepared seeks it to the saved position. A
 * track stopped with stopPlayback while playing keeps its position, so the next player for it
 * resumes there. Switching tracks, or releasing without saving, resets the position to zero.
 */
package sound;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.resource.ThreadPoolManager;

public class BgmPlayer extends BaseSoundPlayer {

    private final String checkPattern;
    private final String resourceFormat;
    private int currentTrack;
    private int position;

    public BgmPlayer(Context context, SharedPreferences sp) {
        super(context, sp, "BGM", "playBGM");
        this.checkPattern = "BGMcheck\\{MUSIC_(\\d{0,10})_START\\}";
        this.resourceFormat = "bgm_%02d";
        // The current track starts as the resource for key "1", or zero if getResourceId finds
        // none.
        this.currentTrack = getResourceId("1");
    }

    @Override
    protected float getVolume() {
        return 1.0F;
    }

    @Override
    protected boolean isCheckUrl(String url) {
        return Pattern.compile("BGMcheck\\{MUSIC_(\\d{0,10})_START\\}").matcher(url).find();
    }

    // 从URL中提取资源键
    @Override
    protected String extractKey(String url) {
        Pattern pattern = Pattern.compile("BGMcheck\\{MUSIC_(\\d{0,10})_START\\}");
        Matcher matcher = pattern.matcher(url);
        if (!matcher.find()) {
            return null;
        }
        String trackId = matcher.group(1);
        // The group may hold no digits or up to ten. An empty group, or a value past int range,
        // gives null. Leading zeros drop, so "007" becomes 7.
        int trackMusic;
        try {
            trackMusic = Integer.parseInt(trackId);
        } catch (NumberFormatException e) {
            return null;
        }
        int resId = getResourceId(String.valueOf(trackMusic));
        if (resId == 0) {
            return null;
        }
        // Asking for the track that is already current returns an empty key instead of a number,
        // and its saved position is kept.
        if (currentTrack == resId) {
            return "";
        } else {
            currentTrack = resId;
            // A newly chosen track always starts from its beginning.
            position = 0;
            return String.valueOf(trackMusic);
        }
    }

    // 将资源键转换为资源名称
    @Override
    public String resourceName(String key) {
        int bgmTack = Integer.parseInt(key);
        // Pads to two digits: key "7" gives "bgm_07", while "123" gives "bgm_123".
        return String.format(resourceFormat, bgmTack); // 格式化为bgm_num
    }

    @Override
    protected void onPrepared(MediaPlayer player) {
        player.setLooping(true); // 设置循环播放
        player.seekTo(position); // 跳转到之前的位置
    }

    // 创建媒体播放器实例
    @Override
    protected MediaPlayer createPlayer(String key) {
        // The key argument is ignored; with no current track (zero), no player is made.
        if (currentTrack <= 0) {
            return null;
        }
        // Releasing without saving zeros the position whenever an old player exists, so a resume
        // works only after stopPlayback has already saved the position and cleared the player.
        releaseCurrent(false);
        return MediaPlayer.create(getContext(), currentTrack);
    }

    // 播放当前轨道
    public void playCurrent() {
        // The current resource id is turned back into a name; if the lookup gives null, nothing is
        // passed to playResource.
        String resName = getResourceName2(currentTrack);
        if (resName != null) {
            playResource(resName);
        }
    }

    // 重置播放轨道
    public void resetTrack(boolean stop) {
        // When stop is false the track stays current and can be played again, but the release
        // below still drops the position if a player exists.
        if (stop) {
            currentTrack = 0;
        }
        releaseCurrent(false);
    }

    // 开始BGM播放
    public void startPlayback() {
        // When enabled, the current track restarts from zero; when disabled, playback stops and a
        // playing track's position is saved.
        if (isEnabled()) {
            position = 0;
            playCurrent();
        } else {
            stopPlayback();
        }
    }

    // 释放当前媒体播放器
    private void releaseCurrent(boolean save) {
        MediaPlayer player = getPlayer();
        if (player != null) {
            // The position is kept only when the player is playing and saving was asked for;
            // otherwise it resets to zero.
            if (player.isPlaying() && save) {
                position = player.getCurrentPosition();
                player.stop();
            } else {
                position = 0;
            }
            // The field is cleared at once, and the player is released on the pool's thread
            // through the lambda's own reference.
            setPlayer(null);
            ThreadPoolManager.obtain().execute(ThreadPoolManager.TaskType.Release,
                    () -> player.release(), null);
        }
    }

    // 清空当前轨道
    public void clearTrack() {
        currentTrack = 0;
    }

    // 停止BGM播放
    public void stopPlayback() {
        releaseCurrent(true);
    }
}
