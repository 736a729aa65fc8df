package com.unity3d.player;

import android.util.Log;

/**
 * Stand-in for the Unity engine's player: instead of handing a message to a game object's script,
 * it logs it under the tag "Unity" as "object.method(message)".
 */
public class UnityPlayer {
	public static final String TAG = "Unity";

	public static void UnitySendMessage(String object, String method, String message) {
		Log.i(TAG, object + "." + method + "(" + message + ")");
	}
}
