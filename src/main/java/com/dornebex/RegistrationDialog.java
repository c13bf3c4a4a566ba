/*
 * Shows a two-tab registration dialog. Tab 0 registers an account from the password field alone,
 * and tab 1 registers a phone number with a verification code and a password. The close and back
 * buttons return to LoginDialog. Button clicks go to RegistrationPresenter, which answers through
 * the RegistrationView callbacks here. On the phone path, requestVerifyCode leads to
 * receiveUserGetRegistCode, which starts a 60-second countdown. registerByPhone leads to
 * receiveUserPhoneRegist, which sends the password with the returned token, and
 * receiveUserPhoneSetPwd stores the account and calls the presenter's receiveUserLogin. Successful
 * register and login replies pass an under-age check, then save the name and password and report
 * uid and token through the SDK login callback.
 */
package com.dornebex;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.NXBAdvertise.AdvertiseManager;
import com.dornebex.base.BaseDialog;
import com.dornebex.sdk.SDKEntry;
import com.dornebex.util.DatabaseHelper;
import com.dornebex.util.ResourceUtil;
import com.dornebex.util.SDKSettings;
import com.dornebex.util.SHLog;
import com.dornebex.util.ToastUtil;
import com.dornebex.util.widget.ViewHolder;

import org.json.JSONException;
import org.json.JSONObject;

public class RegistrationDialog extends BaseDialog<RegistrationView, RegistrationPresenter> implements RegistrationView, View.OnClickListener, TabHost.OnTabChangeListener {
    private final long countdownMillis = 60000;
    private final long tickMillis = 1000;
    /**
     * Replaced with a new helper on each successful register or login reply.
     */
    private LoginHelper underAgeHelper;

    private EditText mobileInput;
    private EditText verifyCodeInput;
    private EditText mobilePasswordInput;
    private TextView verifyCodeButton;
    private EditText passwordInput;
    private CheckBox agreementCheckBox;
    private Button loginButton;
    private TabHost tabHost;
    private ImageButton closeButton;
    private ImageButton backButton;
    private boolean codeSent = false;
    //账号注册
    private void register() {
        // The agreement box must be checked before any request. Account registration sends an
        // empty user name with the typed password, and the reply comes back in receiveUserRegist.
        if (!agreementCheckBox.isChecked()) {
            ToastUtil.show(getViewContext(), "请先同意条款");
            return;
        }
        mPresenter.userRegist(getViewContext(), "", passwordInput.getText().toString());
    }


    public RegistrationDialog(Context context) {
        super(context, ResourceUtil.getStyleId(context, "sh_dialog"));
    }

    /**
     * Token from receiveUserPhoneRegist, passed straight on to userPhoneFinishRegist.
     */
    private String registerToken;
    @Override
    protected int getLayoutResId() {
        return ResourceUtil.getLayoutId(getViewContext(), "sh_new_registration_view");
    }
    /**
     * Counts down 60 seconds in 1-second ticks while the code button is disabled; onFinish
     * re-enables the button and restores its label.
     */
    private CountDownTimer countDownTimer = new CountDownTimer(60000, 1000) {
        public void onTick(long millisUntilFinished) {
            try {
                if (verifyCodeButton != null) {
                    // Integer division drops the fraction: 59400 ms left shows "59s".
                    verifyCodeButton.setText(millisUntilFinished / 1000 + "s");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public void onFinish() {
            try {
                if (verifyCodeButton != null) {
                    verifyCodeButton.setEnabled(true);
                    verifyCodeButton.setText(ResourceUtil.getStringId(getViewContext(), "sh_get_code"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Calls onFinish itself so the button is re-enabled at once, because cancel stops the timer
     * without invoking onFinish.
     */
    private void cancelCountDown() {
        if (countDownTimer != null) {
            countDownTimer.onFinish();
            countDownTimer.cancel();
        }
    }
    /**
     * Binds views by resource name and wires click handling. setupTabs must run here because
     * onClick and onTabChanged read tabHost.
     */
    @Override
    protected void init(ViewHolder holder) {
        Context context = getViewContext();
        mobileInput = holder.getView(ResourceUtil.getId(context, "mobile"));
        mobilePasswordInput = holder.getView(ResourceUtil.getId(context, "mobile_password"));
        passwordInput = holder.getView(ResourceUtil.getId(context, "password"));
        agreementCheckBox = holder.getView(ResourceUtil.getId(context, "checkBox"));
        loginButton = holder.getView(ResourceUtil.getId(context, "login"));
        verifyCodeButton = holder.getView(ResourceUtil.getId(context, "get_verify_code"));
        verifyCodeInput = holder.getView(ResourceUtil.getId(context, "verify_code"));
        closeButton = holder.getView(ResourceUtil.getId(context, "close"));
        backButton = holder.getView(ResourceUtil.getId(context, "back"));

        TextView agreementHint = (TextView) holder.findViewById(ResourceUtil.getId(context, "agreement_hint"));

        String agreementText = "同意注册条款";

        SpannableStringBuilder ssb = new SpannableStringBuilder(agreementText);
        ssb.setSpan(new ForegroundColorSpan(Color.BLACK), 0, "同意".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The text is 6 characters and "同意" is 2, so characters 0–2 are black and 2–6 are orange
        // and underlined.
        ssb.setSpan(new ForegroundColorSpan(Color.parseColor("#ff6d19")), "同意".length(), agreementText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.setSpan(new UnderlineSpan(), "同意".length(), agreementText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        agreementHint.setText(ssb);
        //注册
        loginButton.setOnClickListener(this);
        //获取验证码
        verifyCodeButton.setOnClickListener(this);
        //关闭
        closeButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        // The back key and outside touches do not close the dialog; only the close and back
        // buttons leave it.
        setCancelable(false);

        setupTabs(holder);

    }
    //监听
    @Override
    public void onClick(View v) {
        // Ids are resolved by name on each click. The login button sends tab 0 to account
        // registration and any other tab to phone registration.
        int id = v.getId();

        if (id == ResourceUtil.getId(getViewContext(), "login")) {
            if (tabHost.getCurrentTab() == 0) {
                register();
            } else{
                registerByPhone();
            }
        } else if (id == ResourceUtil.getId(getViewContext(), "get_verify_code")) {
            requestVerifyCode();
        }else if (id == ResourceUtil.getId(getViewContext(), "close") || id == ResourceUtil.getId(getViewContext(), "back")) {
            // Opens LoginDialog before dismissing this one, so the user lands on the login view
            // rather than on no dialog.
            DialogManager.getInstance().startDialogView(getViewContext(), LoginDialog.class);
            dismissDiglogView();
        }
    }
    @Override
    public void onTabChanged(String tabId) {
        // Restyles every tab indicator for the newly current index.
        updateTabStyle(tabHost.getCurrentTab());
    }
    @Override
    public void receiveUserGetRegistCode(int codeInt, String response) {

        SHLog.i("receiveUserGetRegistCode==code==" + codeInt + "===response==" + response);

        // 0 means the code was sent: the button is disabled, set to "60s" and the timer started.
        // -4 shows the server text, -1 a localized failure, and any other code changes nothing.
        if (codeInt == 0) {
            codeSent = true;
            verifyCodeButton.setEnabled(false);

            verifyCodeButton.setText(String.format("60s"));

            countDownTimer.start();
        } else if (codeInt == -4) {
            ToastUtil.show(getViewContext(), response);
        } else if (codeInt == -1) {
            ToastUtil.show(getViewContext(), getViewContext().getString(ResourceUtil.getStringId(getViewContext(), "shsdk_get_phone_code_fail")));
        }
    }


    @Override
    public void receiveUserLogin(int codeInt, String response) {
        SHLog.i("receiveUserLogin==code==" + codeInt);
        // Only code 0 is parsed. A reply missing uid, tokenid or uname throws JSONException and is
        // reported as a failed login with the raw response.
        if (codeInt == 0) {
            try {
                JSONObject data = new JSONObject(response);
                final String uid = data.getString("uid");

                // The time is taken now, before the under-age check, and later stored with the
                // user row.
                final String time = "" + System.currentTimeMillis();
                final String tokenid = data.getString("tokenid");
                final String uname = data.getString("uname");
                boolean isFirstLogin = data.optBoolean("is_register", false);   //是否第一次登录
                underAgeHelper = new LoginHelper((Activity) getViewContext());
                // The listener runs the save, dismiss and callback steps, and the password here is
                // read from the phone tab's field.
                underAgeHelper.requestShowUnderAgeView(SDKSettings.uid, uname, mobilePasswordInput.getText().toString(), new LoginLimitListener() {
                    @Override
                    public void isLoginLimit(boolean isLogin) {
                        SDKEntry.getSdkInstance().isLogin = true;
                        // Name and password go to the "deepsea" preferences. saveUserToDb then
                        // replaces this name's row before the dialog closes, and the SDK callback
                        // receives {"uid":..., "token":...}.
                        SharedPreferences.Editor editor = getViewContext().getSharedPreferences("deepsea", Context.MODE_PRIVATE).edit();
                        final String pwd = mobilePasswordInput.getText().toString();
                        editor.putString("username", uname);
                        editor.putString("password", pwd);
                        editor.putString("isPush", "true");
                        editor.apply();

                        saveUserToDb(uname, pwd, time, "1");

                        dismissDiglogView();
                        JSONObject param = new JSONObject();
                        try {
                            param.put("uid", uid);
                            param.put("token", tokenid);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        SDKEntry.getSdkInstance().getCallBack().onLoginCallback(true, param.toString());
                    }
                }, true);
            } catch (JSONException e) {
                e.printStackTrace();
                ToastUtil.show(getViewContext(), response);
                SDKEntry.getSdkInstance().getCallBack().onLoginCallback(false, response);
            }

        } else {
            // Any non-zero code is a failed login: the response is shown and passed to the
            // callback, and the SDK's isLogin is cleared.
            ToastUtil.show(getViewContext(), response);
            SDKEntry.getSdkInstance().getCallBack().onLoginCallback(false, response);
            SDKEntry.getSdkInstance().isLogin = false;
        }
    }
    //手机注册
    @Override
    public void receiveUserPhoneRegist(int codeInt, String response) {
        SHLog.i("receiveUserPhoneRegist==code==" + codeInt);
        if (codeInt == 0) {
            // On 0 the response itself is the token; the countdown is stopped, and the phone-tab
            // name and password are sent with the token to finish registration.
            registerToken = response;
            cancelCountDown();
            String pwd = mobilePasswordInput.getEditableText().toString();
            final String userName = mobileInput.getEditableText().toString();
            mPresenter.userPhoneFinishRegist(getViewContext(), userName, pwd, registerToken);
        } else if (codeInt == -7) {
            // -7 and -8 map to localized already-bound messages, -4 shows the server text, and any
            // other code shows the generic code-failure message.
            ToastUtil.show(getViewContext(), getViewContext().getString(ResourceUtil.getStringId(getViewContext(), "shsdk_phone_has_band")));
        } else if (codeInt == -8) {
            ToastUtil.show(getViewContext(), getViewContext().getString(ResourceUtil.getStringId(getViewContext(), "shsdk_account_has_band")));
        } else if (codeInt == -4) {
            ToastUtil.show(getViewContext(), response);
        } else {
            ToastUtil.show(getViewContext(), getViewContext().getString(ResourceUtil.getStringId(getViewContext(), "shsdk_input_phone_code_fail")));
        }
    }
    @Override
    public void receiveUserPhoneSetPwd(int codeInt, String response) {
        try{
            SHLog.i("receiveUserPhoneSetPwd==code==" + codeInt);
            // The password is read from the field rather than the response, so the field must
            // still hold what the user typed.
            final String pwd = mobilePasswordInput.getText().toString();
            if (codeInt == 0) {

                JSONObject data = new JSONObject(response);
                final String uname = data.getString("uname");
                // uid and token fall back to empty strings if missing, while a missing uname ends
                // in the catch below.
                SDKSettings.uid = data.optString("uid");
                SDKSettings.token = data.optString("tokenid");

                SharedPreferences.Editor editor = getViewContext().getSharedPreferences("deepsea", Context.MODE_PRIVATE).edit();
                editor.putString("username", uname);
                editor.putString("password", pwd);
                editor.commit();

                final String time = "" + System.currentTimeMillis();
                DatabaseHelper databaseHelper = new DatabaseHelper(getViewContext());
                // Unlike saveUserToDb, this inserts without deleting an earlier row and also sets
                // restime to the same time and logincount to 0. Quotes in the name and password
                // are doubled by escapeSql.
                String sql = "insert into user(name,pwd,time,restime,logincount) values('" +
                        escapeSql(uname) + "','" + escapeSql(pwd) + "','" + time + "','" + time + "',0)";
                databaseHelper.excuteSql(sql);
                // Logs in through the presenter with the new name and password.
                mPresenter.receiveUserLogin(getViewContext(), uname, pwd);
            } else if (codeInt == -4) {
                ToastUtil.show(getViewContext(), response);
            } else if (codeInt == -99) {
                ToastUtil.show(getViewContext(), getViewContext().getString(ResourceUtil.getStringId(getViewContext(), "sh_register_fail_tip")));
            } else{
                ToastUtil.show(getViewContext(), response);
            }
        }catch (JSONException e){
            ToastUtil.show(getViewContext(), "注册失败！error="+e.toString());
            e.printStackTrace();
        }


    }

    /**
     * Handles the account-registration reply. On 0 it stores uid and token globally and may open
     * ForceNoticeDialog. It then runs the under-age check, whose listener saves the credentials,
     * calls AdvertiseManager's registration, reports login success and closes the dialog. -4 with
     * USER_EXISTS, -99 and -12 get their own handling; other codes show the response.
     */
    @Override
    public void receiveUserRegist(int codeInt, String response, String param) {
        SHLog.i("receiveUserRegist==code==" + codeInt);
        // Logged for every reply, failures included, before the code is checked.
        Log.i("SHTest", "{\"action\":\"注册成功\"}");
        if (codeInt == 0) {
            try {
                JSONObject data = new JSONObject(response);
                final String uid = data.getString("uid");

                final String time = "" + System.currentTimeMillis();
                final String tokenid = data.getString("tokenid");
                final String uname = data.getString("uname");
                boolean isFirstLogin = data.optBoolean("is_register", false);   //是否第一次登录

                SDKSettings.uid = uid;
                SDKSettings.token = tokenid;
                // A non-empty lb_title opens ForceNoticeDialog before the under-age check starts.
                if (!SDKSettings.lb_title.equals("")) {
                    DialogManager.getInstance().startDialogView(getViewContext(), ForceNoticeDialog.class);
                }

                underAgeHelper = new LoginHelper((Activity) getViewContext());
                // The password comes from the account tab's field, the same one register sent.
                underAgeHelper.requestShowUnderAgeView(SDKSettings.uid, uname, passwordInput.getText().toString(), new LoginLimitListener() {
                    @Override
                    public void isLoginLimit(boolean isLogin) {
                        SDKEntry.getSdkInstance().isLogin = true;
                        SharedPreferences.Editor editor = getViewContext().getSharedPreferences("deepsea", Context.MODE_PRIVATE).edit();
                        final String pwd = passwordInput.getText().toString();
                        editor.putString("username", uname);
                        editor.putString("password", pwd);
                        editor.putString("isPush", "true");
                        editor.commit();

                        saveUserToDb(uname, pwd, time, "1");

                        dismissDiglogView();
                        AdvertiseManager.defaultManager(getViewContext()).registration((Activity) getViewContext());
                        JSONObject param = new JSONObject();
                        try {
                            param.put("uid", uid);
                            param.put("token", tokenid);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        SDKEntry.getSdkInstance().getCallBack().onLoginCallback(true, param.toString());

                        ToastUtil.show(getViewContext(), getViewContext().getString(ResourceUtil.getStringId(getViewContext(), "shsdk_regist_suc")));
                        dismissDiglogView();
                    }
                }, true);
            } catch (JSONException e) {
                e.printStackTrace();
                ToastUtil.show(getViewContext(), response);
                SDKEntry.getSdkInstance().getCallBack().onLoginCallback(false, response);
            }

        } else if (codeInt == -4) {
            if (response.equals("USER_EXISTS")) {
                ToastUtil.show(getViewContext(), getViewContext().getString(ResourceUtil.getStringId(getViewContext(), "sh_user_existed")));
            } else {
                ToastUtil.show(getViewContext(), response);
            }
        } else if (codeInt == -99) {
            ToastUtil.show(getViewContext(), getViewContext().getString(ResourceUtil.getStringId(getViewContext(), "sh_register_fail_tip")));
        } else if (codeInt == -12) {
            // -12 takes the name and password from the request parameters rather than the
            // response, saves them, and shows the response text.
            saveCredentialsAndShow(response, param);
        } else {
            ToastUtil.show(getViewContext(), response);
        }
    }

    //获取验证码
    private void requestVerifyCode() {
        // The number is sent as typed; the reply arrives in receiveUserGetRegistCode.
        String phoneNumber = mobileInput.getText().toString();
        mPresenter.userGetRegistCode(getViewContext(), phoneNumber);
    }

    //手机注册
    private void registerByPhone() {
        if (!agreementCheckBox.isChecked()) {
            ToastUtil.show(getViewContext(), "请先同意条款");
            return;
        }
        final String userName = mobileInput.getText().toString();
        // rePwd1 holds the verification code field's text. The password in pwd1 is not sent here;
        // receiveUserPhoneRegist reads it from the field again once the code is accepted.
        String rePwd1 = verifyCodeInput.getText().toString();
        String pwd1 = mobilePasswordInput.getText().toString();
        mPresenter.userPhoneRegist(getViewContext(), userName, rePwd1);
    }
    @Override
    protected RegistrationPresenter CreatePresenter() {
        return new RegistrationPresenter();
    }

    private void setupTabs(ViewHolder holder) {
        LayoutInflater mLayoutInflater = ((Activity)getViewContext()).getLayoutInflater();
        // TabHost.setup must run before addTab when the host is found by id rather than through a
        // TabActivity.
        tabHost = holder.getView(android.R.id.tabhost);
        tabHost.setup();

        Context context = getViewContext();
        View indicatorView1 = mLayoutInflater.inflate(ResourceUtil.getLayoutId(context, "sh_tabhost_tab_layout"), null);
        TextView tab1Text = indicatorView1.findViewById(ResourceUtil.getId(context, "title"));
        tab1Text.setText("1秒注册");
        // Tag "tab1" is index 0, the account tab that onClick routes to register; "tab2" is index
        // 1, the phone tab.
        tabHost.addTab(tabHost.newTabSpec("tab1").setIndicator(indicatorView1).setContent(ResourceUtil.getId(getViewContext(), "tab1")));
        View indicatorView2 = mLayoutInflater.inflate(ResourceUtil.getLayoutId(context,"sh_tabhost_tab_layout"), null);
        TextView tab2Text = indicatorView2.findViewById(ResourceUtil.getId(context, "title"));
        tab2Text.setText("手机注册");
        tabHost.addTab(tabHost.newTabSpec("tab2").setIndicator(indicatorView2).setContent(ResourceUtil.getId(getViewContext(), "tab2")));

        tabHost.setCurrentTab(0);
        // The listener is attached after setCurrentTab(0), so the first styling comes from the
        // explicit call below.
        tabHost.setOnTabChangedListener(this);
        updateTabStyle(0);
    }
    private void updateTabStyle(int currentTab){
        // Each indicator inflated in setupTabs has an underline image and a title. The one at
        // currentTab gets a visible underline and #222222 text, and the rest get an invisible
        // underline and #868686.
        TabWidget tabWidget = tabHost.getTabWidget();

        int count = tabWidget.getChildCount();

        for (int i = 0; i < count; i++) {
            View indicatorView = tabWidget.getChildAt(i);

            ImageView underlineImage = indicatorView.findViewById(ResourceUtil.getId(getViewContext(), "underline"));
            int underlineVisibility = View.INVISIBLE;
            if (currentTab == i) {
                underlineVisibility = View.VISIBLE;
            }
            underlineImage.setVisibility(underlineVisibility);

            TextView titleText = indicatorView.findViewById(ResourceUtil.getId(getViewContext(), "title"));
            String titleColor = "#868686";
            if (currentTab == i) {
                titleColor = "#222222";
            }
            titleText.setTextColor(Color.parseColor(titleColor));
        }
    }
    //用户登录信息保存到数据库
    private void saveUserToDb(final String uname, final String pwd, final String time, String real_name_check) {

        // Deleting by name first leaves one row per user. The new row records name, password, time
        // and real_name_check, which goes in the realname column; callers pass "1".
        DatabaseHelper databaseHelper = new DatabaseHelper(getViewContext());
        String sql = "delete from user where name = '"+escapeSql(uname)+"'";
        String sql_fg = "insert into user(name,pwd,time,realname) values('" + escapeSql(uname) + "','" + escapeSql(pwd) +
                "','" + time + "','"+escapeSql(real_name_check)+"')";
        databaseHelper.excuteSql(sql);
        databaseHelper.excuteSql(sql_fg);
    }

    //转义单引号，避免拼接SQL时被注入
    private static String escapeSql(String value) {
        // Doubles each single quote, so O'Neil becomes O''Neil inside a quoted SQL literal; null
        // passes through as null.
        return value == null ? null : value.replace("'", "''");
    }

    private void saveCredentialsAndShow(String response, String param) {
        try {
            // The request parameters carry the name under "u" and the password under "t". Missing
            // keys become empty strings, and unparsable JSON skips saving but still shows the
            // response.
            JSONObject paramJson = new JSONObject(param);

            String uname = paramJson.optString("u");
            String pwd = paramJson.optString("t");

            SharedPreferences.Editor editor = getViewContext().getSharedPreferences("deepsea", Context.MODE_PRIVATE).edit();
            editor.putString("username", uname);
            editor.putString("password", pwd);
            editor.putString("isPush", "true");
            editor.apply();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ToastUtil.show(getViewContext(), response);
    }
}
