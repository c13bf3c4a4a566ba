package com.sdk.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Button;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MainActivityTest extends PlatformTest {

    @Test
    public void startsWithSixLabelledButtons() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        int[] ids = {R.id.left, R.id.usercenter_commit, R.id.mainframe_error_viewsub_id, R.id.line1,
                R.id.usercenter_unband_email_commit, R.id.web};
        for (int id : ids) {
            Button button = activity.findViewById(id);
            assertEquals(View.VISIBLE, button.getVisibility());
            assertFalse(button.getText().toString().trim().isEmpty());
        }
        await(() -> platform.paths().contains("index/init"));
        assertTrue(platform.paths().contains("index/hot_update"));
    }
}
