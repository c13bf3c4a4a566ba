/*
 * Checks a server for a hot-fix package of dex files and downloads it when the reported fix
 * version fits this SDK version and differs from the stored one, then unpacks it and checks each
 * dex against a stored MD5. hotFixRequest must run first: it sets up the preferences, the editor
 * and the directories that judge and onDownloadResult use. It then posts the request, whose
 * success handler stores fix_ver, minVersion and url and calls judge. judge hands the download to
 * DownloadHelper with this object as listener, so results come back through onDownloadResult. That
 * method records the version and hashes, or retries while a shared error count allows.
 */
package com.dornebex;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import com.dornebex.util.HttpCallback;
import com.dornebex.util.HttpUtil;
import com.dornebex.util.Md5Util;
import com.dornebex.util.ResourceUtil;
import com.dornebex.util.SDKSettings;
import com.dornebex.util.SHLog;
import com.dornebex.util.ToastUtil;
import com.dornebex.util.Utils;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipException;

import org.json.JSONException;
import org.json.JSONObject;

public class HotFixManager implements DownloadListener {

    private static HotFixManager instance = null;
    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;
    private DownloadHelper downLoadUtils;
    /**
     * Name of the downloaded archive inside baseDir; onDownloadResult looks for it at baseDir +
     * "/" + dexFileName.
     */
    private String dexFileName = "dex.zip";
    private String baseDir;
    /**
     * Ends in a slash because dex and txt names are appended to it directly.
     */
    private String dexDir;
    private String url;

    /**
     * Counts failed downloads and unzips and is never reset, so the limit covers every attempt
     * this instance makes. Each failure increments it and a retry starts only while it stays below
     * 5, so the first try is followed by at most four retries.
     */
    private int errorNum = 0;
    private Activity activity;

    /**
     * Double-checked creation: the outer null test skips the lock after the first call, and the
     * inner one stops two threads that both saw null from each building an instance.
     */
    public static HotFixManager getInstance(Activity activity) {
        if (instance == null) {
            synchronized (HotFixManager.class) {
                if (instance == null) {
                    instance = new HotFixManager(activity);
                }
            }
        }
        // Runs on every call, so the instance always holds the activity passed most recently,
        // which is used for preferences, directories, strings and the permission check.
        instance.activity = activity;
        return instance;
    }

    public HotFixManager(Activity activity) {
        this.activity = activity;
    }

    /**
     * 发起网络请求获取热修复版本
     */
    public void hotFixRequest() {
        // Preferences, editor and directories are set here rather than in the constructor, so
        // judge and onDownloadResult depend on this method having run first.
        prefs = activity.getSharedPreferences("hotfix", Context.MODE_PRIVATE);
        editor = prefs.edit();
        // baseDir is the app's external Pictures directory; it holds dex.zip and the dex folder,
        // which is why deleting baseDir clears both.
        baseDir = activity.getExternalFilesDir
                (Environment.DIRECTORY_PICTURES).getAbsolutePath();
        dexDir = baseDir + "/dex/";
        Map<String, String> params = new HashMap<>();
        params.put("model", Utils.toURLEncoded(SDKSettings.model));
        params.put("sdk_ver", Utils.toURLEncoded(SDKSettings.SDK_VERSION));
        params.put("version", Utils.toURLEncoded(SDKSettings.version));
        // The request runs asynchronously; nothing here waits for it, and only a successful reply
        // reaches judge.
        HttpUtil.doPostAsync(HttpUtil.SERVER_API, "index/hot_update",
                params, new HttpCallback
                        (null, activity.getString(ResourceUtil.getStringId(activity, "shsdk_upload_applist"))) {

                    @Override
                    public void onError(int errorCode, String message) {
                        SHLog.i("onError code=" + errorCode + "message=" + message);
                    }

                    @Override
                    public void onSuccess(int errorCode, String message) {
                        SHLog.i("onSuccess code=" + errorCode + " message=" + message);
                        try {
                            JSONObject object = new JSONObject(message);
                            // Missing fields fall back to "1.0.0" for both versions and to an
                            // empty url, and an empty url makes judge do nothing.
                            fix_ver = object.optString("fix_ver", "1.0.0");
                            minVersion = object.optString("mix_ver", "1.0.0");
                            url = object.optString("hot_update_url");
                            //以上数据更新完毕,开始判断是否是首次热修复请求
                            judge();
                        } catch (JSONException e) {
                            // A reply that is not JSON is only logged, and judge is not called.
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Filled from the last server reply; onDownloadResult reads fix_ver again when it records the
     * installed version.
     */
    private String fix_ver;
    private String minVersion;

    /**
     * 如果发现dex文件夹不存在:开始下载
     * 如果发现dex文件夹已存在:如果fix_sdk变了重新下载,没变不下载
     */
    public void judge() {

        // From Android 6.0 the storage permission is checked at run time; without it a toast is
        // shown and no download or deletion happens.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int hasWriteSdcardPermission = activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (hasWriteSdcardPermission != PackageManager.PERMISSION_GRANTED) {
                ToastUtil.show(activity, activity.getString(ResourceUtil.getStringId(activity, "sh_miss_per")));
                return;
            }
        }
        // Written by onDownloadResult after a successful unzip. It is null on first run and never
        // equals the non-null fix_ver, so an existing dex folder with no record is downloaded
        // again.
        String old_fix_ver = prefs.getString("fix_ver", null);
        //判断
        if (!TextUtils.isEmpty(url)) {
            // Both version checks must hold for the package to be used; otherwise the whole
            // baseDir is removed and no earlier package stays on disk.
            if (DownloadHelper.compareVersions(fix_ver, SDKSettings.SDK_VERSION) &&
                    //fix_sdk最低版本minVersion 小于等于SDK版本SDK.version
                    (DownloadHelper.compareVersions(SDKSettings.SDK_VERSION, minVersion) || minVersion.equals(SDKSettings.SDK_VERSION))) {
                //修复版本在支持版本之间，进行修复操作
                if (!new File(dexDir).exists()) {
                    //新装sdk的用户dex.zip, dex.txt文件不存在
                    SHLog.i("dex文件夹不存在，开始下载");
                    downLoadUtils = DownloadHelper.getInstance();
                    // Passing this as listener sends the result to onDownloadResult.
                    downLoadUtils.downLoad(baseDir, dexFileName, url, this);
                } else if (!TextUtils.equals(old_fix_ver, fix_ver)) {
                    //文件夹存在,fix_sdk与本地存储的版本不同
                    SHLog.i("dex文件夹存在，fix_sdk变了，重新下载");
                    // Removing baseDir before downloading clears both the old archive and the
                    // extracted folder, so files from the previous fix version cannot mix with the
                    // new ones.
                    DownloadHelper.deleteDirectory(baseDir);    //删除原文件并重新下载
                    downLoadUtils = DownloadHelper.getInstance();
                    downLoadUtils.downLoad(baseDir, dexFileName, url, this);
                } else {
                    //文件夹存在，fix_sdk没变，不下载
                    SHLog.i("dex文件夹存在，fix_sdk没变，不下载");
                }
            } else {
                //现版本大于修复版本，不支持该修复文件
                SHLog.i("现版本大于热修复版本，删除整个目录");
                DownloadHelper.deleteDirectory(baseDir);
            }
        }
    }

    /**
     * On success, unzips the archive into dexDir, then compares each .dex file's MD5 with the text
     * in its matching .txt file; the first mismatch deletes baseDir and stops. Unzip errors and
     * failed downloads retry under the same errorNum limit.
     */
    @Override
    public void onDownloadResult(boolean isSuccess) {
        if (isSuccess) {
            SHLog.i("dex下载成功");
            File file = new File(baseDir + "/" + dexFileName);
            try {
                if (file.exists()) {
                    //存在,说明下载成功了
                    DownloadHelper.upZipFile(file, dexDir);
                    SHLog.i("解压成功");
                    //写入版本号
                    editor.putString("fix_ver", fix_ver);
                    List<String> dexNames = DownloadHelper.GetFiles(dexDir, "dex");
                    for (int i = 0; i < dexNames.size(); i++) {
                        File f_dex = new File(dexDir + dexNames.get(i));
                        String dex_md5 = Md5Util.getFileMD5s(f_dex);
                        // The .txt partner is the dex name passed through getFileNameNoEx plus
                        // ".txt", in the same folder.
                        File f_txt = new File(dexDir + DownloadHelper.getFileNameNoEx(dexNames.get(i)) + ".txt");
                        String txt_md5 = DownloadHelper.readFileContent(f_txt);
                        SHLog.i("f_dex存在 = " + f_dex.exists());
                        SHLog.i("f_txt存在 = " + f_txt.exists());
                        SHLog.i("dex_md5 = " + dex_md5);
                        SHLog.i("txt_md5 = " + txt_md5);
                        // Each hash is stored with the file's full path as key, e.g. dexDir +
                        // "a.dex".
                        editor.putString(dexDir + dexNames.get(i), dex_md5);
                        if (!dex_md5.equals(txt_md5)) {
                            SHLog.i("md5校验失败，删除整个目录");
                            // Deleting baseDir also removes dexDir, so the next judge call finds
                            // no folder and starts a fresh download.
                            DownloadHelper.deleteDirectory(baseDir);
                            return;
                        }
                        // Committing inside the loop writes fix_ver and the hashes checked so far
                        // after each passing file; an empty list of dex names commits nothing.
                        editor.commit();
                    }
                }
            } catch (ZipException e) {
                e.printStackTrace();
                try {
                    // Waits two seconds on the current thread before counting the failure and
                    // retrying.
                    Thread.sleep(2000);
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }
                //解压缩异常,服务器文件或者zip压缩出了问题,判断错误次数
                SHLog.i("解压失败,重新下载");
                errorNum++;
                if (errorNum < 5) {
                    downLoadUtils = DownloadHelper.getInstance();
                    downLoadUtils.downLoad(baseDir, dexFileName, url, this);
                }
            } catch (IOException e) {
                e.printStackTrace();
                SHLog.i("解压失败,重新下载");
                // Same wait and retry rule as the zip case.
                try {
                    Thread.sleep(2000);
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }
                errorNum++;
                if (errorNum < 5) {
                    downLoadUtils = DownloadHelper.getInstance();
                    downLoadUtils.downLoad(baseDir, dexFileName, url, this);
                }
            }
        } else {
            //下载异常,失败
            SHLog.i("dex下载失败");
            // A failed download counts toward the same limit as unzip failures.
            errorNum++;
            if (errorNum < 5) {
                downLoadUtils = DownloadHelper.getInstance();
                downLoadUtils.downLoad(baseDir, dexFileName, url, this);
            }
        }
    }
}
