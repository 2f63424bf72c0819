/*
 * Shows a web page inside the app. onCreate colours the toolbar from Almacen, wires the back arrow
 * and loads the URL returned by almacen.getTwitterUrl() into a WebView with JavaScript enabled.
 * onPause reapplies the language stored in Almacen through Utils.changeLang.
 */
package beldedor.solutions.teva.activities.modules;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import beldedor.solutions.teva.R;
import beldedor.solutions.teva.utils.Almacen;
import beldedor.solutions.teva.utils.Utils;

public class TwitterActivity extends AppCompatActivity {

    private Almacen almacen;
    private WebView webView;
    private ActionBar actionBar;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register_activity);

        almacen = (Almacen) getApplication();

        Toolbar top = (Toolbar) findViewById(R.id.toolbar_top);
        // Color.parseColor throws IllegalArgumentException if the stored colour string is not a
        // format it recognises, such as #RRGGBB.
        top.setBackgroundColor(Color.parseColor(almacen.getColor()));
        TextView title = (TextView) top.findViewById(R.id.toolbar_title);
        title.setText(getString(R.string.planning));

        ImageView flecha = (ImageView) top.findViewById(R.id.flecha);
        flecha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        setSupportActionBar(top);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        actionBar = getSupportActionBar();


        webView = (WebView)findViewById(R.id.webview);
        // Setting a WebViewClient keeps link taps loading inside this WebView instead of handing
        // them to another app.
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(almacen.getTwitterUrl());
    }

    public boolean onSupportNavigateUp() {
        // finish is called before the superclass handles the up press, so the activity closes
        // whatever super returns.
        finish();
        return super.onSupportNavigateUp();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Utils.changeLang(almacen.getChosenLang(), this);
    }



}
