/*
 * Stand-in for Unity's UnityPlayer: Unity can't run here. It holds the current activity and, in
 * place of the Unity scene, prints each message sent to it and keeps it, in order, for the
 * example and the tests to read.
 */
package com.unity3d.player;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UnityPlayer {
    public static Activity currentActivity;

    public static final List<String> messages = Collections.synchronizedList(new ArrayList<String>());

    public static void UnitySendMessage(String gameObject, String method, String message) {
        System.out.println("UnitySendMessage " + gameObject + "." + method + ": " + message);
        messages.add(message);
    }
}
