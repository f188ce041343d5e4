package com.prideria.dssd.core.jobs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.net.ConnectivityManager;

import com.prideria.dssd.core.StandInServer;
import com.prideria.dssd.core.utils.HUtils;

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

/** Job 20: HUtils.getAddress, the Geocoder or else the SOAP ReverseGeocoding method. */
@RunWith(RobolectricTestRunner.class)
public class AddressLookupTest {

    private Context context;

    @Before
    public void open() throws Exception {
        StandInServer.start();
        context = RuntimeEnvironment.getApplication();
    }

    @Test
    public void placeNameComesFromTheServiceWhenTheGeocoderFindsNothing() {
        assertEquals("City Market", HUtils.getAddress(context, 12.9701, 77.5902));
    }

    /** A Geocoder that finds one address, or fails when found is null. */
    @Implements(Geocoder.class)
    public static class OneAddressGeocoder {
        static List<Address> found;

        @Implementation
        protected List<Address> getFromLocation(double lat, double lng, int max) throws IOException {
            if (found == null) throw new IOException("Service not Available");
            return found;
        }
    }

    @Test
    @Config(shadows = OneAddressGeocoder.class)
    public void geocoderLinesAreJoinedAndItsFailureFallsBackToTheService() {
        Address address = new Address(Locale.US);
        address.setAddressLine(0, "12 Lake Road");
        address.setAddressLine(1, "Bengaluru");
        OneAddressGeocoder.found = List.of(address);
        assertEquals("12 Lake Road Bengaluru ", HUtils.getAddress(context, 12.9701, 77.5902));

        OneAddressGeocoder.found = null;
        assertEquals("City Market", HUtils.getAddress(context, 12.9701, 77.5902));
        // the service is asked only when connected
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertEquals("No Internet Please try again.", HUtils.getAddress(context, 12.9701, 77.5902));
    }
}
