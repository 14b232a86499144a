/*
 * Robolectric tests for MainActivity's start-up. With Play services it opens MenuInici and
 * finishes; without them it stays. When a registration_id is stored without a usable gcm_PK, it
 * runs one background task that asks the server for a key. The Play services answer comes from
 * ShadowGoogleApiAvailability, which AppTest resets before each test.
 */
package com.sylavik.santasusanna;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.google.android.gms.common.ConnectionResult;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class MainActivityTest extends AppTest {

    private MainActivity inicia() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void withPlayServicesOpensTheMenuAndFinishes() {
        MainActivity main = inicia();

        assertEquals(MenuInici.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
        // No registration id is stored, so no key is asked for.
        assertEquals(0, acabaTasques());
    }

    @Test
    public void withoutPlayServicesStaysAndShowsTheirDialogOnlyWhenResolvable() {
        // INTERNAL_ERROR is expected to give no dialog and SERVICE_MISSING a showing one; the
        // dialog itself comes from Play services.
        ShadowGoogleApiAvailability.setResultat(ConnectionResult.INTERNAL_ERROR);
        MainActivity main = inicia();
        assertNull(ShadowDialog.getLatestDialog());

        ShadowGoogleApiAvailability.setResultat(ConnectionResult.SERVICE_MISSING);
        main = inicia();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(main).getNextStartedActivity());
        assertFalse(main.isFinishing());
    }

    @Test
    public void storesTheKeyTheServerGivesForTheRegistrationIdAndThenAsksNoMore() throws Exception {
        try (ServidorMunicipal servidor = new ServidorMunicipal()) {
            String clauA = clauDe("reg-A");
            // The server gives keys per regId in first-seen order, so reg-B gets a different key
            // than reg-A, and reg-A asked again gets its first key back.
            assertNotEquals(clauA, clauDe("reg-B"));
            assertEquals(clauA, clauDe("reg-A"));

            inicia();
            // With a key stored, a further start runs no task.
            assertEquals(0, acabaTasques());
        }
    }

    private String clauDe(String regId) {
        // Removing gcm_PK forces a new request for this id; commit makes the change visible before
        // the activity reads it.
        prefs.edit().putString("registration_id", regId).remove("gcm_PK").commit();
        inicia();
        assertEquals(1, acabaTasques());
        String clau = prefs.getString("gcm_PK", "");
        // The stored value must be neither empty nor the error marker.
        assertFalse(clau, clau.isEmpty() || clau.equals("error"));
        return clau;
    }

    @Test
    public void withTheServerDownStoresErrorAndTheNextLaunchAsksAgain() {
        prefs.edit().putString("registration_id", "reg-A").commit();
        inicia();
        assertEquals(1, acabaTasques());
        // A failed request stores the literal "error" as the key.
        assertEquals("error", prefs.getString("gcm_PK", ""));

        inicia();
        // The error marker does not count as a key, so the next start asks again.
        assertEquals(1, acabaTasques());
    }
}
