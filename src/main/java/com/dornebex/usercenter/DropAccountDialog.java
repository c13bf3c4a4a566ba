package com.dornebex.usercenter;

import android.content.Context;
import android.view.View;

import com.dornebex.base.BaseDialog;
import com.dornebex.base.BasePresenter;
import com.dornebex.base.BaseView;
import com.dornebex.login.LoginApiImpl;
import com.dornebex.sdk.SDKEntry;
import com.dornebex.util.RequestParamsBuilder;
import com.dornebex.util.ResourceUtil;
import com.dornebex.util.SDKSettings;
import com.dornebex.util.widget.ViewHolder;

/**
 * Closes the logged-in account for good, once the player confirms; the SDK is then logged out.
 */
public class DropAccountDialog extends BaseDialog<BaseView, DropAccountDialog.DropAccountPresenter> implements View.OnClickListener {

    public DropAccountDialog(Context context) {
        super(context, ResourceUtil.getStyleId(context, "sh_dialog"));
    }

    @Override
    protected int getLayoutResId() {
        return ResourceUtil.getLayoutId(getViewContext(), "sh_drop_account_dialog");
    }

    @Override
    protected void init(ViewHolder holder) {
        holder.setOnClickListener(ResourceUtil.getId(getViewContext(), "drop_account_confirm"), this);
        holder.setOnClickListener(ResourceUtil.getId(getViewContext(), "close"), this);
    }

    @Override
    protected DropAccountPresenter CreatePresenter() {
        return new DropAccountPresenter();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ResourceUtil.getId(getViewContext(), "close")) {
            dismissDiglogView();
        } else {
            // Any view other than close is taken as the confirm button.
            mPresenter.userDropAccount(getViewContext());
        }
    }

    void receiveUserDropAccount(int code, String message) {
        if (code == 0) {
            showToastRes("sh_drop_account_success");
            // Logging out clears uid, token and name, stops reports, removes the float and tells
            // the game's listener, all before the dialog closes.
            SDKEntry.getSdkInstance().logOut();
            dismissDiglogView();
        } else {
            // On failure the server's text is shown as it came, and the dialog stays open.
            showToast(message);
        }
    }

    /**
     * Its view is the dialog itself, which lets receiveUserDropAccount stay package-private.
     */
    public static class DropAccountPresenter extends BasePresenter<DropAccountDialog> {

        @Override
        protected void handleResponse(String path, int code, String result, String extra) {
            if (path.equals("user/cancel")) {
                getView().receiveUserDropAccount(code, result);
            }
        }

        /**
         * Only the session token identifies the account; no password is asked for.
         */
        void userDropAccount(Context context) {
            String param = RequestParamsBuilder.getRegisterAndLoginParams(new String[]{SDKSettings.gameId, SDKSettings.channelId},
                    new String[]{SDKSettings.token}, null, true);
            sendRequest(new LoginApiImpl().userDropAccount(param), context.getString(ResourceUtil.getStringId(context, "sh_drop_account_ing")));
        }
    }
}
