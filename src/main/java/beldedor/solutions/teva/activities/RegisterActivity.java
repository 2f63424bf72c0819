/*
 * Loads the address from the url extra into an in-app WebView with JavaScript turned on, under a
 * toolbar titled with the register string.
 */
package beldedor.solutions.teva.activities;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import beldedor.solutions.teva.R;
import beldedor.solutions.teva.utils.Utils;

/**
 * Shows the registration page of an event, whose address comes in the url extra.
 */
public class RegisterActivity extends AppCompatActivity {

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register_activity);

        Utils.setToolbar(this, getString(R.string.register));

        webView = (WebView) findViewById(R.id.webview);
        // A plain WebViewClient keeps followed links inside this WebView instead of handing them
        // to an outside browser.
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
