/*
 * Runs the app end to end inside Robolectric against a local GameServer and prints what happens at
 * each step. start brings up the server and walks the start screen. It then opens the game screen
 * with the intent the start button fired and replays the scripted actions. After each step, report
 * prints only what changed since the previous report. The fields hold those previous snapshots and
 * counters, so report calls must run in sequence, each one updating them for the next.
 */
package jp.zenvania;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import jp.zenvania.activities.MainActivity;
import jp.zenvania.activities.StartUpActivity;
import jp.zenvania.iab.IabHelper;
import server.GameServer;

/**
 * The start: does the host's part under Robolectric. Starts the game server stand-in on this
 * machine, opens the start screen (from the link -Dzenvania.link=<uri> when given), taps start, then reads one action a line from -Dzenvania.actions=<file>:
 * open URL, get URL, reload, back, pause, resume ({server} stands for the server's base URL).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    /**
     * Number of shown dialogs already printed; printDialogs prints only the ones past this index.
     */
    private int dialogs;
    /**
     * Files seen at the last report, relative to the app's data directory; the first value is a
     * baseline taken after the game screen opens.
     */
    private TreeSet<String> files = new TreeSet<>();
    private int events;
    /**
     * Last page script printed, kept so an unchanged script is not printed again.
     */
    private String script;
    /**
     * Settings as of the last report; report prints keys whose value is new or changed, but says
     * nothing of removed keys.
     */
    private Map<String, ?> settings = new HashMap<>();
    private GameServer server;
    /**
     * Count of server requests already printed, used as an index into server.received.
     */
    private int requests;

    @Test
    public void start() throws Exception {
        // The served directory is target/serve unless zenvania.serve names another; mkdirs lets a
        // fresh checkout run.
        File serve = new File(System.getProperty("zenvania.serve", "target/serve"));
        serve.mkdirs();
        server = new GameServer(serve);
        String base = server.baseUrl();
        // Published as a system property so code running in this JVM can find the server's
        // address.
        System.setProperty("zenvania.baseUrl", base);
        System.out.println("server stand-in: " + base + " serving " + serve.getAbsolutePath());
        Host.setUpMedia();

        String link = System.getProperty("zenvania.link");
        // Without zenvania.link the start screen gets no intent; with it, the screen gets a VIEW
        // intent carrying that URI, as a tapped link would deliver.
        StartUpActivity startUp = Host.startUp(link == null ? null : new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        View button = startUp.findViewById(R.id.startButton);
        System.out.println("start screen: splash " + visibility(startUp.findViewById(R.id.startImageView))
                + ", start button " + visibility(button) + (button.getAnimation() != null ? " and blinking" : ""));
        Host.screenshot(startUp, new File("target/screen-start.png"));

        button.performClick();
        // The start button's intent is taken from the shadow and used below to build MainActivity,
        // so the game screen sees the same extras.
        Intent intent = shadowOf(startUp).getNextStartedActivity();
        System.out.println("tap start: opens " + intent.getComponent().getShortClassName()
                + "; playing " + Host.playing());

        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        MainActivity main = controller.get();
        WebView webView = main.findViewById(R.id.webView);
        // A never-true condition makes this a plain 300 ms wait. Files written while the game
        // screen starts therefore land in the baseline instead of being reported as new writes.
        Host.waitFor(() -> false, 300);
        files = files(main);
        System.out.println("game screen: loads " + shadowOf(webView).getLastLoadedUrl());
        report(main, webView);
        Host.screenshot(main, new File("target/screen-game.png"));

        String actions = System.getProperty("zenvania.actions");
        List<String> lines = actions == null ? new ArrayList<>() : Files.readAllLines(new File(actions).toPath());
        WebViewClient client = shadowOf(webView).getWebViewClient();
        for (String line : lines) {
            // The base URL ends in a slash; cutting its last character makes '{server}/path' come
            // out with a single slash.
            line = line.trim().replace("{server}", base.substring(0, base.length() - 1));
            if (line.isEmpty() || line.startsWith("#")) continue;
            System.out.println("> " + line);
            // Splits once at the first space into the action word and, for open and get, the URL.
            String[] words = line.split(" ", 2);
            switch (words[0]) {
                case "open":
                    // True means the app handled the URL itself. Otherwise a real WebView would
                    // load it, so the load, its history entry and the started and finished
                    // callbacks are replayed by hand in that order, since the shadow WebView does
                    // not call the client.
                    if (client.shouldOverrideUrlLoading(webView, words[1])) {
                        System.out.println("  navigation: taken by the app");
                    } else {
                        System.out.println("  navigation: the page loads it");
                        webView.loadUrl(words[1]);
                        shadowOf(webView).pushEntryToHistory(words[1]);
                        client.onPageStarted(webView, words[1], null);
                        client.onPageFinished(webView, words[1]);
                    }
                    break;
                case "get":
                    // A null response means the app leaves the request to the network; anything
                    // else was answered locally with the printed MIME type.
                    WebResourceResponse response = client.shouldInterceptRequest(webView, words[1]);
                    System.out.println(response == null ? "  request: not served by the app"
                            : "  request: served from the cache as " + response.getMimeType());
                    break;
                case "reload":
                    // The view with id 10 is the reload control; MainActivityTest counts one
                    // reload after clicking it.
                    main.findViewById(10).performClick();
                    break;
                case "back":
                    main.onBackPressed();
                    break;
                case "pause":
                    controller.pause();
                    break;
                case "resume":
                    controller.resume();
                    break;
                default:
                    System.out.println("  unknown action");
            }
            // Every action, even an unknown one, is followed by a report so its effects are
            // printed under it.
            report(main, webView);
        }
        Host.screenshot(main, new File("target/screen-game-end.png"));
        System.out.println("screens saved: target/screen-start.png, target/screen-game.png, target/screen-game-end.png");
        server.stop();
    }

    private static String visibility(View view) {
        return view.getVisibility() == View.VISIBLE ? "shown" : "hidden";
    }

    /** Lets the app's threads and the main looper run, prints what the app did, then lets short sounds end. */
    private void report(MainActivity main, WebView webView) throws Exception {
        // Fixed 800 ms wait so background work finishes before anything is read.
        Host.waitFor(() -> false, 800);
        System.out.println("  playing: " + Host.playing());
        printDialogs();
        ShadowWebView shadow = shadowOf(webView);
        System.out.println("  page: " + shadow.getLastLoadedUrl() + (webView.getVisibility() == View.VISIBLE ? "" : " (hidden)")
                + ", reloads " + shadow.getReloadInvocations() + ", back steps " + shadow.getGoBackInvocations());
        // The shadow keeps returning the last script even when nothing new ran, so only a changed
        // value is printed.
        if (shadow.getLastEvaluatedJavascript() != null && !shadow.getLastEvaluatedJavascript().equals(script)) {
            script = shadow.getLastEvaluatedJavascript();
            System.out.println("  page script: " + script);
        }
        Intent started;
        // Drains every activity the app started since the last call; each one is taken off the
        // shadow's queue, so none is printed twice.
        while ((started = shadowOf(main).getNextStartedActivity()) != null) {
            System.out.println("  started: " + started.getAction() + " " + (started.getData() != null ? started.getData() : started.getExtras()));
            if (IabHelper.ACTION_PURCHASE.equals(started.getAction())) {
                // No store on this machine: its screen ends as Android leaves it, cancelled.
                shadowOf(main).receiveResult(started, Activity.RESULT_CANCELED, null);
                System.out.println("  store screen: cancelled");
                // Gives the app time to react to the cancelled result, then prints any dialog it
                // raised.
                Host.waitFor(() -> false, 300);
                printDialogs();
            }
        }
        Map<String, ?> stored = PreferenceManager.getDefaultSharedPreferences(main).getAll();
        // A key is printed when it is new or its value differs from the last snapshot. For
        // example, pushType going from absent to fcm prints once and not again at the next report.
        for (Map.Entry<String, ?> e : stored.entrySet()) {
            if (!e.getValue().equals(settings.get(e.getKey()))) System.out.println("  setting: " + e.getKey() + "=" + e.getValue());
        }
        settings = new HashMap<>(stored);
        TreeSet<String> now = files(main);
        // Set differences in both directions: names only in the new scan were written, and names
        // only in the old one were deleted.
        for (String file : now) {
            if (!files.contains(file)) System.out.println("  file written: " + file);
        }
        for (String file : files) {
            if (!now.contains(file)) System.out.println("  file deleted: " + file);
        }
        files = now;
        List<String> logs = Host.events();
        // events marks how far the host's event log has been printed, so only the tail past it is
        // new.
        for (String event : logs.subList(events, logs.size())) {
            System.out.println("  event: " + event);
        }
        events = logs.size();
        for (Map<String, String> request : server.received.subList(requests, server.received.size())) {
            System.out.println("  server received: " + request);
        }
        requests = server.received.size();
        // idleFor advances the looper's clock, so timers posted within that second fire now rather
        // than during the next action.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
    }

    private void printDialogs() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // The slice past dialogs holds the dialogs shown since the last call; one already
        // dismissed is marked as closed again.
        for (Dialog dialog : shown.subList(dialogs, shown.size())) {
            System.out.println("  dialog: " + Host.text(dialog) + (dialog.isShowing() ? "" : " (closed again)"));
        }
        dialogs = shown.size();
    }

    /**
     * Lists regular files under the files and cache directories as paths relative to the files
     * directory's parent, such as files/sounds/a.wav. Any file sitting directly in a directory
     * named tmp is skipped, and the TreeSet keeps the output sorted.
     */
    private static TreeSet<String> files(Activity activity) throws Exception {
        TreeSet<String> names = new TreeSet<>();
        Path data = activity.getFilesDir().getParentFile().toPath();
        for (File dir : new File[]{activity.getFilesDir(), activity.getCacheDir()}) {
            // try-with-resources closes the directory handles the walk holds open.
            try (Stream<Path> walk = Files.walk(dir.toPath())) {
                walk.filter(Files::isRegularFile).filter(p -> !p.getParent().endsWith("tmp"))
                        .forEach(p -> names.add(data.relativize(p).toString()));
            }
        }
        return names;
    }
}
