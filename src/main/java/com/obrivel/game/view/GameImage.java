/*
 * Wraps a Bitmap decoded from an input stream, closes the stream once decoding is done, and can
 * return the bitmap as a Drawable tied to the app's resources.
 */
package com.obrivel.game.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.IOException;
import java.io.InputStream;

/**
 * 从资源流中读出的图片
 */
public class GameImage
{
	protected Bitmap bitmap;

	protected GameImage(Bitmap bitmap)
	{
		this.bitmap = bitmap;
	}

	public static GameImage createImage(InputStream in)
	{
		return new GameImage(decode(in));
	}

	protected static Bitmap decode(InputStream in)
	{
		// decodeStream returns null for data it cannot decode, and the wrapper then holds null.
		Bitmap bitmap = BitmapFactory.decodeStream(in);
		try
		{
			// The stream is closed even when decoding failed; an error while closing is only
			// logged.
			in.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		return bitmap;
	}

	public Bitmap getBitmap()
	{
		return bitmap;
	}

	public Drawable getDrawable(Context context)
	{
		// Passing the resources lets the drawable scale for screen density; each call creates a
		// new drawable around the same bitmap.
		return new BitmapDrawable(context.getResources(), bitmap);
	}
}
