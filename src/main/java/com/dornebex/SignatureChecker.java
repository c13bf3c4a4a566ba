/*
 * Compares a downloaded APK with the running app by application id, and compares the APK file's
 * MD5 with an expected value that is first reduced by recoverMD5, giving one of three results.
 */
package com.dornebex;

import android.content.Context;

import com.dornebex.util.Md5Util;
import com.dornebex.util.SHLog;

import java.io.File;

public class SignatureChecker {

    public enum CompareResult {SIGN_DIFFERENT, APPID_DIFFERENT, AllSAME}

    public CompareResult compare(Context context, String apkFilePath, String apkSign) {
        CompareResult result;
        String packageName = PackageUtil.getApplicationId(context);
        String apkFilePackageName = PackageUtil.getApkApplicationId(context, apkFilePath);
        String nativeSign = Md5Util.getFileMD5s(new File(apkFilePath));
        String apkSign0 = recoverMD5(apkSign);
        SHLog.d("包名 = " + packageName + "更新包名" + apkFilePackageName + "签名=" + nativeSign + "更新签名" + apkSign0);
        // The package check dominates: a differing package gives APPID_DIFFERENT whatever the
        // hashes are, and a matching package with differing hashes gives SIGN_DIFFERENT.
        if (packageName.equals(apkFilePackageName) && nativeSign.equals(apkSign0)) {
            result = CompareResult.AllSAME;
        } else if (packageName.equals(apkFilePackageName) && !nativeSign.equals(apkSign0)) {
            result =  CompareResult.SIGN_DIFFERENT;
        } else {
            result =  CompareResult.APPID_DIFFERENT;
        }
        return result;
    }


    // 取偶数位置的字符还原MD5
    public String recoverMD5(String encrypter) {
        String rvStr = new String();
        int length = encrypter.length();
        // Keeps the characters at indices 0, 2, 4 and so on; e.g. "a1b2c3" becomes "abc".
        for (int i = 0; i < length; i = i + 2) {
            rvStr = rvStr + encrypter.charAt(i);
        }
        return rvStr;
    }
}
