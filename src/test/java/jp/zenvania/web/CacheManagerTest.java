/*
 * Checks CacheManager through MainActivity's WebViewClient, against a local GameServer that serves
 * one file, css/a.css. The first request for a page resource gets null while a copy is saved under
 * the cache folder mncl. The copy goes in a subfolder named by the query string, or no-param when
 * there is none. Later requests are served from that copy. A #CACHEcheck{version} link then
 * deletes versioned folders other than the named one. The second test checks that an escaping
 * query or an unstored type saves nothing, and that deleteUnusedFiles keeps only the listed
 * folders.
 */
package jp.zenvania.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import jp.zenvania.Host;
import jp.zenvania.R;
import jp.zenvania.activities.MainActivity;
import server.GameServer;

@RunWith(RobolectricTestRunner.class)
public class CacheManagerTest {
    private GameServer server;
    private String base;
    private File cache;

    @Before
    public void setUp() throws Exception {
        // A fresh temporary folder for each test holds the server's single file.
        File root = Files.createTempDirectory("serve").toFile();
        new File(root, "css").mkdirs();
        Files.writeString(new File(root, "css/a.css").toPath(), "body{}");
        server = new GameServer(root);
        base = server.baseUrl();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void pageResourcesAreCachedByQueryAndOtherVersionsDeleted() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        WebView webView = activity.findViewById(R.id.webView);
        WebViewClient client = shadowOf(webView).getWebViewClient();
        cache = new File(activity.getCacheDir(), "mncl");
        File v2 = new File(cache, "v2/css/a.css");
        File noParam = new File(cache, "no-param/css/a.css");

        // Both first requests return null, so the WebView loads from the network while the copies
        // are written. That is why the wait follows.
        assertNull(client.shouldInterceptRequest(webView, base + "css/a.css?v2"));
        assertNull(client.shouldInterceptRequest(webView, base + "css/a.css"));
        assertTrue(Host.waitFor(() -> v2.exists() && noParam.exists(), 5000));
        // This request is now answered from the saved v2 copy.
        WebResourceResponse response = client.shouldInterceptRequest(webView, base + "css/a.css?v2");
        assertEquals("text/css", response.getMimeType());
        assertEquals("body{}", new String(response.getData().readAllBytes()));

        // The app takes over the link. Folder v2 differs from the named v3 and is deleted, while
        // no-param stays.
        assertTrue(client.shouldOverrideUrlLoading(webView, "https://app.example/a#CACHEcheck{v3}"));
        assertFalse(v2.exists());
        assertTrue(noParam.exists());
    }

    @Test
    public void onlyKnownTypesInsideTheCacheFolderAreKept() throws Exception {
        CacheManager manager = new CacheManager(Robolectric.buildActivity(MainActivity.class).get());
        // A query containing ../ would place the copy outside mncl. The later check is that
        // nothing lands there.
        assertNull(manager.getResponse(base + "css/a.css?../../../outside"));
        assertNull(manager.getResponse(base + "top/index.html?v1"));
        // There is no completion to wait on, so a fixed pause gives any background save time to
        // happen before the test checks that it did not.
        Thread.sleep(300);
        File root = Robolectric.buildActivity(MainActivity.class).get().getCacheDir();
        assertFalse(new File(root, "mncl/../../../outside/css/a.css").exists());
        assertFalse(new File(root, "mncl/v1").exists());

        new File(root, "mncl/no-param").mkdirs();
        new File(root, "mncl/v1").mkdirs();
        // With false as the second argument, no-param is deleted as well, unlike after CACHEcheck,
        // so only v1 remains.
        manager.deleteUnusedFiles(new ArrayList<>(List.of("v1")), false);
        assertEquals(List.of("v1"), List.of(new File(root, "mncl").list()));
    }
}
