/*
 * Keeps one shared loading dialog in static fields, together with the Activity it was built for.
 * show reuses the dialog for the same Activity and only updates its message. For a different
 * Activity it dismisses the old dialog if it is showing and builds a new one. dismiss hides the
 * dialog, and Destroy drops the reference without dismissing, so the next show builds a new one.
 */
package com.dornebex;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import com.dornebex.util.ResourceUtil;

public class LoadingDialog
{
    private static Activity activity;
    private static Dialog progressDialog;

    public static void Destroy()
    {
        progressDialog = null;
    }

    public static void dismiss()
    {
        if ((progressDialog != null) && (activity != null))
            progressDialog.dismiss();
    }

    public static void show(final Activity theActivity, final String msg)
    {
        // Called from a background thread, the whole call is posted to the UI thread, where the
        // dialog can be built.
        if (Looper.myLooper() != Looper.getMainLooper())
        {
            theActivity.runOnUiThread(new Runnable()
            {
                public void run()
                {
                    show(theActivity, msg);
                }
            });
            return;
        }
        if ((progressDialog != null) && (theActivity != activity) && (progressDialog.isShowing()))
            progressDialog.dismiss();
        // The dialog is rebuilt when none exists (first call or after Destroy) or when the
        // Activity changed. The transparent window background leaves only the layout visible.
        if ((progressDialog == null) || (theActivity != activity))
        {
            activity = theActivity;
            progressDialog = new Dialog(activity, ResourceUtil.getStyleId(theActivity, "progress_dialog"));
            progressDialog.setContentView(ResourceUtil.getLayoutId(theActivity, "sh_dialog_progress"));
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            ((TextView)progressDialog.findViewById(ResourceUtil.getId(theActivity, "id_tv_loadingmsg"))).setText(msg);
        }
        // After a rebuild, activity equals theActivity, so this sets the same message again. On
        // reuse it is the only message update.
        if ((progressDialog != null) && (theActivity == activity))
            ((TextView)progressDialog.findViewById(ResourceUtil.getId(activity, "id_tv_loadingmsg"))).setText(msg);
        // This code already runs on the UI thread, so runOnUiThread runs the Runnable at once.
        activity.runOnUiThread(new Runnable()
        {
            public void run()
            {

                progressDialog.show();
            }
        });
    }
}
