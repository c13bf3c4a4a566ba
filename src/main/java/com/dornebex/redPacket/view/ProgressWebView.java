/*
 * A WebView that carries its own horizontal progress bar, full width and 20 pixels tall, as a
 * child view at the top of the visible area. The constructor adds the bar and installs the inner
 * chrome client. The client moves the bar with page-load progress, logs console messages and
 * swallows JavaScript alerts. Scroll changes move the bar so it stays on screen.
 */
package com.dornebex.redPacket.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.ConsoleMessage;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;

import com.dornebex.util.ResourceUtil;

public class ProgressWebView extends WebView {
	private final static String TAG = ProgressWebView.class.getSimpleName();

	private ProgressBar progressBar;
	private Context context;
	public ProgressWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		progressBar = new ProgressBar(context, null,
				android.R.attr.progressBarStyleHorizontal);
		// AbsoluteLayout params starting at x and y of 0 let onScrollChanged reposition the bar
		// later just by changing those coordinates.
		progressBar.setLayoutParams(new AbsoluteLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.MATCH_PARENT, 20, 0, 0));

		progressBar.setProgressDrawable(getResources().getDrawable(ResourceUtil.getDrawableId(context, "sh_wevbview_progressbar")));
		addView(progressBar);
		setWebChromeClient(new WebViewChromeClient());
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		// The cast holds because the bar was given AbsoluteLayout params in the constructor.
		// Moving it to the scroll offset keeps it at the visible top: after scrolling down 300
		// pixels it sits at y = 300.
		LayoutParams lp = (LayoutParams) progressBar.getLayoutParams();
		lp.x = l;
		lp.y = t;
		progressBar.setLayoutParams(lp);
		super.onScrollChanged(l, t, oldl, oldt);
	}

	public class WebViewChromeClient extends WebChromeClient {
		@Override
		public boolean onConsoleMessage(ConsoleMessage cm) {
			Log.d(TAG, "webview console " + cm.lineNumber() + " of "
					+ cm.sourceId() + " : " + cm.message());
			return true;
		}

		@Override
		public boolean onJsAlert(WebView view, String url, String message,
				JsResult result) {
			// Cancelling the result and returning true marks the alert as handled, so no dialog is
			// shown and the page's alert call returns at once.
			result.cancel();
			return true;
		}

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// At 100 the bar is hidden. Any lower value makes it visible again, so a new load
			// after a finished one brings the bar back.
			if (newProgress == 100) {
				progressBar.setVisibility(GONE);
			} else {
				if (progressBar.getVisibility() == GONE) {
					progressBar.setVisibility(VISIBLE);
				}
				progressBar.setProgress(newProgress);
				super.onProgressChanged(view, newProgress);
			}
		}
	}
}
