/*
 * Robolectric tests that drive the SDK's user-center screens, dialogs and floating menu against
 * the in-memory platform reached through platform. Most tests first log a named account in with
 * loggedIn, then open one screen. They fill and click views that are looked up by resource name at
 * run time. Each server answer is checked by waiting for the toast built from the matching string
 * resource. The tests then read the account fields the platform keeps, and some set those fields
 * directly so that the next request takes a chosen branch.
 */
package com.sdk.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.dornebex.BindPhoneDialog;
import com.dornebex.GlobalState;
import com.dornebex.PasswordDialog;
import com.dornebex.redPacket.MenuListView;
import com.dornebex.sdk.SDKEntry;
import com.dornebex.usercenter.BindEmailDialog;
import com.dornebex.usercenter.DropAccountDialog;
import com.dornebex.usercenter.ModifyPwdView;
import com.dornebex.usercenter.activity.UserCenterActivity;
import com.dornebex.usercenter.activity.UserCenterBandEmailActivity;
import com.dornebex.usercenter.activity.UserCenterBandPhoneActivity;
import com.dornebex.usercenter.activity.UserCenterModifyPwdActivity;
import com.dornebex.usercenter.activity.UserCenterUnbandEmailActivity;
import com.dornebex.usercenter.activity.UserCenterUnbandPhoneActivity;
import com.dornebex.usercenter.activity.UserCertificationActivity;
import com.dornebex.util.ResourceUtil;
import com.dornebex.util.SDKSettings;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.ref.WeakReference;
import java.util.List;

public class UserCenterTest extends PlatformTest {

    /**
     * setup() runs the activity through create, start, postCreate, resume and visible, so its
     * views and click listeners exist when this returns.
     */
    private static <T extends Activity> T open(Class<T> screen) {
        return Robolectric.buildActivity(screen).setup().get();
    }

    /**
     * A view is found by its resource name through ResourceUtil rather than an R field. The idle
     * after the click gives every tap the same settling step before the caller looks at dialogs or
     * toasts.
     */
    private static void tap(Activity activity, String id) {
        activity.findViewById(ResourceUtil.getId(activity, id)).performClick();
        idle();
    }

    /**
     * Unlike tap, this does not idle, so the following tap is what lets any work it queued run.
     */
    private static void enter(Activity activity, String id, String text) {
        ((TextView) activity.findViewById(ResourceUtil.getId(activity, id))).setText(text);
    }

    /**
     * The expected text is resolved from the activity's resources by name. Resetting ShadowToast
     * afterwards drops the matched toast, so a later wait for the same text cannot pass on this
     * old one.
     */
    private static void awaitToast(Activity activity, String name) {
        String text = activity.getString(ResourceUtil.getStringId(activity, name));
        await(() -> text.equals(toast()));
        ShadowToast.reset();
    }

    private static void awaitUserCenter(Activity activity) {
        await(() -> {
            // peekNextStartedActivity leaves the intent queued, so every poll sees the same intent
            // until it matches or the wait ends.
            Intent next = shadowOf(activity).peekNextStartedActivity();
            return next != null && next.getComponent().getClassName().equals(UserCenterActivity.class.getName());
        });
    }

    @Test
    public void eachUserCenterEntryOpensItsDialogAndBackFinishes() {
        UserCenterActivity center = open(UserCenterActivity.class);
        // The entries and dialogs arrays pair up by index: tapping entries[i] must open a dialog
        // of exactly class dialogs[i].
        String[] entries = {"modify_password", "bind_mobile", "bind_mail", "drop_account", "find_password"};
        Class<?>[] dialogs = {ModifyPwdView.class, BindPhoneDialog.class, BindEmailDialog.class, DropAccountDialog.class, PasswordDialog.class};
        for (int i = 0; i < entries.length; i++) {
            tap(center, entries[i]);
            assertEquals(dialogs[i], latestDialog().getClass());
            // Each dialog is dismissed before the next tap, so the screen is bare again for the
            // following entry.
            latestDialog().dismiss();
        }
        tap(center, "back");
        assertTrue(center.isFinishing());
    }

    @Test
    public void modifyPasswordChecksThenStoresTheNewPassword() {
        MainActivity game = loggedIn("changer");
        UserCenterActivity center = open(UserCenterActivity.class);
        tap(center, "modify_password");
        Dialog dialog = latestDialog();
        assertEquals("changer", ((TextView) view(dialog, "usercenter_account_edit")).getText().toString());
        type(dialog, "old_pwd_edit", "secret1");
        type(dialog, "new_pwd_edit", "fresh12");
        type(dialog, "confirm_pwd_edit", "fresh13");
        click(dialog, "usercenter_commit");
        // This is read without waiting, so the mismatch of fresh12 against fresh13 must be caught
        // on the click itself, before any request is sent.
        assertEquals(string(view(dialog, "back"), "shsdk_modify_pwd_confirm_err"), toast());
        // The new password field still holds fresh12, so only the old and confirm fields need
        // retyping to reach the server's wrong-old-password answer.
        type(dialog, "old_pwd_edit", "wrong12");
        type(dialog, "confirm_pwd_edit", "fresh12");
        click(dialog, "usercenter_commit");
        awaitToast(center, "shsdk_input_wrong_pwd");
        type(dialog, "old_pwd_edit", "secret1");
        click(dialog, "usercenter_commit");
        awaitToast(center, "shsdk_modify_pwd_success");
        // The stored password is read from the preferences file deepsea under the key password. A
        // fresh login with it must then succeed.
        assertEquals("fresh12", center.getSharedPreferences("deepsea", Context.MODE_PRIVATE).getString("password", ""));
        assertTrue(login(game, "changer", "fresh12").startsWith("LoginSuccessed"));
    }

    @Test
    public void bindEmailDialogRefusesThenBinds() {
        loggedIn("mailer");
        UserCenterActivity center = open(UserCenterActivity.class);
        tap(center, "bind_mail");
        Dialog dialog = latestDialog();
        // PlatformServer checks the password before the address format. So a correct password with
        // not-an-email reaches the format refusal (code 1), and a wrong password with a valid
        // address reaches code -9.
        type(dialog, "bind_email_pwd", "secret1");
        type(dialog, "bind_email_input", "not-an-email");
        click(dialog, "bind_email_confirm");
        awaitToast(center, "shsdk_band_email_fail_1");
        type(dialog, "bind_email_pwd", "wrong12");
        type(dialog, "bind_email_input", "m@example.org");
        click(dialog, "bind_email_confirm");
        awaitToast(center, "shsdk_band_email_fail_9");
        type(dialog, "bind_email_pwd", "secret1");
        click(dialog, "bind_email_confirm");
        awaitToast(center, "shsdk_band_email_success");
        assertEquals("m@example.org", platform.account("mailer").mail);
        assertEquals("m@example.org", SDKSettings.mail);
    }

    @Test
    public void aClosedAccountCanNoLongerLogIn() {
        MainActivity game = loggedIn("leaver");
        UserCenterActivity center = open(UserCenterActivity.class);
        tap(center, "drop_account");
        click(latestDialog(), "drop_account_confirm");
        // After the cancel request, the SDK must drop its login state. Then the platform marks the
        // account closed, and its login refuses the old password with the same message as a wrong
        // one.
        await(() -> !SDKEntry.getSdkInstance().isLogin);
        assertTrue(platform.account("leaver").closed);
        assertEquals("LoginFailed:msg=账号或密码错误", login(game, "leaver", "secret1"));
    }

    @Test
    public void bandEmailScreenShowsItsErrorsAndReturnsToTheUserCenter() {
        loggedIn("mailer2");
        UserCenterBandEmailActivity screen = open(UserCenterBandEmailActivity.class);
        assertEquals("mailer2", ((TextView) screen.findViewById(ResourceUtil.getId(screen, "tv_band_account_email"))).getText().toString());
        enter(screen, "et_email_input", "m2@example.org");
        enter(screen, "et_email_pwd_input", "wrong12");
        tap(screen, "iv_email_band_commit");
        awaitToast(screen, "shsdk_band_email_fail_9");
        // Giving the account an address behind the screen's back makes the next commit hit the
        // already-bound branch (fail_8). Clearing it again lets the third commit succeed, and
        // success then shows an AlertDialog whose positive button leads back to the user center.
        platform.account("mailer2").mail = "old@example.org";
        enter(screen, "et_email_pwd_input", "secret1");
        tap(screen, "iv_email_band_commit");
        awaitToast(screen, "shsdk_band_email_fail_8");
        platform.account("mailer2").mail = "";
        tap(screen, "iv_email_band_commit");
        await(() -> latestDialog() instanceof AlertDialog && latestDialog().isShowing());
        ((AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        awaitUserCenter(screen);
        tap(screen, "ib_center_back");
        assertTrue(screen.isFinishing());
    }

    @Test
    public void bandPhoneScreenSendsACodeThenBinds() {
        loggedIn("phoner");
        // The controller is kept so the screen can be destroyed at the end and checked for
        // leftover registrations.
        ActivityController<UserCenterBandPhoneActivity> controller = Robolectric.buildActivity(UserCenterBandPhoneActivity.class).setup();
        UserCenterBandPhoneActivity screen = controller.get();
        enter(screen, "et_phone_input", "13800000007");
        enter(screen, "et_pwd_input", "wrong12");
        tap(screen, "tv_get_code");
        awaitToast(screen, "shsdk_band_pwd_error");
        enter(screen, "et_pwd_input", "secret1");
        tap(screen, "tv_get_code");
        // Codes are only logged, so the test reads the one issued for this number from the
        // platform and types it in.
        await(() -> platform.lastCode("13800000007") != null);
        enter(screen, "et_code_input", platform.lastCode("13800000007"));
        tap(screen, "iv_phone_band_commit");
        awaitToast(screen, "shsdk_band_phone_success");
        assertEquals("13800000007", platform.account("phoner").phone);
        awaitUserCenter(screen);
        controller.pause().stop().destroy();
        assertTrue(shadowOf(screen.getContentResolver()).getContentObservers(Uri.parse("content://sms")).isEmpty());
    }

    @Test
    public void modifyPasswordScreenStoresTheNewPasswordWhereLoginReadsIt() {
        MainActivity game = loggedIn("changer2");
        UserCenterModifyPwdActivity screen = open(UserCenterModifyPwdActivity.class);
        enter(screen, "et_pwd_input", "secret1");
        enter(screen, "et_new_pwd_input", "fresh12");
        enter(screen, "et_confirm_new_pwd_input", "fresh12");
        tap(screen, "iv_usercenter_commit");
        awaitToast(screen, "shsdk_modify_pwd_success");
        assertEquals("fresh12", screen.getSharedPreferences("deepsea", Context.MODE_PRIVATE).getString("password", ""));
        awaitUserCenter(screen);
        // The game's left button opens the login dialog. Its password field must show fresh12, so
        // the screen stored the password where the login reads it.
        game.findViewById(R.id.left).performClick();
        assertEquals("fresh12", ((TextView) view(latestDialog(), "password")).getText().toString());
    }

    @Test
    public void unbandEmailScreenTakesTheEmailOff() {
        loggedIn("mailer3");
        // A first instance is built and destroyed only to check that it can be collected: the
        // await keeps calling System.gc until the weak reference clears. That cannot happen while
        // anything still holds the destroyed activity.
        ActivityController<UserCenterUnbandEmailActivity> left = Robolectric.buildActivity(UserCenterUnbandEmailActivity.class).setup();
        WeakReference<Activity> leftScreen = new WeakReference<>(left.get());
        left.pause().stop().destroy();
        // Drops the test's own strong path to the first instance through the controller.
        left = null;
        await(() -> {
            System.gc();
            return leftScreen.get() == null;
        });
        // The address is set on both the platform and SDKSettings. The screen's label must then
        // show it before the unbind is sent.
        platform.account("mailer3").mail = "m3@example.org";
        SDKSettings.mail = "m3@example.org";
        UserCenterUnbandEmailActivity screen = open(UserCenterUnbandEmailActivity.class);
        assertEquals("m3@example.org", ((TextView) screen.findViewById(ResourceUtil.getId(screen, "tv_unband_phone_number"))).getText().toString());
        tap(screen, "usercenter_unband_email_commit");
        awaitToast(screen, "sh_unband_email_tip");
        assertEquals("", platform.account("mailer3").mail);
        awaitUserCenter(screen);
    }

    @Test
    public void unbandPhoneScreenReachesEachOfItsAnswers() {
        loggedIn("phoner2");
        UserCenterUnbandPhoneActivity screen = open(UserCenterUnbandPhoneActivity.class);
        // The account has no phone yet, so the first code request gets the no-phone answer (-11 on
        // PlatformServer).
        tap(screen, "tv_unband_get_code");
        awaitToast(screen, "sh_your_account_unbind_phone");
        platform.account("phoner2").phone = "13800000008";
        tap(screen, "tv_unband_get_code");
        await(() -> platform.lastCode("13800000008") != null);
        // Codes are 100000 plus a value below 900000, so every issued code lies between 100000 and
        // 999999. 000000 can therefore never match and always gets the wrong-code answer.
        enter(screen, "et_unband_code_input", "000000");
        tap(screen, "usercenter_unband_commit");
        awaitToast(screen, "sh_your_send_code_error");
        // The wrong attempt did not use up the pending code, so a fresh code is requested and its
        // value entered.
        enter(screen, "et_unband_code_input", newCode("13800000008", () -> tap(screen, "tv_unband_get_code")));
        tap(screen, "usercenter_unband_commit");
        awaitToast(screen, "sh_unband_success_tip");
        assertEquals("", platform.account("phoner2").phone);

        String token = SDKSettings.token;
        // An unknown token makes tokenRequest answer -2 before it looks at the now-empty phone,
        // which the screen shows as the parameter error.
        SDKSettings.token = "gone";
        tap(screen, "usercenter_unband_commit");
        awaitToast(screen, "shsdk_find_pwd_param_error");
        SDKSettings.token = token;
        // With the server stopped, the request cannot be answered at all, and the screen must fall
        // back to its timeout toast.
        platform.stop();
        tap(screen, "usercenter_unband_commit");
        awaitToast(screen, "shsdk_request_time_out_tip");
    }

    @Test
    public void certificationPageLoadsItsUrl() {
        // The page address reaches the screen only through the url extra.
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), UserCertificationActivity.class)
                .putExtra("url", "https://example.org/realname");
        UserCertificationActivity screen = Robolectric.buildActivity(UserCertificationActivity.class, intent).setup().get();
        WebView page = screen.findViewById(ResourceUtil.getId(screen, "wb_user_info"));
        assertEquals("https://example.org/realname", shadowOf(page).getLastLoadedUrl());
        assertEquals(View.INVISIBLE, screen.findViewById(ResourceUtil.getId(screen, "bt_center_right")).getVisibility());
    }

    @Test
    public void floatingMenuHasAnIconPerEntryThatOpensTheUserCenter() {
        MainActivity game = startGame();
        // Three menu entries are given, with ids 0, 1 and 9. Only two children are expected, so
        // the entry with id 9 must produce no icon.
        GlobalState.setUrlList(List.of("{\"id\":\"0\",\"url\":\"u0\"}", "{\"id\":\"1\",\"url\":\"u1\"}", "{\"id\":\"9\",\"url\":\"u9\"}"));
        MenuListView menu = new MenuListView(game, 96, 1.5f, 0, game.getWindowManager(), null, MenuListView.MenuSide.LEFT, null);
        assertEquals(2, menu.getChildCount());
        // Child 1 belongs to the entry with id 1. Its intent must carry status gift and that
        // entry's url, u1.
        menu.getChildAt(1).performClick();
        // getNextStartedActivity removes the intent from the queue, unlike the peek used in
        // awaitUserCenter.
        Intent next = shadowOf(game).getNextStartedActivity();
        assertEquals(UserCenterActivity.class.getName(), next.getComponent().getClassName());
        Bundle extras = next.getExtras();
        assertEquals("gift", extras.getString("status"));
        assertEquals("u1", extras.getString("url"));
    }
}
