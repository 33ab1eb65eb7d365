/*
 * Passes a fixed literal value to the interface's saveKey under the alias key, unless the
 * interface is null.
 */
package com.welvidor.a;

import com.welvidor.prepaid.MainActivity;

public class KeyInitializer {

    public KeyInitializer(MainActivity.JavaScriptInterface myInterface) {
            if (myInterface != null)
                myInterface.saveKey("key", "YOUR_APP_KEY");
    }

}
