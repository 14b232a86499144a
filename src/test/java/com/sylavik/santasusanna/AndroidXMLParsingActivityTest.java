/*
 * Robolectric tests for the communiqués list. Each test opens the activity, runs its download task
 * through AppTest's paused executor, then checks the rows or the error message. The first test
 * starts the local server with a temporary communiqués file; the second starts no server, so the
 * connection fails.
 */
package com.sylavik.santasusanna;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

public class AndroidXMLParsingActivityTest extends AppTest {

    /**
     * setup() only queues the task; acabaTasques runs it and its onPostExecute before the list is
     * read.
     */
    private ListView obre() {
        AndroidXMLParsingActivity comunicats =
                Robolectric.buildActivity(AndroidXMLParsingActivity.class).setup().get();
        acabaTasques();
        return comunicats.findViewById(android.R.id.list);
    }

    private static void assertFila(ListView llista, int posicio, String titol, String text) {
        // getView with a null convertView builds a fresh row, so each row can be checked without
        // laying out the list.
        View fila = llista.getAdapter().getView(posicio, null, llista);
        assertEquals(titol, ((TextView) fila.findViewById(android.R.id.text1)).getText().toString());
        assertEquals(text, ((TextView) fila.findViewById(android.R.id.text2)).getText().toString());
    }

    @Test
    public void listsTheServersCommuniquesInOrder() throws Exception {
        Path dades = Files.createTempFile("comunicats", ".txt");
        // Each line is "title | text". The server splits at the bar and trims, so these two lines
        // give two rows in file order.
        Files.write(dades, Arrays.asList("Festa Major | Concerts a la plaça", "Obres | Carrer tallat"), UTF_8);

        try (ServidorMunicipal servidor = new ServidorMunicipal("target/town.p12", dades.toString())) {
            ListView llista = obre();
            assertEquals(2, llista.getAdapter().getCount());
            assertFila(llista, 0, "Festa Major", "Concerts a la plaça");
            assertFila(llista, 1, "Obres", "Carrer tallat");
        }
    }

    @Test
    public void withTheServerDownShowsTheMessageAndAnEmptyList() {
        ListView llista = obre();
        // With no server listening the request throws, so the error toast appears.
        assertEquals(llista.getContext().getString(R.string.error_comunicats), ShadowToast.getTextOfLatestToast());
        assertEquals(0, llista.getAdapter().getCount());
    }
}
