/*
 * Runs the purchase path end to end. It uses a MainActivity under Robolectric, a local GameServer
 * whose base URL is passed through the zenvania.baseUrl system property, and the billing stub. A
 * #PAYMENTcheck{3,7} link starts the purchase. A paid result is expected to be posted to
 * /submit/google-payment with the appToken cookie, then consumed, tracked and reported in a
 * dialog. Cancellation, a missing token, a rejected signature and a stopped server each lead to a
 * different outcome.
 */
package jp.zenvania.iab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;
import java.util.Map;

import jp.zenvania.Host;
import jp.zenvania.R;
import jp.zenvania.activities.MainActivity;
import server.GameServer;

/** Purchases: the store answers paid here only because test code delivers its result. */
@RunWith(RobolectricTestRunner.class)
public class PaymentTest {
    /**
     * This is the purchase JSON the store hands back. Its productId is the key in the owned
     * inventory, and the first test expects it to be tracked at 730 JPY.
     */
    private static final String PURCHASE = "{\"productId\":\"monco_product3\",\"orderId\":\"GPA.1\"}";
    private GameServer server;
    private MainActivity activity;
    private WebView webView;
    private WebViewClient client;

    @Before
    public void setUp() throws Exception {
        // owned is static in the billing stub and outlives each activity. A purchase left over
        // from another test would otherwise be sent again after setup.
        IabHelper.owned.purchases.clear();
        server = new GameServer(new File("target"));
        // Points the app at the local server. The property is cleared after each test so that no
        // later test reaches a stopped server.
        System.setProperty("zenvania.baseUrl", server.baseUrl());
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("zenvania.baseUrl");
    }

    private void start(boolean withToken) throws Exception {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        webView = activity.findViewById(R.id.webView);
        client = shadowOf(webView).getWebViewClient();
        if (withToken) {
            // With this cookie present, finishing a page load is the point at which the app is
            // expected to pick up appToken.
            android.webkit.CookieManager.getInstance().setCookie("https://app.example/", "appToken=tok1");
            client.onPageFinished(webView, "https://app.example/top");
        }
        // A condition that never holds makes waitFor a short pause, which lets posted work such as
        // the billing stub's setup callback run.
        Host.waitFor(() -> false, 50);
    }

    private Intent buy() throws Exception {
        // The app must take over this link. The second number, 7, is expected back as bonusId in
        // the submission.
        assertTrue(client.shouldOverrideUrlLoading(webView, "https://app.example/shop#PAYMENTcheck{3,7}"));
        Host.waitFor(() -> false, 20);
        // The billing stub's launchPurchaseFlow starts this intent for a result, and it plays the
        // part of the store screen.
        return shadowOf(activity).getNextStartedActivity();
    }

    private void storeAnswers(Intent store, String json, String signature) throws Exception {
        Intent data = new Intent().putExtra(IabHelper.RESPONSE_INAPP_PURCHASE_DATA, json)
                .putExtra(IabHelper.RESPONSE_INAPP_SIGNATURE, signature);
        // Hands the store's answer back as an activity result, which is expected to reach the
        // billing helper's handleActivityResult.
        shadowOf(activity).receiveResult(store, Activity.RESULT_OK, data);
    }

    private String dialogAfterSend() throws Exception {
        // Waits up to 5 seconds for the server round trip to show a dialog, then briefly for any
        // later dialogs, so the whole list is compared.
        Host.waitFor(() -> Host.lastDialog() != null, 5000);
        Host.waitFor(() -> false, 50);
        return Host.dialogs().toString();
    }


    @Test
    public void aPaidPurchaseIsSentConsumedTrackedAndReported() throws Exception {
        start(true);
        Intent store = buy();
        assertEquals(IabHelper.ACTION_PURCHASE, store.getAction());
        storeAnswers(store, PURCHASE, "sig");

        assertEquals("[ / The purchase is complete.]", dialogAfterSend());
        Map<String, String> sent = server.received.get(0);
        assertEquals("/submit/google-payment", sent.get("path"));
        assertEquals("appToken=tok1", sent.get("Cookie"));
        assertEquals(PURCHASE, sent.get("signedData"));
        assertEquals("sig", sent.get("signature"));
        assertEquals("7", sent.get("bonusId"));
        // The purchase was consumed after the server accepted it, so it has left the owned
        // inventory.
        assertFalse(IabHelper.owned.hasPurchase("monco_product3"));
        assertEquals(List.of("PartyTrack payment monco_product3 730 JPY x1",
                "Adjust trackEvent eh4ph2 revenue 730.0 JPY", "Adjust trackEvent mbs1bp",
                "Firebase logEvent earn_virtual_currency Bundle[{value=730}]", "Firebase logEvent p730 Bundle[{value=730}]"), Host.events());
    }

    @Test
    public void aCancelledPurchaseSendsNothingAndShowsNothing() throws Exception {
        start(true);
        // With a cancelled result and no data, the stub reports a user cancel and nothing reaches
        // the server.
        shadowOf(activity).receiveResult(buy(), Activity.RESULT_CANCELED, null);
        Host.waitFor(() -> false, 300);
        assertEquals(List.of(), server.received);
        assertEquals(List.of(), Host.dialogs());
    }

    @Test
    public void withoutAnAppTokenNothingIsSentAndTheNextBuyIsRefused() throws Exception {
        start(false);
        // Without a token the paid purchase is not sent, so it stays owned and is not consumed.
        // The next attempt to buy it ends in the failure dialog.
        storeAnswers(buy(), PURCHASE, "sig");
        Host.waitFor(() -> false, 300);
        assertEquals(List.of(), server.received);
        assertTrue(IabHelper.owned.hasPurchase("monco_product3"));

        buy();
        assertEquals("[ / The purchase failed.]", dialogAfterSend());
    }

    @Test
    public void aPurchaseTheServerRejectsFails() throws Exception {
        start(true);
        // The local server refuses an empty signature, so the purchase is not consumed and stays
        // owned.
        storeAnswers(buy(), PURCHASE, "");
        assertEquals("[ / The purchase failed.]", dialogAfterSend());
        assertTrue(IabHelper.owned.hasPurchase("monco_product3"));
    }

    @Test
    public void anUnreachableServerIsAnInvalidPayment() throws Exception {
        start(true);
        // With the server stopped the submission cannot connect. The app reports this with the
        // could-not-be-confirmed dialog, not the failure one.
        server.stop();
        storeAnswers(buy(), PURCHASE, "sig");
        assertEquals("[ / The purchase could not be confirmed.]", dialogAfterSend());
    }

    @Test
    public void anOwnedPurchaseIsSentAgainAfterTheNextSetup() throws Exception {
        // A purchase still owned, plus a stored token and bonusId, should be sent again during
        // setup using the stored values.
        IabHelper.owned.purchases.put("monco_product3", new Purchase(PURCHASE, "sig"));
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putString("appToken", "tok2").putInt("bonusId", 4).commit();
        start(false);
        assertEquals("[ / The purchase is complete.]", dialogAfterSend());
        assertEquals("appToken=tok2", server.received.get(0).get("Cookie"));
        assertEquals("4", server.received.get(0).get("bonusId"));
        assertFalse(IabHelper.owned.hasPurchase("monco_product3"));
    }
}
