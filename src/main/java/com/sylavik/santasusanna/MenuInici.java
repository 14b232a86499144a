/*
 * Main menu screen. Each public method taking a View opens one destination. Most build an address
 * and pass it under the "URL" extra to WebViewDialogActivity, and many first read the "gcm_PK"
 * value that MainActivity stores and append it as a query parameter. A few send an ACTION_VIEW
 * intent so another app handles the address, two open the phone dialer, and two start other
 * activities with no extras. On Android 13 and later, creating the screen asks for notification
 * permission, and the back button only closes the screen when it is pressed twice within three
 * seconds.
 */
package com.sylavik.santasusanna;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

public class MenuInici extends AppCompatActivity {
    /**
     * Set by the first back press and cleared by a timer; a second press while it is true closes
     * the screen.
     */
    private Boolean exit = false;
    /**
     * Request code passed to requestPermissions and matched again in onRequestPermissionsResult to
     * identify the result.
     */
    private static final int PERMISSIONS_REQUEST_ACCESS_POST_NOTIFICATIONS = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // POST_NOTIFICATIONS only exists as a runtime permission from API 33 (TIRAMISU), so older
        // devices skip the request; it is made before the layout is set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) getNotificationsPermission();

        setContentView(R.layout.menu);
    }

    public void MostraComunicats(View v) {
        // Opens a native screen rather than a web page, with no extras.
        Intent intent = new Intent(this, AndroidXMLParsingActivity.class);
        startActivity(intent);
    }

    public void MostraAgenda(View v) {

        // The address travels under the extra key "URL"; the page is fixed and needs no gcm_PK.
        Intent i = new Intent(this, WebViewDialogActivity.class);
        i.putExtra("URL","https://play.menu-app.example/apps/app_poble/agenda_rss.php");
        startActivity(i);

    }

    public void MostraTauler(View v) {

        Intent i = new Intent(this, WebViewDialogActivity.class);
        i.putExtra("URL","https://play.menu-app.example/apps/app_poble/tauler_rss.php");
        startActivity(i);

    }

    public void MostraRegistreMenu(View v) {

        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(getApplicationContext());

        // Empty when MainActivity has not stored a key yet, in which case the parameter is sent
        // with no value, as "?gcm_PK=".
        String gcm_PK = prefs.getString("gcm_PK", "") ; //no hi ha PK a la BBDD

        Intent i = new Intent(this, WebViewDialogActivity.class);
        i.putExtra("URL","https://play.menu-app.example/apps/app_poble/register_menu_gcm.php?gcm_PK="+gcm_PK);
        startActivity(i);

    }

    public void MostraWeb(View v) {
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(getApplicationContext());

        String gcm_PK = prefs.getString("gcm_PK", "") ; //no hi ha PK a la BBDD

        Intent i = new Intent(this, WebViewDialogActivity.class);
        // Two query parameters: a fixed page id and the stored key joined with "&".
        i.putExtra("URL","https://play.menu-app.example/apps/app_poble/infocaps_android.php?id=11139&gcm_PK="+gcm_PK);
        startActivity(i);

    }

    public void MostraParticipacio(View v) {
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(getApplicationContext());

        String gcm_PK = prefs.getString("gcm_PK", "") ; //no hi ha PK a la BBDD

        Intent i = new Intent(this, WebViewDialogActivity.class);
        // Same server page as MostraWeb with a different id; only the id literal tells these
        // handlers apart.
        i.putExtra("URL","https://play.menu-app.example/apps/app_poble/infocaps_android.php?id=10468"+"&gcm_PK="+gcm_PK);
        startActivity(i);

    }

    public void MostraTurisme(View v) {

        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(getApplicationContext());

        String gcm_PK = prefs.getString("gcm_PK", "") ; //no hi ha PK a la BBDD

        Intent i = new Intent(this, WebViewDialogActivity.class);
        i.putExtra("URL","https://play.menu-app.example/apps/app_poble/infocaps_android.php?id=10516"+"&gcm_PK="+gcm_PK);
        startActivity(i);

    }

    public void MostraEntitats(View v) {

        Intent i = new Intent(this, WebViewDialogActivity.class);
        // Unlike its neighbours, this id is sent without gcm_PK.
        i.putExtra("URL","https://play.menu-app.example/apps/app_poble/infocaps_android.php?id=10269");
        startActivity(i);

    }

    public void MostraInteressos(View v) {
        // Always 1, so lan=1 is sent on every call; no other value is ever chosen here.
        int llengua = 1;

        //català = 1, castella = 2, alemany = 3 , ingles = 4 , frances = 5

        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(getApplicationContext());

        String gcm_PK = prefs.getString("gcm_PK", "") ; //no hi ha PK a la BBDD

        Intent i = new Intent(this, WebViewDialogActivity.class);
        i.putExtra("URL","https://play.menu-app.example/apps/app_poble/interessos_gcm.php?gcm_PK="+gcm_PK+"&lan="+llengua);
        startActivity(i);

    }

    public void MostraReserves(View v) {

        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(getApplicationContext());

        String gcm_PK = prefs.getString("gcm_PK", "") ; //no hi ha PK a la BBDD

        Intent i = new Intent(this, WebViewDialogActivity.class);
        i.putExtra("URL","https://play.menu-app.example/apps/app_poble/form_reserva_gcm.php?gcm_PK="+gcm_PK);
        startActivity(i);

    }

    public void MostraBotiga(View v) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        String gcm_PK = prefs.getString("gcm_PK", "") ; //no hi ha PK a la BBDD

        Intent i = new Intent(this, WebViewDialogActivity.class);
        // The same stored key is sent, but under the parameter name "cli" instead of "gcm_PK".
        i.putExtra("URL","https://play.menu-app.example/apps/app_poble/botiga/index.php?cli="+gcm_PK);
        startActivity(i);

    }

    public void MostraInfo(View v) {

        Intent i = new Intent(this, WebViewDialogActivity.class);
        i.putExtra("URL","https://play.menu-app.example/apps/app_poble/informacio.php");
        startActivity(i);

    }

    public void MostraTransports(View v) {
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(getApplicationContext());

        String gcm_PK = prefs.getString("gcm_PK", "") ; //no hi ha PK a la BBDD

        Intent i = new Intent(this, WebViewDialogActivity.class);
        i.putExtra("URL","https://play.menu-app.example/apps/app_poble/infocaps_android.php?id=10442"+"&gcm_PK="+gcm_PK);
        startActivity(i);



    }

    public void MostraGuia(View v) {

        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(getApplicationContext());

        String gcm_PK = prefs.getString("gcm_PK", "") ; //no hi ha PK a la BBDD

        Intent i = new Intent(this, WebViewDialogActivity.class);

        // The key follows a directory path, giving ".../guia/?gcm_PK=value".
        i.putExtra("URL","https://play.menu-app.example/apps/app_poble/guia/?gcm_PK="+gcm_PK);

        startActivity(i);

    }

    public void MostraEspais(View v) {

        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(getApplicationContext());

        String gcm_PK = prefs.getString("gcm_PK", "") ; //no hi ha PK a la BBDD

        Intent i = new Intent(this, WebViewDialogActivity.class);

        i.putExtra("URL","https://play.menu-app.example/apps/app_poble/espais/?gcm_PK="+gcm_PK);

        startActivity(i);
    }

    public void MostraCarnets(View v) {
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(getApplicationContext());

        String gcm_PK = prefs.getString("gcm_PK", "") ; //no hi ha PK a la BBDD

        Intent i = new Intent(this, WebViewDialogActivity.class);

        i.putExtra("URL","https://play.menu-app.example/apps/app_poble/carnets.php?gcm_PK="+gcm_PK);

        startActivity(i);
        return;
    }

    public void MostraConsistori(View v) {


        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(getApplicationContext());

        String gcm_PK = prefs.getString("gcm_PK", "") ; //no hi ha PK a la BBDD

        Intent i = new Intent(this, WebViewDialogActivity.class);
        i.putExtra("URL","https://play.menu-app.example/apps/app_poble/infocaps_android.php?id=10517"+"&gcm_PK="+gcm_PK);


        startActivity(i);


    }

    public void MostraXarxes(View v) {


        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(getApplicationContext());

        String gcm_PK = prefs.getString("gcm_PK", "") ; //no hi ha PK a la BBDD

        Intent i = new Intent(this, WebViewDialogActivity.class);
        i.putExtra("URL","https://play.menu-app.example/apps/app_poble/infocaps_android.php?id=10518"+"&gcm_PK="+gcm_PK);


        startActivity(i);

    }

    public void MostraRadio(View v) {

        Intent i = new Intent(this, WebViewDialogActivity.class);
        i.putExtra("URL","https://play.menu-app.example/apps/app_poble/radio.php");
        startActivity(i);

    }

    public void MostraTramits(View v) {

        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(getApplicationContext());

        String gcm_PK = prefs.getString("gcm_PK", "") ; //no hi ha PK a la BBDD

        Intent i = new Intent(this, WebViewDialogActivity.class);
        i.putExtra("URL","https://play.menu-app.example/apps/app_poble/infocaps_android.php?id=10437"+"&gcm_PK="+gcm_PK);
        startActivity(i);

    }

    public void MostraSeu(View v) {



        Intent i = new Intent(this, WebViewDialogActivity.class);
        // The id is joined from a string literal, giving the same "?id=10504" form as the other
        // pages.
        i.putExtra("URL","https://play.menu-app.example/apps/app_poble/infocaps_android.php?id="+"10504");
        startActivity(i);

    }

    public void MostraContacta(View v) {

        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(getApplicationContext());

        String gcm_PK = prefs.getString("gcm_PK", "") ; //no hi ha PK a la BBDD

        Intent i = new Intent(this, WebViewDialogActivity.class);
        i.putExtra("URL","https://play.menu-app.example/apps/app_poble/contacta.php?gcm_PK="+gcm_PK);
        startActivity(i);

    }

    public void MostraIncidencies(View v) {

        // Opens a native form activity instead of a web page.
        Intent intent = new Intent(this, FormIncidenciesActivity.class);
        startActivity(intent);

    }

    public void MostraPortaPorta(View v) {


        Intent i = new Intent(this, WebViewDialogActivity.class);

        i.putExtra("URL","https://play.menu-app.example/apps/app_poble/infocaps_android.php?id="+"10510");
        startActivity(i);

    }

    public void MostraElTemps(View v) {
        // ACTION_VIEW leaves the address to whichever installed app handles it, such as a browser;
        // startActivity throws ActivityNotFoundException if no app can.
        String url = "https://play.menu-app.example/apps/app_poble/eltemps.php";
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        startActivity(i);
    }

    public void MostraEnquestes(View v) {

        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(getApplicationContext());

        String gcm_PK = prefs.getString("gcm_PK", "") ; //no hi ha PK a la BBDD

        Intent i = new Intent(this, WebViewDialogActivity.class);
        i.putExtra("URL","https://play.menu-app.example/apps/app_poble/enquestes.php?gcm_PK="+gcm_PK);
        startActivity(i);
    }

    public void MostraTelefons(View v) {


        Intent i = new Intent(this, WebViewDialogActivity.class);

        i.putExtra("URL","https://play.menu-app.example/apps/app_poble/infocaps_android.php?id="+"10515");
        startActivity(i);

    }

    public void MostraPlanol(View v) {


        Intent i = new Intent(this, WebViewDialogActivity.class);

        i.putExtra("URL","https://play.menu-app.example/apps/app_poble/infocaps_android.php?id="+"10258");

        startActivity(i);

    }

    public void MostraServeis(View v) {


        Intent i = new Intent(this, WebViewDialogActivity.class);
        i.putExtra("URL","https://play.menu-app.example/apps/app_poble/infocaps_android.php?id="+"10448");
        startActivity(i);

    }

    public void MostraNoticies(View v) {

        Intent i = new Intent(this, WebViewDialogActivity.class);

        i.putExtra("URL","https://play.menu-app.example/apps/app_poble/noticies_rss.php");
        startActivity(i);

    }

    public void MostraPublicacions(View v) {

        Intent i = new Intent(this, WebViewDialogActivity.class);

        i.putExtra("URL","https://play.menu-app.example/apps/app_poble/publicacions_rss.php");
        startActivity(i);

    }

    public void Mostra112(View v) {
        Intent intent = new Intent(Intent.ACTION_DIAL);
        // ACTION_DIAL only fills in the number in the dialer, and the user must place the call, so
        // no call permission is needed.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(Uri.parse("tel:112"));
        startActivity(intent);
    }

    public void MostraPolicia(View v) {

        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Same dialer flow as Mostra112 with a different fixed number.
        intent.setData(Uri.parse("tel:+34600000000"));
        startActivity(intent);
        return;
    }

    public void MostraPagaments(View v) {

        String url = "https://play.menu-app.example/apps/app_poble/payment.php";
        // This handler and the ones after it open their addresses outside the app via ACTION_VIEW,
        // not in WebViewDialogActivity.
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        startActivity(i);
        return;
    }

    public void MostraTwitter(View v) {
        String url = "https://play.menu-app.example/apps/app_poble/twitter.php";
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        startActivity(i);
        return;
    }

    public void MostraInstagram(View v) {
        String url = "https://play.menu-app.example/apps/app_poble/insta.php";
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        startActivity(i);

    }

    public void MostraFacebook(View v) {

        String url = "https://play.menu-app.example/apps/app_poble/face.php";
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        startActivity(i);
        return;


    }

    public void MostraAlexia(View v) {
        String url = "https://play.menu-app.example/apps/app_poble/alexia.php";
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        startActivity(i);
        return;
    }

    /**
     * Uses getPackageInfo to detect a package: it returns normally when the package is installed,
     * so the result becomes true, and it throws NameNotFoundException when it is not, giving
     * false.
     */
    private boolean isAppInstalled(String packageName) {
        PackageManager pm = getPackageManager();
        boolean installed = false;
        try {
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

    }



    /**
     * Two presses are needed to close. The first shows a toast and sets exit, and a timer clears
     * it after 3000 ms, so a second press at 1 s calls finish() while one at 4 s starts the cycle
     * again.
     */
    @Override
    public void onBackPressed(){ //software kill
        if (exit) {
            finish(); // finish activity
        } else {
            Toast.makeText(this, R.string.exit, Toast.LENGTH_SHORT).show();
            exit = true;
            // A Handler built without arguments uses the current thread's looper, here the main
            // thread, so the reset runs on the same thread that reads exit.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    exit = false;
                }
            }, 3000);
        }
    }


    /**
     * Asks only when the permission is not granted yet; the answer arrives asynchronously in
     * onRequestPermissionsResult under the request code above.
     */
    private void getNotificationsPermission(){

        //Comprobem permisos
        if (ContextCompat.checkSelfPermission(getApplicationContext(),
                Manifest.permission.POST_NOTIFICATIONS)
                != PackageManager.PERMISSION_GRANTED) {

            // No tenim permisos de notificacions. Cal demanar-los
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.POST_NOTIFICATIONS},
                    PERMISSIONS_REQUEST_ACCESS_POST_NOTIFICATIONS);

        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // If request is cancelled, the result arrays are empty.
        switch (requestCode) {
            case PERMISSIONS_REQUEST_ACCESS_POST_NOTIFICATIONS: {
                // When the permission is granted, calling getNotificationsPermission again finds
                // it granted and does nothing; a denial or empty result just returns.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    getNotificationsPermission();
                }
                return;
            }

            // Results for any other request code go to the superclass unchanged.
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
