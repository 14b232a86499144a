/*
 * Shows a list of communiqués fetched from a remote RSS feed. onCreate builds a bare ListView and
 * starts GetComunicats. That task's doInBackground downloads and pull-parses the feed off the main
 * thread, and its onPostExecute, back on the main thread, binds the result to the list through a
 * SimpleAdapter. The list field is the only state the two share. A null result stands for any
 * failure and becomes a message plus an empty list.
 */
package com.sylavik.santasusanna;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Xml;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Communiqués list. Downloads the town's RSS feed in the background and lists each item's title
 * and text. A failed download or parse shows a message and leaves the list empty.
 */
public class AndroidXMLParsingActivity extends AppCompatActivity {

    static final String URL = "https://play.menu-app.example/apps/app_poble/comunicats_rss.php";

    static final String KEY_ITEM = "item";
    static final String KEY_TITLE = "title";
    static final String KEY_DESC = "description";

    private ListView llista;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        llista = new ListView(this);
        // The fixed id lets other code, such as the tests, find the list with findViewById even
        // though there is no layout file.
        llista.setId(android.R.id.list);
        setContentView(llista);

        // The task is started on every onCreate, so a recreated activity downloads the feed again.
        new GetComunicats().execute(URL);
    }

    /** Returns the items in order, each a map of title and description, or null on a failure. */
    private class GetComunicats extends AsyncTask<String, Void, ArrayList<HashMap<String, String>>> {

        @Override
        protected ArrayList<HashMap<String, String>> doInBackground(String... params) {
            ArrayList<HashMap<String, String>> comunicats = new ArrayList<>();
            try {
                HttpResponse response = new DefaultHttpClient().execute(new HttpGet(params[0]));

                XmlPullParser parser = Xml.newPullParser();
                // The stream is decoded as UTF-8 whatever encoding the response headers declare.
                parser.setInput(response.getEntity().getContent(), "UTF-8");

                // Only the title and description inside an item count, not the channel's.
                HashMap<String, String> comunicat = null;
                // Reads one event per pass until END_DOCUMENT. For example,
                // <item><title>A</title><description>B</description></item> creates a map at item,
                // puts title=A and description=B as their start tags are met, and adds the map at
                // the closing item tag.
                for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT;
                     event = parser.next()) {
                    if (event == XmlPullParser.START_TAG) {
                        String tag = parser.getName();
                        if (tag.equals(KEY_ITEM)) {
                            comunicat = new HashMap<>();
                        } else if (comunicat != null && (tag.equals(KEY_TITLE) || tag.equals(KEY_DESC))) {
                            // nextText reads the element's text and leaves the parser on its end
                            // tag, so the loop's next() continues after it. A repeated title in
                            // one item overwrites the earlier one.
                            comunicat.put(tag, parser.nextText());
                        }
                    } else if (event == XmlPullParser.END_TAG && parser.getName().equals(KEY_ITEM)) {
                        // A map is added at its closing item tag even when it lacks one of the two
                        // keys, so such an item still gets a row.
                        comunicats.add(comunicat);
                        comunicat = null;
                    }
                }
            } catch (Exception e) {
                // Any network, parse or I/O exception discards the items read so far;
                // onPostExecute reads null as the failure case.
                return null;
            }
            return comunicats;
        }

        @Override
        protected void onPostExecute(ArrayList<HashMap<String, String>> comunicats) {
            if (comunicats == null) {
                Toast.makeText(getApplicationContext(), R.string.error_comunicats, Toast.LENGTH_LONG).show();
                // An empty list still gets an adapter, so getAdapter() answers with zero rows
                // instead of null.
                comunicats = new ArrayList<>();
            }
            // simple_list_item_2 has two text views; the from and to arrays pair title with text1
            // and description with text2 by position.
            llista.setAdapter(new SimpleAdapter(AndroidXMLParsingActivity.this, comunicats,
                    android.R.layout.simple_list_item_2, new String[]{KEY_TITLE, KEY_DESC},
                    new int[]{android.R.id.text1, android.R.id.text2}));
        }
    }
}
