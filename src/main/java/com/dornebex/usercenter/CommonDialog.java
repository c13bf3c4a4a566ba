package com.dornebex.usercenter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.dornebex.util.ResourceUtil;

/**
 * The user center's message that an email was bound, with one button.
 */
public class CommonDialog {

    public static class DialogBuilder {
        private final Context context;
        private DialogInterface.OnClickListener positiveListener;

        public DialogBuilder(Context context) {
            this.context = context;
        }

        /**
         * A null listener still gives a button, which just closes the dialog.
         */
        public DialogBuilder setPositiveButton(DialogInterface.OnClickListener listener) {
            this.positiveListener = listener;
            return this;
        }

        /**
         * Not cancelable, so back or an outside touch won't close it; only the button does. The
         * message is always the same.
         */
        public AlertDialog Create() {
            return new AlertDialog.Builder(context)
                    .setMessage(ResourceUtil.getStringId(context, "shsdk_band_email_success"))
                    .setPositiveButton(ResourceUtil.getStringId(context, "sh_confirm"), positiveListener)
                    .setCancelable(false)
                    .create();
        }
    }
}
