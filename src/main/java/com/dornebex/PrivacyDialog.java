/*
 * Privacy screen built on BaseDialog with the sh_dialog style, the sh_privacy layout and no
 * presenter. When rhParam.cnf holds a non-empty PRIVACY_URL, that page loads in the "item" web
 * view and the layout's scroll view and rl1 block are hidden. Otherwise the layout's own content
 * stays visible. The back button closes the dialog through dismissDiglogView.
 */
package com.dornebex;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.dornebex.base.BaseDialog;
import com.dornebex.base.BasePresenter;
import com.dornebex.util.ResourceUtil;
import com.dornebex.util.SDKSettings;
import com.dornebex.util.Utils;
import com.dornebex.util.widget.ViewHolder;

public class PrivacyDialog extends BaseDialog implements View.OnClickListener {
    private Button backButton;

    public PrivacyDialog(Context context, Bundle savedInstanceState) {
        super(context, savedInstanceState, ResourceUtil.getStyleId(context, "sh_dialog"));
    }



    @Override
    protected BasePresenter CreatePresenter() {
        // The dialog has no presenter.
        return null;
    }

    public PrivacyDialog(Context context) {
        super(context, ResourceUtil.getStyleId(context, "sh_dialog"));
    }

    @Override
    protected int getLayoutResId() {
        return ResourceUtil.getLayoutId(getViewContext(), "sh_privacy");
    }

    @Override
    protected void init(ViewHolder holder) {
        // When SDKSettings.isShowLogo is false, the iv_logo view is hidden.
        if (!SDKSettings.isShowLogo) {
            holder.setInVisible(ResourceUtil.getId(getViewContext(), "iv_logo"));
        }

        backButton = holder.getView(ResourceUtil.getId(getViewContext(), "reg_item_back_btn"));
        backButton.setOnClickListener(this);
        ScrollView scrollView = holder.getView(ResourceUtil.getId(getViewContext(), "scrollView"));
        RelativeLayout relativeLayout = holder.getView(ResourceUtil.getId(getViewContext(), "rl1"));
        String url = Utils.getParamCnfValuebyKey(getViewContext(),"rhParam.cnf","PRIVACY_URL");
        // INVISIBLE hides the local views but keeps their layout space, unlike the GONE used for
        // rl1 in UserAgreementDialog.
        if (!url.equals("")) {
            final WebView webView = holder.getView(ResourceUtil.getId(getViewContext(), "item"));
            webView.loadUrl(url);
            webView.setVisibility(View.VISIBLE);
            scrollView.setVisibility(View.INVISIBLE);
            relativeLayout.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onClick(View view) {
        // The id is compared because this one listener handles every click registered on the
        // dialog.
        if (view.getId() == ResourceUtil.getId(getViewContext(), "reg_item_back_btn")) {
            dismissDiglogView();
        }
    }

}
