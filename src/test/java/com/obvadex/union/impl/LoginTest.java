/*
 * Robolectric tests of the login flow through the plug-in. They cover signing in and choosing a
 * small account, wrong or empty credentials, and adding a small account. They also cover the
 * choose-account dialog's placement and reuse, session loss on resume, and login before init. Each
 * test gets a fresh TestHost with its own server, and dialogs are found by the views they hold.
 */
package com.obvadex.union.impl;

import static com.obvadex.union.impl.TestHost.click;
import static com.obvadex.union.impl.TestHost.dialogWith;
import static com.obvadex.union.impl.TestHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.view.Gravity;
import android.view.WindowManager;

import com.tellerel.sdk.dialog.ChooseAccountDialogKt;
import com.tellerel.sdk.floatingview.update.WindowUtil;
import com.tellerel.sdk.http.request.UserRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Login, resume, destroy and the choose-account dialog. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private TestHost host;

    @Before
    public void setUp() throws Exception {
        host = new TestHost(TestHost.params(TestHost.APPID, TestHost.APPKEY, TestHost.PAYKEY));
    }

    @After
    public void tearDown() {
        // Closes any choose-account dialog still open, so one test's dialog can't be found by the
        // next test's look-ups.
        ChooseAccountDialogKt.dismissChooseAccountDialog();
        host.stop();
    }

    /** Every request shows its loading dialog before it is sent. */
    private static long requestsSent() {
        // Counts loading dialogs shown in this test. login and addSmall both pass an activity to
        // post, so each of those requests adds one.
        return ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof ProgressDialog).count();
    }

    @Test
    public void loginReachesTheHostWithTheChosenSmallAccountsUidAndBindsTheFloatView() throws Exception {
        String uid = host.loginWithSmallAccount();
        // The first thing the host hears is the success with the chosen small account's uid. By
        // then the choose dialog is gone and the float view is bound.
        assertEquals("login success " + uid, host.heard.get(0));
        assertNull(dialogWith("bjkyzh_myList"));
        assertNotNull(host.floatView());
    }

    @Test
    public void destroyRemovesTheFloatView() throws Exception {
        host.loginWithSmallAccount();
        host.plugin.onDestroy(host.activity);
        assertNull(host.floatView());
    }

    @Test
    public void wrongPasswordReachesTheAccountErrorAndNoSuccess() throws Exception {
        host.startLogin(TestHost.PLAYER, "wrong");
        // Waits for the egsdk log line of the refusal. The host's listener must not have been
        // called.
        waitFor(() -> ShadowLog.getLogsForTag("egsdk").stream().anyMatch(l -> l.msg.equals("账号或密码错误----")));
        assertTrue(host.heard.isEmpty());
        assertNull(dialogWith("bjkyzh_myList"));
    }

    @Test
    public void emptyAccountShowsAToastAndSendsNothing() throws Exception {
        host.startLogin("", TestHost.PASSWORD);
        assertEquals("请输入账号和密码", ShadowToast.getTextOfLatestToast());
        // The check runs before any request is sent: no loading dialog appears, and the login
        // dialog is still open.
        assertEquals(0, requestsSent());
        assertNotNull(dialogWith("btLogin"));
    }

    @Test
    public void addingASmallAccountWithAnEmptyNameIsRefused() throws Exception {
        host.startLogin(TestHost.PLAYER, TestHost.PASSWORD);
        waitFor(() -> dialogWith("bjkyzh_myList") != null);
        click(dialogWith("bjkyzh_myList"), "iv_add");
        // The count is taken after the login's own loading dialog, so only a request from the save
        // tap would change it.
        long sent = requestsSent();
        click(dialogWith("et_userName"), "btn_bc");
        assertEquals("请输入小号名称", ShadowToast.getTextOfLatestToast());
        assertEquals(sent, requestsSent());
        assertNotNull(dialogWith("et_userName"));
    }

    private static long chooseDialogsShown() {
        // Dialogs dismissed since are counted too, because the shadow records every dialog shown.
        return ShadowDialog.getShownDialogs().stream().filter(d -> d.findViewById(TestHost.id("bjkyzh_myList")) != null).count();
    }

    private static Dialog showChooseDialogTwice(TestHost host) {
        ChooseAccountDialogKt.showChooseAccountDialog(host.activity, host.activity);
        ChooseAccountDialogKt.showChooseAccountDialog(host.activity, host.activity);
        // The second call must reuse the open dialog rather than show another.
        assertEquals(1, chooseDialogsShown());
        return dialogWith("bjkyzh_myList");
    }

    @Test
    @Config(qualifiers = "land")
    public void chooseDialogIsOneCopyDockedRightInLandscape() {
        WindowManager.LayoutParams lp = showChooseDialogTwice(host).getWindow().getAttributes();
        assertEquals(Gravity.RIGHT, lp.gravity);
        // Expects 380 dp through dip2px at the test display's density, with the height filling the
        // screen.
        assertEquals(WindowUtil.dip2px(host.activity, 380f), lp.width);
        assertEquals(WindowManager.LayoutParams.MATCH_PARENT, lp.height);
    }

    @Test
    @Config(qualifiers = "port")
    public void chooseDialogIsOneCopyAtTheBottomFullWidthInPortrait() {
        WindowManager.LayoutParams lp = showChooseDialogTwice(host).getWindow().getAttributes();
        assertEquals(Gravity.BOTTOM, lp.gravity);
        assertEquals(WindowManager.LayoutParams.MATCH_PARENT, lp.width);
    }

    @Test
    public void chooseDialogShowsAgainFromANewActivityAfterTheOldOneIsDestroyed() {
        ActivityController<Activity> old = Robolectric.buildActivity(Activity.class).setup();
        ChooseAccountDialogKt.showChooseAccountDialog(old.get(), old.get());
        old.destroy();
        ChooseAccountDialogKt.showChooseAccountDialog(host.activity, host.activity);
        // Once its activity is destroyed, the first dialog is not reused, so a second copy shows
        // on the new activity.
        assertEquals(2, chooseDialogsShown());
    }

    @Test
    public void aboutDialogOpensAndItsButtonClosesIt() {
        // The about dialog opens from the choose dialog's small_info view and is closed by its own
        // btn_close.
        click(showChooseDialogTwice(host), "small_info");
        Dialog about = dialogWith("btn_close");
        click(about, "btn_close");
        assertFalse(about.isShowing());
    }

    @Test
    public void resumeWithASessionTheServerForgotEndsItAndRemovesTheFloatView() throws Exception {
        host.loginWithSmallAccount();
        // The server forgets every session, so the check on resume is refused.
        host.server.endSessions();
        host.plugin.onResume(host.activity);
        // The token is cleared before the float view is removed, so once the view is gone the
        // token is already null.
        waitFor(() -> host.floatView() == null);
        assertNull(UserRequest.INSTANCE.getToken());
    }

    @Test
    public void loginBeforeInitSucceededTellsTheHostItFailed() {
        // Nothing waits for init here, and the plug-in must answer with a failure without opening
        // a login dialog.
        host.plugin.login(host.activity);
        assertEquals("login failed SDK未初始化", host.heard.get(0));
        assertNull(dialogWith("btLogin"));
    }
}
