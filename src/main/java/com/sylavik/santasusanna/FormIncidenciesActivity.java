/*
 * Sends an incident report from a three-field form and shows the number the server returns.
 * onCreate fills name and phone from the default preferences, EnviaIncidencia checks and saves
 * them, and PostIncidencia posts all fields plus the stored gcm_PK off the main thread. The
 * activity closes only after a successful reply.
 */
package com.sylavik.santasusanna;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

import java.util.Arrays;

/**
 * Incidents form. Posts the name, phone and incident with the stored gcm_PK to the town server,
 * shows the incident's number that the server answers and closes. Name and phone are kept in the
 * preferences and filled in the next time.
 */
public class FormIncidenciesActivity extends AppCompatActivity {

    static final String URL = "https://play.menu-app.example/apps/app_poble/incidencies_gcm.php";

    private SharedPreferences prefs;
    private EditText nom, telefon, incidencia;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.form_incidencies);

        // One preferences store serves three jobs: prefilling the fields, saving them on send, and
        // supplying gcm_PK.
        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        nom = findViewById(R.id.nom);
        telefon = findViewById(R.id.telefon);
        incidencia = findViewById(R.id.incidencia);

        // Both fields default to empty text the first time, before any values are saved.
        nom.setText(prefs.getString(MainActivity.PROPERTY_USER, ""));
        telefon.setText(prefs.getString(MainActivity.PROPERTY_TELEFON, ""));
    }

    /** An empty field only shows a message; otherwise name and phone are kept and it is sent. */
    public void EnviaIncidencia(View v) {
        // Trimming makes a field holding only spaces count as empty, so "  " fails the check
        // below.
        String nom_inc = nom.getText().toString().trim();
        String tel_inc = telefon.getText().toString().trim();
        String text_inc = incidencia.getText().toString().trim();

        if (nom_inc.isEmpty() || tel_inc.isEmpty() || text_inc.isEmpty()) {
            Toast.makeText(this, R.string.camps_buits, Toast.LENGTH_SHORT).show();
            return;
        }

        // Both values are saved before the post runs, so they are kept even when the send then
        // fails.
        prefs.edit()
                .putString(MainActivity.PROPERTY_USER, nom_inc)
                .putString(MainActivity.PROPERTY_TELEFON, tel_inc)
                .apply();

        // The argument order must match the params indexes 0 to 3 in doInBackground; gcm_PK is
        // sent as empty text if it was never stored.
        new PostIncidencia().execute(nom_inc, tel_inc, text_inc, prefs.getString("gcm_PK", ""));
    }

    /** Returns the server's answer, the incident's number, or null on any failure. */
    private class PostIncidencia extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            try {
                HttpPost request = new HttpPost(URL);
                request.setEntity(new UrlEncodedFormEntity(Arrays.asList(
                        new BasicNameValuePair("nom", params[0]),
                        new BasicNameValuePair("telefon", params[1]),
                        new BasicNameValuePair("incidencia", params[2]),
                        new BasicNameValuePair("gcm_PK", params[3])), "UTF-8"));

                HttpResponse response = new DefaultHttpClient().execute(request);
                // Any status other than 200, such as 500, is treated the same as an exception and
                // returns null.
                if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
                    return null;
                }
                // Trimming drops surrounding whitespace, such as a trailing newline, from the
                // number before it is shown.
                return EntityUtils.toString(response.getEntity()).trim();
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(String numero) {
            // On failure the form stays open with its text intact, so the user can send again.
            if (numero == null) {
                Toast.makeText(getApplicationContext(), R.string.error_incidencia, Toast.LENGTH_LONG).show();
                return;
            }
            Toast.makeText(getApplicationContext(), getString(R.string.incidencia_enviada, numero),
                    Toast.LENGTH_LONG).show();
            // The activity closes only on success, after the toast with the number.
            finish();
        }
    }
}
