/*
 * Shows a two-tab dialog for recovering (tab 0) or changing (tab 1) a password, passes the form
 * fields to PasswordPresenter and reacts to the status codes the presenter hands back. init binds
 * the views, fills both account fields from the "deepsea" preferences and builds the tabs. The
 * single confirm button submits whichever tab is current. A successful change is written both to
 * those preferences and to the local user table. Close, back and bind-mobile each open another
 * dialog through DialogManager before dismissing this one.
 */
package com.dornebex;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.DatabaseUtils;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.dornebex.base.BaseDialog;
import com.dornebex.util.DatabaseHelper;
import com.dornebex.util.ResourceUtil;
import com.dornebex.util.ToastUtil;
import com.dornebex.util.widget.ViewHolder;

public class PasswordDialog extends BaseDialog<PasswordView, PasswordPresenter>
        implements PasswordView, View.OnClickListener, TabHost.OnTabChangeListener {

    /**
     * Recover-tab inputs. The contact is read as an email when it contains "@", and as a phone
     * number otherwise.
     */
    private EditText findAccountInput;
    private EditText contactInput;

    /**
     * Modify-tab inputs, passed to the presenter exactly as typed.
     */
    private EditText modifyAccountInput;
    private EditText oldPasswordInput;
    private EditText newPasswordInput;
    private EditText newPasswordConfirmInput;


    private ImageButton closeButton;
    private ImageButton backButton;
    private TextView bindMobileText;
    private Button confirmButton;

    /**
     * Assigned in setupTabs, which init calls last. onClick and onTabChanged depend on it being
     * set.
     */
    private TabHost tabHost;

    public PasswordDialog(Context context) {
        super(context, ResourceUtil.getStyleId(context, "sh_dialog"));
    }

    @Override
    protected PasswordPresenter CreatePresenter() {
        return new PasswordPresenter();
    }

    @Override
    protected int getLayoutResId() {
        return ResourceUtil.getLayoutId(getViewContext(), "sh_new_usercenter_view");
    }

    /**
     * Views are found by resource name through ResourceUtil. The last saved username, or an empty
     * string if none is saved, fills both account fields.
     */
    @Override
    protected void init(ViewHolder holder) {
        final Context context = getViewContext();

        findAccountInput = holder.getView(ResourceUtil.getId(context, "find_account"));
        contactInput = holder.getView(ResourceUtil.getId(context, "contact"));

        modifyAccountInput = holder.getView(ResourceUtil.getId(context, "modify_account"));
        oldPasswordInput = holder.getView(ResourceUtil.getId(context, "old_password"));
        newPasswordInput = holder.getView(ResourceUtil.getId(context, "new_password"));
        newPasswordConfirmInput = holder.getView(ResourceUtil.getId(context, "new_password_confirm"));

        closeButton = holder.getView(ResourceUtil.getId(context, "close"));
        bindMobileText = holder.getView(ResourceUtil.getId(context, "bind_mobile"));
        confirmButton = holder.getView(ResourceUtil.getId(context, "confirm"));
        backButton = holder.getView(ResourceUtil.getId(context, "back"));

        confirmButton.setOnClickListener(this);
        bindMobileText.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        backButton.setOnClickListener(this);

        SharedPreferences preferences = getViewContext().getSharedPreferences("deepsea", Context.MODE_PRIVATE);
        String account = preferences.getString("username", "");
        findAccountInput.setText(account);
        modifyAccountInput.setText(account);

        // The back key and outside touches don't dismiss the dialog, so the buttons below and the
        // presenter results are what close it.
        setCancelable(false);
        setupTabs(holder);

    }

    /**
     * Ids are resolved by name on each click. Confirm goes to recovery when tab 0 is current and
     * to modification for any other tab. Close and back both return to LoginDialog, which is
     * started before this dialog is dismissed.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == ResourceUtil.getId(getViewContext(), "confirm")) {
            if (tabHost.getCurrentTab() == 0) {
                submitFindPwd();
            } else {
                submitModifyPwd();
            }
        } else if (id == ResourceUtil.getId(getViewContext(), "bind_mobile")) {
            DialogManager.getInstance().startDialogView(getViewContext(), BindPhoneDialog.class);
            dismissDiglogView();
        } else if (id == ResourceUtil.getId(getViewContext(), "close")
                || id == ResourceUtil.getId(getViewContext(), "back")) {
            DialogManager.getInstance().startDialogView(getViewContext(), LoginDialog.class);
            dismissDiglogView();
        }
    }

    /**
     * The tab tag passed in is ignored, and the current index drives the indicator update instead.
     */
    @Override
    public void onTabChanged(String name) {
        updateTabIndicator(tabHost.getCurrentTab());
    }


    /**
     * Receives the server code for the recover request. Code 0 picks the mail or phone success
     * text using the same "@" test the presenter applied, then closes the dialog. Codes -1, -2,
     * -10 and -11 show their own error and keep the dialog open. Any other code does nothing.
     */
    @Override
    public void receiveUserFindPwd(int type, String result) {

        if (type == 0) {
            String contact = contactInput.getText().toString();
            if (contact.contains("@")) {
                ToastUtil.show(getViewContext(), getViewContext().getString(ResourceUtil.getStringId(getViewContext(), "shsdk_find_pwd_mail")));
            } else {
                ToastUtil.show(getViewContext(), getViewContext().getString(ResourceUtil.getStringId(getViewContext(), "shsdk_find_pwd_phone")));
            }
            dismissDiglogView();
        } else if (type == -1) {
            ToastUtil.show(getViewContext(), getViewContext().getString(ResourceUtil.getStringId(getViewContext(), "shsdk_find_pwd_fail")));
        } else if (type == -2) {
            ToastUtil.show(getViewContext(), getViewContext().getString(ResourceUtil.getStringId(getViewContext(), "shsdk_find_pwd_param_error")));
        } else if (type == -10) {
            ToastUtil.show(getViewContext(), getViewContext().getString(ResourceUtil.getStringId(getViewContext(), "shsdk_find_pwd_email_error")));
        } else if (type == -11) {
            ToastUtil.show(getViewContext(), getViewContext().getString(ResourceUtil.getStringId(getViewContext(), "shsdk_find_pwd_phone_error")));
        }
    }

    /**
     * Result of the modify request. Only code 0 stores anything and closes the dialog. Codes -1,
     * -2 and -9 show a message and leave the form untouched, and other codes are ignored.
     */
    @Override
    public void receiveUserModifyPwd(int type, String result) {

        if (type == 0) {
            ToastUtil.show(
                    getViewContext(),
                    getViewContext().getString(ResourceUtil.getStringId(getViewContext(), "shsdk_modify_pwd_success"))
            );
            Context context = getViewContext();
            SharedPreferences preferences = context.getSharedPreferences("deepsea", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            // The account and new password are read from the fields as they stand when the
            // response arrives.
            String account = modifyAccountInput.getText().toString();
            String newPwd = newPasswordInput.getText().toString();
            // The saved password goes with its account's name, so the two stay a pair.
            editor.putString("username", account);
            editor.putString("password", newPwd);
            // commit writes synchronously, so the preferences are stored before the table update
            // below runs.
            editor.commit();

            DatabaseHelper databaseHelper = new DatabaseHelper(context);
            // Sets the current time in milliseconds and the new password on the row whose name
            // equals the account. Both strings pass through sqlEscapeString, which quotes them and
            // doubles any embedded single quote. If the account has no row, nothing changes.
            String sql = "update user set time = '" + System.currentTimeMillis() + "',pwd = " + DatabaseUtils.sqlEscapeString(newPwd) + " where name = " + DatabaseUtils.sqlEscapeString(account);
            databaseHelper.excuteSql(sql);
            dismissDiglogView();
        } else if (type == -1) {
            ToastUtil.show(
                    getViewContext(),
                    getViewContext().getString(ResourceUtil.getStringId(getViewContext(), "shsdk_modify_pwd_fail"))
            );
        } else if (type == -2) {
            ToastUtil.show(
                    getViewContext(),
                    getViewContext().getString(ResourceUtil.getStringId(getViewContext(), "shsdk_http_param_error"))
            );
        } else if (type == -9) {
            ToastUtil.show(
                    getViewContext(),
                    getViewContext().getString(ResourceUtil.getStringId(getViewContext(), "shsdk_input_wrong_pwd"))
            );
        }
    }

    private void submitFindPwd() {
        String userName = findAccountInput.getText().toString();
        String param = contactInput.getText().toString();
        mPresenter.userFindPwd(getViewContext(), userName, param);
    }

    private void submitModifyPwd() {
        String userName = modifyAccountInput.getText().toString();
        String oldPwd = oldPasswordInput.getText().toString();
        String newPwd = newPasswordInput.getText().toString();
        String confirmPwd = newPasswordConfirmInput.getText().toString();
        mPresenter.userModifyPwd(getViewContext(), userName, oldPwd, newPwd, confirmPwd);
    }

    /**
     * Both tab indicators are inflated separately from one layout, so each title is its own view.
     * Tab content comes from the "tab1" and "tab2" ids in the dialog layout. The context is cast
     * to Activity to get its inflater.
     */
    private void setupTabs(ViewHolder holder) {
        LayoutInflater layoutInflater = ((Activity) getViewContext()).getLayoutInflater();
        tabHost = holder.getView(android.R.id.tabhost);
        tabHost.setup();

        Context context = getViewContext();
        String layout = "sh_tabhost_tab_layout";
        int layoutId = ResourceUtil.getLayoutId(context, layout);
        String name = "title";
        String content = "tab1";
        TabHost.TabSpec tab1 = tabHost.newTabSpec(content);
        View tabView = layoutInflater.inflate(layoutId, null);
        TextView title = tabView.findViewById(ResourceUtil.getId(context, name));
        title.setText("找回密码");

        tab1.setIndicator(tabView);
        tab1.setContent(ResourceUtil.getId(getViewContext(), "tab1"));
        tabHost.addTab(tab1);

        String content2 = "tab2";
        TabHost.TabSpec tab2 = tabHost.newTabSpec(content2);
        tabView = layoutInflater.inflate(layoutId, null);

        title = tabView.findViewById(ResourceUtil.getId(context, name));
        title.setText("修改密码");

        tab2.setIndicator(tabView);
        tab2.setContent(ResourceUtil.getId(getViewContext(), "tab2"));
        tabHost.addTab(tab2);

        tabHost.setCurrentTab(0);
        tabHost.setOnTabChangedListener(this);
        // setCurrentTab(0) on the first tab doesn't call the listener, so the first indicator
        // update is made directly here.
        updateTabIndicator(0);
    }

    /**
     * Only the tab at index shows its underline and the highlight colour. The others hide the
     * underline with INVISIBLE, which keeps its space, and use the grey colour.
     */
    private void updateTabIndicator(int index) {
        final TabWidget tabWidget = tabHost.getTabWidget();
        Context context = getViewContext();
        for (int i = 0, N = tabWidget.getChildCount(); i < N; i++) {
            View tabView = tabWidget.getChildAt(i);
            String underLineName = "underline";
            String titleName = "title";
            ImageView underLine = tabView.findViewById(ResourceUtil.getId(context, underLineName));
            underLine.setVisibility(index == i ? View.VISIBLE : View.INVISIBLE);

            TextView titleView = tabView.findViewById(ResourceUtil.getId(context, titleName));
            titleView.setTextColor(Color.parseColor(index == i ? "#ff6d19" : "#868686"));
        }
    }
}
