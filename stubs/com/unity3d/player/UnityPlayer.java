// Stand-in for the Unity engine's UnityPlayer, not the engine: only the members this plug-in uses.
// A message to a game object is written to the Android log, tag "Unity", so that a run shows it.
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {

    /** The running game activity, set when a UnityPlayerActivity is created. */
    public static Activity currentActivity;

    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i("Unity", gameObject + "." + method + "(" + message + ")");
    }
}
