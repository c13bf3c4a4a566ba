/*
 * Drives the SDKEntry singleton from one fullscreen screen. onCreate sets up the window, points
 * six buttons at one click handler, and starts the SDK. Clicks then call login, logout, pay and
 * role upload, or build an unused ad request. Every lifecycle, activity-result and permission
 * callback is passed to the same sdk field, so that field must be set in onCreate before any of
 * them runs. The uid from a successful login is kept in a field and copied into later pay
 * requests. Back press asks the SDK whether to quit and ends the whole process if it agrees.
 */
package com.sdk.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import com.client.util.GameRoundDialog;
import com.dornebex.bean.AdTypeInfo;
import com.dornebex.bean.GameRoleBean;
import com.dornebex.bean.PayInfo;
import com.dornebex.login.LoginResult;
import com.dornebex.sdk.SDKEntry;
import com.dornebex.sdk.callback.ExitCallback;
import com.dornebex.sdk.callback.InitCallback;
import com.dornebex.sdk.callback.LoginCallback;
import com.dornebex.sdk.callback.LogoutCallback;
import com.dornebex.sdk.callback.PayCallback;

import java.util.HashMap;

public class MainActivity extends Activity implements View.OnClickListener {

    private Button login_btn;
    private Button upload_btn;
    private Button pay_btn;
    private Button userCenter;
    private Button logOut;
    private Button videoReward;
    /**
     * Set only when login reports code 0. It is null before any login and is never cleared, not
     * even on logout, so pay requests carry whatever it holds at that moment.
     */
    private String uid;
    /**
     * Assigned in onCreate. Android runs onCreate before onStart, onResume and the other
     * overrides, and all of them dereference this field.
     */
    private SDKEntry sdk;
    private GameRoundDialog dialog;

    /**
     * Never reassigned in this class, so the payment map always gets this initial value.
     */
    private String uname = "";

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e("TAG", "onCreate: " + getApplicationContext().getApplicationInfo().packageName);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // The layoutInDisplayCutoutMode field exists only from API 28. This branch extends content
        // into the short-edge cutout area and hides the status and navigation bars through system
        // UI flags.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // requestWindowFeature must run before setContentView, or Android throws. That is why
            // both branches call it before the layout is inflated.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
            View decorView = getWindow().getDecorView();
            int opt = decorView.getSystemUiVisibility();
            // OR-ing keeps any visibility flags already set and adds fullscreen, hidden navigation
            // and a layout that spans the full screen.
            opt |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            getWindow().getDecorView().setSystemUiVisibility(opt);
        } else {
            //当前UI沉浸
            getWindow().setFormat(PixelFormat.TRANSLUCENT);
            // Older versions get the legacy fullscreen window flag instead of cutout settings.
            // ADJUST_PAN pans the window rather than resizing the layout when the soft keyboard
            // opens.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        // Lets content draw past the decor view's outline instead of being clipped to it.
        getWindow().getDecorView().setClipToOutline(false);
        setContentView(R.layout.sh_login_dialog_portrait);

        // Each button is bound to the id that onClick switches on. For example, login_btn uses
        // R.id.left, and the first case treats that id as login. Change an id here and its case in
        // the switch must change with it.
        login_btn = findViewById(R.id.left);
        upload_btn = findViewById(R.id.usercenter_commit);
        pay_btn = findViewById(R.id.mainframe_error_viewsub_id);
        logOut = findViewById(R.id.line1);
        userCenter = findViewById(R.id.usercenter_unband_email_commit);
        videoReward = findViewById(R.id.web);

        login_btn.setOnClickListener(this);
        upload_btn.setOnClickListener(this);
        pay_btn.setOnClickListener(this);
        logOut.setOnClickListener(this);
        userCenter.setOnClickListener(this);
        videoReward.setOnClickListener(this);

        sdk = SDKEntry.getSdkInstance();
        // sdkOnCreate gets the activity before initSdk runs, keeping the SDK's create hook ahead
        // of its initialisation.
        sdk.sdkOnCreate(this);
        // Only a successful init is reported, by printing its code. Init errors and failures are
        // dropped, so a failed init shows nothing on screen.
        InitCallback callback = new InitCallback() {
            @Override
            public void onInitError(String msg) {
            }

            @Override
            public void onInitFailed(int code, String data) {
            }

            @Override
            public void onInitSuccess(int code, String msg) {
                System.out.println("code:" + code);
            }
        };
        sdk.initSdk(this, callback, true);

        // The logout outcome is only logged, and uid is not reset here.
        sdk.setSDKLogoutListener(this, new LogoutCallback() {
            @Override
            public void onLogoutSuccess() {
                Log.e("SHL", "LogoutCallback");
            }

            @Override
            public void onLogoutFailed() {
            }
        });
    }

    @Override
    public void onClick(View v) {
        // One listener serves all six buttons and dispatches on the clicked view's id.
        switch (v.getId()) {
            case R.id.left:
                sdk.login(this, new LoginCallback() {

                    @Override
                    public void onLoginSuccess(int code, LoginResult data) {
                        // Only code 0 counts as a login. Any other code reaching the success
                        // callback is ignored, and uid keeps its previous value.
                        if (code == 0) {
                            uid = data.getUid();
                            Toast.makeText(MainActivity.this, "LoginSuccessed:uid=" + uid, Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onLoginFailed(int code, String msg) {
                        Toast.makeText(MainActivity.this, "LoginFailed:msg=" + msg, Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onLoginError(String msg) {
                        Toast.makeText(MainActivity.this, "LoginError:msg=" + msg, Toast.LENGTH_LONG).show();
                    }
                });

                break;

            case R.id.line1:
                // The result is not handled in this case, and uid stays as it was.
                sdk.logOut();
                break;

            case R.id.mainframe_error_viewsub_id:
                HashMap<String, Object> map = new HashMap<String, Object>();
                String productId = "gtest_pay_01";
                map.put("uid", uid);//sdk 登录返回的id
                map.put("uname", uname);
                map.put("role_id", "11");
                map.put("role_name", "测试");
                map.put("role_level", "1");
                map.put("server_id", "1");
                map.put("server_name", "1");
                map.put("game_no", System.currentTimeMillis() + "");
                map.put("pay_money", "1");
                map.put("order_desc", "111");
                map.put("order_name", "111");
                map.put("product_name", "1元特价包");
                map.put("productId", productId);
                map.put("ext", "111");

                PayInfo payInfo = new PayInfo();
                payInfo.setUid(uid);
                payInfo.setRole_id("11");
                payInfo.setRole_name("测试");
                payInfo.setRole_level("1");
                payInfo.setServer_id("1");
                payInfo.setServer_name("1");
                // The current epoch milliseconds, as text, give each click a fresh game order
                // number.
                payInfo.setGame_no(System.currentTimeMillis() + "");
                payInfo.setPay_money("100");
                payInfo.setOrder_desc("111");
                payInfo.setOrder_name("111");
                payInfo.setProduct_name("1元特价包");
                payInfo.setProduct_id(productId);
                payInfo.setExt("111");
                // Only success shows a toast with the code and message. The failure and error
                // callbacks are empty, so those outcomes pass silently.
                sdk.pay(payInfo, new PayCallback() {
                    @Override
                    public void onPaySuccess(int code, String msg) {
                        Toast.makeText(MainActivity.this, "code=" + code + ",msg=" + msg, Toast.LENGTH_LONG).show();

                    }


                    @Override
                    public void onPayFailed(int code, String msg) {
                    }

                    @Override
                    public void onPayError(String msg) {

                    }
                }, this);

                break;
            case R.id.usercenter_commit:

                // The two upload buttons send the same role data. The only difference is the type
                // string: "3" here and "2" in the next case.
                GameRoleBean bean = new GameRoleBean();
                bean.setType("3");
                bean.setRoleid("11");
                bean.setRolename("测试");
                bean.setLevel("1");
                bean.setServer_id("1");
                bean.setServer_name("1");
                bean.setHasGold("10");
                bean.setVip("1");
                bean.setRoleCreateTime(System.currentTimeMillis() + "");// unix 时间戳
                bean.setSword("1000");
                bean.setExt("ext");

                sdk.uploadUserInfo(this, bean);
                break;

            case R.id.usercenter_unband_email_commit:

                GameRoleBean bean1 = new GameRoleBean();
                bean1.setType("2");
                bean1.setRoleid("11");
                bean1.setRolename("测试");
                bean1.setLevel("1");
                bean1.setServer_id("1");
                bean1.setServer_name("1");
                bean1.setHasGold("10");
                bean1.setVip("1");
                bean1.setRoleCreateTime(System.currentTimeMillis() + "");// unix 时间戳
                bean1.setSword("1000");
                bean1.setExt("ext");
                sdk.uploadUserInfo(this, bean1);
                break;
            case R.id.web:

                AdTypeInfo adTypeInfo = new AdTypeInfo();
                adTypeInfo.setVideo("default");

                break;
        }

    }


    @Override
    protected void onStart() {
        // onStart, onStop and onDestroy call the SDK before super, while onPause, onRestart and
        // onResume call it after super. Keep each order as it is when editing.
        sdk.sdkOnStart(this);
        super.onStart();
    }

    @Override
    protected void onStop() {
        sdk.sdkOnStop(this);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        sdk.sdkOnDestroy(this);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        sdk.sdkOnPause(this);
    }

    @Override
    public void onRestart() {
        super.onRestart();
        sdk.sdkOnRestart(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        sdk.sdkOnResume(this);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is passed on unfiltered, so the SDK sees all request codes, including any
        // this activity might use itself.
        sdk.handleResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // super is never called, so back never finishes the activity by default. Only when the SDK
        // reports canExit true does System.exit(0) end the whole process.
        sdk.exitGame(this, new ExitCallback() {
            @Override
            public void onExit(boolean canExit) {
                if (canExit) {
                    System.exit(0);
                }
            }
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResult) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResult);
        // Permission results go to the SDK after the framework handler, with the same arrays
        // unchanged.
        sdk.onRequestPermissionsResult(this, requestCode, permissions, grantResult);
    }

}
