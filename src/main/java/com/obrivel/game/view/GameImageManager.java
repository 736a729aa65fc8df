/*
 * Loads the game's PNG and nine-patch images from the app assets into a name-keyed map, then hands
 * them out as bitmaps or density-scaled drawables through one shared instance.
 * LoadImageDrawablelmh must run before the getters find anything. setmetric must run before
 * getDrawable meets a BitmapDrawable.
 */
package com.obrivel.game.view;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;

import java.io.IOException;
import java.util.HashMap;

public class GameImageManager
{
	private static GameImageManager single = new GameImageManager();
	DisplayMetrics metric;

	String[] urlImage = new String[0];

	String[] urlImagelmh = new String[] { "game_sdk_bg_big_head",
			"game_sdk_btn_back", "game_sdk_btn_next", "game_sdk_btn_user",
			"game_sdk_dialog_bg", "game_sdk_edit_del", "game_sdk_item_bg",
			"game_sdk_line", "game_sdk_noimg", "game_sdk_setting_list_arrow",
			"game_sdk_title_bg_shadow", "game_sdk_title_bg",
			"game_sdk_title_register" };

	String[] urlNinePatchImage = new String[] { "game_sdk_input_white_foucs.9",
			"game_sdk_input_white.9", "game_sdk_bg_list_item_foucs.9", "game_sdk_bg_list_item_normal.9" };

	private HashMap<String, GameImage> images = new HashMap<String, GameImage>();

	private GameImageManager()
	{

	}

	public static synchronized GameImageManager getInstance()
	{
		if (single == null)
		{
			single = new GameImageManager();
		}
		return single;
	}

	public void LoadImageDrawablelmh(Context ctx) throws IOException
	{
		AssetManager am = ctx.getAssets();
		// Names are stored without an extension, so ".png" is appended to open the file while the
		// bare name becomes the key.
		for (String img : urlImagelmh)
		{
			images.put(img, GameImage.createImage(am.open(img + ".png")));
		}

		// Nine-patch names already end in ".9" and are opened exactly as listed.
		for (String img : urlNinePatchImage)
		{
			images.put(img, GameNinePatchImage.createNinePatchImage(am.open(img)));
		}
	}

	/**
	 * There is no null check here, so an unloaded key throws NullPointerException.
	 */
	public Bitmap getBitmap(String _key)
	{
		return images.get(_key).getBitmap();
	}

	public Drawable getDrawable(String _key, Context mContext)
	{
		GameImage im = images.get(_key);
		if (im == null)
		{
			return null;
		}
		Drawable _da = im.getDrawable(mContext);
		// Only bitmap drawables are rescaled to metric.densityDpi; any other drawable is returned
		// unchanged.
		if (_da instanceof BitmapDrawable)
			((BitmapDrawable) _da).setTargetDensity(metric.densityDpi);
		return _da;
	}

	public void setmetric(DisplayMetrics _metric)
	{
		this.metric = _metric;
	}
}
