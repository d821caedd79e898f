package com.telvarel.Vinsual.ui.ActivityList;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

// The label site's page for the QR code qrID, where a dedication is assigned to it.
public class webConfigQRActivity extends Activity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        // Links open in this view rather than in a browser.
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        // When the intent has no qrID extra, getStringExtra gives null and the address ends in the
        // text "null". The id is appended as it comes, with no encoding.
        webView.loadUrl("http://www.labelplay.example/m/" + getIntent().getStringExtra("qrID"));
    }
}
