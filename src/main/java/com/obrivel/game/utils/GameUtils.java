/*
 * Helpers for the game pages. They read the game ID from manifest meta-data, show toasts, open
 * network settings, check external storage, upload an avatar as a multipart POST, copy files and
 * compute hex MD5. The avatar upload does its request on the calling thread and reports only
 * through the listener.
 */
package com.obrivel.game.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.provider.Settings;
import android.widget.Toast;

import com.google.gson.Gson;
import com.obrivel.game.beans.GameUser;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class GameUtils
{
	/** 游戏的ID，在AndroidManifest.xml的meta-data中设置 */
	public static final String META_GAME_ID = "GAME_ID";

	public static String getGameID(Context context)
	{
		// getString returns null when the GAME_ID key is absent; a failed package lookup also
		// gives null.
		try
		{
			return context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA).metaData.getString(META_GAME_ID);
		}
		catch (PackageManager.NameNotFoundException e)
		{
			return null;
		}
	}

	public static void toast(Context context, String text)
	{
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	/** 打开系统的网络设置 */
	public static void startNetSetting(Context context)
	{
		// The intent has no FLAG_ACTIVITY_NEW_TASK, so the context should be an activity.
		context.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
	}

	public static boolean hasSDCard()
	{
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/** 上传头像，结果为HEAD_UPLOAD_SUCCESS（附头像地址）、HEAD_UPLOAD_FAIL或HEAD_UPLOAD_INVALID_PARAM */
	public static void uploadHead(String uid, String path, UploadReturnListener listener)
	{
		// client.execute blocks, so uploadHead must be called from a background thread, not the
		// main thread.
		HttpClient client = new DefaultHttpClient();
		try
		{
			HttpPost post = new HttpPost(GameConfigs.UPDATE_AVATAR_ADDRESS);
			// The multipart body has a text part "uid" and a file part "image" holding the file at
			// path.
			post.setEntity(MultipartEntityBuilder.create().addTextBody("uid", uid)
					.addBinaryBody("image", new File(path)).build());
			HttpResponse response = client.execute(post);
			// The reply is read as UTF-8 and parsed into GameUser, reusing its result and avatar
			// fields for this reply.
			GameUser user = new Gson().fromJson(EntityUtils.toString(response.getEntity(), HTTP.UTF_8), GameUser.class);
			// The constant comes first in equals, so a reply with no result field falls to
			// HEAD_UPLOAD_FAIL instead of throwing.
			if ("SUCCESS".equals(user.getResult()))
				listener.result(GameConfigs.HEAD_UPLOAD_SUCCESS, user.getAvatar());
			else if ("INVALID_PARAM".equals(user.getResult()))
				listener.result(GameConfigs.HEAD_UPLOAD_INVALID_PARAM, null);
			else
				listener.result(GameConfigs.HEAD_UPLOAD_FAIL, null);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			listener.result(GameConfigs.HEAD_UPLOAD_FAIL, null);
		}
		finally
		{
			// Shutdown in finally releases the client's connections whether the upload succeeded
			// or failed.
			client.getConnectionManager().shutdown();
		}
	}

	/** 把文件复制到path */
	public static void storeFile(File file, String path)
	{
		File target = new File(path);
		// The parent directories are created first, so the FileOutputStream can open a path that
		// did not exist yet.
		target.getParentFile().mkdirs();
		try
		{
			InputStream in = new FileInputStream(file);
			OutputStream out = new FileOutputStream(target);
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) > 0)
				out.write(buffer, 0, len);
			in.close();
			out.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	public static String md5(String text)
	{
		try
		{
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes());
			// BigInteger with signum 1 treats the digest as positive, and %032x pads with leading
			// zeros, so the result is always 32 hex characters even when the digest starts with
			// 0x0a.
			return String.format("%032x", new BigInteger(1, digest));
		}
		catch (NoSuchAlgorithmException e)
		{
			// MD5 is an algorithm every Java platform must provide, so this branch is not expected
			// to run.
			throw new IllegalStateException(e);
		}
	}
}
