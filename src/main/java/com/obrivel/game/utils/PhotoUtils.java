/*
 * Starts camera, gallery and crop activities for avatar images, each told to write its output to
 * the given Uri. Each one reports back through onActivityResult with the request code the caller
 * passes. decodeUriAsBitmap then reads the written image from that Uri. Gallery selection and
 * explicit cropping share the same crop extras.
 */
package com.obrivel.game.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.FileNotFoundException;

/**
 * 拍照、相册选择与裁剪，结果写入给定的Uri
 */
public class PhotoUtils
{
	public static void takeImage(Activity activity, Uri uri, int requestCode)
	{
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// With EXTRA_OUTPUT set, the camera writes the full-size picture to uri instead of
		// returning a small thumbnail in the result.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		activity.startActivityForResult(intent, requestCode);
	}

	public static void chooseImage(Activity activity, Uri uri, int width, int height, int requestCode)
	{
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		// Crop extras on a GET_CONTENT intent ask the picker to crop the chosen image before it
		// returns.
		activity.startActivityForResult(crop(intent, uri, width, height), requestCode);
	}

	public static void cropImageUri(Activity activity, Uri uri, int width, int height, int requestCode)
	{
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		activity.startActivityForResult(crop(intent, uri, width, height), requestCode);
	}

	private static Intent crop(Intent intent, Uri uri, int width, int height)
	{
		intent.putExtra("crop", "true");
		// The aspect ratio is set to width:height and the output to exactly width×height; 200 and
		// 200 give a square 200×200 image.
		intent.putExtra("aspectX", width);
		intent.putExtra("aspectY", height);
		intent.putExtra("outputX", width);
		intent.putExtra("outputY", height);
		intent.putExtra("scale", true);
		// With return-data false, the result is written to EXTRA_OUTPUT instead of being carried
		// as a bitmap inside the result intent.
		intent.putExtra("return-data", false);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString());
		return intent;
	}

	public static Bitmap decodeUriAsBitmap(Context context, Uri uri)
	{
		try
		{
			// Returns null when the Uri cannot be opened or its content does not decode as an
			// image.
			return BitmapFactory.decodeStream(context.getContentResolver().openInputStream(uri));
		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
			return null;
		}
	}
}
