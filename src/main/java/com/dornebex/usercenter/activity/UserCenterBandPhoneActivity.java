/*
 * Lets the signed-in user bind a phone number in two requests through BindPhonePresenter. The
 * first asks for a code using the account, password and phone, and the second binds the phone and
 * adds that code. Replies come back in receiveUserBandPhoneGetCode and receiveUserBandPhone. A
 * successful code request sets waitingForSms and starts a 60-second countdown that keeps the
 * get-code button disabled. An SMS content observer can then fill the code field once. A
 * successful bind returns to UserCenterActivity.
 */
package com.dornebex.usercenter.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dornebex.BindPhonePresenter;
import com.dornebex.BindPhoneView;
import com.dornebex.base.BaseActivity;
import com.dornebex.util.ResourceUtil;
import com.dornebex.util.SDKSettings;
import com.dornebex.util.SmsContentObserver;
import com.dornebex.util.ToastUtil;
import com.dornebex.util.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class UserCenterBandPhoneActivity extends BaseActivity<BindPhoneView, BindPhonePresenter> implements BindPhoneView, View.OnClickListener {

    EditText phoneInput;
    EditText codeInput;
    EditText pwdInput;
    TextView accountView;
    TextView commitButton;
    Button getCodeButton;

    private String token;
    private SmsContentObserver smsObserver;
    /**
     * Gates the SMS handler. It turns true only after a successful code request and back to false
     * after the first code is filled in, so SMS arriving before a request, or later ones, leave
     * the field alone.
     */
    private boolean waitingForSms = false;

    private long totalMillis = 60 * 1000;
    private long intervalMillis = 1 * 1000;

    /**
     * Counts 60000 ms down in 1000 ms steps. The button is disabled in receiveUserBandPhoneGetCode
     * and re-enabled only in onFinish, so a new code can be requested once the minute has run out.
     */
    private CountDownTimer countDownTimer = new CountDownTimer(totalMillis, intervalMillis) {

        @Override
        public void onTick(long millisUntilFinished) {
            try {
                if (getCodeButton != null) {
                    // Integer division drops the remainder. For example, 45300 ms left shows the
                    // prefix followed by 45s.
                    getCodeButton.setText(getString(ResourceUtil.getStringId(UserCenterBandPhoneActivity.this, "sh_get_code_time")) + millisUntilFinished / 1000 + "s");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFinish() {
            try {
                if (getCodeButton != null) {
                    getCodeButton.setEnabled(true);
                    // This int overload of setText loads the string resource, which restores the
                    // button's original label.
                    getCodeButton.setText(ResourceUtil.getStringId(UserCenterBandPhoneActivity.this, "sh_get_code"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    protected int getLayoutId() {
        return ResourceUtil.getLayoutId(this, "sh_user_band_phone");
    }

    @Override
    protected void initViews() {
        getRightButton().setVisibility(View.INVISIBLE);
        getTitleView().setText(getString(ResourceUtil.getStringId(this, "sh_band_phone")));
        baseSetContentView(null);
        phoneInput = findViewById(ResourceUtil.getId(this, "et_phone_input"));
        codeInput = findViewById(ResourceUtil.getId(this, "et_code_input"));
        pwdInput = findViewById(ResourceUtil.getId(this, "et_pwd_input"));
        getCodeButton = findViewById(ResourceUtil.getId(this, "tv_get_code"));
        accountView = findViewById(ResourceUtil.getId(this, "tv_band_account_number"));
        commitButton = findViewById(ResourceUtil.getId(this, "iv_phone_band_commit"));
        // Displays SDKSettings.uname, the same value sent as the account in both requests.
        accountView.setText(SDKSettings.uname);
        // The observer is created only when the code field exists, since its handler writes into
        // that field. onDestroy unregisters it only if it was created.
        if (codeInput != null) {
            smsObserver = new SmsContentObserver(this, new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    if (msg.what == SmsContentObserver.MSG_CODE
                            && waitingForSms) {
                        String verifycode = msg.obj.toString();
                        codeInput.setText(verifycode);
                        waitingForSms = false;
                    }
                }
            });
            Uri uri = Uri.parse("content://sms");
            getContentResolver().registerContentObserver(uri, true, smsObserver);
        }
        getCodeButton.setOnClickListener(this);
        commitButton.setOnClickListener(this);
    }

    @Override
    protected BindPhonePresenter createPresenter() {
        return new BindPhonePresenter();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == ResourceUtil.getId(this, "ib_center_back")) {
            finish();
        } else if (id == ResourceUtil.getId(this, "tv_get_code")) {
            // The account comes from SDKSettings.uname rather than the displayed label. The
            // password and phone are read from the fields as typed at click time.
            presenter.userBandPhoneGetCode(this, SDKSettings.uname, pwdInput.getEditableText().toString(),
                    phoneInput.getEditableText().toString());
        } else if (id == ResourceUtil.getId(this, "iv_phone_band_commit")) {
            // CountDownTimer.cancel does not call onFinish. So onFinish is called directly first,
            // which re-enables the button and restores its label before the bind request goes out.
            if (countDownTimer != null) {
                countDownTimer.onFinish();
                countDownTimer.cancel();
            }
            presenter.userBandPhone(this, SDKSettings.uname, pwdInput.getEditableText().toString(),
                    phoneInput.getEditableText().toString(),
                    codeInput.getEditableText().toString());
        }
    }

    @Override
    protected void onDestroy() {
        // Stops the countdown so no further ticks touch the views after teardown. onFinish is
        // invoked by hand because cancel does not call it.
        if (countDownTimer != null) {
            countDownTimer.onFinish();
            countDownTimer.cancel();
        }
        if (smsObserver != null) {
            getContentResolver().unregisterContentObserver(smsObserver);
        }
        super.onDestroy();
    }

    @Override
    public void receiveUserBandPhone(int status, String jsonStr) {
        // Only statuses 0 and -1 are handled. Any other status shows nothing and the screen stays
        // open.
        if (status == 0) {
            ToastUtil.show(this, getString(ResourceUtil.getStringId(this, "shsdk_band_phone_success")));
            Bundle bundle = new Bundle();
            bundle.putString("status", "usercenter");
            // FLAG_ACTIVITY_CLEAR_TOP returns to UserCenterActivity if it is already in the task,
            // closing the screens above it, this one included. The status extra is set to
            // usercenter.
            Utils.startActivity(this, UserCenterActivity.class, bundle, Intent.FLAG_ACTIVITY_CLEAR_TOP);
        } else if (status == -1) {
            ToastUtil.show(this, getString(ResourceUtil.getStringId(this, "shsdk_band_phone_fail")));
        }
    }

    @Override
    public void receiveUserBandPhoneGetCode(int status, String jsonStr) {
        if (status == 0) {
            try {
                JSONObject jsonObject = new JSONObject(jsonStr);
                // A missing or malformed token is only logged, and the countdown still starts.
                token = jsonObject.getString("token");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            waitingForSms = true;
            getCodeButton.setEnabled(false);
            // Setting 60s here fills the gap before the first onTick updates the label.
            getCodeButton.setText("60s");
            countDownTimer.start();
        } else if (status == -1) {
            ToastUtil.show(this, getString(ResourceUtil.getStringId(this, "shsdk_get_phone_code_fail")));
        } else if (status == -7) {
            ToastUtil.show(this, getString(ResourceUtil.getStringId(this, "shsdk_band_phone_hasband")));
        } else if (status == -8) {
            ToastUtil.show(this, getString(ResourceUtil.getStringId(this, "shsdk_band_account_hasband")));
        } else if (status == -9) {
            ToastUtil.show(this, getString(ResourceUtil.getStringId(this, "shsdk_band_pwd_error")));
        }
    }

}
