/*
 * Robolectric tests of pay, role reports and exit through the plug-in. Pay results are read from
 * what the host heard after a button of the confirm dialog is pressed. Role reports are read back
 * from the role the ChannelServer stored for the player. Exit is checked through its callback and
 * whether the activity is finishing.
 */
package com.obvadex.union.impl;

import static android.os.Looper.getMainLooper;
import static com.obvadex.union.impl.TestHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.obvadex.union.api.PayInfo;
import com.obvadex.union.api.RoleInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

/** Pay, role report and exit. */
@RunWith(RobolectricTestRunner.class)
public class PayRoleExitTest {
    /**
     * An order with amount 6, an order id, a server id and extinfo.
     */
    private static final String ORDER = "{\"amount\":\"6\",\"cpOrderId\":\"o-1\",\"serverId\":\"s1\",\"extinfo\":\"x\"}";
    private TestHost host;

    @Before
    public void setUp() throws Exception {
        host = new TestHost(TestHost.params(TestHost.APPID, TestHost.APPKEY, TestHost.PAYKEY));
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /** Starts a pay and answers its confirm dialog; returns what the host heard of it. */
    private String pay(int button) throws Exception {
        // The size before this pay lets the new answer be found by index, even after earlier pays.
        int heard = host.heard.size();
        host.plugin.pay(host.activity, new PayInfo(ORDER));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        // Idles the main looper until this pay's answer reaches the host.
        waitFor(() -> host.heard.size() > heard);
        return host.heard.get(heard);
    }

    @Test
    public void payReachesTheHostAsTheServerAnswers() throws Exception {
        host.loginWithSmallAccount();
        // Before setPaid the server refuses and its msg reaches the host. After setPaid, the same
        // order succeeds.
        assertEquals("pay failed 订单未支付", pay(DialogInterface.BUTTON_POSITIVE));
        host.server.setPaid(true);
        assertEquals("pay success", pay(DialogInterface.BUTTON_POSITIVE));
    }

    @Test
    public void cancelInTheConfirmDialogIsAPayFailure() throws Exception {
        // No login is needed, because cancel is answered in the dialog without any request.
        assertEquals("pay failed 取消支付", pay(DialogInterface.BUTTON_NEGATIVE));
    }

    @Test
    public void payWithoutOrderDataOrAmountStartsNothingAndFails() {
        host.plugin.pay(host.activity, new PayInfo(""));
        host.plugin.pay(host.activity, new PayInfo("{\"cpOrderId\":\"o-1\",\"serverId\":\"s1\"}"));
        // Both orders fail before any dialog appears: the first has no data, and the second has no
        // amount.
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
        assertEquals("[pay failed 支付失败., pay failed 支付失败.]", host.heard.toString());
    }

    private Map<String, String> reported(RoleInfo role, String level) throws Exception {
        host.plugin.onRoleInfoChange(role);
        // The level is checked as well as the role, because the second report replaces the first
        // and only the level tells the two apart.
        waitFor(() -> host.server.role(TestHost.PLAYER) != null && level.equals(host.server.role(TestHost.PLAYER).get("roleLevel")));
        return host.server.role(TestHost.PLAYER);
    }

    @Test
    public void enterGameSendsTheRolesFields() throws Exception {
        host.loginWithSmallAccount();
        host.plugin.onEnterGame(new RoleInfo("s1", "Server One", "r1", "Hero", "10"));
        waitFor(() -> host.server.role(TestHost.PLAYER) != null);
        Map<String, String> role = host.server.role(TestHost.PLAYER);
        assertEquals("s1 Server One r1 Hero 10", role.get("zoneId") + " " + role.get("serverName") + " "
                + role.get("roleId") + " " + role.get("roleName") + " " + role.get("roleLevel"));
    }

    @Test
    public void blankRoleFieldsFallBack() throws Exception {
        host.loginWithSmallAccount();
        reported(new RoleInfo("s2", "Server Two", "r1", "Hero", "10"), "10");
        // Blank fields fall back. The zone falls back to the last reported zone, s2, and the
        // server name to that zone id. The role name falls back to the role id, r1, and the level
        // to 1.
        Map<String, String> role = reported(new RoleInfo("", "", "r1", "", ""), "1");
        assertEquals("s2 s2 r1 r1", role.get("zoneId") + " " + role.get("serverName") + " "
                + role.get("roleId") + " " + role.get("roleName"));
    }

    @Test
    public void exitConfirmedTellsTheHostAndFinishesTheActivities() {
        boolean[] exited = {false};
        host.plugin.exit(host.activity, null, () -> exited[0] = true);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work that the confirm button posted to the main looper.
        shadowOf(getMainLooper()).idle();
        assertTrue(exited[0]);
        assertTrue(host.activity.isFinishing());
    }

    @Test
    public void exitCancelledOnlyClosesTheDialog() {
        boolean[] exited = {false};
        host.plugin.exit(host.activity, null, () -> exited[0] = true);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertFalse(exited[0]);
        assertFalse(host.activity.isFinishing());
    }
}
