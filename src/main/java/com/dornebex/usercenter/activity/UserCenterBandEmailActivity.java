/*
 * Screen for binding an email to the current account. initViews sets up the base activity's title
 * bar, shows the account name and wires the commit button. The commit click sends the account
 * name, the entered password and the email to the presenter. receiveUserBandEmail turns the
 * resulting status into a success dialog or a failure toast, and the dialog's positive button
 * returns to the user center.
 */
package com.dornebex.usercenter.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dornebex.base.BaseActivity;
import com.dornebex.usercenter.BandEmailPresenter;
import com.dornebex.usercenter.BandEmailView;
import com.dornebex.usercenter.CommonDialog;
import com.dornebex.util.ResourceUtil;
import com.dornebex.util.SDKSettings;
import com.dornebex.util.ToastUtil;
import com.dornebex.util.Utils;

public class UserCenterBandEmailActivity extends BaseActivity<BandEmailView, BandEmailPresenter> implements BandEmailView, View.OnClickListener {
    //--------------------------------------------------------
    //----------------------- 邮箱部分 ------------------------
    //--------------------------------------------------------

    //当前账号
    private TextView accountEmailText;
    //输入邮箱地址
    private EditText emailEdit;
    //输入邮箱地址密码
    private EditText pwdEdit;
    //提交按钮
    private TextView bandCommitView;
    @Override
    protected int getLayoutId() {
        return ResourceUtil.getLayoutId(this, "sh_user_band_email");
    }

    @Override
    protected void initViews() {
        // INVISIBLE hides the right button but keeps its space in the title bar.
        getRightButton().setVisibility(View.INVISIBLE);
        getTitleView().setText(getString(ResourceUtil.getStringId(this, "sh_band_email")));
        baseSetContentView(null);
        accountEmailText = findViewById(ResourceUtil.getId(UserCenterBandEmailActivity.this,
                "tv_band_account_email"));
        accountEmailText.setText(SDKSettings.uname);
        emailEdit = findViewById(ResourceUtil.getId(UserCenterBandEmailActivity.this,
                "et_email_input"));
        pwdEdit = findViewById(ResourceUtil.getId(UserCenterBandEmailActivity.this,
                "et_email_pwd_input"));
        bandCommitView = findViewById(ResourceUtil.getId(UserCenterBandEmailActivity.this,
                "iv_email_band_commit"));
        bandCommitView.setOnClickListener(this);
    }

    @Override
    protected BandEmailPresenter createPresenter() {
        return new BandEmailPresenter();
    }

    @Override
    public void onClick(View v) {
        // The base class sees every click first, before this class checks its own ids.
        super.onClick(v);
        int id = v.getId();
        if (id == ResourceUtil.getId(this, "ib_center_back")) {
            finish();
        } else if (id == ResourceUtil.getId(this, "iv_email_band_commit")) {//点击完成
            // Arguments go in the order account name, password, email. Neither input is checked
            // here, so empty text is sent as it is.
            presenter.userBandEmail(this, SDKSettings.uname,
                    pwdEdit.getEditableText().toString(),
                    emailEdit.getEditableText().toString());
        }
    }

    @Override
    public void receiveUserBandEmail(int status, String msg) {
        // 0 is success, and 1, -7, -8 and -9 each have their own message. Every other status falls
        // through to the generic failure text.
        if (status == 0) {
            CommonDialog.DialogBuilder builder = new CommonDialog.DialogBuilder(UserCenterBandEmailActivity.this);
            builder.setPositiveButton(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    Bundle bundle = new Bundle();
                    bundle.putString("status", "usercenter");
                    // FLAG_ACTIVITY_CLEAR_TOP removes the activities above an existing
                    // UserCenterActivity, this one included, so back does not return to the email
                    // screen.
                    Utils.startActivity(UserCenterBandEmailActivity.this, UserCenterActivity.class, bundle, Intent.FLAG_ACTIVITY_CLEAR_TOP);
                }
            });
            // Builds and shows the confirmation dialog, which appears only for status 0.
            builder.Create().show();
        } else if (status == 1) {
            ToastUtil.show(this, getString(ResourceUtil.getStringId(this, "shsdk_band_email_fail_1")));
        } else if (status == -7) {
            ToastUtil.show(this, getString(ResourceUtil.getStringId(this, "shsdk_band_email_fail_7")));
        } else if (status == -8) {
            ToastUtil.show(this, getString(ResourceUtil.getStringId(this, "shsdk_band_email_fail_8")));
        } else if (status == -9) {
            ToastUtil.show(this, getString(ResourceUtil.getStringId(this, "shsdk_band_email_fail_9")));
        } else {
            ToastUtil.show(this, getString(ResourceUtil.getStringId(this, "shsdk_band_email_fail_fu1")));
        }
    }
}
