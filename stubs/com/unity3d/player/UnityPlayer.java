// Stand-in for the Unity engine's player: a message to a game object is logged (tag "Unity")
// as object.method(text) instead of reaching a C# script.
package com.unity3d.player;

import android.util.Log;

public class UnityPlayer {
    public static void UnitySendMessage(String object, String method, String text) {
        Log.i("Unity", object + "." + method + "(" + text + ")");
    }
}
