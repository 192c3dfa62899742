// Stand-in for the Maps SupportMapFragment: shows what its map holds as plain text.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class SupportMapFragment extends Fragment {
    private final GoogleMap map = new GoogleMap(this);
    private TextView view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = new TextView(inflater.getContext());
        refresh();
        return view;
    }

    @Override
    public void onDestroyView() {
        view = null;
        super.onDestroyView();
    }

    /**
     * Calls back at once, on any thread; Maps calls back on the main thread.
     */
    public void getMapAsync(OnMapReadyCallback callback) { callback.onMapReady(map); }

    void refresh() {
        if (view != null) view.setText(map.describe());
    }
}
