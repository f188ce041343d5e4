package com.prideria.dssd.core.jobs;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.prideria.dssd.core.R;
import com.prideria.dssd.core.StandInServer;
import com.prideria.dssd.core.TestSupport;
import com.prideria.dssd.core.provider.HpContract;
import com.prideria.dssd.core.ui.home.MapActivity;
import com.prideria.dssd.core.ui.home.VehiclesMapFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The vehicles map on MapActivity + VehiclesMapFragment, one pin a vehicle through MyClusterRenderer. */
@RunWith(RobolectricTestRunner.class)
public class VehiclesMapTest {

    @Test
    public void mapShowsPinsSearchesSwitchesTypeAndRefreshes() throws Exception {
        StandInServer.start();
        TestSupport.signIn(RuntimeEnvironment.getApplication());
        MapActivity a = Robolectric.buildActivity(MapActivity.class).setup().get();
        GoogleMap map = ((SupportMapFragment) a.getSupportFragmentManager().findFragmentByTag("MAPTAG")).getMap();
        List<Marker> markers = map.getMarkers();
        TestSupport.waitUntil(() -> markers.size() == 4);
        Map<String, Marker> pins = new HashMap<>();
        for (Marker m : markers) pins.put(m.getTitle(), m);
        Marker trk = pins.get("TRK-101");
        assertEquals(12.75, trk.getPosition().latitude, 1e-9);
        assertEquals(77.8, trk.getPosition().longitude, 1e-9);
        assertEquals("Lake Road    SPEED: 38", trk.getSnippet());
        assertEquals(R.drawable.map_pingreen, trk.getOptions().getIcon().resourceId);
        assertEquals(R.drawable.map_pinyellow, pins.get("VAN-202").getOptions().getIcon().resourceId);
        assertEquals(R.drawable.map_pinred, pins.get("CAR-303").getOptions().getIcon().resourceId);
        assertEquals(R.drawable.map_pinblue, pins.get("BUS-404").getOptions().getIcon().resourceId);

        Toolbar bar = a.getWindow().getDecorView().findViewById(android.support.v7.appcompat.R.id.action_bar);
        MenuItem search = bar.getMenu().findItem(R.id.base_action_search);
        search.expandActionView();
        TextView box = search.getActionView().findViewById(android.support.v7.appcompat.R.id.search_src_text);
        box.setText("CAR");
        TestSupport.waitUntil(() -> markers.size() == 1 && "CAR-303".equals(markers.get(0).getTitle()));
        box.setText("");
        TestSupport.waitUntil(() -> markers.size() == 4);

        int[][] types = {{R.id.actionbar_mapSatellite, GoogleMap.MAP_TYPE_SATELLITE},
                {R.id.actionbar_mapTerrain, GoogleMap.MAP_TYPE_TERRAIN},
                {R.id.actionbar_mapHybrid, GoogleMap.MAP_TYPE_HYBRID}, {R.id.actionbar_mapNormal, GoogleMap.MAP_TYPE_NORMAL}};
        for (int[] t : types) {
            a.onOptionsItemSelected(new RoboMenuItem(t[0]));
            assertEquals(t[1], map.getMapType());
        }

        // A stale position: only the refresh (get_vehicle.php) can put CAR-303 back where it is.
        ContentValues stale = new ContentValues();
        stale.put("latitude", "1.0");
        stale.put("longitude", "2.0");
        a.getContentResolver().update(HpContract.Vehicle.CONTENT_URI, stale, "name = ?", new String[]{"CAR-303"});
        TestSupport.waitUntil(() -> pin(markers, "CAR-303").getPosition().latitude == 1.0);
        a.onOptionsItemSelected(new RoboMenuItem(R.id.action_refresh));
        TestSupport.waitUntil(() -> pin(markers, "CAR-303").getPosition().latitude == 12.75);
        assertEquals(77.8, pin(markers, "CAR-303").getPosition().longitude, 1e-9);

        // A pager may mark the page visible before the fragment is attached.
        new VehiclesMapFragment().setUserVisibleHint(true);
    }

    private static Marker pin(List<Marker> markers, String name) {
        for (Marker m : markers) if (name.equals(m.getTitle())) return m;
        throw new AssertionError("no pin " + name);
    }
}
