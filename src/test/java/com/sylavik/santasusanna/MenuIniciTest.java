/*
 * Robolectric tests for the start menu, each opening a fresh MenuInici and clicking its buttons.
 * botons assumes the content view's first child is a scroll container whose first child holds the
 * buttons. prem finds a button by its label and returns the intent it started, which Robolectric
 * records instead of launching. The tests cover one button per handler, the stored key in a web
 * page address, the double back press to exit, the notification permission request, the dialer and
 * the browser.
 */
package com.sylavik.santasusanna;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public class MenuIniciTest extends AppTest {

    private static final String APP = "https://play.menu-app.example/apps/app_poble/";

    private MenuInici obre() {
        return Robolectric.buildActivity(MenuInici.class).setup().get();
    }

    private static ViewGroup botons(MenuInici menu) {
        // Relies on the layout shape: content, then a scroll container, then the button group.
        ViewGroup scroll = (ViewGroup) ((ViewGroup) menu.findViewById(android.R.id.content)).getChildAt(0);
        return (ViewGroup) scroll.getChildAt(0);
    }

    /** Clicks the button with the given label and returns what it started. */
    private static Intent prem(MenuInici menu, int etiqueta) {
        ArrayList<View> boto = new ArrayList<>();
        // Collects the views whose text matches the label; the first one is clicked.
        botons(menu).findViewsWithText(boto, menu.getString(etiqueta), View.FIND_VIEWS_WITH_TEXT);
        boto.get(0).performClick();
        return shadowOf(menu).getNextStartedActivity();
    }

    @Test
    public void everyHandlerHasItsOwnButton() {
        MenuInici menu = obre();
        ViewGroup botons = botons(menu);
        Set<String> iniciats = new HashSet<>();
        for (int i = 0; i < botons.getChildCount(); i++) {
            botons.getChildAt(i).performClick();
            // toUri(0) turns each intent, extras included, into a string, so two buttons that
            // start the same thing collapse into one set entry.
            iniciats.add(shadowOf(menu).getNextStartedActivity().toUri(0));
        }
        // The number of public methods named Mostra… must equal the number of distinct intents, so
        // each handler has a button and no two buttons start the same thing.
        assertEquals(Arrays.stream(MenuInici.class.getMethods())
                .filter(m -> m.getName().startsWith("Mostra")).count(), iniciats.size());
    }

    @Test
    public void aKeyedPageCarriesTheStoredKeyIntoTheWebView() {
        prefs.edit().putString("gcm_PK", "77").commit();
        Intent pagina = prem(obre(), R.string.botiga);
        // The stored key is appended as the cli query parameter of the page address.
        assertEquals(APP + "botiga/index.php?cli=77", pagina.getStringExtra("URL"));

        WebViewDialogActivity web = Robolectric.buildActivity(WebViewDialogActivity.class, pagina).setup().get();
        WebView vista = (WebView) ((ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
        // The WebView loads exactly the address passed in the extra.
        assertEquals(APP + "botiga/index.php?cli=77", shadowOf(vista).getLastLoadedUrl());
    }

    @Test
    public void backOnceWarnsAndAgainWithinThreeSecondsCloses() {
        MenuInici menu = obre();
        menu.onBackPressed();
        assertEquals(menu.getString(R.string.exit), ShadowToast.getTextOfLatestToast());
        assertFalse(menu.isFinishing());

        // Advancing the main looper by three seconds lets the first warning expire, so the next
        // press warns again instead of closing.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        menu.onBackPressed();
        assertFalse(menu.isFinishing());
        // A second press within the window closes the menu.
        menu.onBackPressed();
        assertTrue(menu.isFinishing());
    }

    @Test
    public void asksForNotificationsOnlyWhenNotGranted() {
        // On a start without the permission granted, the menu requests POST_NOTIFICATIONS and
        // nothing else.
        assertArrayEquals(new String[]{Manifest.permission.POST_NOTIFICATIONS},
                shadowOf(obre()).getLastRequestedPermission().requestedPermissions);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // Once the permission is granted, no request is made.
        assertNull(shadowOf(obre()).getLastRequestedPermission());
    }

    @Test
    public void emergenciesOpenTheDialer() {
        Intent trucada = prem(obre(), R.string.emergencies);
        assertEquals(Intent.ACTION_DIAL, trucada.getAction());
        assertEquals("tel:112", trucada.getDataString());
    }

    @Test
    public void elTempsOpensTheBrowser() {
        Intent navegador = prem(obre(), R.string.el_temps);
        assertEquals(Intent.ACTION_VIEW, navegador.getAction());
        // The weather page opens as a VIEW intent for the browser, not in WebViewDialogActivity.
        assertEquals(APP + "eltemps.php", navegador.getDataString());
    }
}
