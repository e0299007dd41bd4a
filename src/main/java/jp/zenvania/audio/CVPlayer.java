/*
 * Voice player for CVcheck{voice_n} URL triggers; it maps the number to a packaged resource named
 * cv_ followed by five digits. getResourceKey validates the trigger and checks that the resource
 * exists, and makePlayer creates a player from that resource. When a new voice starts, the
 * previous one is released so voices do not overlap, and released players are freed on the thread
 * pool. hasFile reports whether voice 1 exists.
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

public class CVPlayer extends AudioPlayerBase {
  public static final String PREF_KEY = "playCV";

  /**
   * Group 1 captures up to ten digits and may be empty; an empty value or one beyond int range is
   * rejected by the parse in getResourceKey.
   */
  private final String TRIGGER_BASE = "CVcheck\\{voice_(\\d{0,10})\\}";
  private final String TRIGGER_FORMAT = "cv_%05d";

  public CVPlayer(Context context, SharedPreferences preferences) {
    super(context, preferences, "CV", PREF_KEY);
  }

  @Override
  protected float getVolume() {
    return 1.0f;
  }

  @Override
  @SuppressLint("DefaultLocale")
  public String formatResourceKey(@NonNull String resourceKey) {
    // For example, key 7 becomes cv_00007.
    return String.format(TRIGGER_FORMAT, Integer.parseInt(resourceKey));
  }

  @Override
  protected boolean isMatchedTrigger(@NonNull String url) {
    Matcher matcher = Pattern.compile(TRIGGER_BASE).matcher(url);

    // "CVcheck" のトリガーに一致するかを返す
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
      // 存在しない場合は、 CV 切り替えを行わない
      return null;
    }

    // Returns the number without leading zeros, so voice_00001 gives 1; makePlayer parses it
    // again.
    return String.valueOf(fileNumber);
  }

  @Override
  protected MediaPlayer makePlayer(@NonNull String resourceKey) {
    // resource 再生時は 0 詰めされる前のファイル名のため、ここでパースを実施
    int fileNumber = Integer.parseInt(resourceKey);
    int resourceId = this.getResourceId(String.valueOf(fileNumber));

    if (resourceId > 0) {
      return MediaPlayer.create(this.getContext(), resourceId);
    }

    return null;
  }

  @Override
  protected void applyBeforePlaying(@NonNull MediaPlayer player) {
    // When the new player differs from the one held, the held player may still be sounding, so it
    // is released first.
    if (player == this.getPlayer()) return;

    // 今回の Player と前回の Player が異なる場合、すでに音声が再生されているものが存在する場合があるため、停止して解放する
    this.release();
  }

  @Override
  public void release() {
    this.release(getPlayer());
  }

  private void release(MediaPlayer player) {
    if (player == null) {
      return; // 解放対象なし
    }

    // release() passes the held player, so that path always clears the field.
    if (player == getPlayer()) {
      // 同じオブジェクトを解放しようとした場合、インスタンスを動的に保持し続けない
      this.setPlayer(null);
    }

    // スレッドプールに処理を渡す
    ThreadPoolManager.getInstance().add(ThreadPoolManager.PoolKey.Release, player::release, null);
  }

  public boolean hasFile() {
    // True when the packaged resource for voice 1 exists.
    return this.getResourceId("1") > 0;
  }
}
