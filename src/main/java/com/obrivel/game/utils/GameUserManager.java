/*
 * Stores the logged-in user as Gson JSON under one key in private shared preferences. Having a
 * stored value is what counts as logged in elsewhere, and each read parses a new GameUser.
 */
package com.obrivel.game.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.obrivel.game.beans.GameUser;

/**
 * 保存在本地的登录用户
 */
public class GameUserManager
{
	private static final String PREFS = "obrivel_game_user";
	private static final String KEY_USER = "user";

	private static SharedPreferences prefs(Context context)
	{
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	public static GameUser getUserinfo(Context context)
	{
		String json = prefs(context).getString(KEY_USER, null);
		return json == null ? null : new Gson().fromJson(json, GameUser.class);
	}

	public static void saveUserInfo(Context context, GameUser user)
	{
		// commit writes to disk before returning, so the user is saved before the caller goes on,
		// for example before the startup page opens the list.
		prefs(context).edit().putString(KEY_USER, new Gson().toJson(user)).commit();
	}

	public static void saveAvatar(Context context, String url)
	{
		// Needs a saved user, because getUserinfo returns null when none is stored; the whole user
		// is written back with only the avatar changed.
		GameUser user = getUserinfo(context);
		user.setAvatar(url);
		saveUserInfo(context, user);
	}
}
