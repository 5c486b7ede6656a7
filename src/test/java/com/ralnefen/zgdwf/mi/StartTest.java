/*
 * Starts MainActivity under Robolectric and checks that it becomes GoogleConnector's activity and
 * initializes the Xiaomi platform. It then checks that an Info message is answered straight back
 * from Communicate, with version name, version code, source and a 32-digit upper-case hex device
 * id under Data.
 */
package com.ralnefen.zgdwf.mi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ralnefen.zgdwf.mi.xiaoMi.XiaoMiPlatform;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void infoAnswersVersionAndDevice() throws Exception {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        assertEquals(activity, GoogleConnector.getInstance().mainActivity);
        assertTrue(XiaoMiPlatform.getInstance().hasInit);

        JSONObject data = new JSONObject(GoogleConnector.getInstance().Communicate("{\"Theme\":\"Info\",\"Data\":{}}"))
                .getJSONObject("Data");
        assertEquals("1.0.7", data.getString("ver"));
        assertEquals(107, data.getInt("vercode"));
        assertEquals("a_21", data.getString("source"));
        assertTrue(data.getString("uuid").matches("[0-9A-F]{32}"));
    }
}
