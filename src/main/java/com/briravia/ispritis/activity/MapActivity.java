/*
 * Shows an event's title, address and a map centred on its coordinates, which arrive as strings in
 * the intent and are parsed here. The map view is told of each resume, pause and destroy so it
 * follows the activity's life.
 */
package com.briravia.ispritis.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.briravia.ispritis.R;
import com.briravia.ispritis.base.BaseActivity;

/**
 * 活动地点：标题、地址和以经纬度为中心的地图
 */
public class MapActivity extends BaseActivity {

    private MapView mapView;

    /**
     * The coordinates are passed as strings, the form in which the event model holds them.
     */
    public static void lunch(Context mContext, String title, String longitude, String latitude, String address) {
        Intent i = new Intent(mContext, MapActivity.class);
        i.putExtra("TITLE", title);
        i.putExtra("LONGITUDE", longitude);
        i.putExtra("LATITUDE", latitude);
        i.putExtra("ADDRESS", address);
        mContext.startActivity(i);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);
        setTitleContent(getString(R.string.map_page_title));
        showTitleBackButton();
        Intent i = getIntent();
        ((TextView) findViewById(R.id.map_title)).setText(i.getStringExtra("TITLE"));
        ((TextView) findViewById(R.id.map_address)).setText(i.getStringExtra("ADDRESS"));
        mapView = (MapView) findViewById(R.id.map_view);
        // Missing or non-numeric coordinates make parseDouble throw; the exception is caught and
        // printed, so the screen still opens with the map left uncentred.
        try {
            mapView.setCenter(Double.parseDouble(i.getStringExtra("LATITUDE")), Double.parseDouble(i.getStringExtra("LONGITUDE")));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Forwards each lifecycle step to the map view after the activity's own handling.
     */
    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }
}
