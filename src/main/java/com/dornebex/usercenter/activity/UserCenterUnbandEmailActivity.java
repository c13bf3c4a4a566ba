/*
 * Confirms removal of the email bound to the current account. It shows SDKSettings.mail and the
 * account name, and on commit sends only SDKSettings.token through UserUnbandEmailPresenter. A
 * reply with status 0 shows a tip and returns to UserCenterActivity. Any other status is ignored
 * and the screen stays open.
 */
package com.dornebex.usercenter.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dornebex.base.BaseActivity;
import com.dornebex.usercenter.UserUnbandEmailPresenter;
import com.dornebex.usercenter.UserUnbandEmailView;
import com.dornebex.util.ResourceUtil;
import com.dornebex.util.SDKSettings;
import com.dornebex.util.ToastUtil;
import com.dornebex.util.Utils;

public class UserCenterUnbandEmailActivity extends BaseActivity<UserUnbandEmailView, UserUnbandEmailPresenter> implements UserUnbandEmailView,View.OnClickListener {

    private TextView phoneView;
    private TextView accountView;
    private TextView commitView;

    @Override
    protected int getLayoutId() {
        return ResourceUtil.getLayoutId(this, "sh_user_unbind_email");
    }

    @Override
    protected void initViews() {
        // baseSetContentView runs before the findViewById calls, which need the layout in place.
        baseSetContentView(null);
        getRightButton().setVisibility(View.INVISIBLE);
        phoneView = findViewById(ResourceUtil.getId(this, "tv_unband_phone_number"));
        accountView = findViewById(ResourceUtil.getId(this, "tv_unband_account_number"));
        commitView = findViewById(ResourceUtil.getId(this, "usercenter_unband_email_commit"));
        phoneView.setText(SDKSettings.mail);
        // The account label is a localized prefix with the user name appended directly, with no
        // separator added.
        accountView.setText(getString(ResourceUtil.getStringId(this, "sh_your_account_number"))+SDKSettings.uname);
        commitView.setOnClickListener(this);
        getTitleView().setText(getString(ResourceUtil.getStringId(this, "shsdk_sure_unband_email")));
    }

    @Override
    protected UserUnbandEmailPresenter createPresenter() {
        return new UserUnbandEmailPresenter();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == ResourceUtil.getId(this, "ib_center_back")) {
            finish();
        } else if (id == ResourceUtil.getId(this, "usercenter_unband_email_commit")) {
            // The request carries only the session token. No password or code is collected on this
            // screen.
            presenter.userUnBandEmail(this,SDKSettings.token);
        }
    }

    @Override
    public void receiveUserUnBandEmail(int status, String jsonStr) {
        if(status == 0){
            ToastUtil.show(this, getString(ResourceUtil.getStringId(this, "sh_unband_email_tip")));
            Bundle bundle=new Bundle();
            bundle.putString("status","usercenter");
            // FLAG_ACTIVITY_CLEAR_TOP returns to UserCenterActivity if it is already in the task,
            // closing this screen along with the others above it.
            Utils.startActivity(this, UserCenterActivity.class, bundle, Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
    }
}
