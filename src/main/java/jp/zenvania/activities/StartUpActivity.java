/*
 * Startup screen that plays a bundled intro video or, when there is none or it cannot play, shows
 * a splash image with a blinking start button. onCreate migrates old preferences, builds the voice
 * player on a thread pool, wires the button and prepares the video. A tap starts the video, whose
 * completion opens MainActivity, or opens MainActivity at once when there is no video. Opening
 * MainActivity also plays a weighted random voice line. The video view is rescaled whenever window
 * focus changes.
 */
package jp.zenvania.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.VideoView;

import java.util.HashMap;
import java.util.Random;

import jp.zenvania.R;
import jp.zenvania.audio.CVPlayer;
import jp.zenvania.support.DisplayInfo;
import jp.zenvania.support.EventTracker;
import jp.zenvania.support.PreferenceMigrator;
import jp.zenvania.support.ThreadPoolManager;

public class StartUpActivity extends Activity {
    private ImageButton startImageButton;
    private VideoView videoView;
    private CVPlayer cvPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.startup);

        PreferenceMigrator.migrate("activities.MainActivity", this);
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);

        // cvPlayerの生成はUIスレッドからスレッドプールに処理を渡す
        ThreadPoolManager.getInstance().add(ThreadPoolManager.PoolKey.Init, () -> {
            // cvPlayer is assigned on a pool thread, so it can still be null when a voice is
            // requested; playVoiceRandom checks for this.
            cvPlayer = new CVPlayer(getApplicationContext(), preferences);
        }, null);

        setupButton();

        setupMovie(preferences);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // 動画を表示しているviewの拡大率を求める
        fixVideoViewZoom();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // インストールリファラを保存する
        EventTracker.saveInstallationReferrer(this, getIntent());
    }

    private void setupButton() {
        this.startImageButton = findViewById(R.id.startButton);

        this.startImageButton.setOnClickListener(v -> {
            // Removing the listener makes the button work only once, so repeated taps cannot
            // restart the video or open MainActivity twice.
            this.startImageButton.setOnClickListener(null);

            // videoView is null when there is no video resource or when the prepared player had no
            // audio session; in those cases the tap opens MainActivity directly.
            if (this.videoView != null) {
                // 点滅animationが残っている場合、ボタンの表示をtrue/false切り替えと
                // 独立して点滅が継続するため、明示的に消す
                startImageButton.clearAnimation();
                startImageButton.setVisibility(View.GONE);

                this.videoView.start();
            } else {
                startMainActivity();
            }
        });

    }

    void startAnimation() {
        // Fades alpha from 1.0 to 0.3 and back, one second each way, until clearAnimation is
        // called.
        AlphaAnimation anim = new AlphaAnimation( 1.0f, 0.3f ) ;
        anim.setDuration(1000);
        anim.setRepeatMode(Animation.REVERSE);
        anim.setRepeatCount(Animation.INFINITE);
        startImageButton.startAnimation(anim);
    }

    void startMainActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        // CLEAR_TOP removes any activities above an existing MainActivity in the task before it is
        // shown.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        this.startActivity(intent);

        this.playVoiceOnTapStartButton();
    }

    void playVoiceOnTapStartButton() {
        // キーごとの重み付けでランダムにボイスを再生する
        this.playVoiceRandom(new HashMap<String, Integer>(){{
            // The weights add up to 100, so voice_00001 is picked 16% of the time and each other
            // key 14% of the time.
            put("voice_00001", 16);

            put("voice_00002", 14);
            put("voice_00003", 14);
            put("voice_00004", 14);
            put("voice_00005", 14);
            put("voice_00006", 14);
            put("voice_00007", 14);
        }});
    }

    void playVoiceRandom(HashMap<String, Integer> weightMap) {
        // An empty map would give a total weight of zero, and nextInt rejects a bound of zero.
        if(weightMap.size() <= 0){
            // ランダムroll不能なので、なにもせずreturnする
            return;
        }

        int totalWeight = 0;
        for (Integer weight: weightMap.values()) {
            totalWeight += weight;
        }

        Random rand = new Random();
        int r = rand.nextInt(totalWeight);

        // r lies in [0, totalWeight), and each weight is subtracted until r drops below zero. With
        // a total of 100 and r = 20, a first key of weight 16 leaves 4 and a next key of 14 leaves
        // -10, which selects that second key. The unspecified HashMap order does not change each
        // key's probability.
        for (String key : weightMap.keySet()) {
            r -= weightMap.get(key);
            if (r < 0) {
                // CVcheck のURL形式に合わせるため、"{"と"}"付けてやる
                final String CVCODE = "CVcheck{" + key + "}";

                // If the pool task has not created the player yet, the voice is skipped.
                if(cvPlayer != null) {
                    cvPlayer.playMatched(CVCODE);
                }

                break;
            }
        }
    }

    void setSplashVisibility(int visibility) {
        this.startImageButton.setVisibility(visibility);
        this.findViewById(R.id.startImageView).setVisibility(visibility);
    }

    void setupMovie(SharedPreferences preferences) {
        // getIdentifier returns 0 when there is no raw resource named startup.
        int resourceId = this.getResources().getIdentifier("startup", "raw", this.getPackageName());

        if (resourceId <= 0) {
            // 動画リソースがないので、スプラッシュを表示する
            this.setSplashVisibility(View.VISIBLE);
            this.startAnimation();
            return;
        }

        Uri uri = Uri.parse("android.resource://jp.zenvania/" + resourceId);
        this.videoView = findViewById(R.id.videoView);

        this.videoView.setVideoURI(uri);
        // Seeking to 1 ms before playback makes the view show a frame instead of staying blank.
        this.videoView.seekTo( 1 );

        this.videoView.setOnCompletionListener(l -> {
            this.startMainActivity();
        });

        this.videoView.setOnPreparedListener(player -> {
            // An audio session id of 0 counts as not playable. The splash is then shown and
            // videoView is cleared, so later taps and zoom fixing skip the video.
            if (player.getAudioSessionId() > 0) {
                // 動画を再生できるので、スタートボタンを表示する
                this.startImageButton.setVisibility(View.VISIBLE);

                // playSEの設定に合わせて動画の音量を切り替える
                if (preferences.getBoolean("playSE", true)) {
                    player.setVolume(1f, 1f);
                } else {
                    player.setVolume(0f, 0f);
                }
            } else {
                // 動画を再生できないので、スプラッシュを表示する
                this.setSplashVisibility(View.VISIBLE);
                this.videoView = null;
            }

            // Runs in both branches, so whichever start button is visible blinks.
            this.startAnimation();
        });
    }

    void fixVideoViewZoom() {
        if(this.videoView == null) {
            return;
        }

        DisplayInfo displayInfo = new DisplayInfo(this);
        // Scales by the view's aspect ratio relative to 1124:2436. For example, a 1080x1920 view
        // gives 1080*2436/(1920*1124) ≈ 1.22 on both axes.
        float phoneRatio = displayInfo.getViewWidth() * 2436 / (displayInfo.getViewHeight() * 1124.0f);

        this.videoView.setScaleX(phoneRatio);
        this.videoView.setScaleY(phoneRatio);
    }

}
