/*
 * Shows a web page inside the user-center frame. The URL comes from the launching Intent's url
 * extra. The frame's ll_content container is emptied and refilled with the sh_user_gift layout,
 * and the WebView in that layout loads the page. Download links are handed to whichever app
 * handles ACTION_VIEW for that URL.
 */
package com.dornebex.usercenter.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.dornebex.redPacket.view.ProgressWebView;
import com.dornebex.usercenter.BaseUserActivity;
import com.dornebex.util.ResourceUtil;

public class UserCertificationActivity extends BaseUserActivity {

    private ProgressWebView webView;
    private WebSettings webSettings;
    private String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getRightButton().setVisibility(View.INVISIBLE);
        url = getIntent().getExtras().getString("url");
        LinearLayout linearLayout = findViewById(ResourceUtil.getId(this, "ll_content"));
        //清楚当前显示的界面，替换成当前activity的layout文件。处理动态替换逻辑
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);//系统服务：填充view/popwindow/dialog
        View view = inflater.inflate(ResourceUtil.getLayoutId(this, "sh_user_gift"), null);
        linearLayout.removeAllViews();
        linearLayout.addView(view);
        // This lookup must come after addView, because the WebView is only reachable through the
        // activity's view tree once the inflated layout is attached.
        webView = findViewById(ResourceUtil.getId(this, "wb_user_info"));
        webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(false);
        // LOAD_NO_CACHE sends every load to the network instead of reusing cached copies.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setDomStorageEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setSupportMultipleWindows(true);
        // A plain WebViewClient keeps followed links inside this WebView instead of opening an
        // external browser.
        webView.setWebViewClient(new WebViewClient());
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimetype,
                                        long contentLength) {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                // The download URL is passed to an outside viewer, and this screen saves nothing
                // itself.
                startActivity(intent);
            }
        });
        webView.loadUrl(url);
    }
}
