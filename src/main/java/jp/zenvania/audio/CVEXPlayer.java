/*
 * Voice player for CVEXcheck URL triggers that plays a sound file by name from the app's sounds
 * storage folder instead of from packaged resources. getResourceKey extracts the file name,
 * makePlayer opens the file if it exists, and each player is released when it finishes or when a
 * newer player replaces it. It uses the same playCV preference key as CVPlayer.
 */
package jp.zenvania.audio;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.support.annotation.NonNull;

import java.io.File;

import jp.zenvania.support.ResourceManager;
import jp.zenvania.support.Str;
import jp.zenvania.support.ThreadPoolManager;

public class CVEXPlayer extends AudioPlayerBase {
  public static final String PREF_KEY = "playCV";

  private final String TRIGGER = "CVEXcheck";

  public CVEXPlayer(@NonNull Context context, @NonNull SharedPreferences preferences) {
    super(context, preferences, null, PREF_KEY);
  }

  @Override
  @NonNull
  protected String getStatusChangeCategory() {
    return "CVEX";
  }

  @Override
  protected float getVolume() {
    return 1.0f;
  }

  @Override
  public String formatResourceKey(@NonNull String resourceKey) {
    // resource から playing すること自体がないので、ID -> ファイル名を行う必要がない
    return null;
  }

  @Override
  protected String getResourceKey(@NonNull String url) {
    return Str.getCustomSchemeArgument(TRIGGER, url);
  }

  @Override
  protected MediaPlayer makePlayer(@NonNull String resourceKey) {
    Context context = this.getContext();

    // The file is looked up in a folder named after the sounds type inside the app's private files
    // directory; if it is missing, null is returned and nothing plays.
    File parent = context.getFileStreamPath(ResourceManager.Type.sounds.name());
    File file = new File(parent.getAbsolutePath(), resourceKey);
    if (!file.exists()) {
      // ファイルが存在しなければ、再生処理を行えない
      return null;
    }
    Uri audio = Uri.fromFile(file);

    return MediaPlayer.create(context, audio);
  }

  @Override
  protected void applyBeforePlaying(@NonNull MediaPlayer player) {
    // A different player means a new sound is starting, so the one held now is released and the
    // two do not overlap.
    if (player == this.getPlayer()) return;

    // 前回の Player が残っている場合は解放する
    this.release();
  }

  @Override
  public void onFinishPlaying(@NonNull MediaPlayer mp) {
    super.onFinishPlaying(mp);

    // Frees the finished player; the held field is cleared only if it still refers to mp.
    this.release(mp);
  }

  @Override
  public void release() {
    this.release(getPlayer());
  }

  private void release(MediaPlayer player) {
    if (player == null) {
      return; // 解放対象なし
    }

    // The field is cleared only when the held player is the one being released, so releasing an
    // older finished player leaves a newer one in place.
    if (player == getPlayer()) {
      // 同じオブジェクトを解放しようとした場合、インスタンスを動的に保持し続けない
      this.setPlayer(null);
    }

    // スレッドプールに処理を渡す
    ThreadPoolManager.getInstance().add(ThreadPoolManager.PoolKey.Release, player::release, null);
  }
}
