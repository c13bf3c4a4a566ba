package com.dornebex.usercenter;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.dornebex.util.ResourceUtil;

/**
 * The user center's frame: a title bar with a back button, a title and a right button, over the
 * content container ll_content.
 */
public class BaseUserActivity extends Activity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, since window features can't be requested once content
        // is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(ResourceUtil.getLayoutId(this, "sh_user_center_frame"));
        findViewById(ResourceUtil.getId(this, "ib_center_back")).setOnClickListener(this);
    }

    /**
     * Subclasses set their own title and right button through these.
     */
    protected TextView getTitleView() {
        return findViewById(ResourceUtil.getId(this, "tv_center_title"));
    }

    protected Button getRightButton() {
        return findViewById(ResourceUtil.getId(this, "bt_center_right"));
    }

    @Override
    public void onClick(View v) {
        // Only the back button is handled here; the right button has no listener from this class.
        if (v.getId() == ResourceUtil.getId(this, "ib_center_back")) {
            finish();
        }
    }
}
