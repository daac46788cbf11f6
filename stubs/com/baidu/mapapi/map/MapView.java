// Stand-in for Baidu map's MapView (map service): a plain background that keeps the centre it is given.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

public class MapView extends View {

    private double latitude, longitude;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Only a flat colour is drawn; Baidu's MapView renders map tiles.
        setBackgroundColor(Color.parseColor("#E8E4D8"));
    }

    public void setCenter(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }
}
