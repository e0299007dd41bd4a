/*
 * Plays sound files stored in the app's private "sounds" directory, named by the argument of a
 * "CVEXcheck" trigger, only while the "playCV" preference is on. Several players may run at once;
 * each frees itself and leaves the list when it finishes, and release frees any still held.
 */
package jp.pelravio.dragonegg2.audio;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;

import java.io.File;
import java.util.ArrayList;

import jp.pelravio.dragonegg2.support.ResourceManager;
import jp.pelravio.dragonegg2.support.Str;

public class CVEXPlayer {

	private Context context;
	private SharedPreferences sp;
	private final String TRIGGER = "CVEXcheck";
	private ArrayList<MediaPlayer> players = new ArrayList<>();

	public CVEXPlayer(Context context, SharedPreferences sp) {
		this.context = context;
		this.sp = sp;
	}

	public boolean playMatched(String trigger) {

		if (!canPlay()) return false;
		if (!trigger.contains(TRIGGER)) return false;

		// トリガーのパラメーターからファイル名を取得
		String fileName = Str.getCustomSchemeArgument(TRIGGER, trigger);
		if (fileName == null) return false;

		// ファイルのフルパスを構築
		File dir = context.getFileStreamPath(ResourceManager.Type.sounds.name());
		// The file name comes from the trigger and is joined to the directory that
		// getFileStreamPath returns for the sounds type name.
		File file = new File(dir.getAbsolutePath(), fileName);
		if (!file.exists()) return false;

		// ファイルのフルパスからMediaPlayerを生成
		Uri uri = Uri.fromFile(file);
		MediaPlayer player = MediaPlayer.create(context, uri);

		// 再生完了したら、解放処理
		if (player != null) {
			player.setOnCompletionListener(mp -> {
				mp.release();
				players.remove(mp);
			});
			player.setVolume(1.0f, 1.0f);
			// 同時再生できるように複数保持
			players.add(player);
			player.start();
		}

		// True means the trigger was recognised and the file exists, even when create returned
		// null and nothing plays.
		return true;
	}

	public void release() {
		for (MediaPlayer mp : players) {
			mp.release();
		}
		players.clear();
	}

	public boolean canPlay() {
		return sp.getBoolean("playCV", true);
	}
}
