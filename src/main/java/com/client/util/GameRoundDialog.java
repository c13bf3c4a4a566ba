/*
 * Full-screen splash dialog. onCreate inflates sh_show_flash_activity, sets the window fullscreen
 * and decodes the sh_start_image.jpg asset into iv_show_bg. The caller ends the splash with
 * onSplashStop. The image view and bitmap are static, so every instance shares them and the latest
 * onCreate replaces them.
 */
package com.client.util;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.ImageView;

import com.dornebex.util.ResourceUtil;

import java.io.InputStream;

public class GameRoundDialog extends Dialog {

	private Context context;
	private static ImageView iv_bg;
	private static Bitmap bit = null;

	public GameRoundDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	public GameRoundDialog(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(ResourceUtil.getLayoutId(context, "sh_show_flash_activity"));
		// 把闪屏页面全屏显示
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		iv_bg = findViewById(ResourceUtil.getId(context, "iv_show_bg"));
		// try-with-resources closes the asset stream. Any lookup or decode failure is swallowed
		// and the background is left unset.
		try (InputStream is = context.getAssets().open("sh_start_image.jpg")) {
			bit = BitmapFactory.decodeStream(is);
			iv_bg.setImageBitmap(bit);
		} catch (Exception e) {
		}
	}

	/**
	 * 闪屏结束方法
	 */
	public void onSplashStop() {
		dismiss();
	}

}
