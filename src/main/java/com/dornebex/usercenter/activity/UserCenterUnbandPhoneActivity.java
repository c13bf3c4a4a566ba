/*
 * Removes the phone bound to the current account in two steps through UserUnbandPhonePresenter,
 * both keyed by SDKSettings.token. The first requests a verification code, and the second sends an
 * unbind request carrying the code typed into codeInput. A successful code request disables the
 * get-code view for a 60-second countdown. Each reply status is mapped to a toast, and a
 * successful unbind returns to UserCenterActivity.
 */
package com.dornebex.usercenter.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dornebex.base.BaseActivity;
import com.dornebex.usercenter.UserUnbandPhonePresenter;
import com.dornebex.usercenter.UserUnbandPhoneView;
import com.dornebex.util.ResourceUtil;
import com.dornebex.util.SDKSettings;
import com.dornebex.util.ToastUtil;
import com.dornebex.util.Utils;

public class UserCenterUnbandPhoneActivity extends BaseActivity<UserUnbandPhoneView, UserUnbandPhonePresenter> implements UserUnbandPhoneView,View.OnClickListener {

    private TextView phoneView;
    private TextView accountView;
    private TextView commitView;
    private TextView getCodeView;
    private EditText codeInput;

    private long timeoutMillis = 60 * 1000;
    private long intervalMillis = 1 * 1000;

    /**
     * Counts 60000 ms down in 1000 ms steps. The get-code view is re-enabled only in onFinish, so
     * another code can be requested once the countdown ends or is stopped.
     */
    private CountDownTimer countDownTimer = new CountDownTimer(timeoutMillis, intervalMillis) {

        @Override
        public void onTick(long millisUntilFinished) {
            try {
                if (getCodeView != null) {
                    // The division truncates. For example, 12900 ms left shows the prefix followed
                    // by 12s.
                    getCodeView.setText(getString(ResourceUtil.getStringId(UserCenterUnbandPhoneActivity.this, "sh_get_code_time")) + millisUntilFinished / 1000 + "s");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFinish() {
            try {
                if (getCodeView != null) {
                    getCodeView.setEnabled(true);
                    // This int overload of setText loads the string resource, restoring the
                    // original label.
                    getCodeView.setText(ResourceUtil.getStringId(UserCenterUnbandPhoneActivity.this, "sh_get_code"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    protected int getLayoutId() {
        return ResourceUtil.getLayoutId(this, "sh_user_unbind_phone");
    }

    @Override
    protected void initViews() {
        getRightButton().setVisibility(View.INVISIBLE);
        getTitleView().setText(getString(ResourceUtil.getStringId(this, "shsdk_sure_unband_phone")));
        baseSetContentView(null);
        phoneView = findViewById(ResourceUtil.getId(this, "tv_unband_phone_number"));
        accountView = findViewById(ResourceUtil.getId(this, "tv_unband_account_number"));
        getCodeView = findViewById(ResourceUtil.getId(this, "tv_unband_get_code"));
        codeInput=findViewById(ResourceUtil.getId(this,"et_unband_code_input"));
        commitView = findViewById(ResourceUtil.getId(this, "usercenter_unband_commit"));
        commitView.setOnClickListener(this);
        getCodeView.setOnClickListener(this);
        // Shows SDKSettings.phone, the number being unbound. It is read once, when the views are
        // built.
        phoneView.setText(SDKSettings.phone);
        accountView.setText(SDKSettings.uname);
    }

    @Override
    protected UserUnbandPhonePresenter createPresenter() {
        return new UserUnbandPhonePresenter();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == ResourceUtil.getId(this, "ib_center_back")) {
            finish();
        } else if (id == ResourceUtil.getId(this, "tv_unband_get_code")) {
            presenter.userUnBandPhoneGetCode(this,SDKSettings.token);
        }else if(id==ResourceUtil.getId(this,"usercenter_unband_commit")){
            // cancel alone would leave the view disabled and showing the last count. onFinish is
            // called first to re-enable it before the unbind request.
            if (countDownTimer != null) {
                countDownTimer.onFinish();
                countDownTimer.cancel();
            }
            // The code is sent as typed. This screen has no SMS observer to fill it in.
            presenter.userUnBandPhone(this,SDKSettings.token,codeInput.getEditableText().toString());
        }
    }

    @Override
    protected void onDestroy() {
        // Stops the countdown so ticks no longer reach the views after teardown. onFinish is
        // called manually because cancel skips it.
        if (countDownTimer != null) {
            countDownTimer.onFinish();
            countDownTimer.cancel();
        }
        super.onDestroy();
    }

    @Override
    public void receiveUserUnBandPhone(int status, String jsonStr) {
        // Any status other than 0, -11, -2 and -1 falls into the final branch and shows the
        // timeout tip.
        if (status == 0){
            ToastUtil.show(this, getString(ResourceUtil.getStringId(this, "sh_unband_success_tip")));
            Bundle bundle=new Bundle();
            bundle.putString("status","usercenter");
            Utils.startActivity(this, UserCenterActivity.class, bundle, Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }else if(status==-11){
            ToastUtil.show(this, getString(ResourceUtil.getStringId(this, "sh_your_account_unbind_phone")));
        }else if(status==-2){
            ToastUtil.show(this, getString(ResourceUtil.getStringId(this, "shsdk_find_pwd_param_error")));
        }else if (status ==-1){
            ToastUtil.show(this, getString(ResourceUtil.getStringId(this, "sh_your_send_code_error")));
        }else{
            ToastUtil.show(this, getString(ResourceUtil.getStringId(this, "shsdk_request_time_out_tip")));
        }
    }

    @Override
    public void receiveUserUnBandPhoneGetCode(int status, String jsonStr) {
        // Unlike the unbind reply, unmatched statuses here show nothing and leave the view
        // enabled.
        if(status == 0){
            getCodeView.setEnabled(false);
            // Shows 60s at once to cover the moment before the first tick.
            getCodeView.setText("60s");
            countDownTimer.start();
        }else if(status==-11){
            ToastUtil.show(this, getString(ResourceUtil.getStringId(this, "sh_your_account_unbind_phone")));
        }else if(status==-2){
            ToastUtil.show(this, getString(ResourceUtil.getStringId(this, "shsdk_find_pwd_param_error")));
        }else if (status ==-1){
            ToastUtil.show(this, getString(ResourceUtil.getStringId(this, "sh_your_send_code_error")));
        }
    }

}
