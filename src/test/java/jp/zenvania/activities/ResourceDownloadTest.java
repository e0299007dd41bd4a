/*
 * Checks downloading of sound packs. A RESOURCEcheck in a page URL queues zip names, which are
 * fetched from a GameServer serving a temporary folder, unpacked into the sounds folder and
 * reported to the page through onResourceDownloaded. The queue, its progress flag, the last
 * finished pack and the URL settings live in default shared preferences, so tests set up or
 * inspect a run through them. Each test starts its own server in setUp and stops it in tearDown.
 */
package jp.zenvania.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.webkit.WebView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import jp.zenvania.Host;
import jp.zenvania.R;
import server.GameServer;

@RunWith(RobolectricTestRunner.class)
public class ResourceDownloadTest {
    private GameServer server;
    private File packs;
    private String prefix;
    private MainActivity activity;
    private WebView webView;
    private SharedPreferences preferences;

    @Before
    public void setUp() throws Exception {
        Host.setUpMedia();
        File root = Files.createTempDirectory("serve").toFile();
        packs = new File(root, "packs");
        packs.mkdirs();
        server = new GameServer(root);
        // The URL under which the server exposes the packs folder, passed to the app as
        // prefixResourceSetting.
        prefix = server.baseUrl() + "packs/";
        preferences = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Writes a zip into the served packs folder; each entry's content is its own name, so no entry
     * is empty.
     */
    private void pack(String name, String... entries) throws Exception {
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(packs, name)))) {
            for (String entry : entries) {
                zip.putNextEntry(new ZipEntry(entry));
                zip.write(entry.getBytes());
            }
        }
    }

    /**
     * Kept apart from setUp so a test can prepare packs and settings before the activity starts
     * and reads them.
     */
    private void start() throws Exception {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        webView = activity.findViewById(R.id.webView);
    }

    private boolean open(String url) throws Exception {
        return shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url);
    }

    private String waitForPage() throws Exception {
        // Waits up to five seconds for the script that reports finished packs; String.valueOf
        // turns a still-null script into text so the check cannot throw. The extra 100 ms lets the
        // steps after that script finish.
        Host.waitFor(() -> String.valueOf(shadowOf(webView).getLastEvaluatedJavascript()).contains("onResourceDownloaded"), 5000);
        Host.waitFor(() -> false, 100);
        return shadowOf(webView).getLastEvaluatedJavascript();
    }

    private List<String> sounds() {
        return List.of(activity.getFileStreamPath("sounds").list());
    }

    @Test
    public void aQueuedPackIsDownloadedUnpackedAndHandedToThePage() throws Exception {
        // The zip also holds a metadata folder entry and a path climbing out of the folder. Only
        // a.wav may land in sounds, and no evil.wav may appear in the files directory.
        pack("voice_a.zip", "a.wav", "__MACOSX/x", "../evil.wav");
        start();
        assertTrue(open("https://app.example/a?prefixResourceSetting=" + prefix + "#RESOURCEcheck{voice_a.zip}"));
        // Packs are numbered from 1 in the object passed to the page.
        assertTrue(waitForPage().endsWith("onResourceDownloaded({\"1\":\"voice_a.zip\"})"));
        assertEquals(List.of("a.wav"), sounds());
        assertFalse(new File(activity.getFilesDir(), "evil.wav").exists());
        assertEquals("voice_a.zip", preferences.getString("soundsDownloaded", null));
        // The first dialog shown is the wait notice, and it is closed again once the download
        // ends.
        Dialog wait = ShadowDialog.getShownDialogs().get(0);
        assertEquals("Downloading / Downloading data. Please wait.", Host.text(wait));
        assertFalse(wait.isShowing());

        open("https://app.example/b#CVEXcheck{a.wav}");
        assertTrue(Host.playing().contains("a.wav"));
    }

    @Test
    public void theQueueGoesInOrderAndTheFailedPathStaysFirst() throws Exception {
        pack("p1.zip", "one.wav");
        pack("p2.zip", "two.wav");
        start();
        // The queue has four names with a missing one third, so the first two unpack and the run
        // stops at the failure with one dialog. soundsDownloaded holds the last success, p2. The
        // queue keeps the failed name first, followed by the rest, and the downloading flag stays
        // set.
        open("https://app.example/a?prefixResourceSetting=" + prefix + "#RESOURCEcheck{p1.zip,p2.zip,missing.zip,p1.zip}");
        assertTrue(Host.waitFor(() -> Host.dialogs().contains(" / The download failed. Please try again."), 5000));
        assertEquals(List.of(" / The download failed. Please try again."), Host.dialogs());
        // File.list gives no set order, so the names are sorted before comparing.
        assertEquals(List.of("one.wav", "two.wav"), sounds().stream().sorted().toList());
        assertEquals("p2.zip", preferences.getString("soundsDownloaded", null));
        assertEquals("missing.zip,p1.zip", preferences.getString("soundsQueue", null));
        assertTrue(preferences.getBoolean("IsQueueDownloading", false));
    }

    @Test
    public void pathsArePercentEncodedWhenSet() throws Exception {
        pack("b c.zip", "c.wav");
        start();
        // With PERCENT encoding, the space in b c.zip is sent encoded. The suffix arrives
        // URL-encoded in the query and is appended after the name.
        open("https://app.example/a?prefixResourceSetting=" + prefix + "&encodeResourceSetting=PERCENT&suffixResourceSetting=%3Fv%3D2#RESOURCEcheck{b c.zip}");
        assertTrue(waitForPage().endsWith("onResourceDownloaded({\"1\":\"b c.zip\"})"));
        assertEquals(List.of("c.wav"), sounds());
    }

    @Test
    public void anInterruptedQueueResumesAtTheNextStart() throws Exception {
        pack("voice_a.zip", "a.wav");
        // Stored state of a run cut short: flag on, one name queued and a prefix set. The activity
        // reads all of these when it starts, with no page URL needed.
        preferences.edit().putBoolean("IsQueueDownloading", true).putString("soundsQueue", "voice_a.zip")
                .putString("prefixResourceSetting", prefix).commit();
        // The interrupted run left its downloaded zip behind.
        Files.write(RuntimeEnvironment.getApplication().getFileStreamPath("voice_a.zip").toPath(), new byte[]{1});
        start();
        // The leftover one-byte file cannot be a zip, so a.wav can only come from the pack being
        // fetched again. The flag is cleared once the queue empties.
        assertTrue(waitForPage().endsWith("onResourceDownloaded({\"1\":\"voice_a.zip\"})"));
        assertEquals(List.of("a.wav"), sounds());
        assertFalse(preferences.getBoolean("IsQueueDownloading", true));
    }

    @Test
    public void lowStorageRefusesOnce() throws Exception {
        File data = Environment.getDataDirectory();
        // Points the platform's data directory at a subfolder named full, which the app then
        // treats as short of space. The finally block puts the original back so later tests are
        // unaffected.
        ReflectionHelpers.setStaticField(Environment.class, "DIR_ANDROID_DATA", new File(data, "full"));
        try {
            start();
            assertTrue(open("https://app.example/a#RESOURCEcheck{voice_a.zip}"));
            Host.waitFor(() -> false, 50);
            assertEquals(List.of(" / Not enough free storage to download data."), Host.dialogs());
            Host.lastDialog().dismiss();
            // The second request shows no dialog and leaves the queue empty, so the refusal
            // appears only once.
            open("https://app.example/a#RESOURCEcheck{voice_a.zip}");
            Host.waitFor(() -> false, 50);
            assertEquals(List.of(), Host.dialogs());
            assertEquals("", preferences.getString("soundsQueue", ""));
        } finally {
            ReflectionHelpers.setStaticField(Environment.class, "DIR_ANDROID_DATA", data);
        }
    }
}
