/*
 * The example: plays Unity's part, and the system's answers, under Robolectric. It starts
 * MainActivity as Android does, sends each line of the message file to GoogleConnector.Communicate
 * and prints the message, the reply and any toast; the Unity stand-in prints what Unity got. As
 * the system it grants each permission request (the player taps Allow and does it again), answers
 * the gallery with the picture, writes the picture to the camera's Uri, and on UCrop's crop screen
 * presses crop once the picture is in.
 *
 *   mvn -q test -Pexample -Dmessages=example/messages.txt -Dpicture=example/avatar.png
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.os.Process;
import android.provider.MediaStore;

import com.ralnefen.zgdwf.mi.GameTestBase;
import com.ralnefen.zgdwf.mi.GoogleConnector;
import com.ralnefen.zgdwf.mi.MainActivity;
import com.unity3d.player.UnityPlayer;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UnityExample {
    private MainActivity activity;
    private File picture;
    private int toasts;

    @Test
    public void playUnity() throws Exception {
        picture = new File(System.getProperty("picture"));
        activity = Robolectric.setupActivity(MainActivity.class);
        List<String> lines = Files.readAllLines(new File(System.getProperty("messages")).toPath(), StandardCharsets.UTF_8);
        for (String line : lines) {
            if (!line.trim().isEmpty()) {
                send(line);
            }
        }
    }

    private void send(String message) throws Exception {
        System.out.println("\n> " + message);
        System.out.println("< \"" + GoogleConnector.getInstance().Communicate(message) + "\"");
        boolean again = answerTheSystem();
        waitForBackgroundWork();
        reportToast();
        if (ShadowProcess.wasKilled(Process.myPid())) {
            System.out.println("  process killed");
        }
        if (again) {
            System.out.println("  (permission granted: the player does it again)");
            send(message);
        }
    }

    /** Answers what the game started; true when it asked for permissions. */
    private boolean answerTheSystem() throws Exception {
        boolean askedPermission = false;
        ShadowActivity.IntentForResult started;
        shadowOf(Looper.getMainLooper()).idle();
        while ((started = shadowOf(activity).getNextStartedActivityForResult()) != null) {
            Intent result = null;
            int resultCode = Activity.RESULT_OK;
            if (started.intent.getAction() != null && started.intent.getAction().equals(PackageManager.ACTION_REQUEST_PERMISSIONS)) {
                shadowOf(activity.getApplication()).grantPermissions(
                        shadowOf(activity).getLastRequestedPermission().requestedPermissions);
                askedPermission = true;
            } else if (started.requestCode == 3024) {
                result = new Intent().setData(Uri.fromFile(picture));
            } else if (started.requestCode == 3022) {
                copy(Uri.fromFile(picture), started.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
            } else if (started.requestCode == UCrop.REQUEST_CROP) {
                UCropActivity screen = GameTestBase.pressCrop(started.intent);
                System.out.println("  crop screen: cropped");
                resultCode = shadowOf(screen).getResultCode();
                result = shadowOf(screen).getResultIntent();
            }
            System.out.println("  system answers request " + started.requestCode + ": " + started.intent);
            shadowOf(activity).receiveResult(started.intent, resultCode, result);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return askedPermission;
    }

    private void copy(Uri from, Uri to) throws Exception {
        try (InputStream in = activity.getContentResolver().openInputStream(from);
             OutputStream out = activity.getContentResolver().openOutputStream(to)) {
            out.write(in.readAllBytes());
        }
    }

    /** Downloads and uploads report from other threads: wait until Unity has heard nothing for 2 s. */
    private void waitForBackgroundWork() throws InterruptedException {
        int seen = -1;
        long quietSince = System.currentTimeMillis();
        while (System.currentTimeMillis() - quietSince < 2000) {
            shadowOf(Looper.getMainLooper()).idle();
            if (UnityPlayer.messages.size() != seen) {
                seen = UnityPlayer.messages.size();
                quietSince = System.currentTimeMillis();
            }
            Thread.sleep(100);
        }
    }

    private void reportToast() {
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
        }
    }
}
