/*
 * Non-cancelable agreement dialog built on sh_rh_announce: the terms and privacy labels are
 * underlined and each opens its URL in a PrivacyWebDialog when tapped. Setters attach caller
 * listeners to the agree and refuse buttons, and they work only once show() has run onCreate.
 */
package com.dornebex;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.dornebex.util.ResourceUtil;

/**
 * 協议窗口
 */
public class AnnounceDialog extends Dialog {

    //服务条款链接地址
    public String agreementUrl = "";
    //隐私政策链接地址
    public String privacyUrl = "";

    public AnnounceDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getLayoutId(getContext(), "sh_rh_announce"));

        //服务条款
        TextView tv1 = findViewById(ResourceUtil.getId(getContext(), "agreement"));
        tv1.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tv1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PrivacyWebDialog privacyWebDialog = new PrivacyWebDialog(getContext());
                // Window features must be requested before content is set, so the title is removed
                // before show() triggers the child dialog's onCreate.
                privacyWebDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                privacyWebDialog.url = agreementUrl;
                privacyWebDialog.show();
            }
        });

        //隐私政策
        TextView tv2 = findViewById(ResourceUtil.getId(getContext(), "privacy"));
        tv2.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tv2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PrivacyWebDialog privacyWebDialog = new PrivacyWebDialog(getContext());
                privacyWebDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                // privacyUrl is read at tap time, so it can be assigned any time before the user
                // taps.
                privacyWebDialog.url = privacyUrl;
                privacyWebDialog.show();
            }
        });

        // With cancel disabled, the dialog stays up until a button listener or the caller
        // dismisses it.
        setCancelable(false);
    }

    public void setConfirmListener(View.OnClickListener listener) {
        // Same precondition as the refuse setter: the button exists only after onCreate, so call
        // this after show().
        Button confirmBt = findViewById(ResourceUtil.getId(getContext(), "sh_announce_agree"));
        confirmBt.setOnClickListener(listener);
    }

    public void setRefuseListener(View.OnClickListener listener) {
        // Whatever the refuse listener does is up to the caller; the dialog adds no dismissal of
        // its own.
        Button exitBt = findViewById(ResourceUtil.getId(getContext(), "sh_announce_refuse"));
        exitBt.setOnClickListener(listener);
    }


}
