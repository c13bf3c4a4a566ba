/*
 * Non-cancelable dialog that loads url into a WebView when first created, closes on its confirm
 * button, and in portrait stretches to the full screen height once shown.
 */
package com.dornebex;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;

import com.dornebex.util.ResourceUtil;

/**
 * 隐私窗口
 */
public class PrivacyWebDialog extends Dialog {

    public PrivacyWebDialog(Context context) {
        super(context);
    }

    /**
     * Read once in onCreate, so it must be assigned before the first show(); later changes are not
     * loaded.
     */
    String url = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getLayoutId(getContext(), "sh_rh_announce_privacy_view"));

        WebView webView = findViewById(ResourceUtil.getId(getContext(), "content"));
        webView.loadUrl(url);

        findViewById(ResourceUtil.getId(getContext(), "confirm")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        setCancelable(false);
    }

    @Override
    public void show() {
        // Window attributes are changed after super.show(), once the window exists; in landscape
        // the layout's own height stays.
        super.show();

        if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            //设置dialog高度占满全屏
            Window dialogWindow = this.getWindow();
            WindowManager.LayoutParams p = dialogWindow.getAttributes();
            // Only the height is forced to MATCH_PARENT; the width keeps its existing value.
            p.height = WindowManager.LayoutParams.MATCH_PARENT;
            dialogWindow.setAttributes(p);
        }
    }
}
