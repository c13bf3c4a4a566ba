/*
 * Builds a rounded white strip of menu icons from GlobalState entries, then rescales the strip by
 * the given factor once every icon is added. Each entry's "id" chooses the icon and the status it
 * sends. Tapping an icon starts UserCenterActivity with that status and the entry's url. Only the
 * constructor taking sizes and a window builds content; the other three leave the strip empty.
 */
package com.dornebex.redPacket;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dornebex.GlobalState;
import com.dornebex.usercenter.activity.UserCenterActivity;
import com.dornebex.util.ResourceUtil;
import com.dornebex.util.Utils;

import java.util.Map;

/**
 * A horizontal strip of menu icons, one per entry in GlobalState.getUrlList(), laid out in list
 * order.
 */
public class MenuListView extends LinearLayout{
	/**
	 * Each field keeps the last button made for its id; a repeated id replaces the reference,
	 * while both buttons stay in the strip.
	 */
	private ImageView userCenterButton;
	private ImageView giftButton;
	private ImageView gameButton;
	private ImageView serviceButton;
	private ImageView bbsButton;
	public MenuListView(Context context) {
		super(context);
	}
	public MenuListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public MenuListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	public enum MenuSide{
		 LEFT, RIGHT
	 }
	/**
	 * Builds the whole menu during construction, so the strip is complete as soon as the
	 * constructor returns.
	 */
	public MenuListView(Activity context, int iconWidth, float scale,
			float menuWidth, WindowManager windowManager,
			WindowManager.LayoutParams menuParams, MenuSide menuSide,
			FloatWindowManager fManager) {
		super(context);
		buildMenu(context, iconWidth, scale, menuWidth, menuSide,menuParams);
	}
	private void buildMenu(Activity context, int iconWidth, float scale,
			float menuWidth, MenuSide menuSide,WindowManager.LayoutParams menuParams) {
		// The strip's height is iconWidth divided by scale, and the rescale at the end multiplies it
		// by scale again. Example: iconWidth 96 and scale 1.5 give 64, which scales back to 96 pixels.
		this.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,(int) (iconWidth/scale)));
		this.setGravity(Gravity.CENTER);
		this.setBackgroundResource(ResourceUtil.getDrawableId(context, "sh_radius_rect_btn_white"));
		// One LayoutParams object is shared by every icon, so the recursive rescale at the end
		// goes over it once per icon and scales any positive size again each time.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		// The list size is read once; an empty list leaves a strip with its background and height
		// but no icons.
		int num = GlobalState.getUrlList().size();
		for(int i=0;i<num;i++){
			// Each list element is passed to GlobalState.getJsonData to get that entry's map.
			Map map = GlobalState.getJsonData(GlobalState.getUrlList().get(i));
			addMenuItem(map,context,params);
		}
		LayoutScaler.relayoutViewWithScale(this, scale);
	}
	@Override
	public void startAnimation(Animation animation) {
		super.startAnimation(animation);
		this.postInvalidate();
	}
	/**
	 * Parses id from the text of the "id" value and captures url once per item. A missing key
	 * throws NullPointerException, and a non-numeric id throws NumberFormatException.
	 */
	private void addMenuItem(Map m,final Context context,LayoutParams params) {
		int id = Integer.valueOf(m.get("id").toString());
		final String  url= m.get("url").toString();
		switch(id){
		case 0:
			userCenterButton = new ImageView(context);
			userCenterButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					bundle.putString("status", "usercenter");
					bundle.putString("url", url);
					// The cast holds because items are built only from the constructor that takes
					// an Activity. The status string is the only bundle value that differs between
					// the five cases.
					Utils.startActivityForResult((Activity)context, UserCenterActivity.class, bundle, 0, 101);
				}
			});
			userCenterButton.setImageResource(ResourceUtil.getDrawableId(context, "sh_float_usercenter"));
			userCenterButton.setLayoutParams(params);
			addView(userCenterButton);
			break;
		case 1:
			giftButton = new ImageView(context);
			giftButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					bundle.putString("status", "gift");
					bundle.putString("url", url);
					Utils.startActivityForResult((Activity)context, UserCenterActivity.class, bundle, 0, 101);
				}
			});
			giftButton.setImageResource(ResourceUtil.getDrawableId(context, "sh_float_gift"));
			giftButton.setLayoutParams(params);
			addView(giftButton);
			break;
		case 2:
			gameButton = new ImageView(context);
			gameButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					bundle.putString("status", "game");
					bundle.putString("url", url);
					Utils.startActivityForResult((Activity)context, UserCenterActivity.class, bundle, 0, 101);
				}
			});
			gameButton.setImageResource(ResourceUtil.getDrawableId(context, "sh_float_game"));
			gameButton.setLayoutParams(params);
			addView(gameButton);
			break;
		case 3:
			serviceButton = new ImageView(context);
			serviceButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					bundle.putString("status", "service");
					bundle.putString("url", url);
					Utils.startActivityForResult((Activity)context, UserCenterActivity.class, bundle, 0, 101);
				}
			});
			serviceButton.setImageResource(ResourceUtil.getDrawableId(context, "sh_float_service"));
			serviceButton.setLayoutParams(params);
			addView(serviceButton);
			break;
		case 4:
			bbsButton = new ImageView(context);
			bbsButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					bundle.putString("status", "bbs");
					bundle.putString("url", url);
					Utils.startActivityForResult((Activity)context, UserCenterActivity.class, bundle, 0, 101);
				}
			});
			bbsButton.setImageResource(ResourceUtil.getDrawableId(context, "sh_float_bbs"));
			bbsButton.setLayoutParams(params);
			addView(bbsButton);
			break;
		// Unknown ids are skipped silently, so the strip can hold fewer icons than the list has
		// entries.
		default:
			break;
		}
	}
}
