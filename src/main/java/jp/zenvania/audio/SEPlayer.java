/*
 * Sound-effect player for SEcheck{name} URL triggers; it maps the name to a packaged resource with
 * the prefix se_. getResourceKey extracts the name, makePlayer creates a player when the resource
 * exists, and release clears the held player before freeing it on the thread pool. playMoveSE
 * plays one fixed effect directly.
 */
package jp.zenvania.audio;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.support.annotation.NonNull;
import android.util.Log;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.zenvania.support.ThreadPoolManager;

public class SEPlayer extends AudioPlayerBase {
  public static final String PREF_KEY = "playSE";

  /**
   * Unlike the CV and BGM triggers, any non-empty text is accepted; the greedy group runs to the
   * last closing brace, so SEcheck{a}x} yields a}x.
   */
  private final String TRIGGER_BASE = "SEcheck\\{(.+)\\}";
  private final String TRIGGER_FORMAT = "se_";

  public SEPlayer(Context context, SharedPreferences preferences) {
    super(context, preferences, "SE", PREF_KEY);
  }

  @Override
  protected float getVolume() {
    return 1.0f;
  }

  @Override
  public String formatResourceKey(@NonNull String resourceKey) {
    return TRIGGER_FORMAT + resourceKey;
  }

  @Override
  protected String getResourceKey(@NonNull String url) {
    Matcher matcher = Pattern.compile(TRIGGER_BASE).matcher(url);
    if (!matcher.find()) return null;

    // The captured name is used as the key as it stands, without parsing or padding.
    return matcher.group(1);
  }

  @Override
  protected MediaPlayer makePlayer(@NonNull String resourceKey) {
    int resourceId = this.getResourceId(resourceKey);

    if (resourceId > 0) {
      return MediaPlayer.create(this.getContext(), resourceId);
    }

    return null;
  }

  public void playMoveSE() {
    Log.d("SE", "play move se");
    // Plays the key others_00001 directly, without any URL trigger matching.
    super.makeAndPlay("others_00001");
  }

  @Override
  public void release() {
    this.release(getPlayer());
  }

  /**
   * The held field is cleared only when it refers to the given player, and the release itself runs
   * on the Release pool.
   */
  private void release(MediaPlayer player) {
    if (player == null) {
      return; // 解放対象なし
    }

    if (player == getPlayer()) {
      // 同じオブジェクトを解放しようとした場合、インスタンスを動的に保持し続けない
      this.setPlayer(null);
    }

    // スレッドプールに処理を渡す
    ThreadPoolManager.getInstance().add(ThreadPoolManager.PoolKey.Release, player::release, null);
  }
}
