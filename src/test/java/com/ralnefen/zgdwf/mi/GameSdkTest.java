/*
 * Drives GoogleConnector through its message themes under Robolectric and checks what reaches
 * Unity, the Xiaomi SDK, toasts, the clipboard and the process. Each test sends a theme with JSON
 * data. Some tests first swap in a MiCommplatform subclass that records pay orders or answers
 * login with a fixed code.
 */
package com.ralnefen.zgdwf.mi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Process;

import com.unity3d.player.UnityPlayer;
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.OnLoginProcessListener;
import com.xiaomi.gamecenter.sdk.OnPayProcessListener;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GameSdkTest extends GameTestBase {

    /** The orders that reach the Xiaomi stand-in, which still answers them. */
    private List<MiBuyInfo> recordPayments() throws Exception {
        final List<MiBuyInfo> orders = new ArrayList<>();
        setMiCommplatform(new MiCommplatform() {
            @Override
            public void miUniPay(Activity activity, MiBuyInfo buyInfo, OnPayProcessListener listener) {
                orders.add(buyInfo);
                super.miUniPay(activity, buyInfo, listener);
            }
        });
        return orders;
    }

    /**
     * Replaces miLogin so that it reports the given code at once, with null account data.
     */
    private void loginAnswers(final int code) throws Exception {
        setMiCommplatform(new MiCommplatform() {
            @Override
            public void miLogin(Activity activity, OnLoginProcessListener listener) {
                listener.finishLoginProcess(code, null);
            }
        });
    }

    @Test
    public void sdkInitStartsTheGame() throws Exception {
        send("SdkInit", "{}");
        assertEquals(1, awaitUnity("StartGame").getInt("Result"));
    }

    @Test
    public void loginSendsTheAccount() throws Exception {
        send("Login", "{}");
        JSONObject data = awaitUnity("Login");
        assertEquals(1, data.getInt("Result"));
        assertEquals("", data.getString("nikeName"));
        String toast = ShadowToast.getTextOfLatestToast();
        // The toast lists uid and sessionId lines that match the uid and session sent to Unity.
        assertTrue(toast, toast.contains("uid:" + data.getString("uid") + "\n"));
        assertTrue(toast, toast.contains("sessionId:" + data.getString("session") + "\n"));
    }

    @Test
    public void purchasePaysTheOrderAndToastsTheAnswer() throws Exception {
        List<MiBuyInfo> orders = recordPayments();
        String purchase = "{\"price\":600,\"orderid\":\"A1\",\"desc\":\"gems\",\"sku\":\"g1\"}";
        send("Purchase", purchase);
        // The order keeps price as its amount and orderid as its cp order id.
        assertEquals(600, orders.get(0).getAmount());
        assertEquals("A1", orders.get(0).getCpOrderId());
        assertEquals("3000", orders.get(0).getCpUserInfo());
        // Before any login, the payment is answered with a toast asking the player to log in
        // first.
        assertEquals("您还没有登录，请先登录", ShadowToast.getTextOfLatestToast());

        send("Login", "{}");
        send("Purchase", purchase);
        // After logging in, the same order ends in the purchase-failed toast.
        assertEquals("购买失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void exitGameKillsTheProcess() {
        send("ExitGame", "{}");
        // ExitGame ends in a process kill, which is checked through Robolectric's record of killed
        // pids.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void copyTextFillsTheClipboard() {
        send("CopyText", "{\"content\":\"hello\"}");
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("hello", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void failedLoginsReportToLogin() throws Exception {
        loginAnswers(-12);
        send("Login", "{}");
        assertEquals("取消登录", awaitUnity("Login").getString("msg"));
        // Code -12 is a cancelled login and -102 a failed one; both send Login to Unity with a
        // message, and -12 carries Result -1.
        assertEquals(-1, unityGot("Login").getInt("Result"));

        // Clearing the recorded messages keeps the next check from seeing the previous attempt's
        // Login message.
        UnityPlayer.messages.clear();
        loginAnswers(-102);
        send("Login", "{}");
        assertEquals("登陆失败", awaitUnity("Login").getString("msg"));

        UnityPlayer.messages.clear();
        loginAnswers(-18006);
        send("Login", "{}");
        // Code -18006 only shows the operation-in-progress toast and sends Unity nothing.
        assertEquals("正在执行，请不要重复操作", ShadowToast.getTextOfLatestToast());
        assertTrue(UnityPlayer.messages.isEmpty());
    }

    @Test
    public void purchaseWithOnlyAPricePaysItWithoutOrderId() throws Exception {
        List<MiBuyInfo> orders = recordPayments();
        send("Purchase", "{\"price\":600}");
        assertEquals(600, orders.get(0).getAmount());
        // Without orderid, the order id is an empty string rather than missing.
        assertEquals("", orders.get(0).getCpOrderId());
    }

    @Test
    public void messagesItCannotReadAnswerEmpty() {
        // Communicate answers with an empty string for JSON without a theme, for an unknown theme
        // and for text that is not JSON.
        assertEquals("", GoogleConnector.getInstance().Communicate("{\"Data\":{}}"));
        assertEquals("", send("NoSuchTheme", "{}"));
        assertEquals("", GoogleConnector.getInstance().Communicate("not json"));
    }
}
