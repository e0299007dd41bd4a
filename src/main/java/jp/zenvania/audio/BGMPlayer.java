/*
 * Background music player driven by URL triggers of the form BGMcheck{MUSIC_n_START}; it loops the
 * chosen track and remembers where playback stopped. playingResourceId and savedPosition hold the
 * shared state. getResourceKey switches the track, makePlayer builds a player for
 * playingResourceId, and applyBeforePlaying seeks to savedPosition. release() keeps the position
 * of a playing track so that resume() continues from there, and stop() clears the track so that
 * resume() has nothing to play. The constructor selects track 1 and starts it.
 */
package jp.zenvania.audio;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.support.annotation.NonNull;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.zenvania.support.ThreadPoolManager;

public class BGMPlayer extends AudioPlayerBase {
  public static final String PREF_KEY = "playBGM";

  /**
   * Group 1 captures up to ten digits and may be empty, so it can also exceed int range; the parse
   * in getResourceKey rejects both cases.
   */
  private final String TRIGGER_BASE = "BGMcheck\\{MUSIC_(\\d{0,10})_START\\}";
  private final String TRIGGER_FORMAT = "bgm_%02d";

  private int savedPosition;
  private int playingResourceId;

  public BGMPlayer(Context context, SharedPreferences preferences) {
    super(context, preferences, "BGM", PREF_KEY);

    this.playingResourceId = this.getResourceId("1");

    this.resume();
  }

  @Override
  protected float getVolume() {
    return 1.0f;
  }

  @Override
  @SuppressLint("DefaultLocale")
  public String formatResourceKey(@NonNull String resourceKey) {
    // For example, key 3 becomes bgm_03 and key 123 becomes bgm_123.
    return String.format(TRIGGER_FORMAT, Integer.parseInt(resourceKey));
  }

  @Override
  protected boolean isMatchedTrigger(@NonNull String url) {
    Matcher matcher = Pattern.compile(TRIGGER_BASE).matcher(url);

    // "BGMcheck" のトリガーに一致するかを返す
    return matcher.find();
  }

  @Override
  protected String getResourceKey(@NonNull String url) {
    Matcher matcher = Pattern.compile(TRIGGER_BASE).matcher(url);
    if (!matcher.find()) return null;

    // {} 内の数値文字列を取得し、0 詰めフォーマットで resource ID を取得する
    int fileNumber;
    try {
      fileNumber = Integer.parseInt(matcher.group(1));
    } catch (NumberFormatException e) {
      // 数値にならない場合 (空や int の範囲外) は切り替えを行わない
      return null;
    }
    int resourceId = this.getResourceId(String.valueOf(fileNumber));

    if (resourceId == 0) {
      // 存在しない場合は、 BGM 切り替えを行わない
      return null;
    }

    // An empty string, unlike null, means the requested track is already current. A different
    // track becomes current with its position reset to 0.
    if (this.playingResourceId == resourceId) {
      // すでに再生されている場合は明示的に playing することは行わない
      return "";
    } else {
      this.playingResourceId = resourceId;
      this.savedPosition = 0;
    }

    return String.valueOf(fileNumber);
  }

  @Override
  protected MediaPlayer makePlayer(@NonNull String resourceKey) {
    // release(false) frees the previous player and resets savedPosition before the new player is
    // created for the current track.
    if (this.playingResourceId > 0) {
      // 先に処理を中断
      release(false);

      return MediaPlayer.create(this.getContext(), this.playingResourceId);
    }

    return null;
  }

  @Override
  public void release() {
    release(true);
  }

  // finishPlaying が true で再生中なら、再生位置を保存して停止する
  private void release(boolean finishPlaying) {
    MediaPlayer player = this.getPlayer();
    if (player == null) {
      return; // null オブジェクトの解放処理は不要
    }

    // The position is kept only when a playing player is released with finishPlaying true;
    // otherwise it is reset, so the next start begins at 0.
    if (player.isPlaying() && finishPlaying) {
      this.savedPosition = player.getCurrentPosition();
      player.stop();
    } else {
      this.savedPosition = 0;
    }

    // The field is cleared before the release is queued on the pool, so getPlayer no longer
    // returns a player that is being freed.
    this.setPlayer(null);

    // スレッドプールに処理を渡す
    ThreadPoolManager.getInstance().add(ThreadPoolManager.PoolKey.Release, player::release, null);
  }

  public void resume() {
    // resume does nothing when no resource name is found for playingResourceId.
    String resource = this.getResourceName(this.playingResourceId);
    if (resource == null) {
      return;
    }

    this.makeAndPlay(resource);
  }

  @Override
  protected void applyBeforePlaying(@NonNull MediaPlayer player) {
    player.setLooping(true);
    player.seekTo(this.savedPosition);
  }

  // 再生可能なら最初から再開し、そうでなければ解放する
  public void updateAfter() {
    if (super.canPlay()) {
      this.savedPosition = 0;
      this.resume();
    } else {
      release();
    }
  }

  public void stop() {
    // With playingResourceId at 0, makePlayer returns null until getResourceKey selects a new
    // track.
    this.playingResourceId = 0;
    this.release(false);
  }
}
