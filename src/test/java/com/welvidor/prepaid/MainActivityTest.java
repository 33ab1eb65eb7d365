package com.welvidor.prepaid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.DetailedState;

import java.io.InputStream;
import java.security.KeyPair;
import java.security.Security;
import java.util.Scanner;

import keystore.AndroidKeyStoreProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private MainActivity activity;

    @Before
    public void deviceKeyStore() {
        Security.removeProvider("AndroidKeyStore");
        Security.addProvider(new AndroidKeyStoreProvider());
        AndroidKeyStoreProvider.KEYS.clear();
    }

    /**
     * setup() takes the activity through creation to resume, which is when the page is loaded and
     * the key is seeded, so every test calls this before touching the bridge.
     */
    private MainActivity.JavaScriptInterface start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        return activity.myInterface;
    }

    private static String lastUrl() {
        return Shadows.shadowOf(MainActivity.view).getLastLoadedUrl();
    }

    /** A network as a phone names it, e.g. "WIFI", or "MOBILE" with its subtype "LTE". */
    private static NetworkInfo network(int type, String typeName, String subtypeName, boolean connected) {
        // The detailed state and the state are set to agree, so isConnected() follows the
        // connected flag; the subtype number is 0.
        NetworkInfo info = ShadowNetworkInfo.newInstance(connected ? DetailedState.CONNECTED : DetailedState.DISCONNECTED,
                type, 0, true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        // The factory call sets no names, so the type and subtype names are written into the
        // private fields that getTypeName and getSubtypeName return.
        ReflectionHelpers.setField(info, "mTypeName", typeName);
        ReflectionHelpers.setField(info, "mSubtypeName", subtypeName);
        return info;
    }

    /**
     * Looked up from the activity on each call, so it needs start() to have run.
     */
    private ShadowConnectivityManager connectivity() {
        return Shadows.shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE));
    }

    @Test
    public void startLoadsTheLaunchPageAndRegistersTheBridge() throws Exception {
        MainActivity.JavaScriptInterface bridge = start();
        assertEquals("https://localhost/index.html", lastUrl());
        assertSame(bridge, Shadows.shadowOf(MainActivity.view).getJavascriptInterface("Android"));
        // The "\\A" delimiter makes Scanner return the whole asset as one token; the page must
        // call Android.getKeys( for the bridge name checked above to matter.
        try (InputStream page = activity.getAssets().open("www/index.html")) {
            assertTrue(new Scanner(page).useDelimiter("\\A").next().contains("Android.getKeys("));
        }
    }

    @Test
    public void getConnectionInfoAnswersThePage() {
        MainActivity.JavaScriptInterface bridge = start();
        connectivity().setActiveNetworkInfo(network(ConnectivityManager.TYPE_WIFI, "WIFI", "", true));
        bridge.getConnectionInfo();
        assertEquals("javascript:sendResponseToJS(\"wifi\")", lastUrl());

        // A mobile network that is not connected answers "none", just as a missing active network
        // does, so the connection state is checked and not only the type.
        connectivity().setActiveNetworkInfo(network(ConnectivityManager.TYPE_MOBILE, "MOBILE", "LTE", false));
        bridge.getConnectionInfo();
        assertEquals("javascript:sendResponseToJS(\"none\")", lastUrl());

        connectivity().setActiveNetworkInfo(null);
        bridge.getConnectionInfo();
        assertEquals("javascript:sendResponseToJS(\"none\")", lastUrl());
    }

    @Test
    public void getTypeNamesEachKindOfNetwork() {
        start();
        int mobile = ConnectivityManager.TYPE_MOBILE;
        assertEquals("wifi", activity.getType(network(ConnectivityManager.TYPE_WIFI, "WIFI", "", true)));
        assertEquals("ethernet", activity.getType(network(ConnectivityManager.TYPE_ETHERNET, "ETHERNET", "", true)));
        // For mobile networks the subtype name picks the generation: EDGE gives 2g, EvDo and HSDPA
        // give 3g, LTE gives 4g and NR is unknown; the "cellular" case shows the type name need
        // not be MOBILE.
        assertEquals("2g", activity.getType(network(mobile, "MOBILE", "EDGE", true)));
        assertEquals("3g", activity.getType(network(mobile, "MOBILE", "CDMA - EvDo rev. A", true)));
        assertEquals("3g", activity.getType(network(mobile, "cellular", "HSDPA", true)));
        assertEquals("4g", activity.getType(network(mobile, "MOBILE", "LTE", true)));
        assertEquals("unknown", activity.getType(network(mobile, "MOBILE", "NR", true)));
        assertEquals("unknown", activity.getType(network(ConnectivityManager.TYPE_BLUETOOTH, "BLUETOOTH", "", true)));
        // A null network gives "none" rather than an exception.
        assertEquals("none", activity.getType(null));
    }

    @Test
    public void sendResponseToJSQuotesTheMessageForThePage() {
        start().sendResponseToJS("say \"hi\"");
        // The quotes arrive escaped as \" inside the JavaScript string literal, so the page
        // receives say "hi" intact.
        assertEquals("javascript:sendResponseToJS(\"say \\\"hi\\\"\")", lastUrl());
    }

    @Test
    public void backButtonKeepsTheAppOpen() {
        start();
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
    }

    @Test
    public void isInternetConnectedChecksWifiAndMobileData() {
        start();
        // These set per-type network info, apart from the active network: with both off the check
        // is false, and mobile alone connected makes it true.
        connectivity().setNetworkInfo(ConnectivityManager.TYPE_WIFI, network(ConnectivityManager.TYPE_WIFI, "WIFI", "", false));
        connectivity().setNetworkInfo(ConnectivityManager.TYPE_MOBILE, network(ConnectivityManager.TYPE_MOBILE, "MOBILE", "LTE", false));
        assertFalse(MainActivity.isInternetConnected(activity));
        connectivity().setNetworkInfo(ConnectivityManager.TYPE_MOBILE, network(ConnectivityManager.TYPE_MOBILE, "MOBILE", "LTE", true));
        assertTrue(MainActivity.isInternetConnected(activity));
    }

    @Test
    public void mobileDataCheckLogsTheActiveNetwork() {
        start();
        connectivity().setActiveNetworkInfo(network(ConnectivityManager.TYPE_WIFI, "WIFI", "", true));
        activity.MobileDataCheck();
        connectivity().setActiveNetworkInfo(null);
        activity.MobileDataCheck();
        StringBuilder logged = new StringBuilder();
        // Only entries tagged "tag" are joined, one per line in logging order, so any other log
        // output does not affect the check.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("tag")) {
            logged.append(item.msg).append('\n');
        }
        assertEquals("Connected to wifi network\nNo network is connected\n", logged.toString());
    }

    @Test
    public void startSeedsTheAppKeyAndGetKeysHandsItToTheCallback() {
        MainActivity.JavaScriptInterface bridge = start();
        assertEquals("[YOUR_APP_KEY]", AndroidKeyStoreProvider.KEYS.keySet().toString());
        bridge.getKeys("cb");
        assertEquals("javascript:cb(\"YOUR_APP_KEY\")", lastUrl());
        // An empty callback name falls back to sendResponseToJS.
        bridge.getKeys("");
        assertEquals("javascript:sendResponseToJS(\"YOUR_APP_KEY\")", lastUrl());
    }

    @Test
    public void saveKeyAddsANewAliasOnlyOnce() {
        MainActivity.JavaScriptInterface bridge = start();
        KeyPair seeded = AndroidKeyStoreProvider.KEYS.get("YOUR_APP_KEY");
        bridge.saveKey("key", "SECOND_KEY");
        // Saving an alias that already exists leaves its pair untouched, which assertSame
        // confirms, and the LinkedHashMap lists the new alias second.
        bridge.saveKey("key", "YOUR_APP_KEY");
        assertEquals("[YOUR_APP_KEY, SECOND_KEY]", AndroidKeyStoreProvider.KEYS.keySet().toString());
        assertSame(seeded, AndroidKeyStoreProvider.KEYS.get("YOUR_APP_KEY"));
        assertNotNull(AndroidKeyStoreProvider.KEYS.get("SECOND_KEY").getPrivate());
    }

    @Test
    public void withoutAKeyStoreTheAppStartsAndSaysSo() {
        // This undoes the provider that @Before installed, so the store is missing at start; the
        // page still loads, a toast matches the pattern and getKeys hands the callback an empty
        // string.
        Security.removeProvider("AndroidKeyStore");
        MainActivity.JavaScriptInterface bridge = start();
        assertEquals("https://localhost/index.html", lastUrl());
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().matches("Exception .* occured"));
        bridge.getKeys("cb");
        assertEquals("javascript:cb(\"\")", lastUrl());
    }
}
