// Stand-in for Fabric's SDK entry point, which no registry serves: with() takes the kits that
// DianApplication names and starts nothing, so the app starts without a crash-reporting service.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    public static void with(Context context, Object... kits) {
    }
}
