/*
 * Keeps a single static progress dialog tied to the activity it was built for. show rebuilds the
 * dialog when given a different activity, dismiss hides it, and Destroy drops the reference so the
 * next show builds a new one.
 */
package com.client.util;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import com.dornebex.util.ResourceUtil;

public class ProgressDialogUtils {

	
	private static Dialog progressDialog;
	private static Activity activity;
    public static void show(Activity _activity,String _mesage){
		// When the activity changes, the old dialog is dismissed first so it does not stay on the
		// previous activity's window.
		if(progressDialog!=null && _activity!=activity){
			if(progressDialog.isShowing()){
				progressDialog.dismiss();
			}
		}
    	if(progressDialog==null || _activity!=activity){
    		activity=_activity;
	    	progressDialog=new Dialog(_activity, ResourceUtil.getStyleId(_activity, "progress_dialog"));
			progressDialog.setContentView(ResourceUtil.getLayoutId(_activity, "sh_dialog_progress"));
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
			
			TextView mesage=progressDialog.findViewById(ResourceUtil.getId(_activity, "id_tv_loadingmsg"));
			mesage.setText(_mesage);
    	}
    	// This also runs right after a rebuild, because activity now equals _activity, so the
    	// message is set in either path.
    	if(progressDialog!=null && _activity==activity){
    		TextView mesage=progressDialog.findViewById(ResourceUtil.getId(_activity, "id_tv_loadingmsg"));
			mesage.setText(_mesage);
    	}
    	// Only the show call is posted to the UI thread. Building the dialog above runs on the
    	// calling thread.
    	_activity.runOnUiThread(new Runnable(){
			public void run() {
				progressDialog.show();
				
			}
		});
    }
    
	public static void dismiss(){
		if(progressDialog!=null && activity!=null){
			progressDialog.dismiss();
		}
	}


	/**
	 * Clears the reference without dismissing the dialog. After this, dismiss does nothing and the
	 * next show builds a new dialog.
	 */
	public static void Destroy() {
		progressDialog = null;
	}
}
