/*
 * Two-tab login dialog: the first tab signs in with account and password, the second with mobile
 * number and SMS code, and both are pre-filled from the deepsea SharedPreferences. Clicks pass
 * through onClick to LoginDialogPresenter, which validates, sends the request and calls back
 * receiveUserLogin, receiveMobileLogin or receiveVerifyCode. A successful reply fills
 * SDKSettings.uid and token, then LoginHelper's under-age check runs and its listener finishes the
 * login: saving credentials, recording the user in the local database, dismissing, notifying the
 * advertise manager and sending uid and token to the SDK callback. A sent code starts a 60-second
 * countdown on the code button.
 */
package com.dornebex;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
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

public class LoginDialog extends BaseDialog<LoginView, LoginDialogPresenter> implements LoginView,
        View.OnClickListener, TabHost.OnTabChangeListener {

    private LoginHelper underAgeHelper;
    private EditText accountEdit;
    private EditText passwordEdit;
    private EditText mobileEdit;
    private EditText verifyCodeEdit;
    /**
     * Tags only name the tabs; onClick picks the login path by tab index, where index 0 is the
     * account tab because it is added first.
     */
    private final String accountTabTag = "account";
    private final String mobileTabTag = "mobile";
    private TabHost tabHost;
    private TextView getCodeButton;
    /**
     * Countdown for the code button: 60 000 ms in total, one tick every 1 000 ms.
     */
    private final long codeTimeoutMillis = 60 * 1000;
    private final long codeIntervalMillis = 1000;
    private AdvertiseManager advertiseManager = null;

    public LoginDialog(Context context) {
        super(context, ResourceUtil.getStyleId(context, "sh_dialog"));
    }

    @Override
    protected int getLayoutResId() {
        return ResourceUtil.getLayoutId(getViewContext(), "sh_new_login_view");
    }

    @Override
    protected void init(ViewHolder holder) {
        // 设置点击监听
        holder.getView(ResourceUtil.getId(getViewContext(), "login")).setOnClickListener(this);
        getCodeButton = holder.getView(ResourceUtil.getId(getViewContext(), "get_verify_code"));
        getCodeButton.setOnClickListener(this);

        // 获取账号编辑框
        accountEdit = holder.getView(ResourceUtil.getId(getViewContext(), "account"));
        passwordEdit = holder.getView(ResourceUtil.getId(getViewContext(), "password"));
        mobileEdit = holder.getView(ResourceUtil.getId(getViewContext(), "mobile"));
        verifyCodeEdit = holder.getView(ResourceUtil.getId(getViewContext(), "verify_code"));
        // Same preferences file the success listeners write, so the last account, password and
        // mobile reappear on the next open; missing keys leave the fields empty.
        SharedPreferences sp = getViewContext().getSharedPreferences("deepsea", Context.MODE_PRIVATE);

        // 从SharedPreferences获取手机号并填充到手机号编辑框
        mobileEdit.setText(sp.getString("mobile", ""));

        // 从SharedPreferences获取用户名并填充到账号编辑框
        String userName = sp.getString("username", "");
        accountEdit.setText(userName);

        // 从SharedPreferences获取密码并填充到密码编辑框
        String pass = sp.getString("password", "");
        passwordEdit.setText(pass);


        TextView forge = holder.getView(ResourceUtil.getId(getViewContext(), "registration"));
        forge.setOnClickListener(this);
        // The underline spans the whole label, from index 0 to its length.
        SpannableString ss = new SpannableString("1秒注册");
        ss.setSpan(new UnderlineSpan(), 0, ss.length(), 0);
        forge.setText(ss);
        forge.setOnClickListener(this);

        TextView forgePassword = holder.getView(ResourceUtil.getId(getViewContext(), "forget"));
        forgePassword.setOnClickListener(this);

        // Tabs are built after every field lookup, so tabHost is set before any tab change or
        // login click reads it.
        initTabs(holder);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Ids are resolved by name on each click and compared against the clicked view's id.
        if (id == ResourceUtil.getId(getViewContext(), "login")) {
            // Index 0 is the account tab; any other index is the mobile tab.
            if (tabHost.getCurrentTab() == 0) {
                loginWithAccount();
            } else {
                loginWithMobile();
            }

        } else if (id == ResourceUtil.getId(getViewContext(), "get_verify_code")) {
            requestVerifyCode();

        } else if (id == ResourceUtil.getId(getViewContext(), "registration")) {
            // The next dialog is started before this one is dismissed.
            DialogManager.getInstance().startDialogView(getViewContext(), RegistrationDialog.class);
            dismissDiglogView();

        } else if (id == ResourceUtil.getId(getViewContext(), "forget")) {
            DialogManager.getInstance().startDialogView(getViewContext(), PasswordDialog.class);
            dismissDiglogView();
        }
    }

    @Override
    public void onTabChanged(String tabId) {
        // tabId is ignored; indicators are repainted from the current index.
        updateTabIndicators(tabHost.getCurrentTab());
    }

    @Override
    public void receiveMobileLogin(int responseCode, String result) {
        // Code 0 means success; any other code toasts the reply text, reports failure to the SDK
        // callback and clears isLogin.
        if (responseCode == 0) {
            try {
                // getString throws JSONException when uid, tokenid or uname is absent, which lands
                // in the catch below: the raw reply is toasted and failure reported.
                JSONObject jsonObject = new JSONObject(result);

                // 用户ID
                final String uid = jsonObject.getString("uid");

                // The time is taken when the reply arrives, not when the under-age listener later
                // runs, and is kept as decimal millisecond text.
                final String timeMillis = System.currentTimeMillis() + "";
                // 用户token ID
                final String token = jsonObject.getString("tokenid");
                final String userName = jsonObject.getString("uname");

                // 是否为新账号
                boolean isRegister = jsonObject.optBoolean("is_register", false);


                // Stored globally before the under-age check so the helper and later SDK calls see
                // this user.
                SDKSettings.uid = uid;
                SDKSettings.token = token;
                // 弹出未成年的自动弹出窗口
                underAgeHelper = LoginHelper.getInstance((Activity) getViewContext());
                // Login completes only inside this listener, so if it is never invoked the dialog
                // stays open and no success callback fires. The password passed is the account
                // tab's field text.
                underAgeHelper.requestShowUnderAgeView(SDKSettings.uid, userName,
                        passwordEdit.getText().toString(), new LoginLimitListener() {
                            @Override
                            public void isLoginLimit(boolean isLoginLimit) {
                                // The isLoginLimit flag is not read; the same completion runs for
                                // either value.
                                SDKEntry.getSdkInstance().isLogin = true;
                                // 保存手机号
                                SharedPreferences sp = getViewContext().getSharedPreferences("deepsea",
                                        Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor = sp.edit();
                                // 手机号登录没有密码，不记录账号页的密码
                                String pass = "";
                                String mobile = mobileEdit.getText().toString();
                                // Mobile logins record an empty password in the user table and
                                // leave the saved account password preference as it was.
                                editor.putString("mobile", mobile);
                                editor.putString("isPush", "true");
                                // commit writes synchronously, unlike apply on the account path.
                                editor.commit();

                                saveUserRecord(userName, pass, timeMillis, "1");
                                dismissDiglogView();

                                // The advertise manager is told of the login after the dialog is
                                // dismissed, using the same activity.
                                advertiseManager = AdvertiseManager.defaultManager(getViewContext());
                                advertiseManager.login((Activity) getViewContext());

                                // The success payload is a JSON object sent as text, e.g.
                                // {"uid":"42","token":"t1"}.
                                JSONObject b = new JSONObject();
                                try {
                                    b.put("uid", uid);
                                    b.put("token", token);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                SDKEntry.getSdkInstance().getCallBack().onLoginCallback(true, b.toString());
                            }
                        }, true);


            } catch (JSONException e) {
                e.printStackTrace();
                ToastUtil.show(getViewContext(), result);
                SDKEntry.getSdkInstance().getCallBack().onLoginCallback(false, result);
            }
        } else {
            ToastUtil.show(getViewContext(), result);
            SDKEntry.getSdkInstance().getCallBack().onLoginCallback(false, result);
            SDKEntry.getSdkInstance().isLogin = false;
        }
    }

    @Override
    public void receiveUserLogin(int responseCode, String result) {
        SHLog.i("receiveUserLogin==code==" + responseCode + "===response==" + result);

        if (responseCode == 0) {
            try {
                JSONObject jsonObject = new JSONObject(result);

                // 用户ID
                final String uid = jsonObject.getString("uid");
                final String timeMillis = System.currentTimeMillis() + "";
                // 用户token ID
                final String token = jsonObject.getString("tokenid");
                final String userName = jsonObject.getString("uname");

                // 是否为新账号
                boolean isRegister = jsonObject.optBoolean("is_register", false);


                SDKSettings.uid = uid;
                SDKSettings.token = token;
                // 弹出未成年的自动弹出窗口
                underAgeHelper = LoginHelper.getInstance((Activity) getViewContext());
                underAgeHelper.requestShowUnderAgeView(SDKSettings.uid, userName, passwordEdit.getText().toString(),
                        new LoginLimitListener() {
                            @Override
                            public void isLoginLimit(boolean isLoginLimit) {
                                SDKEntry.getSdkInstance().isLogin = true;

                                // 保存用户名和密码
                                SharedPreferences sp = getViewContext().getSharedPreferences("deepsea",
                                        Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor = sp.edit();
                                // 获取密码框的输入值
                                String pass = passwordEdit.getText().toString();
                                // Password is read from the field when the listener runs, so text
                                // edited while the under-age view was open is what gets saved.
                                editor.putString("username", userName);
                                editor.putString("password", pass);
                                editor.putString("isPush", "true");
                                // apply queues the disk write; later reads of these preferences
                                // see the new values at once.
                                editor.apply();

                                // 保存用户登录记录
                                saveUserRecord(userName, pass, timeMillis, "1");
                                dismissDiglogView();

                                advertiseManager = AdvertiseManager.defaultManager(getViewContext());
                                advertiseManager.login((Activity) getViewContext());

                                JSONObject b = new JSONObject();
                                try {
                                    b.put("uid", uid);
                                    b.put("token", token);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                SDKEntry.getSdkInstance().getCallBack().onLoginCallback(true, b.toString());
                            }
                        }, true);

            } catch (JSONException e) {
                e.printStackTrace();
                ToastUtil.show(getViewContext(), result);
                SDKEntry.getSdkInstance().getCallBack().onLoginCallback(false, result);
            }
        } else {
            ToastUtil.show(getViewContext(), result);
            SDKEntry.getSdkInstance().getCallBack().onLoginCallback(false, result);
            SDKEntry.getSdkInstance().isLogin = false;
        }
    }

    @Override
    public void receiveVerifyCode(int responseCode, String result) {
        if (responseCode == 0) {
            // The button shows 60s and stays disabled until onFinish re-enables it, so it cannot
            // start a second countdown meanwhile.
            getCodeButton.setEnabled(false);
            getCodeButton.setText("60s");
            countDownTimer.start();

        } else {
            ToastUtil.show(getViewContext(), result);
            // A failed code request also clears isLogin.
            SDKEntry.getSdkInstance().isLogin = false;
        }
    }

    /**
     * The presenter rejects an empty number with a toast and sends nothing.
     */
    private void requestVerifyCode() {
        String mobile = mobileEdit.getText().toString();
        mPresenter.getVerifyCode(getViewContext(), mobile);
    }

    private void loginWithAccount() {
        String userName = accountEdit.getText().toString();
        String userPassword = passwordEdit.getText().toString();
        mPresenter.userLogin(getViewContext(), userName, userPassword);
    }

    private void loginWithMobile() {
        String mobile = mobileEdit.getText().toString();
        String pin = verifyCodeEdit.getText().toString();
        mPresenter.mobileLogin(getViewContext(), mobile, pin);
    }

    /**
     * Each tick floors the remaining time to whole seconds, e.g. 59 400 ms shows 59s; onFinish
     * restores the sh_get_code string resource.
     */
    private CountDownTimer countDownTimer = new CountDownTimer(codeTimeoutMillis, codeIntervalMillis) {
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
                    // setText(int) resolves this as a string resource id.
                    getCodeButton.setText(ResourceUtil.getStringId(getViewContext(), "sh_get_code"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    protected LoginDialogPresenter CreatePresenter() {
        return new LoginDialogPresenter();
    }

    /**
     * Tab order matters: index 0 is account and index 1 is mobile, matching the index check in
     * onClick.
     */
    private void initTabs(ViewHolder holder) {
        // 获取LayoutInflater实例
        LayoutInflater inflater = ((Activity) getViewContext()).getLayoutInflater();
        // 获取TabHost
        tabHost = holder.getView(android.R.id.tabhost);
        // setup() is required before addTab when the TabHost is not hosted by a TabActivity.
        tabHost.setup();


        Context context = getViewContext();
        // 第一个选项卡：账号登录
        View accountTabIndicator = inflater.inflate(ResourceUtil.getLayoutId(context, "sh_tabhost_tab_layout"), null);
        // Each tab inflates its own copy of sh_tabhost_tab_layout, which must hold the title and
        // underline views read in updateTabIndicators.
        TextView accountTabTitle = accountTabIndicator.findViewById(ResourceUtil.getId(context, "title"));
        accountTabTitle.setText("账号登录");
        TabHost.TabSpec spec = tabHost.newTabSpec(accountTabTag)
                .setIndicator(accountTabIndicator)
                .setContent(ResourceUtil.getId(getViewContext(), "tab1"));
        tabHost.addTab(spec);

        // 第二个选项卡：手机登录
        View mobileTabIndicator = inflater.inflate(ResourceUtil.getLayoutId(context, "sh_tabhost_tab_layout"), null);
        TextView mobileTabTitle = mobileTabIndicator.findViewById(ResourceUtil.getId(context, "title"));
        mobileTabTitle.setText("手机登录");
        spec = tabHost.newTabSpec(mobileTabTag)
                .setIndicator(mobileTabIndicator)
                .setContent(ResourceUtil.getId(getViewContext(), "tab2"));
        tabHost.addTab(spec);

        // Selecting tab 0 before the listener is registered fires no onTabChanged, so the
        // indicators are painted explicitly just after.
        tabHost.setCurrentTab(0);
        tabHost.setOnTabChangedListener(this);
        updateTabIndicators(0);
        setCancelable(false);
    }

    private void updateTabIndicators(int currentIndex) {
        TabWidget tabWidget = tabHost.getTabWidget();
        int tabCount = tabWidget.getChildCount();
        // The selected indicator shows its underline and a dark title; the others hide the
        // underline but keep its space and use a grey title.
        for (int i = 0; i < tabCount; i++) {
            View indicatorView = tabWidget.getChildAt(i);
            ImageView underlineIndicator = indicatorView.findViewById(ResourceUtil.getId(getViewContext(), "underline"));
            underlineIndicator.setVisibility(currentIndex == i ? View.VISIBLE : View.INVISIBLE);
            TextView tabTitle = indicatorView.findViewById(ResourceUtil.getId(getViewContext(), "title"));
            tabTitle.setTextColor(Color.parseColor(currentIndex == i ? "#222222" : "#868686"));
        }
    }

    /**
     * Delete-then-insert means a repeat login under the same name replaces that name's earlier row
     * with the new password and time instead of adding another.
     */
    private void saveUserRecord(String username, String password, String time, String realname) {
        DatabaseHelper dbHelper = new DatabaseHelper(getViewContext());
        String delSql = "delete from user where name = '" + escapeSql(username) + "'";
        String sql = "insert into user(name,pwd,time,realname) values('" + escapeSql(username) + "','"
                + escapeSql(password) + "','" + escapeSql(time) + "','" + escapeSql(realname) + "')";

        // 先删除相同账号的记录
        dbHelper.excuteSql(delSql);
        // 再插入记录
        dbHelper.excuteSql(sql);
    }

    // 转义SQL字符串字面量中的单引号
    private static String escapeSql(String value) {
        // Doubling single quotes keeps the value inside its literal, e.g. O'Neil becomes O''Neil;
        // null stays null and then concatenates as the word null.
        return value == null ? null : value.replace("'", "''");
    }

}
