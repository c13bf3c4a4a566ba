/*
 * Registers an account by phone in three server steps, then logs the user in. Requesting a code
 * starts a 60-second countdown and lets an SMS content observer fill the code field. Confirming
 * sends phone and code; a success reply is a token, which is sent with the typed password to
 * finish registration. That reply's username and password are saved to preferences and the local
 * user table before login. The login reply goes through LoginHelper and ends by passing uid and
 * token to the SDK login callback. Results arrive through the UserAccountView methods implemented
 * here.
 */
package com.dornebex;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dornebex.base.BaseDialog;
import com.dornebex.sdk.SDKEntry;
import com.dornebex.sdk.callback.ExitCallback;
import com.dornebex.util.DatabaseHelper;
import com.dornebex.util.ResourceUtil;
import com.dornebex.util.SDKSettings;
import com.dornebex.util.SHLog;
import com.dornebex.util.SmsContentObserver;
import com.dornebex.util.ToastUtil;
import com.dornebex.util.widget.ViewHolder;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterPhoneDialog extends BaseDialog<UserAccountView,LoginPresenter> implements UserAccountView,
        View.OnClickListener{

    private EditText pwdEdit, phoneEdit, codeEdit;
    /**
     * phone and smsCode are read when confirm is pressed; password is read only after the code is
     * accepted and is reused by the save and login steps.
     */
    private String phone, password, smsCode;
    private Button getCodeButton;
    private String regToken;
    private CheckBox agreeCheckBox;
    /**
     * True from a successful code request until an SMS code is written into the field, so only the
     * first code after each request is filled in.
     */
    private boolean waitingSmsCode = false;

    // 短信验证码倒计时
    private long countDownTotalMillis = 1*60*1000;
    /**
     * A 1000 ms tick over the 60000 ms total makes the button count down in whole seconds.
     */
    private long countDownTickMillis = 1000;

    /**
     * Taken from the shared instance in init, then replaced by a fresh LoginHelper on every
     * successful login reply.
     */
    private LoginHelper loginHelper;

    private int retryCount = 0;

    public RegisterPhoneDialog(Context context) {
        super(context, ResourceUtil.getStyleId(context, "sh_dialog"));
    }

    @Override
    protected int getLayoutResId() {
        return  ResourceUtil.getLayoutId(getViewContext(), "sh_regist_phone_dialog");
    }

    @Override
    protected void init(ViewHolder viewHolder) {
        pwdEdit = viewHolder.getView(ResourceUtil.getId(getViewContext(), "reg_pwd_edit"));
        phoneEdit = viewHolder.getView(ResourceUtil.getId(getViewContext(), "reg_phone_edit"));
        codeEdit = viewHolder.getView(ResourceUtil.getId(getViewContext(), "reg_code_edit"));

        getCodeButton = viewHolder.getView(ResourceUtil.getId(getViewContext(), "get_regist_code"));

        TextView agree = viewHolder.getView(ResourceUtil.getId(getViewContext(), "reg_agree"));
        agreeCheckBox = viewHolder.getView(ResourceUtil.getId(getViewContext(), "checkbox"));

        viewHolder.setOnClickListener(ResourceUtil.getId(getViewContext(), "enter_btn"), this);
        viewHolder.setOnClickListener(ResourceUtil.getId(getViewContext(), "back"), this);

        agree.setOnClickListener(this);
        // Back, enter, the code button, the agree label and both policy links all route to
        // onClick, which tells them apart by id.
        getCodeButton.setOnClickListener(this);

        GradientDrawable shape = new GradientDrawable();
        shape.setCornerRadius(20);// 弧度
        shape.setColor(Color.parseColor(SDKSettings.fristColor));
        Button enter = viewHolder.getView(ResourceUtil.getId(getViewContext(), "enter_btn"));
        ImageView back = viewHolder.getView(ResourceUtil.getId(getViewContext(), "back"));
        back.setOnClickListener(this);

        GradientDrawable shap1e = new GradientDrawable();
        shap1e.setCornerRadius(20);// 弧度
        shap1e.setColor(Color.parseColor(SDKSettings.secondColor));

        // With the terms row hidden, onClick also skips the agree checkbox check, so both depend
        // on the same flag.
        if(!SDKSettings.isShowUserPro){
            viewHolder.setGone(ResourceUtil.getId(getViewContext(), "rl_register_agree"));
        }

        String agreeLabel = agree.getText().toString();
        agree.setText(new SpannableStringBuilder(agreeLabel));

        // 监听短信验证码
        final Handler smsHandler = new Handler() {

            // A code from the observer is used only while a request is pending; msg.obj must be
            // non-null because toString is called on it.
            public void handleMessage(Message msg) {
                if (msg.what == SmsContentObserver.MSG_CODE) {
                    // 监听到
                    if (waitingSmsCode == true) {
                        String codeStr = msg.obj.toString();
                        codeEdit.setText(codeStr);
                        waitingSmsCode = false;
                    }
                }
            }
        };

        final Uri smsUri = Uri.parse("content://sms");
        final SmsContentObserver observer = new SmsContentObserver(getViewContext(), smsHandler);
        // Registered with notifyForDescendants true, so changes anywhere under the SMS URI are
        // reported until the dismiss listener below unregisters this same observer.
        getViewContext().getContentResolver().registerContentObserver(smsUri, true, observer);
        // 关闭时注销短信监听
        setOnDismissListener(new OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                getViewContext().getContentResolver().unregisterContentObserver(observer);
            }
        });

        // Back and outside touches cannot dismiss the dialog; the back key is taken over by the
        // key listener below.
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        setOnKeyListener(new OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) { // 表示按返回键 时的操作
                    // Acting only on the key release starts the exit flow once per press; the down
                    // event falls through and returns false.
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        SDKEntry.getSdkInstance().exitGame((Activity) getViewContext(), new ExitCallback() {

                            @Override
                            public void onExit(boolean flag) {
                                // Only a confirmed exit closes the dialog and ends the process; on
                                // a declined exit the dialog stays open.
                                if (flag) {
                                    dismissDiglogView();
                                    System.exit(0);
                                }
                            }
                        });
                        return true;
                    }
                }
                return false;
            }
        });

        // The cast needs the dialog's context to be an Activity, as the back-key handler also
        // does; another Context type throws ClassCastException.
        loginHelper = LoginHelper.getInstance((Activity) getViewContext());
        // 用户协议和隐私政策说明
        TextView userAgreement = viewHolder.getView(ResourceUtil.getId(getViewContext(), "user_agreement"));
        TextView privacy =  viewHolder.getView(ResourceUtil.getId(getViewContext(), "privacy"));
        userAgreement.setOnClickListener(this);
        privacy.setOnClickListener(this);

    }

    @Override
    protected LoginPresenter CreatePresenter() {
        return new LoginPresenter();
    }

    @Override
    public void onClick(View v) {
        // Each id is resolved by name on every click and compared in order; a view matching none
        // of them does nothing.
        int id = v.getId();
        if (id == ResourceUtil.getId(getViewContext(), "back")) {
            // Leaving for the login dialog stops the countdown first, so the button is restored
            // before this dialog closes.
            cancelCountDown();
            DialogManager.getInstance().startDialogView(getViewContext(), LoginDialog.class);
            dismissDiglogView();
        }
        else if (id == ResourceUtil.getId(getViewContext(), "get_regist_code")) {
            // The phone text is sent as typed; the countdown starts only if the reply code is 0.
            mPresenter.userGetRegistCode(getViewContext(), phoneEdit.getEditableText().toString());
        }
        else if (id == ResourceUtil.getId(getViewContext(), "enter_btn")) {
            // When the terms are shown, registration is blocked with a toast until the agree box
            // is ticked.
            if (SDKSettings.isShowUserPro) {
                if (!agreeCheckBox.isChecked()) {
                    ToastUtil.show(getViewContext(), getViewContext().getString(ResourceUtil.getStringId(getViewContext(), "shsdk_should_agree_regist_terms")));
                    return;
                }
            }
            phone = phoneEdit.getEditableText().toString();
            smsCode = codeEdit.getEditableText().toString();
            // Only phone and code go out at this step; the password field is read once this step
            // succeeds.
            mPresenter.userPhoneRegist(getViewContext(), phone, smsCode);
        }
        else if (id == ResourceUtil.getId(getViewContext(), "reg_agree")) {
            DialogManager.getInstance().startDialogView(getViewContext(), UserAgreementDialog.class);
            // Opening the agreement from the agree label stops the countdown, while the
            // user_agreement and privacy links leave it running.
            cancelCountDown();
        }else if(id==ResourceUtil.getId(getViewContext(),"user_agreement")){
            DialogManager.getInstance().startDialogView(getViewContext(), UserAgreementDialog.class);
        }else if(id==ResourceUtil.getId(getViewContext(),"privacy")){
            DialogManager.getInstance().startDialogView(getViewContext(), PrivacyDialog.class);
        }
    }

    /**
     * Built during field initialisation, so the two interval fields above must be declared before
     * it. onTick shows whole seconds, e.g. 42500 ms left shows "42s".
     */
    private CountDownTimer countDownTimer = new CountDownTimer(countDownTotalMillis, countDownTickMillis) {

        @Override
        public void onTick(long millisUntilFinished) {
            try {
                if (getCodeButton != null) {
                    getCodeButton.setText((millisUntilFinished / 1000) + "s");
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
                    // This setText overload takes a string resource id, restoring the button's
                    // original label.
                    getCodeButton.setText(ResourceUtil.getStringId(getViewContext(), "sh_get_code"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };

    private void cancelCountDown() {
        if (countDownTimer != null) {
            // cancel alone does not call onFinish, so it is called directly first to re-enable the
            // button and reset its text at once.
            countDownTimer.onFinish();
            countDownTimer.cancel();
        }

    }

    /**
     * 获取验证码结果
     */
    @Override
    public void receiveUserGetRegistCode(int what, String msg) {
        SHLog.i("receiveUserGetRegistCode==code==" + what + "===response==" + msg);
        // Code 0 arms SMS filling, locks the button and starts the countdown; -4 shows the
        // server's message, -1 a stock failure text, and any other code does nothing.
        if(what == 0){
            waitingSmsCode = true;
            getCodeButton.setEnabled(false);
            getCodeButton.setText("60s");
            countDownTimer.start();
        } else if(what == -4) {
            ToastUtil.show(getViewContext(), msg);
        } else if(what == -1) {
            ToastUtil.show(getViewContext(), "" + getViewContext().getString(ResourceUtil.getStringId(getViewContext(), "shsdk_get_phone_code_fail")));
        }
    }

    /**
     *  用户登陆回调
     */
    @Override
    public void receiveUserLogin(int what,String msg){
        SHLog.i("receiveUserLogin==code==" + what + "===response==" + msg);
        // Success requires uid, tokenid and uname in the reply JSON; a missing key throws and is
        // reported as a failed login carrying the raw reply.
        if(what == 0) {
            try {
                JSONObject jObject = new JSONObject(msg);
                String gvcuid = jObject.getString("uid");
                final String time =  System.currentTimeMillis()+"";
                final String token =  jObject.getString("tokenid");
                final String uname = jObject.getString("uname");
                jObject.optBoolean("is_register", false);

                // A fresh LoginHelper handles this login. The saves and the success callback run
                // only inside its isLoginLimit callback, and they run the same way whatever flag
                // it passes.
                loginHelper = new LoginHelper((Activity) getViewContext());
                // SDKSettings.uid here is the value stored from the registration-finish reply.
                loginHelper.requestShowUnderAgeView(SDKSettings.uid, uname, password, new LoginLimitListener() {
                    @Override
                    public void isLoginLimit(boolean isLoginLimit) {
                        SDKEntry.getSdkInstance().isLogin = true;
                        // 保存用户信息
                        SharedPreferences preferences = getViewContext().getSharedPreferences("deepsea", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = preferences.edit();
                        // The login name and the password captured during registration go to the
                        // deepsea preferences with isPush set, then into the local user table with
                        // a realname value of "1".
                        editor.putString("username", uname);
                        editor.putString("password", password);
                        editor.putString("isPush", "true");
                        editor.commit();
                        // 保存在本地账号中
                        saveLocalAccount(uname, password, time, "1");
                        dismissDiglogView();
                        JSONObject jsObject = new JSONObject();
                        try {
                            jsObject.put("uid", gvcuid);
                            jsObject.put("token", token);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // The game receives uid and the tokenid from this login reply, not
                        // SDKSettings.token.
                        SDKEntry.getSdkInstance().getCallBack().onLoginCallback(true, jsObject.toString());
                    }
                },true);
            } catch (JSONException e) {
                e.printStackTrace();
                ToastUtil.show(getViewContext(), msg);
                SDKEntry.getSdkInstance().getCallBack().onLoginCallback(false, msg);
            }
        } else {
            // Any non-zero code shows the reply text, reports failure to the game and clears the
            // SDK login flag.
            ToastUtil.show(getViewContext(), msg);
            SDKEntry.getSdkInstance().getCallBack().onLoginCallback(false, msg);
            SDKEntry.getSdkInstance().isLogin = false;
        }
    }

    /**
     * 使用手机注册
     */
    @Override
    public void receiveUserPhoneRegist(int what, String msg) {
        SHLog.i("receiveUserPhoneRegist==code==" + what + "===response==" + msg);
        if(what == 0) {
            // On success the whole reply text is the registration token; the phone stored at
            // confirm time is sent with it.
            regToken = msg;
            cancelCountDown();
            password = pwdEdit.getEditableText().toString();
            mPresenter.userPhoneFinishRegist(getViewContext(), phone, password, regToken);
        } else if(what == -7) {
            ToastUtil.show(getViewContext(), getViewContext().getString(ResourceUtil.getStringId(getViewContext(), "shsdk_phone_has_band")));
        } else if(what == -8) {
            ToastUtil.show(getViewContext(), getViewContext().getString(ResourceUtil.getStringId(getViewContext(), "shsdk_account_has_band")));
        } else if(what == -4) {
            ToastUtil.show(getViewContext(), msg);
        } else {
            ToastUtil.show(getViewContext(), "" + getViewContext().getString(ResourceUtil.getStringId(getViewContext(), "shsdk_input_phone_code_fail")));
        }
    }

    /**
     * 根据token,手机号和密码注册
     */
    @Override
    public void receiveUserPhoneSetPwd(int what, String msg){
        try {
            SHLog.i("receiveUserPhoneSetPwd==code==" + what + "===response==" + msg);
            // On success uname must be present, since getString throws without it, while uid and
            // tokenid fall back to empty strings through optString.
            if(what == 0) {
                JSONObject jObject = new JSONObject(msg);
                String username = jObject.getString("uname");
                // These shared settings carry the new uid and token; the login step later passes
                // this uid to LoginHelper.
                SDKSettings.uid = jObject.optString("uid");
                SDKSettings.token = jObject.optString("tokenid");
                // 保存用户信息
                SharedPreferences preferences = getViewContext().getSharedPreferences("deepsea", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString("username", username);
                editor.putString("password", password);
                editor.commit();
                final String time = System.currentTimeMillis() + "";
                // 插入数据库
                DatabaseHelper databaseHelper = new DatabaseHelper(getViewContext());
                // escapeSql doubles single quotes, e.g. O'Neil becomes O''Neil; time is digits
                // only. Unlike saveLocalAccount, no earlier row with this name is deleted first.
                String sql = "insert into user(name,pwd,time,restime,logincount) values('" + escapeSql(username) + "','" + escapeSql(password)
                        + "','" + time + "','" + time + "',0)";
                databaseHelper.excuteSql(sql);
                mPresenter.receiveUserLogin(getViewContext(), username, password);
            } else if(what == -4) {
                ToastUtil.show(getViewContext(),msg);
            } else if(what == -99) {
                ToastUtil.show(getViewContext(), "" + getViewContext()
                        .getString(ResourceUtil.getStringId(getViewContext(), "sh_register_fail_tip")));
            } else {
                ToastUtil.show(getViewContext(), msg);
            }
        } catch (JSONException e) {
            // A success reply that is not JSON or lacks uname ends here, with the exception text
            // in the toast.
            ToastUtil.show(getViewContext(), "注册失败！error=" + e.toString());
            e.printStackTrace();
        }
    }

    /**
     * 保存到本地账号数据库
     */
    private void saveLocalAccount(String name, String pwd, String time, String isPhone) {
        DatabaseHelper service = new DatabaseHelper(getViewContext());
        // Deleting before inserting keeps one row per account name, replacing its stored password
        // and time; isPhone is written into realname unescaped.
        String deleteStr = "delete from user where name = '" + escapeSql(name) + "'";
        String sql = "insert into user(name,pwd,time,realname) values('" + escapeSql(name) + "','" + escapeSql(pwd) + "','" + time + "','"
                + isPhone + "')";
        service.excuteSql(deleteStr);
        service.excuteSql(sql);
    }

    // 转义SQL字符串字面量中的单引号
    private static String escapeSql(String value) {
        // Doubling a single quote is how a SQL string literal holds one; null is returned as is,
        // and concatenation then writes the bare text null between the quotes.
        return value == null ? null : value.replace("'", "''");
    }

}
