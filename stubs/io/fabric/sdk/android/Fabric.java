// Stand-in for io.fabric.sdk.android.Fabric (Fabric): there is no crash-reporting service, so
// with() does nothing else.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    private static final Fabric INSTANCE = new Fabric();

    private Fabric() {
    }

    public static Fabric with(Context context, Kit... kits) {
        return INSTANCE;
    }
}
