/*
 * Multiplies the padding, fixed width and height, and margins of a view and all its descendants by
 * one factor, changing the existing LayoutParams in place. Results are rounded half up, and any
 * positive result under half a pixel becomes 1 so that small spacing does not vanish.
 */
package com.dornebex.redPacket;

import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.Field;
import java.math.BigDecimal;

public class LayoutScaler {
	/**
	 * Example with scale 0.3: padding 1 gives 0.3, which becomes 1, and padding 10 gives 3. A
	 * negative margin is only rounded, e.g. -1 gives -0.3, which rounds to 0.
	 */
	private static void scaleView(View v,float scale) {
		int newPaddingLeft =   (v.getPaddingLeft() * scale)  > 0 && (v.getPaddingLeft() * scale) < 0.5? 1 : toPixelInt(v.getPaddingLeft() * scale);
		int newPaddingRight =  (v.getPaddingRight() * scale) > 0 && (v.getPaddingRight() * scale) < 0.5? 1 : toPixelInt(v.getPaddingRight() * scale);
		int newPaddingTop =    (v.getPaddingTop() * scale)   > 0 && (v.getPaddingTop() * scale) < 0.5? 1 : toPixelInt(v.getPaddingTop() * scale);
		int newPaddingBottom = (v.getPaddingBottom() * scale)> 0 && (v.getPaddingBottom() * scale) < 0.5? 1 : toPixelInt(v.getPaddingBottom() * scale);
		v.setPadding(newPaddingLeft, newPaddingTop, newPaddingRight, newPaddingBottom);
		ViewGroup.LayoutParams lp = v.getLayoutParams();
		if (lp == null) {
			return;
		}

		// Only positive sizes are scaled, so MATCH_PARENT, WRAP_CONTENT and 0 pass through
		// unchanged.
		if (lp.width > 0) {
			lp.width = toPixelInt(lp.width * scale);
		}
		if (lp.height > 0) {
			lp.height = toPixelInt(lp.height * scale);
		}
		if (lp instanceof ViewGroup.MarginLayoutParams) {
			ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) lp;
			float left = mlp.leftMargin * scale;
			if(left>0 && left<0.5){
				mlp.leftMargin = 1;
			}else{
				mlp.leftMargin = toPixelInt(left);
			}
			float right = mlp.rightMargin * scale;
			if(right>0&&right<0.5){
				mlp.rightMargin = 1;
			}else{
				mlp.rightMargin = toPixelInt(right);
			}
			float top = mlp.topMargin * scale;
			if(top>0&&top<0.5){
				mlp.topMargin = 1;
			}else{
				mlp.topMargin = toPixelInt(top);
			}
			float bottom = mlp.bottomMargin * scale;
			if(bottom>0&&bottom<0.5){
				mlp.bottomMargin = 1;
			}else{
				mlp.bottomMargin = toPixelInt(bottom);
			}
		}
	}

	/**
	 * 缩放
	 */
	public static void relayoutViewWithScale(View root,float scale) {
		if (root == null) {
			return;
		}
		scaleView(root,scale);
		if (root instanceof ViewGroup) {
			View[] children = null;
			try {
				// The children are read through ViewGroup's private mChildren array by reflection.
				// If the field is missing, only the root is scaled. The array can have null slots
				// past the child count, and those return early at the root == null check.
				Field childrenField = ViewGroup.class
						.getDeclaredField("mChildren");
				childrenField.setAccessible(true);
				children = (View[]) childrenField.get(root);
			} catch (NoSuchFieldException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
			if (children != null) {
				int length = children.length;
				for (int i = 0; i < length; i++) {
					relayoutViewWithScale(children[i],scale);
				}
			}
		}
	}
	/**
	 * Rounds the float's exact value to the nearest integer, with halves going away from zero: 4.5
	 * gives 5 and -2.5 gives -3.
	 */
	private static int toPixelInt(float value){
		return new BigDecimal(value).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
	}
	
}
