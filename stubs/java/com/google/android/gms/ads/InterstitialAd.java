// Stand-in for AdMob's InterstitialAd (no ad is ever served).
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {
    public static final int ERROR_CODE_NO_FILL = 3;
    private volatile AdListener listener;

    public InterstitialAd(Context context) {}

    public void setAdUnitId(String id) {}
    public void setAdListener(AdListener l) { listener = l; }

    // Reports "no fill" later on the main thread, so a listener set after loadAd still hears it.
    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override public void run() {
                AdListener l = listener;
                if (l != null) l.onAdFailedToLoad(ERROR_CODE_NO_FILL);
            }
        });
    }

    public boolean isLoaded() { return false; }
    public void show() {}
}
