/*
 * A process-wide map from avatar address to decoded Bitmap. Access is synchronized so that the
 * background loader thread and other threads can use it together.
 */
package com.obrivel.game.utils;

import android.graphics.Bitmap;

import java.util.HashMap;

/**
 * 头像图片缓存，以地址为键
 */
public class GameImageBitmapCache
{
	private static GameImageBitmapCache single = new GameImageBitmapCache();
	private HashMap<String, Bitmap> bitmaps = new HashMap<String, Bitmap>();

	public static GameImageBitmapCache getInstance()
	{
		return single;
	}

	public synchronized Bitmap getBitmap(String url)
	{
		return bitmaps.get(url);
	}

	public synchronized void putBitmap(String url, Bitmap bitmap)
	{
		bitmaps.put(url, bitmap);
	}
}
