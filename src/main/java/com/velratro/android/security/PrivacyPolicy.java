package com.velratro.android.security;

import android.os.Bundle;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Shows the page named by the "PageUrl" extra (a bundled legal page) in a WebView.
 */
public class PrivacyPolicy extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.privacy_policy);
        WebView webView = findViewById(R.id.privacy_policy_web_view);
        String url = getIntent().getStringExtra("PageUrl");
        if (url != null)
            webView.loadUrl(url);
    }
}
