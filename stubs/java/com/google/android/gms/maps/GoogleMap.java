// Stand-in for a Google map: keeps camera, circles and markers and describes them as text lines.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.MarkerOptions;
import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;

    private final SupportMapFragment owner;
    private final UiSettings uiSettings = new UiSettings();
    private final List<CircleOptions> circles = new ArrayList<CircleOptions>();
    private final List<MarkerOptions> markers = new ArrayList<MarkerOptions>();
    private int mapType = MAP_TYPE_NORMAL;
    private boolean myLocation;
    private CameraUpdate camera;

    GoogleMap(SupportMapFragment owner) { this.owner = owner; }

    public void setMapType(int type) { mapType = type; owner.refresh(); }
    public UiSettings getUiSettings() { return uiSettings; }
    public void setMyLocationEnabled(boolean enabled) { myLocation = enabled; owner.refresh(); }
    public void moveCamera(CameraUpdate update) { camera = update; owner.refresh(); }
    /**
     * addCircle and addMarker return void here, while the Maps API returns the Circle or Marker
     * drawn; the options are only kept for describe, which prints neither colours nor icons.
     */
    public void addCircle(CircleOptions c) { circles.add(c); owner.refresh(); }
    public void addMarker(MarkerOptions m) { markers.add(m); owner.refresh(); }
    public void clear() { circles.clear(); markers.clear(); owner.refresh(); }

    // One Portuguese line per item on the map.
    String describe() {
        StringBuilder sb = new StringBuilder();
        if (camera != null) {
            sb.append("Câmera: ").append(camera.target.latitude + "," + camera.target.longitude);
            if (camera.zoom != null) sb.append(" zoom ").append(camera.zoom);
            sb.append('\n');
        }
        if (myLocation) sb.append("Minha localização: ativada\n");
        for (CircleOptions c : circles) {
            sb.append("Círculo: centro ").append(c.center == null ? "?" : c.center.latitude + "," + c.center.longitude)
              .append(" raio ").append(c.radius).append(" m\n");
        }
        for (MarkerOptions m : markers) {
            sb.append("Marcador: ").append(m.title)
              .append(" em ").append(m.position == null ? "?" : m.position.latitude + "," + m.position.longitude);
            if (m.snippet != null) sb.append(" (").append(m.snippet).append(')');
            sb.append('\n');
        }
        return sb.toString().trim();
    }
}
