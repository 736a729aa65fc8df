/*
 * Turns a decoded bitmap into a drawable that stretches by its nine-patch chunk when the bitmap
 * carries a valid one, and otherwise falls back to the parent's plain drawable.
 */
package com.obrivel.game.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.NinePatch;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;

import java.io.InputStream;

/**
 * 点九图片：带有九宫格信息时为NinePatchDrawable，否则为普通图片
 */
public class GameNinePatchImage extends GameImage
{
	private GameNinePatchImage(Bitmap bitmap)
	{
		super(bitmap);
	}

	public static GameNinePatchImage createNinePatchImage(InputStream in)
	{
		return new GameNinePatchImage(decode(in));
	}

	@Override
	public Drawable getDrawable(Context context)
	{
		// Null for a bitmap decoded without nine-patch data, which sends it to the plain drawable.
		byte[] chunk = bitmap.getNinePatchChunk();
		if (chunk != null && NinePatch.isNinePatchChunk(chunk))
			return new NinePatchDrawable(context.getResources(), bitmap, chunk, new Rect(), null);
		return super.getDrawable(context);
	}
}
