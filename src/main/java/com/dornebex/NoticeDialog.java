/*
 * Consent dialog shown at the top, full size and 90% opaque, with the sh_privacy_privileges text.
 * Several fixed ranges of that text are bold, and one range opens PrivacyPolicyDialog when tapped.
 * Agree and disagree both dismiss the dialog and then report to the listener. It cannot be
 * cancelled any other way, so those buttons are the only exits. The listener is read at click
 * time, so it can be set before or after show().
 */
package com.dornebex;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.StyleSpan;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.dornebex.util.ResourceUtil;

public class NoticeDialog extends Dialog {
    private Activity activity;
    private Button agreeButton;
    private Button disagreeButton;
    private TextView tipView;
    private TextView contentView;

    public NoticeDialog(Activity activity) {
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
        // The top edge is offset by 20% of the display height. For example, a 2400 px display
        // gives y = 480.
        attrs.y = (int)(height * 0.2);
        attrs.alpha = 0.9f;//透明度
        window.setAttributes(attrs);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getLayoutId(activity, "sh_notice_dialog"));
        initViews();
    }

    /**
     * Returns this for chaining, as in new
     * NoticeDialog(a).setOnNoticeDialogClickListener(l).show().
     */
    public NoticeDialog setOnNoticeDialogClickListener(NoticeDialogClickListener listener) {
        this.listener = listener;
        return this;
    }

    private void initViews() {
        agreeButton = findViewById(ResourceUtil.getId(activity, "sh_bt_agree"));
        disagreeButton = findViewById(ResourceUtil.getId(activity, "sh_bt_disagree"));
        tipView = findViewById(ResourceUtil.getId(activity, "sh_tv_tip"));
        contentView = findViewById(ResourceUtil.getId(activity, "sh_tv_content"));

        String string = activity.getString(ResourceUtil.getStringId(activity, "sh_privacy_privileges"));
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        spannableStringBuilder.append(string);
        // The offsets are fixed character positions in the resource string. If the text is shorter
        // than 183 characters, setSpan throws IndexOutOfBoundsException, and any edit or
        // translation of the string needs new offsets.
        spannableStringBuilder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
                new PrivacyPolicyDialog(activity).show();
            }
        }, 175, 183, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // With EXCLUSIVE_INCLUSIVE, text inserted at a span's end would also be bold. This has no
        // effect here because the text is never edited.
        spannableStringBuilder.setSpan(new StyleSpan(Typeface.BOLD), 26, 28, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        spannableStringBuilder.setSpan(new StyleSpan(Typeface.BOLD), 55, 59, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        spannableStringBuilder.setSpan(new StyleSpan(Typeface.BOLD), 83, 85, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        spannableStringBuilder.setSpan(new StyleSpan(Typeface.BOLD), 99, 107, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        spannableStringBuilder.setSpan(new StyleSpan(Typeface.BOLD), 118, 120, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        // LinkMovementMethod is what routes taps to the ClickableSpan. Without it the privacy
        // range cannot be clicked.
        contentView.setMovementMethod(LinkMovementMethod.getInstance());
        contentView.setText(spannableStringBuilder);

        agreeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the callback, so the listener sees it already
                // closed.
                dismiss();
                if (listener != null) {
                    listener.onConfirmClick(NoticeDialog.this);
                }
            }
        });
        disagreeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                if (listener != null) {
                    listener.onCancelClick(NoticeDialog.this);
                }
            }
        });
        setCanceledOnTouchOutside(false);
        setCancelable(false);
    }

    /**
     * When the listener is null, either button only dismisses the dialog.
     */
    private NoticeDialogClickListener listener;

    public interface NoticeDialogClickListener{
        void onConfirmClick(Dialog dialog);
        void onCancelClick(Dialog dialog);
    }
}
