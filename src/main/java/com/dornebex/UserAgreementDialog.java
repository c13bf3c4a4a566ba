/*
 * User-agreement screen built on BaseDialog with the sh_dialog style, the sh_agreement layout and
 * no presenter. init fills agreement_text from the sh_user_agreement.txt asset. When rhParam.cnf
 * holds a non-empty USER_AGREEMENT_URL, that page loads in the "item" web view instead, the scroll
 * view becomes invisible and rl1 is removed from the layout. The back button closes the dialog
 * through dismissDiglogView.
 */
package com.dornebex;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dornebex.base.BaseDialog;
import com.dornebex.base.BasePresenter;
import com.dornebex.util.ResourceUtil;
import com.dornebex.util.SDKSettings;
import com.dornebex.util.Utils;
import com.dornebex.util.widget.ViewHolder;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class UserAgreementDialog extends BaseDialog implements View.OnClickListener {
    private Button backButton;

    public UserAgreementDialog(Context context, Bundle savedInstanceState) {
        super(context, savedInstanceState, ResourceUtil.getStyleId(context, "sh_dialog"));
    }

    public UserAgreementDialog(Context context) {
        super(context, ResourceUtil.getStyleId(context, "sh_dialog"));
    }

    /**
     * Reads the asset line by line and appends "\n" after each line, so the result ends with a
     * newline. Returns null when the asset cannot be opened or read.
     */
    private String readAgreementText() {
        StringBuilder text = new StringBuilder();
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    getViewContext().getAssets().open("sh_user_agreement.txt")));
            String readLine = null;
            while ((readLine = reader.readLine()) != null) {
                text.append(readLine + "\n");
            }
            reader.close();
            return text.toString();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected BasePresenter CreatePresenter() {
        // The dialog has no presenter.
        return null;
    }

    @Override
    protected int getLayoutResId() {
        return ResourceUtil.getLayoutId(getViewContext(), "sh_agreement");
    }

    @Override
    protected void init(ViewHolder holder) {
        // When SDKSettings.isShowLogo is false, the iv_logo view is hidden.
        if (!SDKSettings.isShowLogo) {
            holder.setInVisible(ResourceUtil.getId(getViewContext(), "iv_logo"));

        }
        backButton = holder.getView(ResourceUtil.getId(getViewContext(), "reg_item_back_btn"));
        backButton.setOnClickListener(this);
        TextView textView = holder.getView(ResourceUtil.getId(getViewContext(), "agreement_text"));
        // The text is filled even when a URL is configured below, because the web view replaces
        // only its visibility.
        textView.setText(readAgreementText());

        ScrollView scrollView = holder.getView(ResourceUtil.getId(getViewContext(), "scrollView"));
        String url = Utils.getParamCnfValuebyKey(getViewContext(),"rhParam.cnf","USER_AGREEMENT_URL");

        RelativeLayout relativeLayout = holder.getView(ResourceUtil.getId(getViewContext(), "rl1"));
        if (!url.equals("")) {
            WebView webView = holder.getView(ResourceUtil.getId(getViewContext(), "item"));
            webView.loadUrl(url);
            webView.setVisibility(View.VISIBLE);
            scrollView.setVisibility(View.INVISIBLE);
            // GONE, unlike INVISIBLE, frees rl1's layout space for the web view.
            relativeLayout.setVisibility(View.GONE);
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
