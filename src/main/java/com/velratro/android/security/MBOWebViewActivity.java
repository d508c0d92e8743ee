/*
 * Reuses the privacy-policy layout and its WebView to load the address from a string resource as
 * soon as the activity is created.
 */
package com.velratro.android.security;

import android.os.Bundle;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Shows the licence account site (R.string.my_account_url) in a WebView.
 */
public class MBOWebViewActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This layout is shared with PrivacyPolicy, which is why the WebView id carries that
        // screen's name.
        setContentView(R.layout.privacy_policy);
        WebView webView = findViewById(R.id.privacy_policy_web_view);
        webView.loadUrl(getString(R.string.my_account_url));
    }
}
