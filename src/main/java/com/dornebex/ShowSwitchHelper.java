/*
 * Decodes a bit mask of display switches into SDKSettings flags, then applies the logo and
 * user-agreement flags to a dialog's views.
 */
package com.dornebex;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dornebex.util.ResourceUtil;
import com.dornebex.util.SDKSettings;

public class ShowSwitchHelper {

    /**
     * 控制是否展示 注册 UI界面的的邮箱注册 、 服务协议、 展示
     * 展示服务客服信息的开关   取值 1 或者 0
     *
     * @param ifShowList 服务开关（从低位到高位）
     *                       0:隐藏邮箱注册 （描述：0: 隐藏邮箱注册 1:显示邮箱注册）
     *                       1:隐藏用户协议 （描述：0: 隐藏用户协议 1:显示用户协议）
     *                       2:隐藏客服信息 （描述：0: 隐藏客服信息 1:显示客服信息）
     *                       3:隐藏LOGO     （描述：0: 隐藏LOGO 1:显示LOGO）
     */
    public static void ControlKFSwitch(int ifShowList) {
        // One bit per flag, lowest first: e.g. 5 (binary 0101) shows email registration and
        // customer-service info and hides the user agreement and logo.
        SDKSettings.isShowEmail = (ifShowList & (1<<0)) > 0;
        SDKSettings.isShowUserPro = (ifShowList & (1<<1)) > 0;
        SDKSettings.isShowKF = (ifShowList & (1<<2)) > 0;
        SDKSettings.isShowLogo = (ifShowList & (1<<3)) > 0;
    }

    public static void isShowLogo(Dialog dialog, Context context) {
        ImageView imageView = dialog.findViewById(ResourceUtil.getId(context, "iv_logo"));
        if (imageView != null) {
            // Only ever hides; when the flag is set the view keeps the visibility from its layout,
            // and INVISIBLE still reserves its space.
            if (!SDKSettings.isShowLogo) {
                imageView.setVisibility(View.INVISIBLE);
            }
        }
    }

    public static void isShowUserPro(Dialog dialog, Context context) {
        if (!SDKSettings.isShowUserPro) {
            // When the flag is off, the dialog's layout must contain rl_register_agree.
            RelativeLayout relativeLayout = dialog.findViewById(ResourceUtil.getId(context, "rl_register_agree"));
            relativeLayout.setVisibility(View.INVISIBLE);
        }

    }
}
