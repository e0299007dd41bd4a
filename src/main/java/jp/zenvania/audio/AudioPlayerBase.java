package jp.zenvania.audio;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.media.MediaPlayer;

import jp.zenvania.listeners.AudioPlayerBaseListener;
import jp.zenvania.listeners.AudioPlayerBaseStatus;
import jp.zenvania.support.Str;

// 声音播放器的基类
public abstract class AudioPlayerBase {

    private final Context context;
    private MediaPlayer player;
    private final SharedPreferences preferences;
    private final String prefKey;
    private final String prefix;
    private String playingKey;
    private String currentKey;

    /** 声音的状态监听器 */
    private static AudioPlayerBaseListener listener;

    public static final Companion Companion = new Companion();


    // 构造函数
    public AudioPlayerBase(Context context, SharedPreferences sp, String prefix, String prefKey) {
        this.context = context;
        this.prefix = prefix;
        // 播放开关保存在 prefKey 下
        this.preferences = sp;
        this.prefKey = prefKey;
        this.currentKey = "";
    }

    // 设置状态监听器
    // value：状态监听器
    public static final void setListener(AudioPlayerBaseListener value) {
        // The listener is static, so one setter call replaces it for every player instance.
        Companion.setListener(value);
    }

    // 初始化播放器
    // resourceKey：资源键名
    // 返回：播放器实例或null
    protected abstract MediaPlayer makePlayer(String resourceKey);

    // 播放器开始播放前的回调
    // player：播放器实例
    protected void applyBeforePlaying(MediaPlayer player) {
    }

    // 解析URL中的资源键名
    // url：URL字符串
    // 返回：资源键名或null
    protected abstract String getResourceKey(String url);

    // 将键名转换为资源名称
    // key：资源键名
    // 返回：资源名称或null
    public abstract String formatResourceKey(String key);

    // 获取音量
    // 返回：音量
    protected abstract float getVolume();

    // 释放播放器
    public abstract void release();

    public final MediaPlayer getPlayer() {
        return player;
    }

    // 检查播放是否启用
    // 返回：是否启用
    public final boolean canPlay() {
        return preferences.getBoolean(prefKey, true);
    }

    // 播放资源
    // resourceKey：资源键名
    // 返回：是否成功启动播放
    protected final boolean makeAndPlay(String resourceKey) {
        currentKey = resourceKey;
        return startPlayback(resourceKey);
    }

    // 启动播放
    // resourceKey：资源键名
    // 返回：是否成功启动播放
    private boolean startPlayback(String resourceKey) {
        // makePlayer runs before the enabled check, so its side effects happen even when
        // playback is off, such as recording the playing key or releasing an old player.
        MediaPlayer candidate = makePlayer(resourceKey);
        MediaPlayer target = canPlay() ? candidate : null;

        // Null means the subclass declined to create a player or playback is disabled. Listeners
        // get Incapable with the last current key. A player made while disabled is released.
        if (target == null) {
            if (candidate != null) {
                candidate.release();
            }
            AudioPlayerBaseListener l = listener;
            if (l != null) {
                l.onStatusChanged(getStatusChangeCategory(), currentKey, AudioPlayerBaseStatus.Incapable);
            }
            return false;
        }

        // applyBeforePlaying runs before setPlayer, so getPlayer still returns the previous player and
        // subclasses can tell it apart from the new one.
        applyBeforePlaying(target);
        setPlayer(target);
        target.setOnCompletionListener(this::onFinishPlaying);
        float vol = getVolume();
        target.setVolume(vol, vol);
        target.start();
        return true;
    }

    // 播放完成回调
    // player：播放器实例
    public void onFinishPlaying(MediaPlayer player) {
        AudioPlayerBaseListener l = listener;
        if (l != null) {
            l.onStatusChanged(getStatusChangeCategory(), currentKey, AudioPlayerBaseStatus.Finish);
        }
    }

    // 检查URL是否可处理
    // url：URL字符串
    // 返回：是否可处理
    protected boolean isMatchedTrigger(String url) {
        return url.contains(checkKey());
    }

    // 检查URL并播放
    // url：URL字符串
    // 返回：是否成功处理
    public final boolean playMatched(String url) {
        if (!isMatchedTrigger(url)) {
            return false;
        }

        // If no block is found, currentKey keeps its previous value and events report that value.
        String block = Str.getCustomSchemeArgument(checkKey(), url);
        if (block != null) {
            currentKey = block;
        }

        String key = getResourceKey(url);
        if (key == null) {
            AudioPlayerBaseListener l = listener;
            if (l != null) {
                l.onStatusChanged(getStatusChangeCategory(), currentKey, AudioPlayerBaseStatus.Failure);
            }
            return false;
        }

        // An empty key returns false without any event. BGMPlayer returns an empty key when the
        // requested track is already current.
        return !key.isEmpty() && startPlayback(key);
    }

    // 获取检查键名
    // 返回：检查键名
    private String checkKey() {
        // For example, prefix "SE" gives "SEcheck". Overriding getStatusChangeCategory changes this too.
        return getStatusChangeCategory() + "check";
    }

    // 获取基础键名
    // 返回：基础键名
    protected String getStatusChangeCategory() {
        return prefix == null ? "" : prefix;
    }

    // 根据资源ID获取资源名称
    // resId：资源ID
    // 返回：资源名称或null
    public final String getResourceName(int resId) {
        try {
            return context.getResources().getResourceName(resId);
        } catch (Resources.NotFoundException e) {
            return null;
        }
    }

    // 根据资源键名获取资源ID
    // key：资源键名
    // 返回：资源ID
    public final int getResourceId(String key) {
        String name = formatResourceKey(key);
        // Returns 0 when the subclass gives no name or no raw resource has that name.
        return name == null ? 0 : context.getResources().getIdentifier(name, "raw", context.getPackageName());
    }

    // 获取上下文
    // 返回：上下文
    protected final Context getContext() {
        return context;
    }

    // 获取正在播放的键名
    // 返回：正在播放的键名
    protected final String getPlayingKey() {
        return playingKey;
    }

    // 重置正在播放的键名
    public final void resetPlayingKey() {
        playingKey = null;
    }

    // 设置正在播放的键名
    // key：播放键名
    protected final void setPlayingKey(String key) {
        playingKey = key;
    }

    // 设置播放器实例
    // p：播放器实例
    public final void setPlayer(MediaPlayer p) {
        player = p;
    }

    // 根据URL中的 "<prefix>_ON" / "<prefix>_OFF" 更新播放开关
    // url：URL字符串
    // 返回：是否更新了设置
    public final boolean updatePref(String url) {
        // With a null prefix, the setting is never updated.
        if (prefix == null) {
            return false;
        }
        if (url.contains(prefix + "_ON")) {
            preferences.edit().putBoolean(prefKey, true).apply();
            return true;
        }
        if (url.contains(prefix + "_OFF")) {
            preferences.edit().putBoolean(prefKey, false).apply();
            return true;
        }
        return false;
    }

    // 伴生对象，提供静态方法
    public static final class Companion {

        private Companion() {
        }

        // 设置状态监听器
        // value：状态监听器
        public final void setListener(AudioPlayerBaseListener value) {
            listener = value;
        }
    }
}
