/*
 * Starts the demo game against the loopback platform server and checks three things: what init
 * sets up, how init reports a server that cannot be reached, and how login and register parameters
 * are encoded and then read back by the server. Each test gets a fresh server and a reset SDK
 * state from PlatformTest, so the settings put here only shape the init answer in this test.
 */
package com.sdk.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Button;

import com.dornebex.GlobalState;
import com.dornebex.sdk.SDKEntry;
import com.dornebex.sdk.callback.InitCallback;
import com.dornebex.util.RequestParamsBuilder;
import com.dornebex.util.SDKSettings;
import com.sdk.stub.PlatformServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class MainActivityTest extends PlatformTest {

    @Test
    public void startsWithSixLabelledButtonsAndAppliesWhatInitAnswers() throws Exception {
        // The value 0b0101 sets the first and third of four bits, and the assertions below expect
        // isShowEmail and isShowKF on and isShowUserPro and isShowLogo off; the menu holds a
        // single entry whose url is u1.
        platform.settings.put("show_switch", 0b0101).put("first_color", "#123456").put("lb_title", "公告")
                .put("is_float", 1).put("menu", new JSONArray().put(new JSONObject().put("id", "1").put("url", "u1")));
        MainActivity activity = startGame();
        // These ids are the six buttons of the game screen, used as they stand; each must be
        // visible and carry non-blank text.
        int[] ids = {R.id.left, R.id.usercenter_commit, R.id.mainframe_error_viewsub_id, R.id.line1,
                R.id.usercenter_unband_email_commit, R.id.web};
        for (int id : ids) {
            Button button = activity.findViewById(id);
            assertEquals(View.VISIBLE, button.getVisibility());
            assertFalse(button.getText().toString().trim().isEmpty());
        }
        // The init answer arrives from another thread, so the test waits on lb_title, which setup
        // resets to empty, before checking the other settings.
        await(() -> "公告".equals(SDKSettings.lb_title));
        assertEquals("1001", SDKSettings.gameId);
        assertTrue(SDKSettings.isShowEmail);
        assertFalse(SDKSettings.isShowUserPro);
        assertTrue(SDKSettings.isShowKF);
        assertFalse(SDKSettings.isShowLogo);
        assertEquals("#123456", SDKSettings.fristColor);
        assertTrue(GlobalState.getIsOpenFloat());
        // The first key in getUrlList is the menu entry's id, and getJsonData for that key gives
        // the entry back with url u1.
        assertEquals("u1", GlobalState.getJsonData(GlobalState.getUrlList().get(0)).get("url"));
        assertTrue(platform.paths().contains("index/hot_update"));
    }

    @Test
    public void initReportsAnUnreachableServerAsAnError() {
        MainActivity activity = startGame();
        // Init has already succeeded by now, so stopping the server makes only the second initSdk
        // call below fail.
        platform.stop();
        List<String> heard = new ArrayList<>();
        SDKEntry.getSdkInstance().initSdk(activity, new InitCallback() {
            @Override
            public void onInitSuccess(int code, String msg) {
                heard.add("success");
            }

            @Override
            public void onInitFailed(int code, String data) {
                heard.add("failed");
            }

            @Override
            public void onInitError(String msg) {
                heard.add("error");
            }
        }, true);
        await(() -> !heard.isEmpty());
        // Exactly one callback fires, and it is onInitError, not onInitFailed.
        assertEquals(List.of("error"), heard);
    }

    @Test
    public void theServerReadsTheRequestEncodingAndRefusesATamperedOne() {
        // The fields hold a comma, the characters & and =, and an empty string, so the round trip
        // must keep separators and empty values intact in both encodings.
        String[] fields = {"名字,带逗号", "p&w=d", ""};
        for (boolean base64 : new boolean[]{true, false}) {
            String param = RequestParamsBuilder.getRegisterAndLoginParams(new String[]{fields[0]}, new String[]{fields[1]},
                    new String[]{fields[2]}, base64);
            // With base64 the parameter holds no comma at all, while the plain form does.
            assertEquals(base64, !param.contains(","));
            assertEquals(List.of(fields), List.of(PlatformServer.decode(param)));
        }
        String plain = RequestParamsBuilder.getDecodeParams(fields);
        // Changing a single character of a plain parameter makes decode return null instead of
        // altered fields.
        assertNull(PlatformServer.decode(plain.replaceFirst("p", "q")));
    }
}
