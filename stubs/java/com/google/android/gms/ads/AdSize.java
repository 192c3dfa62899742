// Stand-in for AdMob's AdSize (only the banner size the app uses).
package com.google.android.gms.ads;

public class AdSize {
    public static final AdSize SMART_BANNER = new AdSize();
    private AdSize() {}
}
