/*
 * Runs the start-up screen: on creation it calls PreferenceMigrator, builds a CVPlayer over the
 * default shared preferences and wires a pulsing start button. On every resume it hands the
 * launching intent to EventTracker. Tapping the button opens MainActivity and then plays one voice
 * line, picked by a weighted lottery in playVoiceRandom.
 */
package jp.pelravio.dragonegg2.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageButton;

import java.util.HashMap;
import java.util.Random;

import jp.pelravio.dragonegg2.R;
import jp.pelravio.dragonegg2.audio.CVPlayer;
import jp.pelravio.dragonegg2.support.EventTracker;
import jp.pelravio.dragonegg2.support.PreferenceMigrator;

public class StartUpActivity extends Activity {

	private CVPlayer cvPlayer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.startup);

		// Called before the default preferences are read and handed to CVPlayer below.
		PreferenceMigrator.migrate("activities.MainActivity", this);

		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		cvPlayer = new CVPlayer(getApplicationContext(), sp);
		setButton();
	}

	@Override
	protected void onResume() {
		super.onResume();

		Intent i = getIntent();
		// Runs on each resume, not only the first, so the same launching intent can be passed more
		// than once.
		EventTracker.saveInstallationReferrer(this, i);
	}

	private void setButton() {
		ImageButton startButton = (ImageButton) findViewById(R.id.startButton);
		startButton.setOnClickListener(v -> {
			Intent intent = new Intent(StartUpActivity.this,
					MainActivity.class);
			// With CLEAR_TOP, an existing MainActivity in the task has any activities above it
			// cleared instead of a second copy being stacked.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			playVoiceOnTapStartButton();
		});

		// Fades from full to 30% opacity over one second, then reverses, forever, so one full
		// pulse takes two seconds.
		AlphaAnimation alpha = new AlphaAnimation(1.0f, 0.3f);
		alpha.setDuration(1000);
		alpha.setRepeatMode(Animation.REVERSE);
		alpha.setRepeatCount(Animation.INFINITE);
		startButton.startAnimation(alpha);
	}

	void playVoiceOnTapStartButton() {
		// ランダム抽選テーブル
		HashMap<String, Integer> lotTable = new HashMap<String, Integer>() {{
			// Weights total 101: each of the five weight-20 entries wins with chance 20/101, about
			// 19.8%, and the weight-1 entry about 1%.
			put("voice_00086", 20);
			put("voice_00087", 20);
			put("voice_00088", 20);
			put("voice_00089", 20);
			put("voice_00090", 20);
			put("voice_00091", 1);
		}};
		playVoiceRandom(lotTable); // 抽選する
	}

	/**
	 * 指定のテーブルからランダムでボイスを再生する<br><br>
	 * <p>
	 * それぞれの重みを数値で指定。<br>
	 * 重みが大きいほど選ばれやすくなる<br><br>
	 *
	 * @param lotTable 抽選テーブル
	 */
	void playVoiceRandom(HashMap<String, Integer> lotTable) {

		// 0以下の前処理
		if (lotTable.size() <= 0) return;

		// 抽選
		int weightTotalAll = 0;
		// Random.nextInt needs a positive bound, so the weights must sum to more than zero.
		for (int weight : lotTable.values()) {
			weightTotalAll += weight;
		}
		Random rand = new Random();
		// tmp falls in 0..total-1; each key owns a span of that range as wide as its weight, so
		// HashMap iteration order does not change the odds.
		int tmp = rand.nextInt(weightTotalAll);
		for (String tag : lotTable.keySet()) {
			// Example with weights 20,20,20,20,20,1 and tmp 45: 45-20=25, then 5, then -15, so the
			// third key visited wins.
			tmp -= lotTable.get(tag);
			if (tmp >= 0) continue;

			// 当選したら即停止
			if (cvPlayer != null) {
				cvPlayer.playMatched(tag);
			}
			break;
		}

	}
}
