// Stand-in for the Maps UiSettings (the setting is only remembered).
package com.google.android.gms.maps;

public final class UiSettings {
    boolean zoomControls;

    UiSettings() {}

    public void setZoomControlsEnabled(boolean enabled) { zoomControls = enabled; }
}
