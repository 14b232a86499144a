package com.sylavik.santasusanna;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the device's Google Play services under Robolectric, registered for every test
 * and the start in robolectric.properties. It answers SUCCESS unless a test sets another answer;
 * the error dialog stays Play services' own.
 */
@Implements(GoogleApiAvailability.class)
public class ShadowGoogleApiAvailability {

    private static int resultat = ConnectionResult.SUCCESS;

    public static void setResultat(int nouResultat) {
        resultat = nouResultat;
    }

    @Implementation
    protected int isGooglePlayServicesAvailable(Context context) {
        return resultat;
    }

    /** Custom shadows get no automatic reset: each test starts with this call. */
    public static void reset() {
        resultat = ConnectionResult.SUCCESS;
    }
}
