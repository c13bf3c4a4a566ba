/*
 * Hub screen of the user center: a full-screen layout with no title and hidden system bars that
 * routes taps on its entries. Password change, phone and email binding, account removal and
 * password recovery each open a dialog through the dialog manager, and back finishes the activity.
 * The certification and custody entries open a web activity with the page URL in its extras.
 * onCreate makes this activity the click listener of six views only, so the other onClick branches
 * run only if some other code registers it on their views.
 */
package com.dornebex.usercenter.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dornebex.BindPhoneDialog;
import com.dornebex.DialogManager;
import com.dornebex.PasswordDialog;
import com.dornebex.usercenter.BindEmailDialog;
import com.dornebex.usercenter.DropAccountDialog;
import com.dornebex.usercenter.ModifyPwdView;
import com.dornebex.util.RequestParamsBuilder;
import com.dornebex.util.ResourceUtil;
import com.dornebex.util.SDKSettings;
import com.dornebex.util.Utils;

import java.util.Map;

public class UserCenterActivity extends Activity implements View.OnClickListener {
    private Map mapData;

    private Button userBtn, msgBtn, giftBtn, forumBtn, prefectureBtn;
    private TextView tv_userId;
    private TextView tv_userName;
    private ImageView iv_custody, iv_certification, iv_band_phone, iv_band_email, iv_modify_pwd;
    private String status;



    private String userCenterUrl = "";
    private String giftUrl = "";
    private String gameUrl = "";
    private String serviceUrl = "";
    private String bbsUrl = "";

    private PopupWindow popupWindow = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //隐藏虚拟按键
        this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // The current visibility flags are read first and the new ones are ORed in, so flags set
        // earlier are kept. The requestFeature call above has to come before setContentView.
        int uiOptions  = this.getWindow().getDecorView().getSystemUiVisibility();
        uiOptions |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        this.getWindow().getDecorView().setSystemUiVisibility(uiOptions);
        setContentView(ResourceUtil.getLayoutId(this, "sh_user_center"));

        this.findViewById(ResourceUtil.getId(this, "find_password")).setOnClickListener(this);

        this.findViewById(ResourceUtil.getId(this, "modify_password")).setOnClickListener(this);
        this.findViewById(ResourceUtil.getId(this, "bind_mail")).setOnClickListener(this);
        this.findViewById(ResourceUtil.getId(this, "bind_mobile")).setOnClickListener(this);
        this.findViewById(ResourceUtil.getId(this, "drop_account")).setOnClickListener(this);
        this.findViewById(ResourceUtil.getId(this, "back")).setOnClickListener(this);
    }


    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Each comparison resolves an id by name, and the chain stops at the first match. A view
        // id that matches none of the names does nothing.
        if(id == ResourceUtil.getId(this, "modify_password")) {
            DialogManager.getInstance().startDialogView(this, ModifyPwdView.class);
        }else if(id == ResourceUtil.getId(this, "bind_mobile")) {

            DialogManager.getInstance().startDialogView(this, BindPhoneDialog.class);
        }else if(id == ResourceUtil.getId(this, "bind_mail")) {

            DialogManager.getInstance().startDialogView(this, BindEmailDialog.class);
        }else if(id == ResourceUtil.getId(this, "drop_account")) {
            DialogManager.getInstance().startDialogView(this, DropAccountDialog.class);
        }else if(id == ResourceUtil.getId(this, "find_password")) {
            DialogManager.getInstance().startDialogView(this, PasswordDialog.class);

        }else if(id == ResourceUtil.getId(this, "back")) {
            this.finish();

        } else if(id == ResourceUtil.getId(this, "bt_gift")) {

            popupWindow.dismiss();

        }else if(id == ResourceUtil.getId(this, "bt_forum")) {

            popupWindow.dismiss();

        }else if(id == ResourceUtil.getId(this, "bt_prefecture")) {

            popupWindow.dismiss();
        }else if(id == ResourceUtil.getId(this, "iv_certification")) {

            Bundle b = new Bundle();
            // Game id, channel id and token are combined in that order and Base64-encoded into the
            // param value. The finished URL travels to the web activity as the url extra.
            b.putString("url", "https://api.platform.example/userExt/act_realname?param=" + Utils.getBase64(RequestParamsBuilder.getDecodeParams(new String[]{SDKSettings.gameId, SDKSettings.channelId, SDKSettings.token})));
            Utils.startActivity(this, UserCertificationActivity.class, b);
        }else if(id == ResourceUtil.getId(this, "iv_custody")) {

            Bundle b = new Bundle();
            // Unlike the certification entry, the custody page gets a fixed URL with no session
            // values, but it opens in the same web activity.
            b.putString("url", "http://wap.platform.example/parent/?hidetop=1");
            Utils.startActivity(this, UserCertificationActivity.class, b);
        }
    }
}
