// Stand-in for com.google.android.gms.location.places.ui.PlacePicker (Google Places API for
// Android). The picker is the device's: build() gives the Intent with the action
// "com.google.android.gms.location.places.ui.PICK_PLACE", and the picked place comes back in the
// result Intent's extras "name", "address" (Strings), "latitude" and "longitude" (doubles).
package com.google.android.gms.location.places.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.maps.model.LatLng;

public class PlacePicker {

    public static Place getPlace(Context context, Intent intent) {
        final String name = intent.getStringExtra("name");
        final String address = intent.getStringExtra("address");
        final LatLng latLng = new LatLng(intent.getDoubleExtra("latitude", 0), intent.getDoubleExtra("longitude", 0));
        return new Place() {
            @Override
            public LatLng getLatLng() {
                return latLng;
            }

            @Override
            public CharSequence getAddress() {
                return address;
            }

            @Override
            public CharSequence getName() {
                return name;
            }
        };
    }

    public static class IntentBuilder {

        public IntentBuilder() {
        }

        public Intent build(Activity activity)
                throws GooglePlayServicesRepairableException, GooglePlayServicesNotAvailableException {
            // The activity is ignored and nothing is thrown. The Places build checks Play services
            // and throws either exception when they are missing or need repair.
            return new Intent("com.google.android.gms.location.places.ui.PICK_PLACE");
        }
    }
}
