/*
 * Builds the launch URL for the game client. GetGameClientPath takes the base value from the
 * gameClientPath entry of the gameClient.txt asset and hands it to addPathParam. addPathParam
 * passes that value through Utils.decoBase64 and appends one "param" query value. The query value
 * joins the game id, the channel, the device id, the fixed type "android" and the OS release with
 * commas, adds an MD5 signature, and passes the whole string through Utils.getBase64.
 * ShowAlertDialog is a separate helper that shows a one-button dialog which cannot be cancelled.
 */
package com.client.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.dornebex.util.Md5Util;
import com.dornebex.util.Utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class GameClientUtil {

	/**
	 * Name of the asset file that GetGameClientPath reads.
	 */
	private static String GameClientPath = "gameClient.txt";
	/**
	 * Key of the entry looked up in the asset. It is also the log tag used by
	 * GetApplicationMetaData.
	 */
	private static String GameClientFileKey = "gameClientPath";

	public static String GetGameClientPath(Activity ac) {
		String url = "";
		try {
			InputStream is = ac.getAssets().open(GameClientPath);

			BufferedReader br = new BufferedReader(new InputStreamReader(is));
			String line = "";
			// The first line whose key matches wins, and later lines are not read. Lines with no
			// '=' or with another key are skipped.
			while ((line = br.readLine()) != null) {
				// The split is on every '=', so only the text between the first and second '=' is
				// kept. For example, "gameClientPath=abc==" yields "abc", because split drops the
				// trailing empty pieces.
				String[] show = line.split("=");
				if (show.length < 2 || !show[0].equals(GameClientFileKey)) {
					continue;
				} else {
					url = show[1];
					break;
				}
			}

			br.close();

		} catch (IOException e) {
			// If the asset is missing or unreadable, url stays empty and is still passed to
			// addPathParam below.
			e.printStackTrace();

		}

		url= addPathParam(url, ac);
		return url;
	}
	/**
	 * 显示确认对话框
	 */
	public static void ShowAlertDialog(Activity ac, String title, String msg,
			String btstr, DialogInterface.OnClickListener clicklistenerex) {
		// A null activity shows nothing. Because the dialog is not cancelable, only the positive
		// button closes it.
		if (ac != null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(ac);
			builder.setCancelable(false);
			builder.setTitle(title);
			builder.setMessage(msg);
			builder.setPositiveButton(btstr, clicklistenerex);
			builder.create().show();
		}
	}
	
	/**
	 * Assembles the query for the given base value. The signature lets the receiver check that the
	 * five fields came with the matching key.
	 */
	public static String addPathParam(String url, Activity mainActivity) {
		// 返回具体连接
		String returl = Utils.decoBase64(url);
		String game_id = "";
		String channel_code = "";
		String imei = "";
		String devtype = "android";
		String appversion = "";
		// 获得游戏ID
		game_id = GameClientUtil.GetApplicationMetaData(mainActivity, "game_id");
		// 获得渠道号
		channel_code = GameClientUtil.GetApplicationMetaData(mainActivity, "channel_id");
		// 获取IMEI
		imei = GameClientUtil.getImei(mainActivity);
		appversion = GameClientUtil.getDeviceVersion();

		StringBuilder sb = new StringBuilder();
		// The field order is fixed: game_id, channel_code, imei, devtype, appversion. Each field
		// goes through Utils.toURLEncoded before it is joined.
		sb.append(Utils.toURLEncoded(game_id)).append(",").append(Utils.toURLEncoded(channel_code)).append(",")
				.append(Utils.toURLEncoded(imei)).append(",").append(Utils.toURLEncoded(devtype)).append(",")
				.append(Utils.toURLEncoded(appversion));
		String param = sb.toString();
		String prikey = "YOUR_SIGN_KEY";
		// The signature becomes a sixth comma-separated field. It is the MD5 of the five-field
		// text with prikey appended directly, with no separator.
		param += "," + Md5Util.getMD5(param + prikey);
		param = Utils.getBase64(param);
		returl += "?param=" + param;

		return returl;

	}

	/**
	 * Reads a string from the application's manifest meta-data. If the value contains "ref=", the
	 * text after the first '=' is used as another meta-data name and looked up recursively. For
	 * example, game_id = "ref=real_id" returns the value of real_id.
	 */
	public static String GetApplicationMetaData(Context act, String metaName) {
		String key = "";
		// A null or empty name is logged and returns an empty string, with no package lookup.
		if (metaName == null || metaName.isEmpty() == true) {
			Log.e(GameClientFileKey, "metaName is empty when call GetApplicationMetaData");
			return key;
		}

		try {
			ApplicationInfo appInfo = act.getPackageManager()
					.getApplicationInfo(act.getPackageName(), PackageManager.GET_META_DATA);
			Object mk = appInfo.metaData.get(metaName);
			if(mk != null && mk.toString().contains("ref=")){
				String[] ss =mk.toString().split("=");
				String neeMk = ss[1];
				mk = GetApplicationMetaData(act, neeMk);
			}
			
			// An absent key, or a reference to an absent key, yields an empty string instead of
			// null.
			if (mk == null){
				mk = "";
			} 
			key = mk.toString();
		} catch (PackageManager.NameNotFoundException e) // 没找到
		{
			// If the package lookup fails, the method logs and returns the empty key.
			Log.e(GameClientFileKey, "must config application meta data : " + metaName);
		}

		return key;
	}

	public static String getImei(Context context) {
		String imeiString = "";
		TelephonyManager tm = null;
		try {
			tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		} catch (Exception e) {
			System.out.println(e.toString());
		}
		return imeiString;
	}
	
	/**
	 * 获得设备版本号
	 */
	public static String getDeviceVersion() {
		// Returns the Android release string from Build.VERSION.RELEASE. Any exception leaves the
		// result empty.
		String result = "";
		try {
			result = Build.VERSION.RELEASE;
		} catch (Exception e) {

		}
		return result;
	}
}
