/*
 * Shows a non-cancellable dialog with a 0 to 100 progress bar and a percentage label that moves
 * along with the bar. ProgressDialogBuilder.Create inflates the layout, centres the window and
 * keeps the title, bar and label views. It must run before setProgress, which otherwise meets null
 * views. setProgress sets the bar directly and posts the value to progressHandler, which formats
 * the label and recomputes its left margin.
 */
package com.dornebex;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dornebex.util.ResourceUtil;

public class UpdateProgressDialog extends Dialog {

	public UpdateProgressDialog(Context context, int theme) {
		super(context, theme);
	}

	public static class ProgressDialogBuilder {
		private Context context;
		private TextView titleText,progressValueText;
		private ProgressBar progressBar;


		public ProgressDialogBuilder(Context context) {
			this.context = context;
		}
		
		public UpdateProgressDialog Create() {
			UpdateProgressDialog dialog = new UpdateProgressDialog(context, ResourceUtil.getStyleId(context, "sh_progress_dialog"));
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View layout = inflater.inflate(ResourceUtil.getLayoutId(context, "sh_dialog_update_progress"), null);
			dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			dialog.getWindow().setGravity(Gravity.CENTER);
			titleText = dialog.findViewById(ResourceUtil.getId(context, "sh_tv_update_show"));
			progressBar = dialog.findViewById(ResourceUtil.getId(context, "sh_update_progress"));
			progressValueText = dialog.findViewById(ResourceUtil.getId(context, "sh_tv_update_progress_value"));
			dialog.setCancelable(false);
			dialog.setCanceledOnTouchOutside(false);
			// With max fixed at 100, progress values are percentages.
			progressBar.setMax(100);
			titleText.setText(context.getString(ResourceUtil.getStringId(context, "sh_update_downloading")));
			return dialog;
		}
		public ProgressDialogBuilder setProgress(int progress){
			progressBar.setProgress(progress);
			// Label updates are posted as a message, so they run on the looper of the thread that
			// created the builder, since progressHandler is built then.
			Message msg = new Message();
			msg.arg1 = progress;
			progressHandler.sendMessage(msg);
			return this;
		}

		public Handler progressHandler = new Handler(){
			public void handleMessage(Message msg) {
				int progress = msg.arg1;
				String progressText = context.getString(ResourceUtil.getStringId(context,"sh_update_progress_value"), progress);
				progressValueText.setText(progressText);
				int w = View.MeasureSpec.makeMeasureSpec(0,
						View.MeasureSpec.UNSPECIFIED);
				int h = View.MeasureSpec.makeMeasureSpec(0,
						View.MeasureSpec.UNSPECIFIED);
				progressValueText.measure(w, h);
				int width = progressValueText.getMeasuredWidth();

				int w1 = View.MeasureSpec.makeMeasureSpec(0,
						View.MeasureSpec.UNSPECIFIED);
				int h1 = View.MeasureSpec.makeMeasureSpec(0,
						View.MeasureSpec.UNSPECIFIED);
				progressValueText.measure(w1, h1);
				// The bar's width comes from its last layout pass; before the dialog is laid out
				// it is 0.
				int pg = progressBar.getMeasuredWidth();
				RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)progressValueText.getLayoutParams();
				// The label's left edge sits at the progress share of the bar width minus the same
				// share of its own width, so it goes from 0 to pg - width; pg 500, width 60 and
				// progress 50 give 250 - 30 = 220.
				layoutParams.leftMargin = (int) ((double) progress / progressBar.getMax() * pg - (double) width * progress / progressBar.getMax());
				progressValueText.setLayoutParams(layoutParams);
			}
		};
	}
}
