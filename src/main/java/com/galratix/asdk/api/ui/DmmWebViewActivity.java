/*
 * Maps the PAGE int extra to a title and a portal URL from DmmSdkCore, sets the title, and loads
 * the URL in a WebView that fills the screen. Any other value, including a missing extra (read as
 * 0), closes the activity without showing anything.
 */
package com.galratix.asdk.api.ui;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.galratix.asdk.core.DmmSdkCore;

/**
 * ポータルの画面をWebViewで表示します。extra "PAGE"で画面を指定します（3:お問い合わせ、4:設定、5:招待、7:ポイント）。
 */
public class DmmWebViewActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DmmSdkCore.WebViewTitleConfig titles = DmmSdkCore.getWebViewTitleConfig();
        DmmSdkCore.PortalAppEndpoints endpoints = DmmSdkCore.getPortalAppEndpoints();
        String title;
        String url;
        switch (getIntent().getIntExtra("PAGE", 0)) {
        case 3:
            title = titles.getInquiry();
            url = endpoints.getInquiry();
            break;
        case 4:
            title = titles.getSetting();
            url = endpoints.getSetting();
            break;
        case 5:
            title = titles.getInvite();
            url = endpoints.getInvite();
            break;
        case 7:
            title = titles.getPoint();
            url = endpoints.getPoint();
            break;
        default:
            // The return is needed because finish only schedules closing; without it, the code
            // below would still run with no URL.
            finish();
            return;
        }
        setTitle(title);
        WebView webView = new WebView(this);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // a browser.
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        webView.loadUrl(url);
    }
}
