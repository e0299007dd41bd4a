/*
 * Plays downloaded voice clips stored as files in the app's "sounds" folder, chosen by the block
 * after "CVEXcheck" in a URL. It passes no prefix and the same "playCV" switch key as VoicePlayer,
 * and reports under the base key "CVEX". Only one clip plays at a time: a newly prepared player
 * releases the current one, and a finished player releases itself.
 */
package sound;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;

import java.io.File;

import app.resource.ResourceDownloader;
import app.resource.StringUtils;
import app.resource.ThreadPoolManager;

public class CvexPlayer extends BaseSoundPlayer {

    private final String checkKey;

    // 构造函数，初始化播放开关键
    public CvexPlayer(Context context, SharedPreferences sp) {
        super(context, sp, null, "playCV");
        this.checkKey = "CVEXcheck";
    }

    // 获取音量
    @Override
    protected float getVolume() {
        return 1.0F;
    }

    // 从URL中获取资源键
    @Override
    protected String extractKey(String url) {
        return StringUtils.extractBlock(checkKey, url);
    }

    @Override
    protected String getBaseKey() {
        return "CVEX";
    }

    // 将键转换为资源名称
    @Override
    public String resourceName(String key) {
        // This is always null, because clips are loaded from files by name rather than from raw
        // resources.
        return null;
    }

    // 释放媒体播放器
    private void releasePlayer(MediaPlayer player) {
        if (player != null) {
            // The field is cleared only while it still holds this player, so releasing an older
            // player leaves a newer one current.
            if (player == getPlayer()) {
                setPlayer(null);
            }
            ThreadPoolManager.obtain().execute(ThreadPoolManager.TaskType.Release,
                    () -> player.release(), null);
        }
    }

    // 播放准备完成回调
    @Override
    protected void onPrepared(MediaPlayer player) {
        MediaPlayer current = getPlayer();
        // A new player stops and frees the one that was playing before it.
        if (player != current) {
            releaseCurrent();
        }
    }

    // 创建媒体播放器实例
    @Override
    protected MediaPlayer createPlayer(String key) {
        // getFileStreamPath resolves the category name inside the app's private files directory,
        // so the key is a file name within that folder.
        File exDir = getContext().getFileStreamPath(ResourceDownloader.ResourceCategory.sounds.name());
        File sdFile = new File(exDir.getAbsolutePath(), key);
        if (!sdFile.exists()) {
            return null;
        }

        Uri uri = Uri.fromFile(sdFile);
        String playingKey = getPlayingKey();
        // A key that is already recorded as playing produces no new player.
        if (key.equals(playingKey)) {
            return null;
        }
        // The key is recorded before creation, so later requests for it are skipped until the
        // playing key changes.
        setPlayingKey(key);
        return MediaPlayer.create(getContext(), uri);
    }

    // 播放完成回调
    @Override
    public void onCompletion(MediaPlayer player) {
        super.onCompletion(player);
        releasePlayer(player);
    }

    // 释放当前媒体播放器
    public void releaseCurrent() {
        releasePlayer(getPlayer());
    }
}
