/*
 * Robolectric tests of the game-facing SDK features: payment and its result polling, role
 * reporting, the red packet float icon, minor play-time notices and alarms, the alarm receiver,
 * and hot-fix download and checking. Each test starts the test app's MainActivity, often already
 * logged in, and acts through its buttons or SDKEntry. It then checks what the platform object
 * recorded and what reached the SDK's callbacks, dialogs, preferences, alarms and SDKSettings.
 */
package com.sdk.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.util.Base64;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dornebex.DownloadHelper;
import com.dornebex.ForceNoticeDialog;
import com.dornebex.GlobalState;
import com.dornebex.bean.PayInfo;
import com.dornebex.redPacket.view.RedPacketDialog;
import com.dornebex.sdk.SDKEntry;
import com.dornebex.sdk.callback.PayCallback;
import com.dornebex.timeBroadcast.AlarmBroadcastReceiver;
import com.dornebex.util.Md5Util;
import com.dornebex.util.SDKSettings;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class GameTest extends PlatformTest {

    /** Records what the game's PayCallback hears, as "success:msg" or "failed:msg". */
    private static class Payments implements PayCallback {
        /**
         * Entries are kept in call order; onPayError adds "error:" plus the message.
         */
        final List<String> heard = new ArrayList<>();

        @Override
        public void onPaySuccess(int code, String msg) {
            heard.add("success:" + msg);
        }

        @Override
        public void onPayFailed(int code, String msg) {
            heard.add("failed:" + msg);
        }

        @Override
        public void onPayError(String msg) {
            heard.add("error:" + msg);
        }
    }

    /**
     * Each payment test orders the same product for the amount "100".
     */
    private static PayInfo order() {
        PayInfo info = new PayInfo();
        info.setProduct_id("gtest_pay_01");
        info.setPay_money("100");
        return info;
    }

    @Test
    public void payNeedsALogin() {
        MainActivity activity = startGame();
        Payments payments = new Payments();
        SDKEntry.getSdkInstance().pay(order(), payments, activity);
        assertEquals(List.of("failed:请先登录"), payments.heard);
    }

    @Test
    public void anOrderStaysUnpaidWithoutBilling() {
        MainActivity activity = loggedIn("payer1");
        Payments payments = new Payments();
        SDKEntry.getSdkInstance().pay(order(), payments, activity);
        await(() -> !payments.heard.isEmpty());
        assertEquals(List.of("failed:订单未支付"), payments.heard);
        Map<String, String> placed = platform.order(platform.orderIds().get(0));
        assertEquals("gtest_pay_01", placed.get("product_id"));
        assertEquals(SDKSettings.uid, placed.get("uid"));
        assertEquals(SDKSettings.token, placed.get("token"));
    }

    @Test
    public void aPaidOrderSucceedsAfterAFailedResultRequestIsRetried() {
        MainActivity activity = loggedIn("payer2");
        // Only the first "pay/result" request fails; once the order exists it is marked paid, and
        // the retried request reports success, two requests in all.
        platform.failNext("pay/result", 1);
        Payments payments = new Payments();
        SDKEntry.getSdkInstance().pay(order(), payments, activity);
        await(() -> !platform.orderIds().isEmpty());
        platform.markPaid(platform.orderIds().get(0));
        await(() -> !payments.heard.isEmpty());
        assertEquals(List.of("success:Pay success"), payments.heard);
        assertEquals(2, platform.paths().stream().filter("pay/result"::equals).count());
    }

    @Test
    public void resultRequestsGiveUpAfterFiveRetries() {
        MainActivity activity = loggedIn("payer3");
        // Ten planned failures are more than the SDK retries: one request plus five retries, six
        // in all, before it reports "failed:http error".
        platform.failNext("pay/result", 10);
        Payments payments = new Payments();
        SDKEntry.getSdkInstance().pay(order(), payments, activity);
        await(() -> !payments.heard.isEmpty());
        assertEquals(List.of("failed:http error"), payments.heard);
        assertEquals(6, platform.paths().stream().filter("pay/result"::equals).count());
    }

    @Test
    public void bothRoleButtonsReportTheRole() {
        MainActivity activity = loggedIn("roler");
        // The two role buttons report role types "2" and "3", and SDKSettings ends with role id
        // "11" and server id "1".
        activity.findViewById(R.id.usercenter_commit).performClick();
        activity.findViewById(R.id.usercenter_unband_email_commit).performClick();
        await(() -> platform.roles(SDKSettings.uid).size() == 2);
        assertEquals(java.util.Set.of("2", "3"), platform.roles(SDKSettings.uid).stream().map(r -> r.get("type")).collect(java.util.stream.Collectors.toSet()));
        assertEquals("11", SDKSettings.roleId);
        assertEquals("1", SDKSettings.serverId);
    }

    @Test
    public void theRedPacketIconShowsAfterLoginOpensThePageAndGoesWithLogout() throws Exception {
        // An is_float of 1 in the init settings makes login attach the floating icon.
        platform.settings.put("is_float", 1);
        MainActivity activity = loggedIn("floater");
        assertNotNull(GlobalState.getController());
        // The icon is read from the controller's private floatIcon field through reflection.
        Field field = GlobalState.getController().getClass().getDeclaredField("floatIcon");
        field.setAccessible(true);
        ImageView icon = (ImageView) field.get(GlobalState.getController());
        assertTrue(icon.isAttachedToWindow());

        activity.findViewById(R.id.usercenter_commit).performClick();
        icon.performClick();
        Dialog dialog = latestDialog();
        assertTrue(dialog instanceof RedPacketDialog);
        String url = shadowOf((WebView) view(dialog, "content")).getLastLoadedUrl();
        // The page url ends in "param=" followed by Base64, which decodes to comma-joined fields:
        // "demo", the token, role id 11, server id 1 and 0.
        String param = url.substring(url.indexOf("param=") + 6);
        assertEquals("demo," + SDKSettings.token + ",11,1,0", new String(Base64.decode(param, 0), StandardCharsets.UTF_8));

        // Logout detaches the icon from its window.
        activity.findViewById(R.id.line1).performClick();
        idle();
        assertFalse(icon.isAttachedToWindow());

        // A new game activity with a fresh login attaches a new icon, and that icon belongs to the
        // new activity, not the old one.
        MainActivity next = startGame();
        login(next, "floater", "secret1");
        ImageView nextIcon = (ImageView) field.get(GlobalState.getController());
        assertTrue(nextIcon.isAttachedToWindow());
        assertSame(next, nextIcon.getContext());
    }

    @Test
    public void aMinorSeesTheNoticeAndPlayTimeIsReported() throws Exception {
        MainActivity activity = startGame();
        String uid = platform.createAccount("young", "secret1");
        // Marking the account as a minor makes login show a notice whose content is the
        // sh_underage_notice string.
        platform.setMinor("young", true);
        assertTrue(login(activity, "young", "secret1").startsWith("LoginSuccessed"));
        boolean noticed = false;
        for (Dialog shown : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
            noticed |= shown instanceof ForceNoticeDialog
                    && ((TextView) view(shown, "tv_fn_content")).getText().toString().equals(string(activity.getWindow().getDecorView(), "sh_underage_notice"));
        }
        assertTrue(noticed);

        // A minor's login schedules an alarm. Firing its PendingIntent sends an alive report with
        // the account's uid and a duration of "600".
        ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertNotNull(alarm);
        alarm.operation.send();
        await(() -> !platform.aliveReports().isEmpty());
        assertEquals(uid, platform.aliveReports().get(0).get("uid"));
        assertEquals("600", platform.aliveReports().get(0).get("duration"));

        // Logout cancels the scheduled alarm.
        activity.findViewById(R.id.line1).performClick();
        assertNull(alarms.getNextScheduledAlarm());
    }

    @Test
    public void anAdultLogsInWithoutNoticeOrReports() {
        MainActivity activity = startGame();
        platform.createAccount("grown", "secret1");
        login(activity, "grown", "secret1");
        ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
        assertNull(alarms.getNextScheduledAlarm());
        assertFalse(latestDialog() instanceof ForceNoticeDialog);
    }

    @Test
    public void theAlarmReceiverHandsEachActionToTheListener() {
        List<String> heard = new ArrayList<>();
        AlarmBroadcastReceiver.getInstance().setAlarmListener(new AlarmBroadcastReceiver.AlarmListener() {
            @Override
            public void showUnderAgeDialog() {
                heard.add("dialog");
            }

            @Override
            public void showSleepDialog() {
                heard.add("sleep");
            }

            @Override
            public void sendAlive() {
                heard.add("alive");
            }
        });
        Context context = RuntimeEnvironment.getApplication();
        for (String action : new String[]{"underAgeDialog", "underAgeSleepTime", "underAgeAlive", "other"}) {
            AlarmBroadcastReceiver.getInstance().onReceive(context, new Intent(action));
        }
        assertEquals(List.of("dialog", "sleep", "alive"), heard);
        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        assertNotNull(shadowOf(manager).getNextScheduledAlarm());
    }

    /**
     * Builds a zip with name.dex holding the code and name.txt holding the MD5 hex expected for
     * it.
     */
    private static byte[] zip(String name, byte[] dex, String md5) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry(name + ".dex"));
            zip.write(dex);
            zip.putNextEntry(new ZipEntry(name + ".txt"));
            zip.write(md5.getBytes(StandardCharsets.UTF_8));
        }
        return bytes.toByteArray();
    }

    /**
     * Grants storage permission and has the server offer fixVer for SDK "1.0.0" at a URL serving
     * the zip. It pre-creates dex/old.txt so that tests can see whether the dex folder is deleted,
     * and returns the folder above it.
     */
    private File offerFix(String fixVer, byte[] zip) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        platform.hotFix.put("fix_ver", fixVer).put("mix_ver", "1.0.0").put("hot_update_url", platform.serveFile("fix.zip", zip));
        File base = RuntimeEnvironment.getApplication().getExternalFilesDir(android.os.Environment.DIRECTORY_PICTURES);
        new File(base, "dex").mkdirs();
        new File(base, "dex/old.txt").createNewFile();
        return base;
    }

    @Test
    public void aNewerFixIsDownloadedUnpackedAndChecked() throws Exception {
        byte[] dex = "dex code".getBytes(StandardCharsets.UTF_8);
        File base = offerFix("1.0.1", zip("patch", dex, Md5Util.getMD5("dex code")));
        MainActivity activity = startGame();
        await(() -> "1.0.1".equals(activity.getSharedPreferences("hotfix", Context.MODE_PRIVATE).getString("fix_ver", null)));
        assertTrue(new File(base, "dex/patch.dex").exists());
    }

    @Test
    public void aFixWithTheWrongMd5IsDeleted() throws Exception {
        // The stored MD5 "0000" does not match the dex, so the zip is downloaded and then the
        // whole dex folder is removed.
        File base = offerFix("1.0.2", zip("patch", "dex code".getBytes(StandardCharsets.UTF_8), "0000"));
        startGame();
        await(() -> platform.paths().contains("files/fix.zip") && !new File(base, "dex").exists());
    }

    @Test
    public void aFixOlderThanTheSdkIsDeleted() throws Exception {
        File base = offerFix("0.9.0", zip("patch", new byte[1], "x"));
        startGame();
        await(() -> !new File(base, "dex").exists());
        assertFalse(platform.paths().contains("files/fix.zip"));
    }

    @Test
    public void aFailedDownloadIsTriedFiveTimes() throws Exception {
        offerFix("1.0.3", new byte[0]);
        platform.hotFix.put("hot_update_url", platform.baseUrl() + "files/missing.zip");
        startGame();
        await(() -> platform.paths().stream().filter("files/missing.zip"::equals).count() == 5);
    }

    @Test
    public void versionsCompareByDottedNumbers() {
        assertTrue(DownloadHelper.compareVersions("1.0.1", "1.0.0"));
        assertTrue(DownloadHelper.compareVersions("1.10", "1.9"));
        assertFalse(DownloadHelper.compareVersions("1.0", "1.0.0"));
        assertFalse(DownloadHelper.compareVersions("0.9.9", "1.0"));
    }
}
