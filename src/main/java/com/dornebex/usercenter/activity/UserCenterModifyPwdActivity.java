/*
 * Sends a password change for the current account through ModifyPwdPresenter. On success it writes
 * the new password to the deepsea shared preferences and to the local user table, then returns to
 * UserCenterActivity. The account and new password are saved in fields at click time. The success
 * reply therefore stores exactly what was submitted, not what the inputs hold later.
 */
package com.dornebex.usercenter.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dornebex.base.BaseActivity;
import com.dornebex.usercenter.ModifyPwdContract;
import com.dornebex.usercenter.ModifyPwdPresenter;
import com.dornebex.util.DatabaseHelper;
import com.dornebex.util.ResourceUtil;
import com.dornebex.util.SDKSettings;
import com.dornebex.util.ToastUtil;
import com.dornebex.util.Utils;

public class UserCenterModifyPwdActivity extends BaseActivity<ModifyPwdContract, ModifyPwdPresenter> implements ModifyPwdContract, View.OnClickListener {

    private EditText oldPwdInput;
    private EditText newPwdInput;
    private EditText confirmPwdInput;
    private TextView commitButton;
    private TextView accountView;
    /**
     * Both fields are set in onClick and read in receiveUserModifyPwd, and they stay null until
     * the commit button has been pressed.
     */
    private String account;
    private String newPassword;

    @Override
    protected int getLayoutId() {
        return ResourceUtil.getLayoutId(this, "sh_user_modify_pwd");
    }

    @Override
    protected void initViews() {
        getRightButton().setVisibility(View.INVISIBLE);
        getTitleView().setText(getString(ResourceUtil.getStringId(this, "shsdk_modify_pwd_ing")));
        baseSetContentView(null);
        oldPwdInput = findViewById(ResourceUtil.getId(this, "et_pwd_input"));
        newPwdInput = findViewById(ResourceUtil.getId(this, "et_new_pwd_input"));
        confirmPwdInput = findViewById(ResourceUtil.getId(this, "et_confirm_new_pwd_input"));
        commitButton = findViewById(ResourceUtil.getId(this, "iv_usercenter_commit"));
        accountView = findViewById(ResourceUtil.getId(this, "tv_account_number"));
        accountView.setText(SDKSettings.uname);
        commitButton.setOnClickListener(this);
    }

    @Override
    protected ModifyPwdPresenter createPresenter() {
        return new ModifyPwdPresenter();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        Log.i("SHLog", "(UserCenterModifyPwdActivity) 触发点击事件");
        if (id == ResourceUtil.getId(this, "ib_center_back")) {
            finish();
        } else if (id == ResourceUtil.getId(this, "iv_usercenter_commit")) {
            account=SDKSettings.uname;
            newPassword = newPwdInput.getEditableText().toString();
            Log.i("SHLog","(UserCenterModifyPwdActivity) 点击了确认修改, account : " + account);
            // The old, new and confirm values go to the presenter unchanged. Whether the new
            // password matches the confirmation is not checked in this class.
            presenter.userModifyPwd(this, account, oldPwdInput.getEditableText().toString(),
                    newPassword,
                    confirmPwdInput.getEditableText().toString());
        }
    }

    @Override
    public void receiveUserModifyPwd(int status, String jsonStr) {
        // Statuses other than 0, -1, -2 and -9 show no message.
        if (status == 0) {
            ToastUtil.show(this, getString(ResourceUtil.getStringId(this,"shsdk_modify_pwd_success")));

            SharedPreferences sp=getSharedPreferences("deepsea",MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putString("password",newPassword);
            // commit writes synchronously, so the stored password is saved before the next screen
            // starts.
            editor.commit();

            DatabaseHelper helper=new DatabaseHelper(UserCenterModifyPwdActivity.this);
            // The row's time column is set to the current epoch milliseconds together with the new
            // password. Only rows whose name equals the submitted account are changed.
            long time = System.currentTimeMillis();
            // Both string values go through escapeSql. The timestamp is a long and is concatenated
            // as digits.
            helper.excuteSql("update user set time = '" + time + "',pwd = '" + escapeSql(newPassword) + "' where name = '" + escapeSql(account) + "'");

            Bundle bundle=new Bundle();
            bundle.putString("status","usercenter");
            // Same return path as the other user-center screens: clear-top back to
            // UserCenterActivity with the status extra set to usercenter.
            Utils.startActivity(this, UserCenterActivity.class, bundle, Intent.FLAG_ACTIVITY_CLEAR_TOP);
        } else if (status == -1) {
            ToastUtil.show(this, getString(ResourceUtil.getStringId(this,"shsdk_modify_pwd_fail")));
        } else if (status == -2) {
            ToastUtil.show(this, getString(ResourceUtil.getStringId(this,"shsdk_http_param_error")));
        } else if (status == -9) {
            ToastUtil.show(this, getString(ResourceUtil.getStringId(this,"shsdk_input_wrong_pwd")));
        }
    }

    // Doubles single quotes so the value stays inside an SQL string literal.
    private static String escapeSql(String value) {
        return value == null ? null : value.replace("'", "''");
    }
}
