/*
 * Robolectric tests of the account flows, run through the test app's MainActivity against the
 * platform object, which holds accounts and codes and records request paths. The flows covered are
 * account and mobile login, one-second, phone and dialog registration, password recovery and
 * change, phone binding, logout and exit. Each test starts the game, fills and clicks dialog views
 * by resource name with inherited helpers such as type, click and await, and then checks the toast
 * text, the paths the server saw, its accounts, the "deepsea" preferences and the local user
 * table.
 */
package com.sdk.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.provider.Settings;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TabHost;
import android.widget.TextView;

import com.NXBAdvertise.AdvertiseManager;
import com.dornebex.DialogManager;
import com.dornebex.ExitGameDialog;
import com.dornebex.ForceNoticeDialog;
import com.dornebex.RegisterPhoneDialog;
import com.dornebex.sdk.SDKEntry;
import com.dornebex.util.DatabaseHelper;
import com.dornebex.util.SDKSettings;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

public class AccountTest extends PlatformTest {

    /**
     * Reads a key from the "deepsea" preferences, giving null rather than "" when the key is
     * unset, so an unwritten value fails the assertions.
     */
    private static String pref(Context context, String key) {
        return context.getSharedPreferences("deepsea", Context.MODE_PRIVATE).getString(key, null);
    }

    /**
     * Returns the pwd column of the first user row with that name from the DatabaseHelper
     * database, or null when there is no such row; the name is bound as a query argument.
     */
    private static String storedPwd(Context context, String name) {
        try (Cursor c = new DatabaseHelper(context).getReadableDatabase().rawQuery("select pwd from user where name = ?", new String[]{name})) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    /**
     * Opens the login dialog with the left button, lets it show, then clicks the link (such as
     * "registration" or "forget") and switches the newly shown dialog's TabHost to the given tab.
     */
    private static Dialog openTab(MainActivity activity, String link, int tab) {
        activity.findViewById(R.id.left).performClick();
        idle();
        click(latestDialog(), link);
        Dialog dialog = latestDialog();
        ((TabHost) dialog.findViewById(android.R.id.tabhost)).setCurrentTab(tab);
        return dialog;
    }

    @Test
    public void accountLoginStoresTheAccountAndCallsTheGameBack() {
        MainActivity activity = startGame();
        String uid = platform.createAccount("player1", "secret1");
        assertEquals("LoginSuccessed:uid=" + uid, login(activity, "player1", "secret1"));
        assertTrue(SDKEntry.getSdkInstance().isLogin);
        assertEquals("player1", pref(activity, "username"));
        assertEquals("secret1", storedPwd(activity, "player1"));
        assertEquals("player1", SDKSettings.uname);
        assertTrue(AdvertiseManager.defaultManager(activity).events.contains("login"));
    }

    @Test
    public void wrongPasswordFailsWithTheServersMessageAndEmptyFieldsSendNothing() {
        MainActivity activity = startGame();
        platform.createAccount("player1", "secret1");
        // The failure text in the result comes from the server, and the login flag stays false.
        assertEquals("LoginFailed:msg=账号或密码错误", login(activity, "player1", "wrong1"));
        assertFalse(SDKEntry.getSdkInstance().isLogin);

        activity.findViewById(R.id.left).performClick();
        Dialog dialog = latestDialog();
        // An empty account field is refused locally with a toast, so the count of "user/login"
        // requests stays at the one made by the earlier login.
        type(dialog, "account", "");
        click(dialog, "login");
        assertEquals(string(dialog.getWindow().getDecorView(), "shsdk_account_pwd_login_null"), toast());
        assertEquals(1, platform.paths().stream().filter("user/login"::equals).count());
    }

    @Test
    public void mobileLoginAsksForACodeAndLogsInWithIt() {
        MainActivity activity = startGame();
        activity.findViewById(R.id.left).performClick();
        idle();
        Dialog dialog = latestDialog();
        ((TabHost) dialog.findViewById(android.R.id.tabhost)).setCurrentTab(1);
        type(dialog, "mobile", "13800000001");
        click(dialog, "get_verify_code");
        await(() -> platform.lastCode("13800000001") != null);
        TextView getCode = view(dialog, "get_verify_code");
        // After a code is sent, the button is disabled and shows a countdown such as "60s", which
        // is why its text must match digits followed by "s".
        await(() -> !getCode.isEnabled());
        assertTrue(getCode.getText().toString().matches("\\d+s"));

        // The server rejects this code, and its message comes back in the toast.
        type(dialog, "verify_code", "000000");
        click(dialog, "login");
        await(() -> "LoginFailed:msg=验证码错误".equals(toast()));

        // A second get_verify_code click, made inside newCode, produces a new code, and that code
        // is typed and used to log in.
        type(dialog, "verify_code", newCode("13800000001", () -> click(dialog, "get_verify_code")));
        click(dialog, "login");
        await(() -> toast().startsWith("LoginSuccessed"));
        // A mobile login stores the number under "mobile" in the preferences.
        assertEquals("13800000001", pref(activity, "mobile"));
    }

    @Test
    public void oneSecondRegistrationNeedsTheTermsAndSixCharacters() {
        MainActivity activity = startGame();
        Dialog dialog = openTab(activity, "registration", 0);
        type(dialog, "password", "abc123");
        click(dialog, "login");
        assertEquals("请先同意条款", toast());

        view(dialog, "checkBox").performClick();
        type(dialog, "password", "abc12");
        click(dialog, "login");
        assertEquals(string(dialog.getWindow().getDecorView(), "shsdk_regist_pwd_error"), toast());
        assertFalse(platform.paths().contains("user/register"));

        type(dialog, "password", "abc123");
        click(dialog, "login");
        // Registration and login finish asynchronously, so the test waits for the flag and then
        // idles before it reads the preferences and the toast.
        await(() -> SDKEntry.getSdkInstance().isLogin);
        idle();
        String name = pref(activity, "username");
        assertTrue(name.startsWith("sh"));
        assertEquals("abc123", platform.account(name).pwd);
        assertEquals("abc123", storedPwd(activity, name));
        assertEquals("注册成功", toast());
        assertTrue(AdvertiseManager.defaultManager(activity).events.contains("registration"));
    }

    @Test
    public void aSecondOneSecondRegistrationOnTheDeviceFillsInTheFirstAccount() {
        MainActivity activity = startGame();
        // The Android ID is fixed so that both registrations come from the same device.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        Dialog dialog = openTab(activity, "registration", 0);
        view(dialog, "checkBox").performClick();
        type(dialog, "password", "abc123");
        click(dialog, "login");
        await(() -> SDKEntry.getSdkInstance().isLogin);
        String first = pref(activity, "username");

        Dialog again = openTab(activity, "registration", 0);
        view(again, "checkBox").performClick();
        type(again, "password", "other12");
        click(again, "login");
        // The second registration on the device is refused with the server's message. The
        // preferences still hold the first account's name and its password "abc123", not
        // "other12".
        await(() -> "该设备已注册过账号".equals(toast()));
        assertEquals(first, pref(activity, "username"));
        assertEquals("abc123", pref(activity, "password"));
    }

    @Test
    public void registrationShowsTheAnnouncementWhenInitGaveOne() throws Exception {
        // The URL has a query with '&' and a percent escape, to check that the whole string, those
        // characters included, becomes one link.
        String url = "https://example.org/news?a=1&b=%E4";
        // The init response carries this title and content, which are shown once registration
        // succeeds.
        platform.settings.put("lb_title", "开服公告").put("lb_content", "steps: 详情见 " + url);
        MainActivity activity = startGame();
        Dialog dialog = openTab(activity, "registration", 0);
        view(dialog, "checkBox").performClick();
        type(dialog, "password", "abc123");
        click(dialog, "login");
        await(() -> SDKEntry.getSdkInstance().isLogin);
        ForceNoticeDialog notice = null;
        // The loop keeps the last ForceNoticeDialog among all dialogs shown.
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            if (shown instanceof ForceNoticeDialog) {
                notice = (ForceNoticeDialog) shown;
            }
        }
        assertNotNull(notice);
        assertEquals("开服公告", ((TextView) view(notice, "tv_fn_title")).getText().toString());
        TextView content = view(notice, "tv_fn_content");
        assertEquals("steps: 详情见 " + url, content.getText().toString());
        Spanned text = (Spanned) content.getText();
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        // There is exactly one clickable span, and it covers exactly the URL text and none of the
        // words around it.
        assertEquals(1, links.length);
        assertEquals(url, text.subSequence(text.getSpanStart(links[0]), text.getSpanEnd(links[0])).toString());
        links[0].onClick(content);
        // Clicking the link starts an activity whose data is the URL.
        assertEquals(url, shadowOf(activity).getNextStartedActivity().getDataString());
        // With activity checking on, no activity resolves the view intent, so the second click
        // passes only if the link keeps that failure from escaping.
        shadowOf(activity.getApplication()).checkActivities(true);
        links[0].onClick(content);
    }

    @Test
    public void phoneRegistrationInTheRegistrationDialogLogsTheNewAccountIn() {
        MainActivity activity = startGame();
        // Tab 1 of the registration dialog registers by phone; the account name becomes the phone
        // number.
        Dialog dialog = openTab(activity, "registration", 1);
        view(dialog, "checkBox").performClick();
        type(dialog, "mobile", "13800000002");
        click(dialog, "get_verify_code");
        await(() -> platform.lastCode("13800000002") != null);
        type(dialog, "verify_code", platform.lastCode("13800000002"));
        type(dialog, "mobile_password", "phone123");
        click(dialog, "login");
        await(() -> toast() != null && toast().startsWith("LoginSuccessed"));
        assertEquals("phone123", platform.account("13800000002").pwd);
        assertEquals("13800000002", pref(activity, "username"));
    }

    @Test
    public void registerPhoneDialogRegistersAndRefusesARegisteredPhone() {
        MainActivity activity = startGame();
        // RegisterPhoneDialog is opened directly through DialogManager instead of from the login
        // dialog; idle lets it show.
        Dialog dialog = DialogManager.getInstance().startDialogView(activity, RegisterPhoneDialog.class);
        idle();
        view(dialog, "checkbox").performClick();
        type(dialog, "reg_phone_edit", "13800000003");
        click(dialog, "get_regist_code");
        await(() -> platform.lastCode("13800000003") != null);
        type(dialog, "reg_code_edit", platform.lastCode("13800000003"));
        type(dialog, "reg_pwd_edit", "phone123");
        click(dialog, "enter_btn");
        await(() -> SDKEntry.getSdkInstance().isLogin);
        assertEquals("13800000003", pref(activity, "username"));

        // Asking for a code for the number registered above ends in the server's refusal toast.
        Dialog again = DialogManager.getInstance().startDialogView(activity, RegisterPhoneDialog.class);
        type(again, "reg_phone_edit", "13800000003");
        click(again, "get_regist_code");
        await(() -> "该手机号已注册".equals(toast()));
    }

    @Test
    public void findAndModifyPassword() {
        MainActivity activity = startGame();
        platform.createAccount("player2", "secret2");
        platform.account("player2").phone = "13800000004";
        Dialog dialog = openTab(activity, "forget", 0);
        type(dialog, "find_account", "player2");
        type(dialog, "contact", "13900000000");
        click(dialog, "confirm");
        await(() -> string(dialog.getWindow().getDecorView(), "shsdk_find_pwd_phone_error").equals(toast()));
        type(dialog, "contact", "13800000004");
        click(dialog, "confirm");
        await(() -> string(dialog.getWindow().getDecorView(), "shsdk_find_pwd_phone").equals(toast()));
        String sent = platform.lastCode("13800000004");

        Dialog modify = openTab(activity, "forget", 1);
        type(modify, "modify_account", "player2");
        type(modify, "old_password", sent);
        type(modify, "new_password", "newpass1");
        type(modify, "new_password_confirm", "newpass2");
        click(modify, "confirm");
        assertEquals(string(modify.getWindow().getDecorView(), "shsdk_modify_pwd_confirm_err"), toast());
        type(modify, "new_password_confirm", "newpass1");
        click(modify, "confirm");
        await(() -> string(modify.getWindow().getDecorView(), "shsdk_modify_pwd_success").equals(toast()));
        assertEquals("newpass1", pref(activity, "password"));

        assertEquals("LoginFailed:msg=账号或密码错误", login(activity, "player2", sent));
        assertTrue(login(activity, "player2", "newpass1").startsWith("LoginSuccessed"));
    }

    @Test
    public void bindPhoneShowsEachRefusalAndBinds() {
        MainActivity activity = startGame();
        platform.createAccount("player3", "secret3");
        platform.createAccount("player4", "secret4");
        platform.createAccount("player5", "secret5");
        platform.account("player4").phone = "13800000006";
        Dialog password = openTab(activity, "forget", 0);
        click(password, "bind_mobile");
        Dialog dialog = latestDialog();
        // Each row holds an account, a password, a mobile number and the string resource expected
        // for one refusal. The refusals are a wrong password, an account that already has a phone,
        // and a phone already bound to player4.
        String[][] refusals = {{"player3", "wrong33", "13800000005", "shsdk_band_pwd_error"},
                {"player4", "secret4", "13800000005", "shsdk_band_account_hasband"},
                {"player3", "secret3", "13800000006", "shsdk_band_phone_hasband"}};
        for (String[] r : refusals) {
            type(dialog, "account", r[0]);
            type(dialog, "password", r[1]);
            type(dialog, "mobile", r[2]);
            click(dialog, "get_verify_code");
            await(() -> string(dialog.getWindow().getDecorView(), r[3]).equals(toast()));
            // Clearing toasts keeps the next row's await from matching the previous row's message.
            ShadowToast.reset();
        }
        // The account and password from the last row, player3 and secret3, are still typed, so the
        // code is requested for player3.
        type(dialog, "mobile", "13800000005");
        click(dialog, "get_verify_code");
        await(() -> platform.lastCode("13800000005") != null);
        type(dialog, "verify_code", platform.lastCode("13800000005"));
        type(dialog, "account", "player5");
        click(dialog, "confirm");
        // Confirming with player5, not the account the code was requested for, fails; switching
        // back to player3 binds the phone.
        await(() -> string(dialog.getWindow().getDecorView(), "shsdk_band_phone_fail").equals(toast()));
        type(dialog, "account", "player3");
        click(dialog, "confirm");
        await(() -> string(dialog.getWindow().getDecorView(), "shsdk_band_phone_success").equals(toast()));
        assertEquals("13800000005", platform.account("player3").phone);
    }

    @Test
    public void logoutClearsTheLoginAndReachesTheGame() {
        MainActivity activity = startGame();
        platform.createAccount("player1", "secret1");
        login(activity, "player1", "secret1");
        // The line1 button logs out, which clears the flag and the token and logs "LogoutCallback"
        // under the tag "SHL".
        activity.findViewById(R.id.line1).performClick();
        assertFalse(SDKEntry.getSdkInstance().isLogin);
        assertEquals("", SDKSettings.token);
        assertTrue(ShadowLog.getLogsForTag("SHL").stream().anyMatch(l -> l.msg.equals("LogoutCallback")));
    }

    @Test
    public void exitAsksAndAnswersTheGame() {
        MainActivity activity = startGame();
        // Back press opens the exit dialog, and cancel closes it.
        activity.onBackPressed();
        assertTrue(latestDialog() instanceof ExitGameDialog && latestDialog().isShowing());
        click(latestDialog(), "find_pwd_cancel_btn");

        List<Boolean> answers = new ArrayList<>();
        // exitGame passes each answer to the callback in order: cancel gives false and confirm
        // gives true.
        SDKEntry.getSdkInstance().exitGame(activity, answers::add);
        Dialog dialog = latestDialog();
        click(dialog, "find_pwd_cancel_btn");
        assertFalse(dialog.isShowing());
        SDKEntry.getSdkInstance().exitGame(activity, answers::add);
        click(latestDialog(), "find_pwd_confirm_btn");
        assertEquals(List.of(false, true), answers);
    }
}
