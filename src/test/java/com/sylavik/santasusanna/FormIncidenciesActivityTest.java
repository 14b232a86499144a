/*
 * Robolectric tests for the incidents form, driven through its widgets as a user would. envia
 * opens a fresh form, types the three fields and clicks send; acabaTasques then runs any queued
 * post and its result handler. The tests cover a successful post to the local server, rejection of
 * a blank field, and a failed post with no server. Each checks the toast, whether the form
 * finished and, where relevant, what the preferences keep.
 */
package com.sylavik.santasusanna;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class FormIncidenciesActivityTest extends AppTest {

    private static FormIncidenciesActivity obre() {
        return Robolectric.buildActivity(FormIncidenciesActivity.class).setup().get();
    }

    private static String text(FormIncidenciesActivity form, int camp) {
        return ((EditText) form.findViewById(camp)).getText().toString();
    }

    /** Fills in the form and presses its send button. */
    private static FormIncidenciesActivity envia(String nom, String telefon, String incidencia) {
        FormIncidenciesActivity form = obre();
        ((EditText) form.findViewById(R.id.nom)).setText(nom);
        ((EditText) form.findViewById(R.id.telefon)).setText(telefon);
        EditText camp = form.findViewById(R.id.incidencia);
        camp.setText(incidencia);
        ((ViewGroup) camp.getParent()).getChildAt(3).performClick();
        return form;
    }

    @Test
    public void aFilledFormReachesTheServerAndShowsItsNumber() throws Exception {
        // commit writes synchronously, so the key is in place before the form reads it.
        prefs.edit().putString("gcm_PK", "5").commit();
        try (ServidorMunicipal servidor = new ServidorMunicipal()) {
            FormIncidenciesActivity form = envia("Anna Puig", "600111222", "Fanal trencat");
            // Exactly one task ran: the post.
            assertEquals(1, acabaTasques());

            assertEquals(form.getString(R.string.incidencia_enviada, "1"), ShadowToast.getTextOfLatestToast());
            assertTrue(form.isFinishing());
            // The server numbers incidents from 1 in each process and logs the decoded fields in
            // posting order. The whole log serves as the failure message.
            assertTrue(servidor.sortida(), servidor.sortida().contains(
                    "Incidència 1: {nom=Anna Puig, telefon=600111222, incidencia=Fanal trencat, gcm_PK=5}"));
        }
    }

    @Test
    public void anEmptyFieldShowsTheMessageAndSendsNothing() {
        FormIncidenciesActivity form = envia("Anna Puig", "600111222", " ");
        // Zero tasks ran: validation stopped before any post.
        assertEquals(0, acabaTasques());
        assertEquals(form.getString(R.string.camps_buits), ShadowToast.getTextOfLatestToast());
        assertFalse(form.isFinishing());
    }

    @Test
    public void aFailureKeepsTheFormAndNameAndPhoneAreFilledInNextTime() {
        FormIncidenciesActivity form = envia("Anna Puig", "600111222", "Fanal trencat");
        assertEquals(1, acabaTasques());
        assertEquals(form.getString(R.string.error_incidencia), ShadowToast.getTextOfLatestToast());
        assertFalse(form.isFinishing());
        // The incident text stays in its field after a failure.
        assertEquals("Fanal trencat", text(form, R.id.incidencia));

        // A new form instance reads back the name and phone saved by the failed attempt.
        FormIncidenciesActivity seguent = obre();
        assertEquals("Anna Puig", text(seguent, R.id.nom));
        assertEquals("600111222", text(seguent, R.id.telefon));
    }
}
