package com.dornebex.usercenter;

import android.content.Context;
import android.view.View;
import android.widget.EditText;

import com.dornebex.base.BaseDialog;
import com.dornebex.util.ResourceUtil;
import com.dornebex.util.SDKSettings;
import com.dornebex.util.widget.ViewHolder;

/**
 * Binds an email to the logged-in account.
 */
public class BindEmailDialog extends BaseDialog<BandEmailView, BandEmailPresenter> implements BandEmailView, View.OnClickListener {

    private EditText emailEdit;
    private EditText passwordEdit;

    public BindEmailDialog(Context context) {
        super(context, ResourceUtil.getStyleId(context, "sh_dialog"));
    }

    @Override
    protected int getLayoutResId() {
        return ResourceUtil.getLayoutId(getViewContext(), "sh_bind_email_dialog");
    }

    @Override
    protected void init(ViewHolder holder) {
        emailEdit = holder.getView(ResourceUtil.getId(getViewContext(), "bind_email_input"));
        passwordEdit = holder.getView(ResourceUtil.getId(getViewContext(), "bind_email_pwd"));
        holder.setOnClickListener(ResourceUtil.getId(getViewContext(), "bind_email_confirm"), this);
        holder.setOnClickListener(ResourceUtil.getId(getViewContext(), "close"), this);
    }

    @Override
    protected BandEmailPresenter CreatePresenter() {
        return new BandEmailPresenter();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ResourceUtil.getId(getViewContext(), "close")) {
            dismissDiglogView();
        } else {
            // Any view other than close is taken as the confirm button. The account name comes
            // from the logged-in session.
            mPresenter.userBandEmail(getViewContext(), SDKSettings.uname, passwordEdit.getText().toString(),
                    emailEdit.getText().toString());
        }
    }

    @Override
    public void receiveUserBandEmail(int code, String message) {
        if (code == 0) {
            // The local email is updated only on success, from the field as it reads now.
            SDKSettings.mail = emailEdit.getText().toString();
            showToastRes("shsdk_band_email_success");
            dismissDiglogView();
        } else if (code == 1 || (code <= -7 && code >= -9)) {
            showToastRes("shsdk_band_email_fail_" + Math.abs(code));
        } else {
            showToastRes("shsdk_band_email_fail_fu1");
        }
    }
}
