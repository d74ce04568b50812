/*
 * Both look-ups answer synchronously, on the calling thread, ignoring every argument but the
 * listener.
 */
package com.symevo.tibanmap;

import android.location.Address;
import android.location.Geocoder;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The phone's geocoding service for the tests: both kinds of look-up answer with the addresses
 * set here. Robolectric's own Geocoder shadow leaves the name look-up of SDK 35 unanswered.
 */
@Implements(Geocoder.class)
public class GeocoderAnswers {
    /**
     * Static and shared by every Geocoder; a test assigns it before it searches.
     */
    static List<Address> addresses = new ArrayList<>();

    @Implementation
    protected void getFromLocation(double latitude, double longitude, int maxResults, Geocoder.GeocodeListener listener) {
        // maxResults is ignored, so the listener gets the whole list.
        listener.onGeocode(addresses);
    }

    @Implementation
    protected void getFromLocationName(String name, int maxResults, double lowerLeftLatitude, double lowerLeftLongitude,
            double upperRightLatitude, double upperRightLongitude, Geocoder.GeocodeListener listener) {
        // Name, bounds and maxResults are ignored alike.
        listener.onGeocode(addresses);
    }
}
