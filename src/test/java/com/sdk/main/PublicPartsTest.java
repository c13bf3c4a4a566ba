/*
 * Drives the SDK's dialogs, helpers, content provider and register presenter directly, most of
 * them on a bare Activity that never runs the game's init. Dialogs are shown, their views are
 * looked up by resource name, and clicks go through helpers that idle the main looper, so
 * listeners, spans and web links can be checked synchronously. One test checks real layout at
 * 720x1280 to see that button words are not clipped. The permission and register tests use the
 * loopback server: the first through the started game, the second through the presenter's own
 * requests.
 */
package com.sdk.main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.StyleSpan;
import android.util.Base64;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.client.util.GameClientUtil;
import com.client.util.GameRoundDialog;
import com.client.util.ProgressDialogUtils;
import com.dornebex.AnnounceConfirmDialog;
import com.dornebex.AnnounceDialog;
import com.dornebex.BindPhoneDialog;
import com.dornebex.DialogManager;
import com.dornebex.ExitGameDialog;
import com.dornebex.GameDwPathUtil;
import com.dornebex.LoadingDialog;
import com.dornebex.NoticeDialog;
import com.dornebex.PermissionUtil;
import com.dornebex.PrivacyDialog;
import com.dornebex.PrivacyPolicyDialog;
import com.dornebex.PrivacyWebDialog;
import com.dornebex.RegistPresenter;
import com.dornebex.RegisterView;
import com.dornebex.SharedPrefs;
import com.dornebex.SignatureChecker;
import com.dornebex.UpdateProgressDialog;
import com.dornebex.UserAgreementDialog;
import com.dornebex.sdk.SDKEntry;
import com.dornebex.usercenter.DropAccountDialog;
import com.dornebex.util.Md5Util;
import com.dornebex.util.ResourceUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.RandomAccessFile;
import java.nio.channels.FileLock;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class PublicPartsTest extends PlatformTest {

    /**
     * A plain Activity with no SDK init, so no request reaches the server unless a test makes one.
     */
    private static Activity activity() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void noticeDialogAnswersAndItsLinkOpensThePolicy() {
        Activity activity = activity();
        List<String> heard = new ArrayList<>();
        NoticeDialog.NoticeDialogClickListener listener = new NoticeDialog.NoticeDialogClickListener() {
            @Override
            public void onConfirmClick(Dialog dialog) {
                heard.add("confirm");
            }

            @Override
            public void onCancelClick(Dialog dialog) {
                heard.add("cancel");
            }
        };
        NoticeDialog notice = new NoticeDialog(activity).setOnNoticeDialogClickListener(listener);
        notice.show();
        Spanned text = (Spanned) ((TextView) view(notice, "sh_tv_content")).getText();
        // getSpans gives the spans that overlap characters 26 to 28; the first of them must cover
        // exactly the bold word.
        StyleSpan bold = text.getSpans(26, 28, StyleSpan.class)[0];
        assertEquals("设备", text.subSequence(text.getSpanStart(bold), text.getSpanEnd(bold)).toString());
        // The range 175 to 183 falls inside the link text, and the span found there must cover the
        // whole bracketed title.
        ClickableSpan link = text.getSpans(175, 183, ClickableSpan.class)[0];
        assertEquals("《隐私政策指引》", text.subSequence(text.getSpanStart(link), text.getSpanEnd(link)).toString());
        // Clicking the span opens a PrivacyPolicyDialog, which is then the latest dialog shown.
        link.onClick(view(notice, "sh_tv_content"));
        Dialog policy = latestDialog();
        assertTrue(policy instanceof PrivacyPolicyDialog);
        click(policy, "sh_bt_close_policy");
        assertFalse(policy.isShowing());

        click(notice, "sh_bt_agree");
        assertFalse(notice.isShowing());
        // The same listener is set on a second dialog, so heard records agree as confirm and
        // disagree as cancel, in that order.
        NoticeDialog second = new NoticeDialog(activity).setOnNoticeDialogClickListener(listener);
        second.show();
        click(second, "sh_bt_disagree");
        assertEquals(List.of("confirm", "cancel"), heard);
    }

    @Test
    public void announceDialogsReachTheirListenersAndOpenTheirLinks() {
        Activity activity = activity();
        List<String> heard = new ArrayList<>();
        // The two dialog types share the url fields and setters but no common type for them, so
        // each branch casts on its own.
        for (Dialog dialog : new Dialog[]{new AnnounceDialog(activity), new AnnounceConfirmDialog(activity)}) {
            if (dialog instanceof AnnounceDialog) {
                ((AnnounceDialog) dialog).agreementUrl = "https://example.org/terms";
                ((AnnounceDialog) dialog).privacyUrl = "https://example.org/privacy";
            } else {
                ((AnnounceConfirmDialog) dialog).agreementUrl = "https://example.org/terms";
                ((AnnounceConfirmDialog) dialog).privacyUrl = "https://example.org/privacy";
            }
            dialog.show();
            // The listeners are set after show, and the clicks below still reach them.
            View.OnClickListener agree = v -> heard.add("agree");
            View.OnClickListener refuse = v -> heard.add("refuse");
            if (dialog instanceof AnnounceDialog) {
                ((AnnounceDialog) dialog).setConfirmListener(agree);
                ((AnnounceDialog) dialog).setRefuseListener(refuse);
            } else {
                ((AnnounceConfirmDialog) dialog).setConfirmListener(agree);
                ((AnnounceConfirmDialog) dialog).setRefuseListener(refuse);
            }
            click(dialog, "sh_announce_agree");
            click(dialog, "sh_announce_refuse");
            // Each link opens a PrivacyWebDialog whose WebView, with the id content, loads the
            // matching URL, and its confirm button closes it; the links add nothing to heard.
            for (String[] link : new String[][]{{"agreement", "https://example.org/terms"}, {"privacy", "https://example.org/privacy"}}) {
                click(dialog, link[0]);
                Dialog web = latestDialog();
                assertTrue(web instanceof PrivacyWebDialog);
                assertEquals(link[1], shadowOf((WebView) view(web, "content")).getLastLoadedUrl());
                click(web, "confirm");
                assertFalse(web.isShowing());
            }
        }
        // Two dialogs with agree then refuse each give four entries; a link click that reached a
        // listener would break this order.
        assertEquals(List.of("agree", "refuse", "agree", "refuse"), heard);
    }

    @Test
    public void agreementAndPrivacyShowTheirTextWithoutAUrlAndBackCloses() throws Exception {
        Activity activity = activity();
        UserAgreementDialog agreement = new UserAgreementDialog(activity);
        agreement.show();
        // The expected text comes from the asset file in the source tree, through a path relative
        // to the module's working directory.
        String asset = new String(Files.readAllBytes(new File("src/main/assets/sh_user_agreement.txt").toPath()), StandardCharsets.UTF_8);
        assertEquals(asset, ((TextView) view(agreement, "agreement_text")).getText().toString());
        // With no URL set, the item view stays GONE and the agreement text is shown in its place.
        assertEquals(View.GONE, view(agreement, "item").getVisibility());
        click(agreement, "reg_item_back_btn");
        assertFalse(agreement.isShowing());

        // The cast to Bundle picks the constructor overload that takes a Bundle.
        PrivacyDialog privacy = new PrivacyDialog(activity, (Bundle) null);
        privacy.show();
        assertEquals(View.VISIBLE, view(privacy, "scrollView").getVisibility());
        click(privacy, "reg_item_back_btn");
        assertFalse(privacy.isShowing());
    }

    /**
     * Passes only if the button's inner width, its width less the left and right total padding, is
     * at least the measured width of its text, and its right and bottom edges lie within the
     * window's decor view.
     */
    private static void assertWhole(Dialog dialog, String id) {
        idle();
        Button button = view(dialog, id);
        View window = dialog.getWindow().getDecorView();
        int[] at = new int[2];
        button.getLocationInWindow(at);
        float word = button.getPaint().measureText(button.getText().toString());
        assertTrue(id, button.getWidth() - button.getTotalPaddingLeft() - button.getTotalPaddingRight() >= word);
        assertTrue(id, at[0] + button.getWidth() <= window.getWidth() && at[1] + button.getHeight() <= window.getHeight());
    }

    /**
     * NATIVE graphics mode gives real text measurement; 360dp by 640dp at xhdpi, which is twice
     * the density, makes a 720 by 1280 pixel screen.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void dialogsAt720x1280HoldTheirButtonsWithTheirWords() {
        Activity activity = activity();
        // startDialogView returns the dialog it showed, so its buttons can be measured at once.
        assertWhole(DialogManager.getInstance().startDialogView(activity, BindPhoneDialog.class), "get_verify_code");
        assertWhole(DialogManager.getInstance().startDialogView(activity, DropAccountDialog.class), "drop_account_confirm");
        ExitGameDialog exit = new ExitGameDialog.Builder(activity).Create();
        exit.show();
        assertWhole(exit, "find_pwd_cancel_btn");
        assertWhole(exit, "find_pwd_confirm_btn");
        for (Dialog page : new Dialog[]{new UserAgreementDialog(activity), new PrivacyDialog(activity, (Bundle) null)}) {
            page.show();
            // What init does with a URL in rhParam.cnf: the page shows where the text was.
            view(page, "item").setVisibility(View.VISIBLE);
            // INVISIBLE rather than GONE keeps these views' space, so the back button stays in its
            // normal place while the URL view is shown.
            view(page, "scrollView").setVisibility(View.INVISIBLE);
            view(page, "rl1").setVisibility(View.INVISIBLE);
            assertWhole(page, "reg_item_back_btn");
        }
    }

    @Test
    public void progressDialogsShowAndReplaceTheirMessage() throws Exception {
        Activity activity = activity();
        // The first show runs on a background thread; after join, idle runs anything it queued on
        // the main looper before the latest dialog is read.
        Thread background = new Thread(() -> LoadingDialog.show(activity, "第一"));
        background.start();
        background.join();
        idle();
        Dialog loading = latestDialog();
        // The second show reuses the same dialog and only replaces its message.
        LoadingDialog.show(activity, "第二");
        idle();
        assertEquals("第二", ((TextView) view(loading, "id_tv_loadingmsg")).getText().toString());
        LoadingDialog.dismiss();
        assertFalse(loading.isShowing());

        ProgressDialogUtils.show(activity, "加载中");
        idle();
        Dialog progress = latestDialog();
        assertTrue(progress.isShowing());
        assertEquals("加载中", ((TextView) view(progress, "id_tv_loadingmsg")).getText().toString());
        ProgressDialogUtils.dismiss();
        assertFalse(progress.isShowing());

        UpdateProgressDialog.ProgressDialogBuilder builder = new UpdateProgressDialog.ProgressDialogBuilder(activity);
        UpdateProgressDialog update = builder.Create();
        update.show();
        // Progress is set through the builder after Create; a value of 40 gives a bar at 40 and
        // the text 40%.
        builder.setProgress(40);
        idle();
        assertEquals(40, ((ProgressBar) view(update, "sh_update_progress")).getProgress());
        assertEquals("40%", ((TextView) view(update, "sh_tv_update_progress_value")).getText().toString());

        GameRoundDialog splash = new GameRoundDialog(activity);
        splash.show();
        assertNotNull(((ImageView) view(splash, "iv_show_bg")).getDrawable());
        // onSplashStop dismisses the splash dialog.
        splash.onSplashStop();
        assertFalse(splash.isShowing());
    }

    /**
     * Puts an x after every character, so ab becomes axbx; recoverMD5 keeps every other character
     * from the first, so a1b2 gives ab.
     */
    private static String interleave(String md5) {
        StringBuilder sb = new StringBuilder();
        for (char c : md5.toCharArray()) {
            sb.append(c).append('x');
        }
        return sb.toString();
    }

    @Test
    public void signatureCheckerComparesPackageAndSignature() {
        Activity activity = activity();
        SignatureChecker checker = new SignatureChecker();
        assertEquals("ab", checker.recoverMD5("a1b2"));
        // The test build's own resource package, whose MD5 in the interleaved form must match
        // exactly for AllSAME.
        String own = "target/resources.ap_";
        String sign = interleave(Md5Util.getFileMD5s(new File(own)));
        assertEquals(SignatureChecker.CompareResult.AllSAME, checker.compare(activity, own, sign));
        // interleave of 0 gives 0x, which differs from the file's MD5, so the package matches but
        // the signature does not.
        assertEquals(SignatureChecker.CompareResult.SIGN_DIFFERENT, checker.compare(activity, own, interleave("0")));
        // A different package gives APPID_DIFFERENT even when its signature value is its own
        // correct MD5.
        String other = "/usr/share/android-framework-res/framework-res.apk";
        assertEquals(SignatureChecker.CompareResult.APPID_DIFFERENT,
                checker.compare(activity, other, interleave(Md5Util.getFileMD5s(new File(other)))));
    }

    @Test
    public void gameClientPathCarriesTheManifestsGameAndChannel() throws Exception {
        Activity activity = activity();
        String url = GameClientUtil.GetGameClientPath(activity);
        String prefix = "https://game.platform.example/client/index.html?param=";
        assertTrue(url.startsWith(prefix));
        // The query part is decoded with default Base64 flags and split on commas: field 0 is the
        // game id, field 1 is 1, field 3 is android, and field 2 is left unchecked.
        String[] fields = new String(Base64.decode(url.substring(prefix.length()), 0), StandardCharsets.UTF_8).split(",");
        assertEquals("1001", fields[0]);
        assertEquals("1", fields[1]);
        assertEquals("android", fields[3]);

        Bundle meta = shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).applicationInfo.metaData;
        // A value of the form ref=name makes the lookup indirect, so channel_id resolves through
        // channel_real to 88.
        meta.putString("channel_id", "ref=channel_real");
        meta.putString("channel_real", "88");
        assertEquals("88", GameClientUtil.GetApplicationMetaData(activity, "channel_id"));
        // A key missing from the metadata gives an empty string, not null.
        assertEquals("", GameClientUtil.GetApplicationMetaData(activity, "absent"));

        // The input index.html/shansu maps to the asset page shansu/index.html, and an input of
        // another shape gives an empty string.
        assertEquals("file:///android_asset/shansu/index.html", GameDwPathUtil.getGameDwPath(activity, "index.html/shansu"));
        assertEquals("", GameDwPathUtil.getGameDwPath(activity, "other"));
    }

    @Test
    public void thePermissionRequestIsRememberedAndARefusalIsTold() {
        MainActivity game = startGame();
        // Starting the game asks for permissions and stores RequestPermission as true in
        // SharedPrefs.
        assertTrue(SharedPrefs.getBoolean(game, "RequestPermission"));
        List<String> dangerous = List.of(PermissionUtil.getDangerPermissions(game));
        assertTrue(dangerous.containsAll(List.of(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_SMS,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)));
        // INTERNET is a normal permission, so it is left out of the dangerous list.
        assertFalse(dangerous.contains(Manifest.permission.INTERNET));

        // A denied result for a dangerous permission makes the SDK show the sh_miss_per string as
        // a toast.
        SDKEntry.getSdkInstance().onRequestPermissionsResult(game, 0, new String[]{Manifest.permission.READ_SMS},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(string(game.getWindow().getDecorView(), "sh_miss_per"), toast());
    }

    @Test
    public void aPermissionAskedForByItsIndexIsRequestedThroughActivityCompat() {
        Activity activity = activity();
        // CAMERA is denied first so that a request is actually needed; by the assertion below,
        // index 3 maps to CAMERA.
        shadowOf(activity.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        PermissionUtil.requestPermission(activity, 3);
        assertEquals(List.of(Manifest.permission.CAMERA), List.of(shadowOf(activity).getLastRequestedPermission().requestedPermissions));
    }

    @Test
    public void theProviderHandsEachLoginActionToTheParser() throws Exception {
        Activity activity = activity();
        // The provider picks its behaviour from the action query parameter on this authority and
        // path.
        Uri base = Uri.parse("content://com.sdk.main.parser/user_login");
        // The query action in write mode must return a descriptor and create the fl_sdk_login_info
        // file.
        ParcelFileDescriptor written = activity.getContentResolver().openFileDescriptor(base.buildUpon().appendQueryParameter("action", "query").build(), "w");
        assertNotNull(written);
        assertTrue(new File(activity.getFilesDir(), "fl_sdk_login_info").exists());

        // The notify action may end in FileNotFoundException; either way the authority named in
        // notify_auth must be notified.
        try {
            activity.getContentResolver().openFileDescriptor(base.buildUpon().appendQueryParameter("action", "notify")
                    .appendQueryParameter("notify_auth", "com.other.app").build(), "r");
        } catch (FileNotFoundException expected) {
            // notify gives no file
        }
        assertEquals(Uri.parse("content://com.other.app"), shadowOf(activity.getContentResolver()).getNotifiedUris().get(0).uri);

        // The fl_game_uin directory gets one file whose lock is held during get_uin and one stale
        // file that nobody locks.
        File uins = new File(activity.getFilesDir(), "fl_game_uin");
        uins.mkdirs();
        File held = new File(uins, "held");
        File stale = new File(uins, "stale");
        stale.createNewFile();
        try (RandomAccessFile file = new RandomAccessFile(held, "rw"); FileLock lock = file.getChannel().lock()) {
            assertNotNull(activity.getContentResolver().openFileDescriptor(base.buildUpon().appendQueryParameter("action", "get_uin").build(), "r"));
        }
        // Only the locked file's name is written to fl_game_uin_trans, with a comma after it, and
        // the stale file is deleted.
        assertEquals("held,", new String(Files.readAllBytes(new File(activity.getFilesDir(), "fl_game_uin_trans").toPath()), StandardCharsets.UTF_8));
        assertFalse(stale.exists());
    }

    @Test
    public void registPresenterGetsANameFromTheServerThenRegistersIt() throws Exception {
        Activity activity = activity();
        List<String> heard = new ArrayList<>();
        RegistPresenter presenter = new RegistPresenter();
        presenter.attachView(new RegisterView() {
            @Override
            public android.content.Context getViewContext() {
                return activity;
            }

            @Override
            public void receiveUserRegist(int code, String result, String extra) {
                heard.add("regist " + code + " " + result);
            }

            @Override
            public void receiveUserGetRandomRegistAccount(int code, String result, String extra) {
                heard.add(result);
            }
        });
        // The random name comes from the loopback server on another thread, so the test waits for
        // the first callback.
        presenter.userGetRandomRegistAccount(activity);
        await(() -> heard.size() == 1);
        String name = heard.get(0);
        assertTrue(name.startsWith("sh"));
        // A five-character password is refused locally with a toast, checked at once with no wait
        // and with no callback.
        presenter.userRegist(activity, name, "abc12");
        assertEquals(string(activity.getWindow().getDecorView(), "shsdk_regist_pwd_error"), toast());
        // A six-character password is sent; the result holds code 0 and JSON whose uname equals
        // the requested name.
        presenter.userRegist(activity, name, "abc123");
        await(() -> heard.size() == 2);
        assertEquals(name, new JSONObject(heard.get(1).substring("regist 0 ".length())).getString("uname"));
    }
}
