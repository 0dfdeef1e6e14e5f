/*
 * Robolectric tests that drive MainActivity through the stub SDK's dialogs and check what the user
 * would see: toasts, the URL loaded into the WebView, SDK log lines and leaving to the home
 * screen. start() builds a fresh resumed activity for each test. The helpers click a button on the
 * latest dialog and then idle the main looper, so work posted by the click has run before any
 * assertion. Some tests reach into the SDK singleton by reflection to force paths its public calls
 * never take: a paid order, and an event sent from a background thread.
 */
package com.brivatix.aligames;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Process;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;

import cn.gundam.sdk.shell.param.SDKParams;
import cn.uc.gamesdk.UCGameSdk;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.FutureTask;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private MainActivity activity;

    @Before
    public void start() {
        // setup() takes the activity through create, start, resume and visible, so whatever it
        // shows on start, such as the login dialog, already exists when a test begins.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private WebView webView() {
        return activity.findViewById(R.id.disable_zone);
    }

    private void answer(int button) {
        // Dialog button clicks are delivered through a handler, so idling the main looper is what
        // makes the listener, and the toast or page load it causes, happen before the caller
        // asserts.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    private void login(String account) {
        ((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).setText(account);
        answer(AlertDialog.BUTTON_POSITIVE);
    }

    private boolean logged(String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ucgamesasdk")) {
            // Matches by substring, so callers pass only the stable start of a message.
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    private void assertLeftToHome() {
        assertTrue(activity.isFinishing());
        assertTrue(shadowOf(activity).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        // ShadowProcess records killProcess instead of ending the test JVM, so the kill can be
        // asserted.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void startShowsLayoutAndLoginDialog() {
        assertEquals("坦克大战", activity.getTitle().toString());
        // Nothing is loaded until a login succeeds.
        assertNull(shadowOf(webView()).getLastLoadedUrl());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void fullLoginLoadsBundledPage() throws Exception {
        // The stub trims the name and sends event 4 with "account=player1".
        login("player1");
        assertEquals(">> 用户登录成功", ShadowToast.getTextOfLatestToast());
        assertEquals("file:///android_asset/index.html", shadowOf(webView()).getLastLoadedUrl());
        // Checks that the bundled page exists in the assets and carries the game title.
        try (InputStream page = activity.getAssets().open("index.html")) {
            assertTrue(new String(page.readAllBytes(), UTF_8).contains("坦克大战"));
        }
    }

    @Test
    public void offlineOrCancelledLoginLoadsNothing() {
        // An empty name gives event 4 with empty data, which the activity reports as an offline
        // login and does not follow with a page load.
        login("");
        assertEquals(">> 离线登录成功", ShadowToast.getTextOfLatestToast());
        activity.login();
        // The negative button sends event 5, "login cancelled", shown as a failed login.
        answer(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(">> 登录失败", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(webView()).getLastLoadedUrl());
    }

    @Test
    public void payIsUnpaidUnlessPaid() throws Exception {
        // paid starts false, so the stub sends event 8 and the activity shows the failure toast.
        activity.startPay();
        assertEquals(">> 支付失败", ShadowToast.getTextOfLatestToast());
        Field paid = UCGameSdk.class.getDeclaredField("paid");
        paid.setAccessible(true);
        // paid has no setter, so reflection is the only way to reach the success branch; the
        // finally block restores it so the shared singleton goes back to unpaid even if pay
        // throws.
        paid.set(UCGameSdk.defaultSdk(), true);
        try {
            activity.startPay();
        } finally {
            paid.set(UCGameSdk.defaultSdk(), false);
        }
        assertEquals(">> 支付成功", ShadowToast.getTextOfLatestToast());
        // The stub echoes cp_order_id from the params into the response, so this shows the
        // activity passed an order id starting with 2016000 and logged the callback data.
        assertTrue(logged("callback data = cp_order_id=2016000"));
    }

    @Test
    public void failedInitLeavesPayAndExitWithoutSdk() throws Exception {
        // An empty SDKParams has no gameParams, so initialized becomes false and event 2 fires;
        // from then on check() throws AliNotInitException for pay and exit.
        UCGameSdk.defaultSdk().initSdk(activity, new SDKParams());
        assertEquals(">> 初始化失败", ShadowToast.getTextOfLatestToast());
        int toasts = ShadowToast.shownToastCount();
        activity.startPay();
        // The toast count is unchanged, so the activity handled the exception by logging it rather
        // than toasting.
        assertEquals(toasts, ShadowToast.shownToastCount());
        assertTrue(logged("charge failed - Exception: cn.gundam.sdk.shell.exception.AliNotInitException"));
        // With the SDK uninitialized the exit dialog cannot open, yet back still leaves for home.
        activity.onBackPressed();
        assertLeftToHome();
    }

    @Test
    public void exitCancelledStaysAndConfirmedGoesHome() {
        activity.onBackPressed();
        // Negative sends event 16, "exit cancelled", which keeps the activity running.
        answer(AlertDialog.BUTTON_NEGATIVE);
        assertFalse(activity.isFinishing());
        ((ViewGroup) webView().getParent()).getChildAt(1).performClick();
        answer(AlertDialog.BUTTON_POSITIVE);
        assertLeftToHome();
    }

    @Test
    public void accountSwitchOpensNewLogin() throws Exception {
        activity.onBackPressed();
        AlertDialog exitDialog = ShadowAlertDialog.getLatestAlertDialog();
        // The neutral button sends event 23, which the activity answers with a toast and a new
        // login dialog.
        answer(AlertDialog.BUTTON_NEUTRAL);
        assertEquals("侦听到ON_ACCOUNT_SWITCH_REQUEST指令", ShadowToast.getTextOfLatestToast());
        assertNotSame(exitDialog, ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());

        // The SDK may ask for the switch from its own thread, which has no Looper.
        AlertDialog switchLogin = ShadowAlertDialog.getLatestAlertDialog();
        final Method send = UCGameSdk.class.getDeclaredMethod("send", int.class, Object.class);
        send.setAccessible(true);
        // 23 is the same account-switch event the exit dialog's neutral button sends.
        FutureTask<Object> fromSdkThread = new FutureTask<>(() -> send.invoke(UCGameSdk.defaultSdk(), 23, "switch account"));
        new Thread(fromSdkThread).start();
        // get() waits for the receiver and rethrows its failure wrapped in an ExecutionException,
        // so a receiver that built a dialog on this Looper-less thread would fail the test here.
        fromSdkThread.get();
        // Runs whatever the receiver posted to the main thread, which is where the new login
        // dialog must be created.
        ShadowLooper.idleMainLooper();
        assertNotSame(switchLogin, ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }
}
