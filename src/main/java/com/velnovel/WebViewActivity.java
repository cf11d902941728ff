/*
 * Full-screen page viewer. start packs an address into the intent under ARG_URL, and onCreate
 * reads it back and loads it into the layout's WebView. The title bar's left icon closes the
 * screen.
 */
package com.velnovel;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

/**
 * Shows the page at the address it is started with.
 */
public class WebViewActivity extends BaseActivity {

    public static final String ARG_URL = "ARG_URL";

    public static void start(Activity activity, String url) {
        Intent intent = new Intent(activity, WebViewActivity.class);
        intent.putExtra(ARG_URL, url);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);

        findViewById(R.id.titleBarLeftIv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        WebView webView = findViewById(R.id.webView);
        // The address comes only from the ARG_URL extra, so an intent built other than through
        // start must carry the same extra.
        webView.loadUrl(getIntent().getStringExtra(ARG_URL));
    }
}
