/*
 * Privacy-policy dialog opened from NoticeDialog's link. The policy text comes from the
 * sh_user_privacy_policy_dialog layout and scrolls inside its TextView. The window sits at the
 * top, full size and lowered by 20% of the display height. Unlike NoticeDialog, no alpha is set.
 * Back and outside taps are disabled, so the close button is the only exit.
 */
package com.dornebex;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.dornebex.util.ResourceUtil;

/**
 * 隐私政策弹框
 */
public class PrivacyPolicyDialog extends Dialog {

    private Activity activity;
    private TextView contentView;
    private Button closeButton;

    public PrivacyPolicyDialog(Activity activity) {
        super(activity, ResourceUtil.getStyleId(activity, "sh_notice"));
        this.activity = activity;

        //定义对话框的大小和位置
        Window window = this.getWindow();
        window.setGravity(Gravity.TOP);
        WindowManager.LayoutParams attrs = window.getAttributes();
        Display display = activity.getWindowManager().getDefaultDisplay();
        attrs.width = -1;
        attrs.height = -1;
        attrs.x = -1;
        double height = display.getHeight();
        // For example, a 1280 px display height gives y = 256.
        attrs.y = (int) (height * 0.2);
        window.setAttributes(attrs);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getLayoutId(activity, "sh_user_privacy_policy_dialog"));
        initViews();
    }

    private void initViews() {
        closeButton = findViewById(ResourceUtil.getId(activity, "sh_bt_close_policy"));
        contentView = findViewById(ResourceUtil.getId(activity, "sh_tv_privacy_content"));

        // ScrollingMovementMethod lets the TextView scroll its own long text without a surrounding
        // ScrollView.
        contentView.setMovementMethod(ScrollingMovementMethod.getInstance());
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // cancel() also fires any OnCancelListener before the dialog is dismissed, which
                // dismiss() alone would not do.
                cancel();
            }
        });
        setCanceledOnTouchOutside(false);
        setCancelable(false);
    }

}
