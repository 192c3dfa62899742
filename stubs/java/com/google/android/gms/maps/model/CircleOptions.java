// Stand-in for the Maps CircleOptions builder; the renderer reads the public fields.
package com.google.android.gms.maps.model;

public final class CircleOptions {
    public LatLng center;
    public double radius;
    /**
     * All of these default to 0 here; Maps defaults the stroke to black at width 10.
     */
    public int fillColor, strokeColor;
    public float strokeWidth;

    public CircleOptions center(LatLng c) { center = c; return this; }
    public CircleOptions radius(double r) { radius = r; return this; }
    public CircleOptions fillColor(int color) { fillColor = color; return this; }
    public CircleOptions strokeColor(int color) { strokeColor = color; return this; }
    public CircleOptions strokeWidth(float width) { strokeWidth = width; return this; }
}
