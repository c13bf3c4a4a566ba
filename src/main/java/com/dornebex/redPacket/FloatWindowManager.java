/*
 * Shows a draggable floating icon over an Activity through its WindowManager, and opens a
 * RedPacketDialog when the icon is tapped. init adds the icon at the position saved in the
 * Activity's private preferences, then posts hideRunnable three seconds later. When a drag is
 * released, the touch listener snaps the icon to the left or right edge and saves its position.
 * hideRunnable then sets the resting image and saves the position again. The touch, click and hide
 * paths all share touchX, touchY, the offsets and layoutParams.
 */
package com.dornebex.redPacket;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dornebex.redPacket.view.RedPacketDialog;
import com.dornebex.util.ResourceUtil;

import java.lang.reflect.Field;

public class FloatWindowManager {
	// 浮标
	private ImageView floatIcon;
	private LinearLayout floatLayout;
	// 控制窗口的位置
	private int lastX;
	// 浮标资源
	private int leftIcon;
	private int rightIcon;
	private int pressedIcon;
	// 缩放比例
	private static float scale;
	private static volatile FloatWindowManager instance;
	private Activity activity;
	/**
	 * Static, and non-null only between init adding the icon and removeAllWindow; init and
	 * getSdkInstance use it to tell whether the icon is showing.
	 */
	private static WindowManager windowManager;
	// 浮标参数
	private WindowManager.LayoutParams layoutParams;
	// 菜单参数
	private WindowManager.LayoutParams menuParams;
	// 浮标在屏幕上的位置
	private int[] location = new int[] { 0, 0 };
	private MenuListView menuView = null;
	// 屏幕宽度
	private int screenWidth = 0;
	// 缩放后的alpha值
	private int scaledAlpha = 0;
	private SharedPreferences prefs;
	/**
	 * touchX/touchY hold the last touch point with the status bar height taken off y,
	 * downRawX/downRawY hold the press point for the 30-pixel tap test, and offsetX/offsetY hold
	 * the grip point inside the icon.
	 */
	private float touchX, touchY, downRawX, downRawY, offsetX, offsetY;
	private int statusBarHeight;

	public FloatWindowManager(Activity context) {
		activity = context;
	}

	/**
	 * 单例模式
	 */
	public static FloatWindowManager getSdkInstance(Activity activity) {
		// Double-checked locking on a volatile field. While no icon is shown, the caller's Activity
		// takes the place of the last one, so a destroyed Activity is not kept.
		if (instance == null) {
			synchronized (FloatWindowManager.class) {
				if (instance == null) {
					instance = new FloatWindowManager(activity);
				}
			}
		}
		if (windowManager == null) {
			instance.activity = activity;
		}
		return instance;
	}

	/**
	 * 生成浮标，添加监听事件
	 */
	public void init() {
		// 防止重复
		if (windowManager != null) {
			return;
		}
		// 资源
		leftIcon = ResourceUtil.getDrawableId(activity, "sh_hb");
		rightIcon = ResourceUtil.getDrawableId(activity, "sh_hb");
		pressedIcon = ResourceUtil.getDrawableId(activity, "sh_hb");
		windowManager = activity.getWindowManager();
		layoutParams = new WindowManager.LayoutParams();
		layoutParams.format = PixelFormat.RGBA_8888;
		layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
		floatIcon = new ImageView(activity);
		screenWidth = new ScreenScaler(activity).screenWidth;
		// Example: a 1080 by 1920 screen gives widthScale 2.25 and heightScale 4.0, so scale
		// becomes the smaller value, 2.25.
		if (scale == 0) {
			if (new ScreenScaler(activity).heightScale < new ScreenScaler(
					activity).widthScale) {
				scale = new ScreenScaler(activity).heightScale;
			} else {
				scale = new ScreenScaler(activity).widthScale;
			}
		}
		scaledAlpha = (int) (scale * 256);

		floatIcon.setImageResource(pressedIcon);
		floatIcon.getLocationOnScreen(location);
		lastX = layoutParams.x;
		// 设置触摸监听
		floatIcon.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					handler.removeCallbacks(hideRunnable);
					floatIcon.setImageResource(pressedIcon);
					offsetX = event.getX();
					offsetY = event.getY();
					downRawX = event.getRawX();
					downRawY = event.getRawY()-getStatusBarHeight();
					touchX = event.getRawX();
					touchY = event.getRawY()-getStatusBarHeight();
					Log.e("test", touchX + "down" + touchY);
					break;
				case MotionEvent.ACTION_MOVE:
					touchX = event.getRawX();
					touchY = event.getRawY()-getStatusBarHeight();
					
					// Movement under 30 pixels on both axes is not a drag. Returning false leaves
					// the event to the view's own touch handling, so a tap can still become a
					// click.
					if (Math.abs(touchX - downRawX) < 30
							&& Math.abs(touchY - downRawY) < 30) { 
						return false;
					}
					hideMenu();
					updatePosition(false);
					break;
				case MotionEvent.ACTION_UP:
					handler.postDelayed(hideRunnable, 3000);
					if (Math.abs(touchX - downRawX) < 30
							&& Math.abs(touchY - downRawY) < 30) {
						return false;
					}
					// Snaps to an edge depending on which half the finger is on. With screenWidth
					// 1080, a release at x 700 gives touchX 1080 and a release at 300 gives 0;
					// updatePosition then subtracts offsetX.
					if (touchX > screenWidth / 2) {
						touchX = screenWidth;
					} else {
						touchX = 0;
					}
					int screentop = floatIcon.getHeight()
							+ getStatusBarHeight();
					// A release within the icon's height plus the status bar from the top sets
					// touchY to the icon height. The placed y, touchY minus offsetY, then stays at
					// zero or more, since the grip point lies inside the icon.
					if (event.getRawY() < screentop) {
						touchY = floatIcon.getHeight();
					}
					updatePosition(true);
					// Consuming the release stops the view from turning a drag into a click.
					return true;
				}
				return false;
			}
		});

		floatIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The UP branch has already posted hideRunnable before returning false, so this
				// removal leaves no hide pending after a tap.
				handler.removeCallbacks(hideRunnable);
				floatIcon.setImageResource(pressedIcon);
				floatIcon.getLocationOnScreen(location);
				Log.d("test", "location-x:" + location[0] + "--Y:" + location[1]);
				lastX = layoutParams.x;
				showRedPacketDialog(activity);
			}
		});
		layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		prefs = activity.getPreferences(Activity.MODE_PRIVATE);
		// With nothing saved, the icon starts at the right edge, halfway down the screen.
		touchX = prefs.getFloat("x", new ScreenScaler(activity).screenWidth);
		touchY = prefs.getFloat("y",
				new ScreenScaler(activity).screenHeight / 2);
		// These fixed offsets give hideRunnable a value to subtract before the first touch sets
		// real ones; the first placement below uses touchX and touchY unshifted.
		offsetX = 60;
		offsetY = 60;
		layoutParams.x = (int) touchX;
		layoutParams.y = (int) touchY;
		windowManager.addView(floatIcon, layoutParams);
		handler.postDelayed(hideRunnable, 3000);
	}

	Handler handler = new Handler();

	/**
	 * Saves x as exactly 0 or screenWidth, along with the current y. On the left side the icon is
	 * placed offsetX further left, e.g. touchX 0 with offsetX 60 gives layoutParams.x -60.
	 */
	Runnable hideRunnable = new Runnable() {
		@Override
		public void run() {
			hideMenu();
			SharedPreferences.Editor editor = prefs.edit();
			if (touchX < screenWidth / 2) {
				floatIcon.setImageResource(leftIcon);
			} else {
				floatIcon.setImageResource(rightIcon);
			}
			if (touchX > screenWidth / 2) {
				editor.putFloat("x", screenWidth);
				layoutParams.x = (int) touchX;
			} else {
				editor.putFloat("x", 0);
				layoutParams.x = (int) (touchX - offsetX);
			}
			// The post can run after removeAllWindow, which clears windowManager without removing
			// this callback, so the layout update is skipped in that case.
			if (windowManager != null) {
				windowManager.updateViewLayout(floatIcon, layoutParams);
			}
			editor.putFloat("y", touchY);
			editor.commit();
		}
	};

	/**
	 * 释放所有窗口
	 */
	public void removeAllWindow() {
		// Does nothing if the icon is not added. Clearing windowManager lets init add the icon
		// again and lets getSdkInstance take a new Activity.
		if (floatIcon != null && windowManager != null) {
			hideMenu();
			windowManager.removeView(floatIcon);
			windowManager = null;
		}
	}

	/**
	 * Reads the platform's internal status_bar_height dimen by reflection and caches the pixel
	 * size. While the cached value is 0, the lookup runs again on each call.
	 */
	private int getStatusBarHeight() {
		if (statusBarHeight == 0) {
			try {
				Class<?> c = Class.forName("com.android.internal.R$dimen");
				Object o = c.newInstance();
				Field field = c.getField("status_bar_height");
				int x = field.getInt(o);
				statusBarHeight = activity.getResources().getDimensionPixelSize(
						x);
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			} catch (InstantiationException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (NoSuchFieldException e) {
				e.printStackTrace();
			}
		}
		return statusBarHeight;
	}

	protected void hideMenu() {
		if (windowManager != null && menuView != null && menuParams != null) {
			windowManager.removeView(floatLayout);
			menuParams = null;
			menuView = null;
		}
	}

	private void showRedPacketDialog(Activity activity) {
		RedPacketDialog dialog = new RedPacketDialog(activity);
		dialog.show();
	}
	private void updatePosition(boolean saveSharedPreferences) {
		// Places the icon's top-left corner so the grip point stays under the finger: a touch at
		// 500,800 with offsets 40,30 gives 460,770.
		layoutParams.x = (int) (touchX - offsetX);
		layoutParams.y = (int) (touchY - offsetY);
		windowManager.updateViewLayout(floatIcon, layoutParams);
		if (saveSharedPreferences) {
			SharedPreferences.Editor editor = prefs.edit();
			editor.putFloat("x", (int) touchX);
			editor.putFloat("y", touchY);
			editor.commit();
		}
	}

}
