/*
 * Shows a phone-binding dialog whose account, password, mobile and code fields are passed to
 * BindPhonePresenter, which validates them and sends the requests. Replies come back through
 * receiveUserBandPhoneGetCode and receiveUserBandPhone. A successful code request disables the
 * get-code button and runs a 60-second countdown. A successful bind dismisses the dialog. The
 * countdown timer is shared by those callbacks and the close button, which stop it through
 * cancelCountDown. init must run before any click, since it finds the views and sets the listeners
 * that onClick reads.
 */
package com.dornebex;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.dornebex.base.BaseDialog;
import com.dornebex.util.ResourceUtil;
import com.dornebex.util.ToastUtil;
import com.dornebex.util.widget.ViewHolder;

/**
 * 手机绑定对话框
 */
public class BindPhoneDialog extends BaseDialog<BindPhoneView, BindPhonePresenter> implements BindPhoneView , View.OnClickListener {
    private EditText accountEdit;
    private EditText passwordEdit;
    private EditText verifyCodeEdit;
    private Button confirmButton;
    private ImageButton closeButton;
    private TextView getCodeButton;
    private EditText mobileEdit;
    /**
     * Set to true on bind result code 0 or 2.
     */
    private boolean bindSuccess;
    private TabHost tabHost;
    private final long countdownMillis = 60000L;
    private final long intervalMillis = 1000L;
    /**
     * Counts down 60000 ms in 1000 ms steps. The get-code button stays disabled for that span, and
     * onFinish enables it again.
     */
    private CountDownTimer countDownTimer = new CountDownTimer(countdownMillis,intervalMillis){

        @Override
        public void onFinish() {
            // Restores the get-code label so the user can request a new code. Any exception is
            // printed rather than thrown.
            try{
            if (getCodeButton != null){
                    getCodeButton.setEnabled(true);
                    getCodeButton.setText(ResourceUtil.getStringId(getViewContext(),"sh_get_code"));
                 }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        @Override
        public void onTick(long millisUntilFinished) {
            try {
             if (getCodeButton != null) {
                 // Integer division drops the fraction, so 59400 ms remaining shows as "59s".
                 getCodeButton.setText(millisUntilFinished / 1000 + "s");
               }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };

    public BindPhoneDialog(Context context) {
        super(context, ResourceUtil.getStyleId(context,"sh_dialog"));
    }


    /**
     * onFinish is called by hand before cancel because cancel alone does not run it. Without that
     * call the button would stay disabled and keep showing the last second count.
     */
    private void cancelCountDown() {
        if (countDownTimer != null) {
            countDownTimer.onFinish();
            countDownTimer.cancel();
        }
    }

    @Override
    protected int getLayoutResId() {
        return ResourceUtil.getLayoutId(getViewContext(),"sh_new_bind_mobile_view");
    }

    @Override
    protected void init(ViewHolder holder) {
        accountEdit = holder.getView(ResourceUtil.getId(getViewContext(),"account"));
        passwordEdit = holder.getView(ResourceUtil.getId(getViewContext(),"password"));
        verifyCodeEdit = holder.getView(ResourceUtil.getId(getViewContext(),"verify_code"));
        confirmButton = holder.getView(ResourceUtil.getId(getViewContext(),"confirm"));
        getCodeButton = holder.getView(ResourceUtil.getId(getViewContext(),"get_verify_code"));
        mobileEdit = holder.getView(ResourceUtil.getId(getViewContext(),"mobile"));

		closeButton = holder.getView(ResourceUtil.getId(getViewContext(),"close"));
		closeButton.setOnClickListener(this);

        confirmButton.setOnClickListener(this);
        getCodeButton.setOnClickListener(this);
        // Back presses and outside touches cannot cancel the dialog, so the close button is the
        // way out.
        setCancelable(false);

        setupTabs(holder);
    }

    @Override
    public void onClick(View v) {
        // Each branch compares the clicked view's id with an id looked up by name at click time,
        // so these names must match the ones used in init.
        int id = v.getId();
        if (id == ResourceUtil.getId(getViewContext(),"confirm")) {

            String mobile = mobileEdit.getText().toString();
            String account = accountEdit.getText().toString();
            String pwd = passwordEdit.getText().toString();
            String code = verifyCodeEdit.getText().toString();
            // Empty or wrong fields are reported by the presenter with a toast. The server's
            // answer arrives in receiveUserBandPhone.
            mPresenter.userBandPhone(getViewContext(), account, pwd, mobile, code);

        } else if (id == ResourceUtil.getId(getViewContext(),"get_verify_code")) {

            String mobile = mobileEdit.getText().toString();
            String account = accountEdit.getText().toString();
            String pwd = passwordEdit.getText().toString();
            // A successful reply to this request arrives in receiveUserBandPhoneGetCode, which
            // starts the countdown.
            mPresenter.userBandPhoneGetCode(getViewContext(), account, pwd,mobile);

        }else if(id == ResourceUtil.getId(getViewContext(),"close")){
			// Closing stops the countdown, opens PasswordDialog and then dismisses this dialog.
			cancelCountDown();
			DialogManager.getInstance().startDialogView(getViewContext(), PasswordDialog.class);
			dismissDiglogView();
		}
    }



    @SuppressLint("SetTextI18n")
    @Override
    public void receiveUserBandPhone(int resultCode, String resultMsg) {

        // Code 0 means bound: show success, stop the countdown so the button resets, and close the
        // dialog. Code -1 only toasts a failure and keeps the dialog open. Code 2 marks success
        // without a toast or dismissal. Any other code is ignored.
        if (resultCode == 0) {
            bindSuccess = true;
            ToastUtil.show(getViewContext(), getViewContext()
                    .getString(ResourceUtil.getStringId(getViewContext(),"shsdk_band_phone_success")));
            cancelCountDown();
            dismissDiglogView();
        } else if (resultCode == -1) {
            ToastUtil.show(getViewContext(), getViewContext()
                    .getString(ResourceUtil.getStringId(getViewContext(),"shsdk_band_phone_fail")));
        } else if (resultCode == 2) {
            bindSuccess = true;
        }
    }

    @Override
    public void receiveUserBandPhoneGetCode(int resultCode, String resultMsg) {

        if (resultCode == 0) {

            // Disabling the button blocks a second request until onFinish enables it. The "60s"
            // label shows until the first tick replaces it.
            getCodeButton.setEnabled(false);
            getCodeButton.setText("60s");
            countDownTimer.start();
        } else if (resultCode == -1) {
            ToastUtil.show(getViewContext(), getViewContext()
                    .getString(ResourceUtil.getStringId(getViewContext(),"shsdk_get_phone_code_fail")));
        } else if (resultCode == -7) {
            ToastUtil.show(getViewContext(), getViewContext()
                    .getString(ResourceUtil.getStringId(getViewContext(),"shsdk_band_phone_hasband")));
        }else if (resultCode == -8) {
            ToastUtil.show(getViewContext(), getViewContext()
                    .getString(ResourceUtil.getStringId(getViewContext(),"shsdk_band_account_hasband")));
        }else if (resultCode == -9) {
            ToastUtil.show(getViewContext(), getViewContext()
                    .getString(ResourceUtil.getStringId(getViewContext(),"shsdk_band_pwd_error")));
        }

    }


    @SuppressLint("InflateParams")
    @Override
    protected BindPhonePresenter CreatePresenter() {
        return new BindPhonePresenter();
    }

    private void setupTabs(ViewHolder holder) {
        // getViewContext must return an Activity here, or the cast throws ClassCastException.
        LayoutInflater inflater = ((Activity) getViewContext()).getLayoutInflater();
        tabHost = holder.getView(android.R.id.tabhost);
        // setup must be called before addTab when the TabHost comes from a layout rather than from
        // a TabActivity.
        tabHost.setup();

        //绑定手机
        View view = inflater.inflate(ResourceUtil.getLayoutId(getViewContext(),"sh_tabhost_tab_layout"), null);
        ((TextView) view.findViewById(ResourceUtil.getId(getViewContext(),"title"))).setText("绑定手机");
        // The tab's content is the view with id "tab1" already in the dialog layout. Its indicator
        // is the inflated tab view whose title was set above.
        tabHost.addTab(tabHost.newTabSpec("tab1")
                .setIndicator(view)
                .setContent(ResourceUtil.getId(getViewContext(),"tab1")));

        // Only one tab is added, so index 0 is the only tab and is marked selected.
        selectTab(0);
    }

    /**
     * Marks the tab at selectedIndex by showing its underline and drawing its title in #222222.
     * Every other tab hides its underline with INVISIBLE, which keeps its space, and uses #868686.
     * An index past the last tab leaves all tabs unselected.
     */
    private void selectTab(int selectedIndex) {
        TabWidget tw = tabHost.getTabWidget();

        for (int i = 0, childCount = tw.getChildCount(); i < childCount; i++) {
            View v = tw.getChildAt(i);
            v.findViewById(ResourceUtil.getId(getViewContext(),"underline")).setVisibility(selectedIndex == i ? View.VISIBLE : View.INVISIBLE);
            ((TextView) v.findViewById(ResourceUtil.getId(getViewContext(),"title"))).setTextColor(Color.parseColor(selectedIndex == i ? "#222222" : "#868686"));
        }
    }
}
