package com.sylavik.santasusanna;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Shows the page given in the extra "URL" in a WebView. Its WebViewClient keeps link navigation
 * inside the view instead of handing it to the browser.
 */
public class WebViewDialogActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        WebView web = new WebView(this);
        web.getSettings().setJavaScriptEnabled(true);
        web.setWebViewClient(new WebViewClient());
        setContentView(web);

        web.loadUrl(getIntent().getStringExtra("URL"));
    }
}
