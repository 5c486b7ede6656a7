package com.ralnefen.zgdwf.mi;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.unity3d.player.UnityPlayer;
import com.xiaomi.gamecenter.sdk.MiCommplatform;

import java.lang.reflect.Field;

import org.json.JSONObject;
import org.junit.Before;
import org.robolectric.Robolectric;

/** Starts MainActivity as Android does, and reads what Unity got. */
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
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            JSONObject found = unityGot(theme);
            if (found != null) {
                return found;
            }
            Thread.sleep(50);
        }
        fail("Unity got no " + theme + ": " + UnityPlayer.messages);
        return null;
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
