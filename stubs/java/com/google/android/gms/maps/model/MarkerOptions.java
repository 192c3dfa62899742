// Stand-in for the Maps MarkerOptions builder; the renderer reads the public fields.
package com.google.android.gms.maps.model;

public final class MarkerOptions {
    public String title, snippet;
    public LatLng position;
    public BitmapDescriptor icon;

    public MarkerOptions title(String t) { title = t; return this; }
    public MarkerOptions snippet(String s) { snippet = s; return this; }
    public MarkerOptions position(LatLng p) { position = p; return this; }
    public MarkerOptions icon(BitmapDescriptor i) { icon = i; return this; }
}
