/*
 * Builds an exit confirmation dialog from a layout and forwards its two button clicks to listeners
 * set on the Builder. Create inflates the view, gives both buttons a rounded background in
 * SDKSettings.secondColor and wires their clicks. It returns the new dialog without showing it, so
 * the caller must call show. dialogDismiss needs Create to have run first, because the dialog
 * field is only set there.
 */
package com.dornebex;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.dornebex.util.ResourceUtil;
import com.dornebex.util.SDKSettings;

/**
 * Exit confirmation dialog. Each Builder holds the dialog and buttons its Create() made.
 */
public class ExitGameDialog extends Dialog
{
    /**
     * theme is a style resource id; Create passes the one found under "sh_dialog".
     */
    public ExitGameDialog(Context context, int theme)
    {
        super(context, theme);
    }

    public static class Builder
    {
        private Button confirmButton;
        private ExitGameDialog dialog;
        private Button cancelButton;
        private Context context;
        /**
         * These listeners are called with the dialog and BUTTON_NEGATIVE or BUTTON_POSITIVE.
         * Create never calls them itself.
         */
        private DialogInterface.OnClickListener negativeListener;
        private DialogInterface.OnClickListener positiveListener;

        public Builder(Context context)
        {
            this.context = context;
        }

        public ExitGameDialog Create()
        {
            // The dialog's views come from the "sh_exit_game_dialog" layout, added at wrap_content
            // size.
            LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            dialog = new ExitGameDialog(this.context, ResourceUtil.getStyleId(this.context, "sh_dialog"));
            View view = inflater.inflate(ResourceUtil.getLayoutId(this.context, "sh_exit_game_dialog"), null);
            dialog.addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            ShowSwitchHelper.isShowLogo(dialog, this.context);



            // One drawable with a 20-pixel corner radius is used as the background of both
            // buttons.
            GradientDrawable gradientDrawable = new GradientDrawable();
            gradientDrawable.setCornerRadius(20);
            gradientDrawable.setColor(Color.parseColor(SDKSettings.secondColor));

            // The button ids are looked up on the dialog, so they must exist in the
            // "sh_exit_game_dialog" layout.
            confirmButton = dialog.findViewById(ResourceUtil.getId(this.context, "find_pwd_confirm_btn"));
            confirmButton.setBackground(gradientDrawable);

            cancelButton = dialog.findViewById(ResourceUtil.getId(this.context, "find_pwd_cancel_btn"));
            cancelButton.setBackground(gradientDrawable);

            if (confirmButton != null){
                confirmButton.setOnClickListener(new View.OnClickListener()
                {
                    public void onClick(View v)
                    {
                        // The listeners must be set before a click, since they are not null-checked.
                        positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                    }
                });
            }


            if (cancelButton != null){
                cancelButton.setOnClickListener(new View.OnClickListener()
                {
                    public void onClick(View v)
                    {
                        // The dialog itself is passed, so the listener can dismiss it directly.
                        negativeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                    }
                });
            }


            return dialog;
        }

        /**
         * Dismisses the dialog made by this Builder's latest Create().
         */
        public void dialogDismiss(){
            dialog.dismiss();
        }

        /**
         * Returns this so setter calls can be chained before Create.
         */
        public Builder setPositiveButton(DialogInterface.OnClickListener listener)
        {
            this.positiveListener = listener;
            return this;
        }


        public Builder setNegativeButton(DialogInterface.OnClickListener listener)
        {
            this.negativeListener = listener;
            return this;
        }
    }
}
