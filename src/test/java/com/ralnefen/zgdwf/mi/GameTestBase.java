package com.ralnefen.zgdwf.mi;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.Menu;

import com.unity3d.player.UnityPlayer;
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.yalantis.ucrop.UCropActivity;

import java.lang.reflect.Field;

import org.json.JSONObject;
import org.junit.Before;
import org.robolectric.Robolectric;

/** Starts MainActivity as Android does, reads what Unity got, and crops as the player does. */
public abstract class GameTestBase {
    protected MainActivity activity;

    @Before
    public void startGame() throws Exception {
        setMiCommplatform(null);
        UnityPlayer.messages.clear();
        activity = Robolectric.setupActivity(MainActivity.class);
    }

    /** Puts a test's own answers in place of the Xiaomi stand-in. */
    protected static void setMiCommplatform(MiCommplatform platform) throws Exception {
        Field field = MiCommplatform.class.getDeclaredField("instance");
        field.setAccessible(true);
        field.set(null, platform);
    }

    protected static String send(String theme, String data) {
        return GoogleConnector.getInstance().Communicate("{\"Theme\":\"" + theme + "\",\"Data\":" + data + "}");
    }

    /** The Data of the first message with this theme that Unity got, waiting for background work. */
    protected static JSONObject awaitUnity(String theme) throws Exception {
        if (!awaitMain(() -> unityGot(theme) != null)) {
            fail("Unity got no " + theme + ": " + UnityPlayer.messages);
        }
        return unityGot(theme);
    }

    private interface Condition {
        boolean holds() throws Exception;
    }

    /** Runs the main looper while background work goes on, for up to 10 s; whether the condition came to hold. */
    private static boolean awaitMain(Condition condition) throws Exception {
        for (int i = 0; i < 200 && !condition.holds(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return condition.holds();
    }

    /** The player on UCrop's crop screen: it opens with the game's intent, and once the picture is in, crop is pressed. */
    public static UCropActivity pressCrop(Intent intent) throws Exception {
        UCropActivity screen = Robolectric.buildActivity(UCropActivity.class, intent).setup().get();
        Menu menu = ((Toolbar) screen.findViewById(com.yalantis.ucrop.R.id.toolbar)).getMenu();
        assertTrue(awaitMain(() -> menu.findItem(com.yalantis.ucrop.R.id.menu_crop).isVisible()));
        shadowOf(screen).clickMenuItem(com.yalantis.ucrop.R.id.menu_crop);
        assertTrue(awaitMain(screen::isFinishing));
        return screen;
    }

    protected static JSONObject unityGot(String theme) throws Exception {
        synchronized (UnityPlayer.messages) {
            for (String message : UnityPlayer.messages) {
                JSONObject json = new JSONObject(message);
                if (theme.equals(json.getString("Theme"))) {
                    JSONObject data = json.optJSONObject("Data");
                    return data != null ? data : new JSONObject();
                }
            }
        }
        return null;
    }
}
