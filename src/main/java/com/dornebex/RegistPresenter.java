/*
 * Builds account-registration requests and passes their results to a RegisterView. Both request
 * methods first check the context, build a LoginApi request and hand it to the inherited
 * sendRequest with a progress message from string resources. handleResponse then picks the view
 * callback by request path and drops the result when no view is attached.
 */
package com.dornebex;

import android.content.Context;

import com.dornebex.base.BasePresenter;
import com.dornebex.login.LoginApi;
import com.dornebex.login.LoginApiImpl;
import com.dornebex.util.ResourceUtil;
import com.dornebex.util.RequestParamsBuilder;
import com.dornebex.util.SDKSettings;
import com.dornebex.util.ToastUtil;
import com.dornebex.util.Utils;
import com.dornebex.util.Md5Util;

public class RegistPresenter extends BasePresenter<RegisterView> {

    private LoginApi loginService;

    public RegistPresenter() {
        loginService = new LoginApiImpl();
    }

    @Override
    protected void handleResponse(String path, int code, String result, String extra) {
        // path must be non-null; any path other than these two is ignored.
        if(path.equals("user/register")) {
            if(getView() != null){
                getView().receiveUserRegist(code, result,extra);
            }
        } else if(path.equals("userExt/new_uname")) {
            if(getView() != null){
                getView().receiveUserGetRandomRegistAccount(code, result, extra);
            }
        }
    }

    /** 获取随机新用户名*/
    public void userGetRandomRegistAccount(Context context){
        if (!isContextValid(context)) {
            return;
        }
        // Five URL-encoded settings are joined by commas, then a comma and the MD5 of that same
        // string with the sign key appended: for values a to e the parameter is
        // a,b,c,d,e,md5("a,b,c,d,e" + key).
        String paramEncrypt = Utils.toURLEncoded(SDKSettings.gameId)
                + "," + Utils.toURLEncoded(SDKSettings.channelId)
                + "," + Utils.toURLEncoded(SDKSettings.imei)
                + "," + Utils.toURLEncoded(SDKSettings.system)
                + "," + Utils.toURLEncoded(SDKSettings.version);
        String paramEncryptMd5 = paramEncrypt
                + "," + Md5Util.getMD5(paramEncrypt + "YOUR_SIGN_KEY");
        String msg = context.getString(ResourceUtil.getStringId(context,"shsdk_get_regist_account"));
        sendRequest(loginService.userGetRandomRegistAccount(paramEncryptMd5),msg);
    }

    /** 用户注册*/
    public void userRegist(Context context, String username, String password){
        if (!isContextValid(context)) {
            return;
        }
        LoginApi.Request request = registRequest(context, username, password);
        // Null means registRequest refused the password and already showed its toast, so nothing
        // is sent.
        if (request != null) {
            String msg = context.getString(ResourceUtil.getStringId(context,"shsdk_init_regist_ing"));
            sendRequest(request,msg);
        }
    }

    /** The registration request, or null when the password is refused. */
    static LoginApi.Request registRequest(Context context, String username, String password){
        // Bounds are inclusive: 5 characters is refused, 6 and 15 pass, 16 is refused; a null
        // password throws here.
        if (password.length() < 6 || password.length() > 15) {
            ToastUtil.show(context, context.getString(ResourceUtil.getStringId(context,"shsdk_regist_pwd_error")));
            return null;
        }
        // Overwrites the shared imei setting with the Android ID before it goes into the
        // parameters.
        SDKSettings.imei = Utils.getAndroidId(context);
        String paramEncrypt = RequestParamsBuilder.getRegisterAndLoginParams(null,
                new String[]{username,password},
                new String[]{SDKSettings.gameId,SDKSettings.channelId,SDKSettings.imei,"android",SDKSettings.version},true);
        // Being static, this method has no loginService and builds its own LoginApiImpl.
        return new LoginApiImpl().userRegist(paramEncrypt);
    }
}
