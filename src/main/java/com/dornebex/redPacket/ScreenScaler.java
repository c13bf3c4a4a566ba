/*
 * Reads the display's pixel size when built and derives width and height ratios against a
 * 480-pixel design size. resetViewWithScale walks a view tree and multiplies each view's padding,
 * fixed sizes and margins by widthScale alone, rounding with convertFloatToInt.
 */
package com.dornebex.redPacket;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.Field;
import java.math.BigDecimal;

public class ScreenScaler {
	private DisplayMetrics metrics;
	public int screenWidth;
	public int screenHeight;
	/**
	 * Divides both dimensions: a 720 by 1280 display gives widthScale 1.5 and heightScale about
	 * 2.67.
	 */
	private final float designWidth = 480;
	public float widthScale;
	public float heightScale;
	/**
	 * Set to true on the first resetViewWithScale call and never cleared.
	 */
	private boolean scaled = false;

	public ScreenScaler(Activity mainActivity) {
		readDisplayMetrics(mainActivity);
	}

	/**
	 * The values are fixed at construction, so a later rotation or size change is not reflected in
	 * this object.
	 */
	private void readDisplayMetrics(Activity mainActivity) {
		metrics = mainActivity.getResources().getDisplayMetrics();
		screenWidth = metrics.widthPixels;
		screenHeight = metrics.heightPixels;
		heightScale = screenHeight / designWidth;
		widthScale = screenWidth / designWidth;
	}

	/**
	 * Any value strictly between 0 and 1 returns 1 rather than being rounded, e.g. 0.3 gives 1.
	 * Other values round half up away from zero, so 4.5 gives 5 and -0.4 gives 0.
	 */
	public int convertFloatToInt(float value) {
		BigDecimal bigValue = new BigDecimal(value);
		if (value > 0 && value < 1) {
			return 1;
		}
		return bigValue.setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
	}

	/**
	 * Null returns at once, which also covers unused null slots in the children array. If
	 * mChildren cannot be read by reflection, only the root is scaled.
	 */
	public void resetViewWithScale(View root) {
		if (root == null) {
			return;
		}
		if(!scaled){
			scaled = true;
		}
		scalePadding(root);
		if (root instanceof ViewGroup) {
			View[] children = null;
			try {
				try {
					Field childrenField = ViewGroup.class.getDeclaredField("mChildren");//需要通过反射获得ViewGroup的子View
					childrenField.setAccessible(true);
					children = (View[]) childrenField.get(root);
				} catch (NoSuchFieldException e) {
					e.printStackTrace();
				}
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
			if (children != null) {
				int length = children.length;
				for (int i = 0; i < length; i++) {
					resetViewWithScale(children[i]);
				}
			}
		}
	}

	/**
	 * Vertical padding, height, and top and bottom margins also use widthScale: a height of 40
	 * with widthScale 1.5 becomes 60. Only positive width and height are scaled.
	 */
	private void scalePadding(View root) {
		int newPaddingLeft = (root.getPaddingLeft() * widthScale) > 0
				&& (root.getPaddingLeft() * widthScale) < 0.5 ? 1
				: convertFloatToInt(root.getPaddingLeft() * widthScale);
		int newPaddingRight = (root.getPaddingRight() * widthScale) > 0
				&& (root.getPaddingRight() * widthScale) < 0.5 ? 1
				: convertFloatToInt(root.getPaddingRight() * widthScale);
		int newPaddingTop = (root.getPaddingTop() * widthScale) > 0
				&& (root.getPaddingTop() * widthScale) < 0.5 ? 1
				: convertFloatToInt(root.getPaddingTop() * widthScale);
		int newPaddingBottom = (root.getPaddingBottom() * widthScale) > 0
				&& (root.getPaddingBottom() * widthScale) < 0.5 ? 1
				: convertFloatToInt(root.getPaddingBottom() * widthScale);
		root.setPadding(newPaddingLeft, newPaddingTop, newPaddingRight,
				newPaddingBottom);
		ViewGroup.LayoutParams lp = root.getLayoutParams();
		if (lp == null) {
			return;
		}

		if (lp.width > 0) {
			lp.width = convertFloatToInt(lp.width * widthScale);
		}
		if (lp.height > 0) {
			lp.height = convertFloatToInt(lp.height * widthScale);
		}
		if (lp instanceof ViewGroup.MarginLayoutParams) {
			ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) lp;
			float left = mlp.leftMargin * widthScale;
			if (left > 0 && left < 0.5) {
				mlp.leftMargin = 1;
			} else {
				mlp.leftMargin = convertFloatToInt(left);
			}
			float right = mlp.rightMargin * widthScale;
			if (right > 0 && right < 0.5) {
				mlp.rightMargin = 1;
			} else {
				mlp.rightMargin = convertFloatToInt(right);
			}
			float top = mlp.topMargin * widthScale;
			if (top > 0 && top < 0.5) {
				mlp.topMargin = 1;
			} else {
				mlp.topMargin = convertFloatToInt(top);
			}
			float bottom = mlp.bottomMargin * widthScale;
			if (bottom > 0 && bottom < 0.5) {
				mlp.bottomMargin = 1;
			} else {
				mlp.bottomMargin = convertFloatToInt(bottom);
			}
		}
	}
}
