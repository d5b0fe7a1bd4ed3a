/*
 * Opens a web view on the contact page for this installation.
 */
package com.priviren.call.activity;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import com.priviren.call.R;
import com.priviren.identity.InstallationId;

/**
 * Shows this installation's contact cloud page.
 */
public class WebActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_web);

        WebView webView = this.findViewById(R.id.web_view);
        // The page is chosen only by the installation's id appended as the uuid query value.
        webView.loadUrl("https://www.voice-assistant.example/dial/contact?uuid=" + InstallationId.getId(this));
    }
}
