/*
 * Announcement dialog that shows a title and a body. Every http or https address in the body
 * becomes an underlined link that opens through ACTION_VIEW. Title and body come from the
 * three-argument constructor; when either is null or empty, SDKSettings.lb_title or lb_content is
 * shown instead. The views are filled in onCreate, so the text must be set before show(). The back
 * key and outside taps do nothing, so only the close button closes it.
 */
package com.dornebex;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.dornebex.util.ResourceUtil;
import com.dornebex.util.SDKSettings;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 系统公告弹框
 *
 */
public class ForceNoticeDialog extends Dialog {

    private Activity activity;
    private TextView titleView;
    private TextView contentView;
    private Button closeButton;
    /**
     * Announcement title. An empty value falls back to SDKSettings.lb_title.
     */
    private String title;//公告标题
    /**
     * Announcement body. An empty value falls back to SDKSettings.lb_content.
     */
    private String content;//公告内容

    public ForceNoticeDialog(Activity activity) {
        super(activity, ResourceUtil.getStyleId(activity, "sh_notice"));
        this.activity = activity;

        //对话框的默认属性
        this.title = "";
        this.content = "";
        Window mWindow = this.getWindow();
        mWindow.setGravity(Gravity.TOP);

        //定义对话框的大小和位置
        mWindow = this.getWindow();
        mWindow.setGravity(Gravity.TOP);
        WindowManager.LayoutParams lp = mWindow.getAttributes();
        Display d = activity.getWindowManager().getDefaultDisplay();
        // -1 is MATCH_PARENT, so the window spans the full width and height.
        lp.width = -1;
        lp.height = -1;
        lp.x = -1;
        double smh=d.getHeight(); //height
        // The window is pushed down by 20% of the display height. For example, a 1920 px display
        // gives y = 384.
        lp.y =(int)(smh*0.2);
        // An alpha of 0.9 makes the whole window slightly translucent.
        lp.alpha = 0.9f; //透明度
        mWindow.setAttributes(lp);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getLayoutId(activity, "sh_force_notice_dialog"));
        initViews();
    }

    private void initViews() {
        this.titleView = findViewById(ResourceUtil.getId(activity, "tv_fn_title"));
        this.contentView = findViewById(ResourceUtil.getId(activity, "tv_fn_content"));
        this.closeButton = findViewById(ResourceUtil.getId(activity, "bt_fn_back"));

        this.titleView.setText(title != null && !title.equals("") ? title : SDKSettings.lb_title );

        contentView.setTextIsSelectable(true);
        contentView.setClickable(true);
        Pattern p = Pattern.compile("(http|https)://[0-9A-Za-z:/\\-_#?=.&%]*" ,Pattern.CASE_INSENSITIVE);
        Matcher m = p.matcher(content != null && !content.equals("") ? content : SDKSettings.lb_content);
        SpannableString sp = new SpannableString(content != null && !content.equals("") ? content : SDKSettings.lb_content);
        int index = 0;
        // find(index) resumes the search after the previous match. index minus the key length
        // equals the match start, so the span covers exactly the URL.
        while(m.find(index)){
            String key = m.group();
            index = m.end();
            LinkSpan span = new LinkSpan(key);
            sp.setSpan(span, index - key.length(), index, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        this.contentView.setText(sp);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        this.setCanceledOnTouchOutside(false);
        this.setCancelable(false);
    }

    public ForceNoticeDialog(Activity activity, String title, String content) {
        this(activity);

        // These assignments overwrite the empty defaults from this(activity). They take effect
        // because onCreate reads the fields later, when the dialog is first shown.
        this.title = title;
        this.content = content;
    }

    /**
     * Clickable span that holds one matched URL and opens it in whatever app handles the URI.
     */
    class  LinkSpan extends ClickableSpan {
        private String url = "";
        public  LinkSpan(String url) {
            this.url = url;
        }
        @Override
        public void onClick(View widget) {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // When no app handles the URI, the tap does nothing.
            try {
                getContext().startActivity(intent);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }
        @Override
        public void updateDrawState(TextPaint ds) {
            // Every link is drawn in the same fixed blue with an underline, whatever the
            // TextView's own link color.
            ds.setColor(Color.parseColor("#4a86e8"));
            ds.setUnderlineText(true);
        }
    }
}
