/*
 * A full-screen dialog for changing the account password. init wires the views and pre-fills the
 * account field from stored preferences. The commit click hands the account, old, new and
 * confirmation texts to the presenter, and the contract callback receiveUserModifyPwd handles the
 * result. On status 0 it saves the account and new password to preferences, updates the local user
 * table row and closes. account and newPwd are kept in fields between click and reply, so the
 * success branch saves exactly what was submitted.
 */
package com.dornebex.usercenter;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.dornebex.base.BaseDialog;
import com.dornebex.util.DatabaseHelper;
import com.dornebex.util.ResourceUtil;
import com.dornebex.util.ToastUtil;
import com.dornebex.util.Utils;
import com.dornebex.util.widget.ViewHolder;

public class ModifyPwdView extends BaseDialog<ModifyPwdContract, ModifyPwdPresenter>
        implements ModifyPwdContract, View.OnClickListener {

    private EditText accountEdit;
    private EditText oldPwdEdit;
    private EditText newPwdEdit;
    private EditText confirmEdit;
    private Button confirmButton;
    private ImageView back;
    /**
     * Set at commit time and read on success. Both stay null until the commit button has been
     * clicked once.
     */
    private String account;
    private String newPwd;

    public ModifyPwdView(Context context) {
        super(context, ResourceUtil.getStyleId(context, "sh_fullscreen_dialog"));
    }

    @Override
    protected int getLayoutResId() {
        return ResourceUtil.getLayoutId(getViewContext(), "sh_user_center_modify_pwd_dialog");
    }

    @Override
    protected void init(ViewHolder holder) {
        back = holder.getView(ResourceUtil.getId(getViewContext(), "back"));
        back.setOnClickListener( this);
        accountEdit = holder.getView(ResourceUtil.getId(getViewContext(), "usercenter_account_edit"));
        oldPwdEdit = holder.getView(ResourceUtil.getId(getViewContext(), "old_pwd_edit"));
        newPwdEdit = holder.getView(ResourceUtil.getId(getViewContext(), "new_pwd_edit"));
        confirmEdit = holder.getView(ResourceUtil.getId(getViewContext(), "confirm_pwd_edit"));
        confirmButton = holder.getView(ResourceUtil.getId(getViewContext(), "usercenter_commit"));
        confirmButton.setOnClickListener( this);
        holder.getView(ResourceUtil.getId(getViewContext(), "close")).setOnClickListener( this);
        // Asks for the username under the deepsea name and the username key, which are the ones
        // the success branch writes. A null or empty result leaves the field blank.
        String username = Utils.getSharedPreferences(getViewContext(), "deepsea", "username");
        if (!TextUtils.isEmpty(username)) {
            accountEdit.setText(username);
        }
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        Log.i("SHLog", "(ModifyPwdView) 触发点击事件");

        // Close finishes the activity behind the dialog as well as the dialog, leaving the user
        // center. Back only dismisses the dialog.
        if (viewId == ResourceUtil.getId(getViewContext(), "close")) {
            Activity activity = ((Activity) getViewContext());
            if (activity != null) {
                activity.finish();
            }
            dismissDiglogView();
        } else if (viewId == ResourceUtil.getId(getViewContext(), "back")) {
            dismissDiglogView();
        } else if (viewId == ResourceUtil.getId(getViewContext(), "usercenter_commit")) {
            Log.i("SHLog", "(ModifyPwdView) 点击确认修改");
            // No field is checked here. The raw texts, empty ones included, go straight to the
            // presenter.
            account = accountEdit.getEditableText().toString();
            newPwd = newPwdEdit.getEditableText().toString();
            Log.i("SHLog", "(ModifyPwdView) 点击确认修改，获取参数，account : " + account);
            mPresenter.userModifyPwd(getViewContext(), account, oldPwdEdit.getEditableText().toString(), newPwd, confirmEdit.getEditableText().toString());
        }
    }

    @Override
    public void receiveUserModifyPwd(int status, String msg) {
        // Statuses map to toasts: -1 is a generic failure, -2 a parameter error, -9 a wrong
        // password and 0 success. Any other code shows nothing and leaves the dialog open.
        if(status == -1){
            ToastUtil.show(getViewContext(), getViewContext().getString(ResourceUtil.getStringId(getViewContext(), "shsdk_modify_pwd_fail")));
        }else if(status == -2){
            ToastUtil.show(getViewContext(),getViewContext().getString(ResourceUtil.getStringId(getViewContext(), "shsdk_http_param_error")));
        }else if(status == -9){
            ToastUtil.show(getViewContext(),getViewContext().getString(ResourceUtil.getStringId(getViewContext(), "shsdk_input_wrong_pwd")));
        }else if(status == 0){
            ToastUtil.show(getViewContext(), getViewContext().getString(ResourceUtil.getStringId(getViewContext(), "shsdk_modify_pwd_success")));
            SharedPreferences sharedPreferences = getViewContext().getSharedPreferences("deepsea", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            // The saved password goes with its account's name, so the two stay a pair.
            editor.putString("username", account);
            editor.putString("password", newPwd);
            // commit writes synchronously, so the preferences are stored before the database
            // update below runs.
            editor.commit();
            // Updates the time and password of the row whose name equals the account. If no row
            // matches, no row changes.
            DatabaseHelper helper = new DatabaseHelper(getViewContext());
            // single quotes are doubled so the values stay inside the SQL literals
            helper.excuteSql("update user set time = '" + System.currentTimeMillis() + "',pwd = '" + newPwd.replace("'", "''") + "' where name = '" + account.replace("'", "''") + "'");
            dismissDiglogView();
        }
    }

    @Override
    protected ModifyPwdPresenter CreatePresenter() {
        return new ModifyPwdPresenter();
    }

}
