/*
 * Plays numbered voice lines from raw resources named "cv_" plus five digits, chosen by a
 * "CVcheck{voice_n}" marker. extractKey checks that the resource exists and passes on the number
 * without leading zeros. createPlayer skips a key already recorded as playing, and onPrepared
 * releases the previous player, so only one voice sounds at a time. playRandom picks a key from
 * AppConstants.voiceLevels by weight and hands it to playUrl.
 */
package sound;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;

import java.util.Collection;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.regex.Pattern;

import app.resource.AppConstants;
import app.resource.ThreadPoolManager;

public class VoicePlayer extends BaseSoundPlayer {

    private final String checkPattern;
    private final String resourceFormat;

    public VoicePlayer(Context context, SharedPreferences sp) {
        super(context, sp, "CV", "playCV");
        this.checkPattern = "CVcheck\\{voice_(\\d{0,10})\\}";
        this.resourceFormat = "cv_%05d";
    }

    @Override
    protected boolean isCheckUrl(String url) {
        // Up to ten digits match, and an empty group still matches here, but extractKey then
        // returns null.
        return Pattern.compile("CVcheck\\{voice_(\\d{0,10})\\}").matcher( url).find();
    }

    // 从URL中提取资源键
    @Override
    protected String extractKey(String url) {
            Pattern pattern = Pattern.compile("CVcheck\\{voice_(\\d{0,10})\\}");
            java.util.regex.Matcher matcher = pattern.matcher(url);
            if (!matcher.find()) {
                return null;
            }
            String voiceCurrent = matcher.group(1);
            // Leading zeros drop, so "00042" becomes 42. An empty group gives null.
            int voiceId;
            // Ten digits can exceed int range; parseInt then throws, and null is returned.
            try {
                voiceId = Integer.parseInt(voiceCurrent);
            } catch (NumberFormatException e) {
                return null;
            }
            // A number with no matching resource gives null.
            if (getResourceId(String.valueOf(voiceId)) == 0) {
                return null;
            }
            return String.valueOf(voiceId);
    }

    @Override
    public String resourceName(String key) {
        int voiceId = Integer.parseInt(key);
        // Pads to five digits: key "42" gives "cv_00042".
        return String.format(resourceFormat, voiceId);
    }

    @Override
    protected MediaPlayer createPlayer(String key) {
        // The key must be a decimal int, or parseInt throws NumberFormatException.
        int voice = Integer.parseInt(key);
        int resId = getResourceId(String.valueOf(voice));
        String playingKey = getPlayingKey();
        // The same key as the one recorded as playing gives no new player, so a line is not
        // restarted over itself.
        if (key.equals(playingKey)) {
            return null;
        }
        if (resId <= 0) {
            return null;
        }
        setPlayingKey(key);
        return MediaPlayer.create(getContext(), resId);
    }

    @Override
    public void onCompletion(MediaPlayer player) {
        super.onCompletion(player);
        releasePlayer(player);
    }

    @Override
    protected float getVolume() {
        return 1.0F;
    }

    private void releasePlayer(MediaPlayer player) {
        if (player != null) {
            if (player == getPlayer()) {
                setPlayer(null);
            }
            ThreadPoolManager.obtain().execute(ThreadPoolManager.TaskType.Release,
                    () -> player.release(), null);
        }
    }

    public void releaseCurrent() {
        releasePlayer(getPlayer());
    }

    @Override
    protected void onPrepared(MediaPlayer player) {
        MediaPlayer current = getPlayer();
        // A newly prepared player frees the previous one.
        if (player != current) {
            releaseCurrent();
        }
    }
    // 检查CV资源是否可用
    public boolean isAvailable() {
        // True when getResourceId resolves key "1" to a resource id.
        return getResourceId("1") > 0;
    }
    // 按权重随机播放
    public void playRandom() {
        if (AppConstants.voiceLevels.size() <= 0) {
            return;
        }
        // All weights are summed, and each entry's chance is its weight over this total. A zero
        // total makes nextInt throw IllegalArgumentException.
        int total = 0;
        for (int weight : (Collection<Integer>) AppConstants.voiceLevels.values()) {
            total += weight;
        }
        Random random = new Random();
        int randomValue = random.nextInt(total);
        int accumulator = randomValue;
        for (Map.Entry<String, Integer> entry : (Set<Map.Entry<String, Integer>>) AppConstants.voiceLevels.entrySet()) {
            // Weights are subtracted in map order until the value goes negative. With weights a=2
            // and b=3, the total is 5: values 0 and 1 pick a, and values 2 to 4 pick b (2−2=0,
            // then 0−3=−3).
            accumulator -= entry.getValue();
            if (accumulator < 0) {
                String key = entry.getKey();
                // The chosen key is wrapped in "CVcheck{...}" to form the string given to playUrl.
                playUrl("CVcheck{" + key + "}");
                break;
            }
        }
    }
}
