/*
 * Checks HUtils.getAddress and AlertManager.updateFromMap against the local server that
 * StandInServer starts. Robolectric's Geocoder is either left as it is or replaced by
 * OneAddressGeocoder, whose static fields each test sets before calling. The tests expect the
 * Geocoder's address lines to be joined, each followed by a space. They expect the server's place
 * name whenever the Geocoder returns null or throws, and a fixed message when there is no active
 * network. The failing flag is reset at the end of the test that sets it, so later calls see a
 * working Geocoder again.
 */
package com.prideria.dssd.core.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.location.Address;
import android.location.Geocoder;
import android.net.ConnectivityManager;

import com.prideria.dssd.core.StandInServer;
import com.prideria.dssd.core.provider.AlertManager;
import com.prideria.dssd.core.provider.HpContract;
import com.prideria.dssd.core.utils.HUtils;

import org.json.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/** HUtils.getAddress, the Geocoder or else the SOAP ReverseGeocoding method. */
@RunWith(RobolectricTestRunner.class)
public class AddressLookupTest {

    /**
     * The Robolectric application, set again before each test.
     */
    private Context context;

    @Before
    public void open() throws Exception {
        // Starts the server only on the first call in the JVM and points the server system
        // property at it, so the SOAP fallback in getAddress has something to reach.
        StandInServer.start();
        context = RuntimeEnvironment.getApplication();
    }

    @Test
    public void placeNameComesFromTheServiceWhenTheGeocoderFindsNothing() {
        // No Geocoder shadow is configured here, so the test expects the default Geocoder to find
        // nothing and the service's place name to be returned.
        assertEquals("City Market", HUtils.getAddress(context, 12.9701, 77.5902));
    }

    /** A Geocoder that finds the given addresses (null when it has no backend), or fails while failing. */
    @Implements(Geocoder.class)
    public static class OneAddressGeocoder {
        /**
         * Returned unchanged by getFromLocation; null models a Geocoder that has no backend. It is
         * static, so it keeps whatever value the last test assigned.
         */
        static List<Address> found;
        /**
         * When true, getFromLocation throws before found is looked at.
         */
        static boolean failing;

        @Implementation
        protected List<Address> getFromLocation(double lat, double lng, int max) throws IOException {
            if (failing) throw new IOException("Service not Available");
            return found;
        }
    }

    @Test
    @Config(shadows = OneAddressGeocoder.class)
    public void geocoderLinesAreJoinedAndItsFailureFallsBackToTheService() {
        // Two lines give "12 Lake Road Bengaluru ", which shows that every line, the last one
        // included, is followed by a space.
        Address address = new Address(Locale.US);
        address.setAddressLine(0, "12 Lake Road");
        address.setAddressLine(1, "Bengaluru");
        OneAddressGeocoder.found = List.of(address);
        assertEquals("12 Lake Road Bengaluru ", HUtils.getAddress(context, 12.9701, 77.5902));

        // A null result from the Geocoder falls back to the service.
        OneAddressGeocoder.found = null;
        assertEquals("City Market", HUtils.getAddress(context, 12.9701, 77.5902));
        // So does an IOException from the Geocoder.
        OneAddressGeocoder.failing = true;
        assertEquals("City Market", HUtils.getAddress(context, 12.9701, 77.5902));
        // the service is asked only when connected
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // With no active network the service is not asked, so the fixed message comes back even
        // though the Geocoder is failing.
        assertEquals("No Internet Please try again.", HUtils.getAddress(context, 12.9701, 77.5902));
        // Reset so that this static flag does not leak into other tests.
        OneAddressGeocoder.failing = false;
    }

    @Test
    @Config(shadows = OneAddressGeocoder.class)
    public void aNewPositionIsStoredWithTheServerAddressWhenTheLookupIsEmpty() throws Exception {
        // An Address with no lines yields empty lookup text, so updateFromMap is expected to store
        // the map's "Address" value instead.
        OneAddressGeocoder.found = List.of(new Address(Locale.US)); // an address without lines
        // A one-row cursor gives updateFromMap the vehicle's name, device id, type and SIM number,
        // as a vehicle query would; it is moved to its row before use.
        MatrixCursor vehicle = new MatrixCursor(new String[]{"name", "emei", "Device_Type", "device_sim_phone_num"});
        vehicle.addRow(new Object[]{"NEW-606", "999", "GT06", "9876543210"});
        vehicle.moveToFirst();
        AlertManager.updateFromMap(context, new JSONObject().put("deviceID", "999").put("latitude", 12.9701)
                .put("longitude", 77.5902).put("dateTime", "2026-01-02 03:04:05").put("Address", "Depot Gate"), vehicle);
        // The row is looked up by the deviceID "999" from the map. Its address comes from the JSON
        // and its name from the cursor.
        try (Cursor c = context.getContentResolver().query(HpContract.Vehicle.CONTENT_URI, null, "emei = ?", new String[]{"999"}, null)) {
            assertTrue(c.moveToFirst());
            assertEquals("Depot Gate", c.getString(c.getColumnIndex("address")));
            assertEquals("NEW-606", c.getString(c.getColumnIndex("name")));
        }
    }
}
