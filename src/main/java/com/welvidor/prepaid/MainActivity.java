/*
 * Hosts a Cordova web app and gives page scripts a bridge, named Android, for connection type and
 * key data. onCreate either opens the web app address in an external viewer on very old platforms
 * or loads the launch page, keeps the WebView in the static view field, attaches the bridge and
 * loads the Android key store. Bridge calls do their work, then push a result back by loading a
 * javascript: URL on the UI thread. Keys live in the Android key store from API 18 and in a
 * private preferences file below it.
 */
package com.welvidor.prepaid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.security.KeyPairGeneratorSpec;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import com.welvidor.a.KeyInitializer;

import java.math.BigInteger;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;

import javax.security.auth.x500.X500Principal;

import org.apache.cordova.CordovaActivity;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends CordovaActivity {
    public static WebView view;
    JavaScriptInterface myInterface;	
	BroadcastReceiver receiver;

    /**
     * Static helper that returns true when either the Wi-Fi or the mobile network reports
     * connected; a network type with no NetworkInfo counts as not connected.
     */
    static public boolean isInternetConnected(Context ctx) {
        ConnectivityManager connectivityMgr = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);

        // Check Wifi
        NetworkInfo wifi = connectivityMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        // Check Mobile Data
        NetworkInfo mobileData = connectivityMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

        // Check if any one of the network is available
        return (wifi != null && wifi.isConnected()) ||
                (mobileData != null && mobileData.isConnected());
    }

    public void MobileDataCheck() {
        ConnectivityManager connManager =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connManager.getActiveNetworkInfo();
        // -1 means no active network
        int networkType = -1;

        if (activeNetwork != null) {
            networkType = activeNetwork.getType();
        }

        // Any other active type, such as ethernet, falls into the default branch and is logged as
        // no network.
        switch (networkType) {
            case ConnectivityManager.TYPE_MOBILE:
                Log.d("tag", "Connected to mobile network");
                break;
            case ConnectivityManager.TYPE_WIFI:
                Log.d("tag", "Connected to wifi network");
                break;
            default:
                Log.d("tag", "No network is connected");
                break;
        }
    }

    public static final String CELLULAR = "cellular";

    public static final String TYPE_2G = "2g";
    public static final String TYPE_3G = "3g";
    public static final String TYPE_4G = "4g";
    public static final String TYPE_ETHERNET = "ethernet";
    public static final String TYPE_WIFI = "wifi";
    public static final String TYPE_UNKNOWN = "unknown";
    public static final String TYPE_NONE = "none";

    public static final String WIFI = "wifi";
    public static final String WIMAX = "wimax";
	// 2G (CDMA is counted as 3G)
    public static final String GSM = "gsm";
    public static final String GPRS = "gprs";
    public static final String EDGE = "edge";
    public static final String CDMA = "cdma";
    // 3G
    public static final String UMTS = "umts";
    public static final String HSPA = "hspa";
    public static final String HSUPA = "hsupa";
    public static final String HSDPA = "hsdpa";
    public static final String ONEXRTT = "1xrtt";
    public static final String EHRPD = "ehrpd";
    // 4G
    public static final String LTE = "lte";
    public static final String UMB = "umb";
    public static final String HSPA_PLUS = "hspa+";
    public static final String MOBILE = "mobile";

    ConnectivityManager sockMan;

    /**
     * Name of the private preferences file that holds keys on platforms older than API 18.
     */
    private static final String KEYCHAIN_PREF = "keystore";
    /**
     * Loaded in onCreate and reused by the bridge; it stays null if getInstance throws, and later
     * key-store calls then fail inside the bridge's catch blocks.
     */
    private KeyStore keyStore;

    protected void getStringName() {

    }

    /**
     * Empty override, so the back key does nothing instead of finishing the activity.
     */
    @Override
    public void onBackPressed() {

    }

    /**
     * Maps a NetworkInfo to one of the TYPE_ strings by its lower-cased type name and, for mobile,
     * its subtype name; null gives none, and anything unmatched stays unknown.
     */
    public String getType(NetworkInfo info) {
        String type = TYPE_UNKNOWN;
        if (info != null) {
            String name = info.getTypeName();
            String lower = name.toLowerCase(Locale.US);
            Log.d("CordovaNetworkManager", "toLower : "+lower);
            Log.d("CordovaNetworkManager", WIFI +" : "+WIFI);
            if (lower.equals(WIFI)) {
                type = TYPE_WIFI;
            }
            else if (lower.equals(TYPE_ETHERNET)) {
                type = TYPE_ETHERNET;
            }
            else if (lower.equals(MOBILE) || lower.equals(CELLULAR)) {

                // Mobile subtype example: HSPA+ lowercases to hspa+, misses the exact hspa test
                // and lands in 4g, while an unlisted subtype leaves type as unknown.
                String subType = info.getSubtypeName().toLowerCase(Locale.US);
                if (subType.equals(GSM) ||
                        subType.equals(GPRS) ||
                        subType.equals(EDGE)) {
                    type = TYPE_2G;
                }
                else if (subType.startsWith(CDMA) ||
                        subType.equals(UMTS) ||
                        subType.equals(ONEXRTT) ||
                        subType.equals(EHRPD) ||
                        subType.equals(HSUPA) ||
                        subType.equals(HSDPA) ||
                        subType.equals(HSPA)) {
                    type = TYPE_3G;
                }
                else if (subType.equals(LTE) ||
                        subType.equals(UMB) ||
                        subType.equals(HSPA_PLUS)) {
                    type = TYPE_4G;
                }
            }
        }
        else {
            type = TYPE_NONE;
        }
        return type;
    }

    public static int NOT_REACHABLE = 0;
    public static int REACHABLE_VIA_CARRIER_DATA_NETWORK = 1;
    public static int REACHABLE_VIA_WIFI_NETWORK = 2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Below API 16 the web app opens in an external viewer and the activity closes, so
        // myInterface stays null there.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://203.0.113.10/prepaid/#/"));
            startActivity(intent);
            finish();
        } else {
            loadUrl(launchUrl);
            // Kept in the static view field, which sendResponseToJS uses to run scripts.
            view = (WebView) appView.getView();
            myInterface = new JavaScriptInterface();
            // Page scripts reach the bridge methods as Android.getKeys(...), Android.saveKey(...)
            // and so on.
            view.addJavascriptInterface(myInterface, "Android");
        }

        try {
                keyStore = KeyStore.getInstance("AndroidKeyStore");
                keyStore.load(null);
        } catch (Exception e) {

        }

        // Runs after the key store is loaded because saveKey needs it from API 18; with a null
        // interface the initializer saves nothing.
        new KeyInitializer(myInterface);
    }

    /**
     * Bridge object exposed to the page; its annotated methods are callable from JavaScript and
     * run off the UI thread, which is why replies go through runOnUiThread before touching the
     * WebView.
     */
    public class JavaScriptInterface {

        /**
         * Callback name remembered by getKeys and read by sendResponseToJS; a fresh instance
         * starts with null and so replies to the page's global sendResponseToJS.
         */
        String functionName;

        @JavascriptInterface
        public void getConnectionInfo() {
            ConnectivityManager conn = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo activeNetwork = conn.getActiveNetworkInfo();
            String type = TYPE_NONE;
            String extraInfo = "";

            if (activeNetwork != null) {
                type = activeNetwork.isConnected() ? getType(activeNetwork) : TYPE_NONE;
                extraInfo = activeNetwork.getExtraInfo();
            }

            Log.d("CordovaNetworkManager", "Connection Type: " + type);
            Log.d("CordovaNetworkManager", "Connection Extra Info: " + extraInfo);

            JSONObject connectionInfo = new JSONObject();

            try {
                connectionInfo.put("type", type);
                connectionInfo.put("extraInfo", extraInfo);
            } catch(JSONException e) {

            }

            // The reply carries only the type string and goes through a new instance whose
            // functionName is null, so the page's global sendResponseToJS receives it.
            new JavaScriptInterface().sendResponseToJS(type);
        }

        @JavascriptInterface
        public void getKeys(String callbackName) {
            functionName = callbackName;

            String key = "";
            // API 18 and up read aliases from the key store, while older versions read the
            // preferences file written by saveKey.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                try {
                    keyStore.load(null);
                    Enumeration<String> aliases = keyStore.aliases();
                    List<String> aliasList = new ArrayList<>();

                    while (aliases.hasMoreElements())
                        aliasList.add(aliases.nextElement());

                    // Returns the first alias listed; with no aliases get(0) throws, the catch
                    // swallows it and key stays empty.
                    key = aliasList.get(0);
                } catch (Exception ex) {

                }
            } else {
                // Falls back to the literal default when nothing was saved under the alias key.
                key += getSharedPreferences(KEYCHAIN_PREF, Context.MODE_PRIVATE).getString("key", "key");
            }

            Log.i(getClass().getName(), "Keys retrieved");

            // Called even when retrieval failed, so the page still gets an answer, possibly an
            // empty string.
            sendResponseToJS(key);
        }

        /**
         * From API 18 keyVal, not alias, becomes the key-store alias of a new RSA pair; below API
         * 18 keyVal is stored in preferences under alias.
         */
        @JavascriptInterface
        public void saveKey(String alias, String keyVal) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                try {
                    // Generation runs only when no entry with this alias exists, so repeated calls
                    // with the same value keep the first pair.
                    if (!keyStore.containsAlias(keyVal)) {
                        Calendar start = Calendar.getInstance();
                        Calendar end = Calendar.getInstance();
                        end.add(Calendar.YEAR, 1);

                        KeyPairGeneratorSpec spec = new KeyPairGeneratorSpec.Builder(getApplicationContext())
                                .setAlias(keyVal)
                                .setSubject(new X500Principal("CN=Sample Name, O=Android Authority"))
                                .setSerialNumber(BigInteger.ONE)
                                .setStartDate(start.getTime())
                                .setEndDate(end.getTime())
                                .build();

                        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA", "AndroidKeyStore");

                        generator.initialize(spec);

                        generator.generateKeyPair();
                    }
                } catch (Exception e) {
                    // Failures are shown as a toast and logged; nothing is sent back to the page.
                    Toast.makeText(getApplicationContext(), "Exception " + e.getMessage() + " occured", Toast.LENGTH_LONG).show();
                    Log.e(getClass().getName(), Log.getStackTraceString(e));
                }
            } else {
                SharedPreferences.Editor prefsEditor = getSharedPreferences(KEYCHAIN_PREF, Context.MODE_PRIVATE).edit();
                prefsEditor.putString(alias, keyVal);
                prefsEditor.commit();
            }
        }


        /**
         * Delivers a string to the page by loading a javascript: URL, and does nothing once the
         * activity is finishing.
         */
        @JavascriptInterface
        public void sendResponseToJS(final String message) {
            if (functionName != null && !functionName.isEmpty()) {
                // quote turns the message into a JavaScript string literal, so callback onKey with
                // message abc gives javascript:onKey("abc").
                final String script = "javascript:" + functionName + "(" + JSONObject.quote(message) + ")";
                if (!isFinishing()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            view.loadUrl(script);
                        }
                    });
                }
            } else {
                final String script = "javascript:sendResponseToJS(" + JSONObject.quote(message) + ")";
                if (!isFinishing()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            view.loadUrl(script);
                        }
                    });
                }
            }
        }

    }

}
