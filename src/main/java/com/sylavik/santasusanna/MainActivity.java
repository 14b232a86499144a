/*
 * Startup step that makes sure Google Play services are present, sends a stored registration id to
 * the server when no server key is saved yet, and then hands control to MenuInici. Both this
 * activity and its background task use the default SharedPreferences: "registration_id" is only
 * read here, and the server's reply is written as "gcm_PK", which MenuInici later adds to the page
 * addresses it opens. The background request is started without being awaited, so the menu opens
 * straight away and the key may be stored only after the menu is already showing. If Play services
 * are unavailable, the activity only logs and does not move on to the menu.
 */
package com.sylavik.santasusanna;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class MainActivity extends AppCompatActivity {

    final static String TAG = "PROVADemo GCM";

    /**
     * Preference key for the registration id; this class only ever reads it, so the request below
     * is never sent unless something else has stored a value.
     */
    private static final String PROPERTY_REG_ID = "registration_id";
    static final String PROPERTY_USER = "nom";
    private static final String PROPERTY_CODI = "codi";
    static final String PROPERTY_TELEFON = "telefon";

    private static final String PROPERTY_APP_VERSION = "appVersion";
    /**
     * Request code handed to the Play services error dialog; nothing here checks for it when the
     * dialog returns.
     */
    private final static int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    private Context context;
    public static String nom, nom_prefs, telefon, tel_prefs, codi, codi_prefs;
    private String regid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        context = getApplicationContext();

        //REGISTRAR GCM
        if (checkPlayServices()) {

            SharedPreferences prefs = PreferenceManager
                    .getDefaultSharedPreferences(getApplicationContext());

            // An empty value means nothing has been stored yet; "error" means an earlier GetGCM
            // attempt failed and stored its failure marker.
            String gcm_PK = prefs.getString("gcm_PK", "") ; //no hi ha PK a la BBDD

            String regid = prefs.getString(PROPERTY_REG_ID, "");

            // The request is sent only when there is no usable key and there is an id to send.
            // With gcm_PK "" or "error" and regid "abc", it runs; with gcm_PK "42", or with regid
            // "", it is skipped.
            if ((gcm_PK.equals("")  || gcm_PK.equals("error") ) && (!regid.equals("")) )
            {
                //FER TRANSACCIÓ GetGCM()
                new GetGCM().execute("");

            }

            // Passem al menú (MenuInici)
            Intent intent = new Intent(this, MenuInici.class);
            // The menu starts whether or not GetGCM has finished, so on the first launch MenuInici
            // can read an empty gcm_PK.
            startActivity(intent);
            finish();



            Log.i("REGID", "REGID: "+regid );

        } else {
            Log.i(TAG, "No se ha encontrado Google Play Services.");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checks again on every resume so the resolution dialog can reappear; the result is not
        // used here.
        checkPlayServices();

    }

    /**
     * Returns true only for SUCCESS; for other results, shows Google's fix-it dialog when the
     * error is user-resolvable and returns false either way.
     */
    private boolean checkPlayServices() {
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int result = googleAPI.isGooglePlayServicesAvailable(this);
        if(result != ConnectionResult.SUCCESS) {
            if(googleAPI.isUserResolvableError(result)) {
                googleAPI.getErrorDialog(this, result,
                        PLAY_SERVICES_RESOLUTION_REQUEST).show();
            }
            return false;
        }
        return true;
    }

    /**
     * Does a blocking HTTP GET off the main thread and returns the response body, or "error", to
     * onPostExecute.
     */
    private class GetGCM extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            // Default result returned when the response cannot be read.
            String value = "error";
            String values = "";

            SharedPreferences prefs = PreferenceManager
                    .getDefaultSharedPreferences(getApplicationContext());
            String regid = prefs.getString(PROPERTY_REG_ID, "");

            HttpResponse response = null;
            try {
                final HttpClient client = new DefaultHttpClient();

                // The id is sent as the regId query parameter of a GET request.
                final HttpGet request = new HttpGet("https://play.menu-app.example/apps/app_poble/register_gcm.php?regId="+regid);
                Log.i("CRIDA","https://play.menu-app.example/apps/app_poble/register_gcm.php?regId="+regid);

                response = client.execute(request);
            } catch (Exception ex) {
                // If execute throws, response stays null, so the read below also throws and the
                // result becomes "error".
                values = "error";
            }

            try {
                BufferedReader reader = new BufferedReader(new InputStreamReader(
                        response.getEntity().getContent()));

                String line = "";

                // Lines are joined without separators, so a body "42\n" gives "42".
                while ((line = reader.readLine()) != null) {
                    values = values + line;
                }
                reader.close();

                value = values;

            } catch (Exception e) {
                value = "error";
            }

            return value;

        }

        @Override
        protected void onPostExecute(String result) {
            Log.i("NEW GCM", result);

            // Only an empty body is ignored; "error" is stored as well, which is why onCreate
            // treats "error" as having no key and retries on the next launch.
            if (!result.equals("") ) {

                //Guardem el PK retornat pel servidor
                    Context context = getApplicationContext();
                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                    final SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("gcm_PK", result);
                    Log.i("GUARDEM gcm_PK","gcm_PK="+result);
                    // apply() writes in the background, so the value is visible in memory at once
                    // even before it reaches disk.
                    editor.apply();//save changes async
            }


        }
    }

}
