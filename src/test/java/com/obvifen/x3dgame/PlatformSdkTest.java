/*
 * Drives X3DGameActivity under Robolectric and checks the SDK integration only through the log
 * lines it leaves behind. Each test starts the activity, clears the startup log, and then makes
 * game-side calls or feeds result codes into the callback held by PlatformHelper.sSdk. It then
 * idles the main looper and searches the joined log text. The tests share static state: exit_flag
 * is set inside try blocks and reset in finally so that later tests see it false, and one test
 * swaps the SDK object through PlatformHelper.init.
 */
package com.obvifen.x3dgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;

import com.obvifen.commonsdk.ICommonCallback;

import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

/** SDK account, pay, statistics and exit, and the SDK's answers through PlatformSdk.callback. */
@RunWith(RobolectricTestRunner.class)
public class PlatformSdkTest {

    /**
     * Prefix of every enter-server user-data line; counting it gives how many times entering a
     * server was reported.
     */
    private static final String ENTER = "UserData{type=ENTER_SERVER";

    /**
     * Clearing the startup output means the assertions in each test see only the lines caused by
     * that test's own calls.
     */
    private X3DGameActivity start() {
        X3DGameActivity a = StartTest.start();
        ShadowLog.clear();
        return a;
    }

    /** Every log line since the last clear, "tag: message". */
    private static String log() {
        // Idling first runs the tasks posted to the main thread, so messages they send are logged
        // before the text is collected.
        ShadowLooper.idleMainLooper();
        StringBuilder sb = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            sb.append(item.tag).append(": ").append(item.msg).append('\n');
        }
        return sb.toString();
    }

    /**
     * Builds the exact line logged when a script function is called with one parameter; for
     * example script("exit_game", "") ends with {"func":"exit_game","param":""}.
     */
    private static String script(String func, String param) {
        return "UnitySendMessage GameMain CallScriptFunc {\"func\":\"" + func + "\",\"param\":\"" + param + "\"}";
    }

    /**
     * Only the level varies between calls, and the fixed values reappear in the expected UserData
     * lines as roleId=12, serverId=9, roleCTime=1700 and fightAbility=880.
     */
    private static String role(String level) {
        return "{\"server_name\":\"S1\",\"role_name\":\"Hero\",\"platform_id\":\"u1\",\"server_id\":\"9\","
                + "\"role_create_time\":\"1700\",\"role_id\":\"12\",\"plat_user_name\":\"player\","
                + "\"role_level\":\"" + level + "\",\"fight_ability\":\"880\"}";
    }

    private static int count(String text, String part) {
        // The limit -1 keeps trailing empty pieces, so n occurrences always give n+1 pieces; for
        // example "aXbX" split on "X" gives 3 pieces and a count of 2. Pattern.quote makes
        // characters such as "{" match literally.
        return text.split(Pattern.quote(part), -1).length - 1;
    }

    private static Bundle bundle(String... kv) {
        Bundle b = new Bundle();
        // Arguments alternate key and value, so an odd count throws at kv[i + 1].
        for (int i = 0; i < kv.length; i += 2) b.putString(kv[i], kv[i + 1]);
        return b;
    }

    @Test
    public void account() {
        X3DGameActivity a = start();
        a.OpenLogin();
        String log = log();
        assertTrue(log.contains(script("customer_is_open", "0")));
        // The login attempt fails here, so the next assertion checks that no LoginResult reaches
        // the script.
        assertTrue(log.contains("QCentroSDK: loginSDK") && log.contains("sdk do login fail"));
        assertFalse(log.contains("LoginResult"));
        assertEquals("local", a.getChannelId());
        a.OpenUserPanel();
        assertTrue(log().contains("doCallFunc 9 "));
        a.onActivityResult(7, -1, null);
        assertTrue(log().contains("QCentroSDK: onActivityResult 7 -1"));

        // This call sets roleCTime=1700, which setUserInfo has no parameter for; the clear that
        // follows limits the count below to the line written by setUserInfo.
        a.SendStatistic("Action_Enter_Server", role("3"));
        ShadowLog.clear();
        // positional: logintype, sid, rid, platform_id, platform_name, sname, role_name, role_level, extraInfo
        a.setUserInfo(0, 7, 42, "uid9", "name9", "S2", "Hero2", 30, "{\"fight_ability\":\"999\"}");
        // The fight ability comes from the extraInfo JSON (999), not from any positional argument.
        assertEquals(1, count(log(), "UserData{type=ENTER_SERVER, roleId=42, roleName=Hero2, userId=uid9, "
                + "userName=name9, serverId=7, serverName=S2, roleCTime=1700, roleLevel=30, fightAbility=999}"));
        a.Logout("");
        assertTrue(log().contains("UnitySendMessage GameMain LogoutResult "));
    }

    @Test
    public void enterServerIsReportedOncePerLogin() {
        X3DGameActivity a = start();
        a.SendStatistic("Action_Enter_Server", role("3"));
        assertEquals(1, count(log(), ENTER));
        a.setUserInfo(0, 9, 12, "u1", "player", "S1", "Hero", 3, "not json");
        // Together, the two identical calls add only one report, raising the total from 1 to 2.
        a.setUserInfo(0, 9, 12, "u1", "player", "S1", "Hero", 3, "not json");
        String log = log();
        assertEquals(2, count(log, ENTER));
        // Because the extraInfo is not JSON, the reported fight ability is 1.
        assertTrue(log.contains("fightAbility=1}"));
        // After logout, the statistic and the next setUserInfo both report again, so the count
        // goes from 2 to 4.
        a.Logout("");
        a.SendStatistic("Action_Enter_Server", role("3"));
        a.setUserInfo(0, 9, 12, "u1", "player", "S1", "Hero", 3, "");
        assertEquals(4, count(log(), ENTER));
    }

    @Test
    public void pay() {
        X3DGameActivity a = start();
        // In the expected line, the first int is the order (101), the second is the amount (60)
        // and the third is the price (6); desc joins the amount and the money name, giving
        // "60gold".
        a.OpenPay(101, 60, 6, 3, 9, 12, "u1", "player", "S1", "gold", 10f, "Hero", "ext", "a", "b", "c");
        String log = log();
        assertTrue(log, log.contains("QCentroSDK: openpay PayData{order=101, price=6, amount=60, desc=60gold, "
                + "moneyName=gold, exchange=10.0, roleId=12, roleName=Hero, userId=u1, userName=player, serverId=9, "
                + "serverName=S1, extra=ext}"));
        // Opening pay only logs the request and sends nothing back to the script.
        assertFalse(log.contains("UnitySendMessage"));
    }

    @Test
    public void statistics() {
        X3DGameActivity a = start();
        a.SendStatistic("Level_Change_Action", role("1"));
        a.SendStatistic("Level_Change_Action", role("5"));
        a.SendStatistic("No_Such_Event", "{}");
        // without a message there is nothing to upload
        a.SendStatistic("Level_Change_Action", null);
        a.SendStatistic("Action_Enter_Server", null);
        String log = log();
        assertTrue(log.contains("UserData{type=CREATE_ROLE, roleId=12, roleName=Hero, userId=u1, userName=player, "
                + "serverId=9, serverName=S1, roleCTime=1700, roleLevel=1, fightAbility=880}"));
        // Level 1 is reported as CREATE_ROLE and level 5 as ROLE_LEVEL_UP; these are the only two
        // uploads checked by the count below.
        assertTrue(log.contains("UserData{type=ROLE_LEVEL_UP") && log.contains("roleLevel=5,"));
        assertTrue(log.contains("_QdSendStatistic have no this key"));
        assertFalse(log.contains("UnitySendMessage"));
        assertEquals(2, count(log, "uploadUserData"));
    }

    @Test
    public void statisticActionsReachTheirSdkCalls() {
        X3DGameActivity a = start();
        // The stored creation time replaces the role's creation time in the next setUserInfo
        // report.
        a.SendStatistic("Role_Create_Time", "1650");
        a.setUserInfo(0, 9, 12, "u1", "player", "S1", "Hero", 3, "");
        assertTrue(log().contains("roleCTime=1650,"));
        a.SendStatistic("Anti_Addiction", "");
        a.SendStatistic("Anti_Addiction_Query", "");
        a.SendStatistic("Anti_Addiction_Check", "");
        a.SendStatistic("Title_Msg_Action", "{\"title\":\"t1\"}");
        // Text that is not JSON sends no 1100 call, so only one is counted below.
        a.SendStatistic("Title_Msg_Action", "no json");
        // A level change that carries only role_level uploads no ROLE_LEVEL_UP.
        a.SendStatistic("Level_Change_Action", "{\"role_level\":\"5\"}");
        a.SendStatistic("Sponsorship_Gift_For_Elang", "");
        a.SendStatistic("Turntable_Gift_For_Elang", "");
        String log = log();
        assertTrue(log.contains("ComSDKPlatform: sponsorshipGiftForElang")
                && log.contains("ComSDKPlatform: turntableGiftForElang"));
        // The three anti-addiction actions produce the codes 4001 to 4003, and the title message
        // reaches code 1100 with its parsed map.
        assertTrue(log.contains("doCallFunc 4002 ") && log.contains("doCallFunc 4003 ")
                && log.contains("doCallFunc 4001 ") && log.contains("doCallFunc 1100 {title=t1}"));
        assertEquals(1, count(log, "doCallFunc 1100"));
        assertFalse(log.contains("ROLE_LEVEL_UP"));
    }

    @Test
    public void exit() {
        X3DGameActivity a = start();
        // With exit_flag false, the back key opens the confirmation dialog.
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("是否确认退出游戏", shadowOf(dialog).getMessage().toString());
        // The negative button closes the dialog and calls exitSDK, and QuitGame is never sent.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());
        String log = log();
        assertTrue(log.contains("QCentroSDK: exitSDK") && !log.contains("QuitGame"));
        // With exit_flag set, the back key sends exit_game to the script, and the latest dialog is
        // still the one from before.
        PlatformInterfaceDelegation.exit_flag = true;
        try {
            a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            assertTrue(log().contains(script("exit_game", "")));
            assertEquals(dialog, ShadowAlertDialog.getLatestAlertDialog());
        } finally {
            PlatformInterfaceDelegation.exit_flag = false;
        }
    }

    @Test
    public void exitWithoutSdkQuitFlow() {
        X3DGameActivity a = start();
        // With the plain IQdSDKAbstract in place, exitDialog shows the English dialog, and its
        // positive button sends QuitGame.
        PlatformHelper.init(new IQdSDKAbstract());
        PlatformInterfaceDelegation.exit_flag = true;
        try {
            a.exitDialog();
            assertTrue(log().contains(script("exit_game", "")));
            assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
        } finally {
            PlatformInterfaceDelegation.exit_flag = false;
        }
        a.exitDialog();
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Do you want to quit the game?", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(log().contains("UnitySendMessage GameMain QuitGame quit"));
    }

    @Test
    public void loginSuccessSendsSortedPairsAndSign() {
        start();
        ICommonCallback cb = ((PlatformSdk) PlatformHelper.sSdk).callback;
        // Code 110 produces a LoginResult that carries the sign, and code 115 produces one without
        // it; the "}\n" in the second assertion pins where that line ends.
        cb.commonCallFunc(110, 10, "", bundle("uid", "7", "token", "ab"));
        cb.commonCallFunc(115, 0, "", bundle("uid", "7", "token", "ab"));
        String log = log();
        // sign = MD5("ab7"): the values in key order
        assertTrue(log.contains("UnitySendMessage GameMain LoginResult "
                + "{\"state\":1,\"token\":\"ab\",\"uid\":\"7\",\"sign\":\"20e8a6dc4a14e987cca668822d90e3c8\"}"));
        assertTrue(log.contains("UnitySendMessage GameMain LoginResult {\"state\":1,\"token\":\"ab\",\"uid\":\"7\"}\n"));
    }

    @Test
    public void sdkAnswersReachTheScript() {
        start();
        ICommonCallback cb = ((PlatformSdk) PlatformHelper.sSdk).callback;
        // The function name comes from the bundle's webus_callback value, and the parameter comes
        // from webus_num.
        cb.commonCallFunc(1200, 0, "", bundle("webus_num", "3", "webus_callback", "onWebus"));
        cb.commonCallFunc(2001, 0, "", bundle("canselect", "1"));
        // A null bundle for code 2001 sends nothing, so selectS_call is counted once.
        cb.commonCallFunc(2001, 0, "", null);
        cb.commonCallFunc(5001, 0, "", bundle("user_type", "adult", "gift_qualification", "yes"));
        // Without user_type, only Anti_gift is sent, so "Anti" is counted once.
        cb.commonCallFunc(5001, 0, "", bundle("gift_qualification", "no"));
        cb.commonCallFunc(4000, 0, "", bundle("type", "1", "pay_msg", "limit"));
        cb.commonCallFunc(4000, 0, "", bundle("type", "2", "pay_msg", "real"));
        cb.commonCallFunc(4000, 0, "", bundle("type", "3", "pay_msg", "other"));
        // Only types 1 and 2 that carry a pay_msg reach the script, so the combined count is 2.
        cb.commonCallFunc(4000, 0, "", bundle("type", "1"));
        cb.commonCallFunc(6000, 0, "", bundle("ip", "1.2", "tag", "t", "step", "s", "log", "l"));
        // A null bundle still sends LogBySDK, with an empty parameter.
        cb.commonCallFunc(6000, 0, "", null);
        String log = log();
        assertTrue(log.contains(script("onWebus", "3")));
        assertEquals(1, count(log, "selectS_call"));
        assertTrue(log.contains(script("selectS_call", "1")));
        assertTrue(log.contains(script("Anti", "adult")) && log.contains(script("Anti_gift", "yes")));
        assertTrue(log.contains(script("Anti_gift", "no")));
        assertEquals(1, count(log, "\"func\":\"Anti\""));
        assertTrue(log.contains(script("Eject_PayMsg", "limit")) && log.contains(script("PayLimit_ToReal", "real")));
        assertEquals(2, count(log, "Eject_PayMsg") + count(log, "PayLimit_ToReal"));
        assertTrue(log.contains(script("LogBySDK", "(ip:1.2)(tag:t)(step:s)(log:l)")));
        assertTrue(log.contains(script("LogBySDK", "")));
    }
}
