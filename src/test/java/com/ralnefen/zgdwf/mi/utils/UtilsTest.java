/*
 * Exercises the utils helpers directly: DES round trips of text and files, device ids kept in the
 * app's storage, the loading spinner shown on MainActivity, and the query-string and hex
 * converters.
 */
package com.ralnefen.zgdwf.mi.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Looper;

import com.ralnefen.zgdwf.mi.MainActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Test
    public void desRoundTripsTextAndFiles() throws Exception {
        String text = "玩家 42: gems=600";
        String ecb = GoogleDESUtil.encrypt("secret", text);
        assertNotEquals(text, ecb);
        assertEquals(text, GoogleDESUtil.decrypt("secret", ecb));
        // CBC takes key and IV separately and gives lower-case hex, unlike encrypt, whose output
        // format the test leaves open.
        String cbc = GoogleDESUtil.encryptCbc("key12345", "iv876543", text);
        assertTrue(cbc.matches("[0-9a-f]+"));
        assertEquals(text, GoogleDESUtil.decryptCbc("key12345", "iv876543", cbc));

        File plain = temp.newFile();
        File sealed = temp.newFile();
        File opened = temp.newFile();
        // 13 bytes, not a multiple of DES's 8-byte block, so the file round trip depends on
        // padding being added and removed.
        byte[] data = "thirteen byte".getBytes(StandardCharsets.UTF_8);
        Files.write(plain.toPath(), data);
        GoogleDESUtil des = new GoogleDESUtil("secret");
        des.encryptFile(plain.getPath(), sealed.getPath());
        des.decryptFile(sealed.getPath(), opened.getPath());
        assertArrayEquals(data, Files.readAllBytes(opened.toPath()));
    }

    @Test
    public void desKeysDifferByPassword() {
        // A wrong password gives an empty string, not an exception, so a failed decrypt shows up
        // only as an empty result.
        assertEquals("", GoogleDESUtil.decrypt("other", GoogleDESUtil.encrypt("secret", "text")));
    }

    @Test
    public void deviceIdsAreKept() {
        Context context = RuntimeEnvironment.getApplication();
        String saved = GoogleDeviceUtil.GGgetUuidTime(context);
        assertTrue(saved.matches("[0-9A-F]{32}"));
        assertEquals(saved, GoogleDeviceUtil.GGgetUuidTime(context));

        // Without a context a fresh value is made; saving it replaces the kept one, which the next
        // GGgetUuidTime(context) returns.
        String other = GoogleDeviceUtil.GGgetUuidTime();
        GoogleDeviceUtil.GGSavaUuidTime(other, context);
        assertEquals(other, GoogleDeviceUtil.GGgetUuidTime(context));

        String uuid = GoogleDeviceUtil.GGgetUUID(context);
        assertTrue(uuid.matches("[0-9A-F]{32}"));
        assertEquals(uuid, GoogleDeviceUtil.GGgetUUID(context));

        // MD5 in upper-case hex, 32 digits, in the same form as the device ids.
        assertEquals("0D4753A9802FE6AF7D3BAB0C91CB07F3", GoogleDeviceUtil.GGgetMD5Str("player8"));
    }

    @Test
    public void spinnerShowsAndHides() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        GoogleProgressbarUtil.showLoadingView("加载中");
        // Idling runs whatever the helper left on the main looper before the dialog is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ProgressDialog);
        assertTrue(dialog.isShowing());
        // The dialog wraps MainActivity as its base context, so the helper finds the running
        // activity itself; only the message is passed in.
        assertSame(activity, ((ContextWrapper) dialog.getContext()).getBaseContext());
        assertEquals("加载中", shadowOf((ProgressDialog) dialog).getMessage().toString());

        GoogleProgressbarUtil.hideLoadingView();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void queryAndHexHelpersRoundTrip() {
        HashMap<String, String> query = new HashMap<>();
        query.put("name", "a b&c=d");
        query.put("uid", "42");
        query.put("empty", "");
        // Three entries in, two out: the empty value is dropped, while space, & and = in a value
        // survive encoding and parsing.
        Map<String, String> parsed = GoogleStringUtil.parseHttpQuery(GoogleEvpUtil.httpGetQuery(query));
        assertEquals(2, parsed.size());
        assertEquals("a b&c=d", parsed.get("name"));
        assertEquals("42", parsed.get("uid"));

        byte[] bytes = {0, 1, 127, -128, -1};
        // Two lower-case digits per byte, negatives as unsigned: -128 gives 80 and -1 gives ff;
        // isHex accepts either case.
        assertEquals("00017f80ff", GoogleStringUtil.bin2hex(bytes));
        assertArrayEquals(bytes, GoogleStringUtil.hex2bin(GoogleStringUtil.bin2hex(bytes)));
        assertTrue(GoogleStringUtil.isHex("00017f80FF"));
        assertFalse(GoogleStringUtil.isHex("00017g80ff"));
    }
}
