/*
 * A title-less, full-screen dialog that shows a red packet web page. On creation it builds a
 * request URL from the current session settings and loads it in the layout's WebView with
 * JavaScript on. It then picks a window gravity and an enter animation by screen orientation.
 * Tapping the close view dismisses it.
 */
package com.dornebex.redPacket.view;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.dornebex.util.RequestParamsBuilder;
import com.dornebex.util.ResourceUtil;
import com.dornebex.util.SDKSettings;
import com.dornebex.util.Utils;

public class RedPacketDialog extends Dialog implements View.OnClickListener {
	String url = "";

	public RedPacketDialog(Context context) {
		super(context);
		// requestFeature has to run before any content is set, so it is called here and again at
		// the very start of onCreate, ahead of setContentView.
		this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
	}

	@Override
	public void onClick(View v) {
		dismiss();

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(ResourceUtil.getLayoutId(getContext(), "sh_rh_red_packet"));
		String gameCode = SDKSettings.package_code;

		getWindow().getDecorView().setSystemUiVisibility(
				View.SYSTEM_UI_FLAG_LAYOUT_STABLE
						| View.SYSTEM_UI_FLAG_FULLSCREEN);

		WebView webView = findViewById(ResourceUtil.getId(getContext(), "content"));
		// The five values are URL-encoded together in this fixed order, then Base64-encoded into
		// the single param query value. String.valueOf turns the red packet id into text.
		String redPacketUrl = "https://api.platform.example/xyx/h5_red_packet?param=" + Utils.getBase64(RequestParamsBuilder.getURLEncoded(new String[] {gameCode, SDKSettings.token, SDKSettings.roleId, SDKSettings.serverId,
                String.valueOf(SDKSettings.redPackageId)}));

		webView.getSettings().setJavaScriptEnabled(true);
		webView.loadUrl(redPacketUrl);
		getWindow().setLayout(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		// The transparent background drawable removes the default dialog frame colour, so only the
		// content layout is drawn over the screen.
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// Landscape centres the window and slides it in from the left. Any other orientation
		// anchors it at the bottom and slides it in from there.
		if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			getWindow().setGravity(Gravity.CENTER);
			getWindow().getAttributes().windowAnimations = ResourceUtil.getStyleId(getContext(), "sh_red_packet_dialog_animation_enter_from_left");
		} else {
			getWindow().setGravity(Gravity.BOTTOM);
			getWindow().getAttributes().windowAnimations = ResourceUtil.getStyleId(getContext(), "sh_red_packet_dialog_animation_enter_from_bottom");
		}

		// Only the close view gets this listener, so onClick dismisses without checking which view
		// was tapped.
		findViewById(ResourceUtil.getId(getContext(), "close")).setOnClickListener(this);

	}

}
