/*
 * Uploads a score and queries the current score for the locally stored user, and reports each
 * outcome to a handler the caller supplies. Both public calls start from the same uid and game-id
 * parameters. They then share one POST path, which reads the JSON reply's "result" field and turns
 * it into a success or a failure message code. A user must already be saved locally before either
 * call, because the parameters read that user's uid.
 */
package com.obrivel.game;

import android.content.Context;
import android.os.Handler;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.obrivel.game.net.HttpHandler;
import com.obrivel.game.net.NetHttpHandler;
import com.obrivel.game.utils.GameConfigs;
import com.obrivel.game.utils.GameUserManager;
import com.obrivel.game.utils.GameUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 积分上传与查询，结果以GameConfigs中的消息码发给handler
 */
public class GameIntegralUpload
{
	/**
	 * True once a user is saved in preferences; callers can check this before upload or
	 * getCurrentInte.
	 */
	public static boolean hasLogin(Context context)
	{
		return GameUserManager.getUserinfo(context) != null;
	}

	/** 上传积分：UPLOAD_SUCCESS、UPLOAD_FAIL或NETWORK_ERROR */
	public static void upload(Context context, int inte, Handler handler)
	{
		List<NameValuePair> params = params(context);
		// The score is added to the shared base parameters, so the upload carries three fields:
		// uid, game id and credits.
		params.add(new BasicNameValuePair("inte.credits", String.valueOf(inte)));
		request(context, GameConfigs.INTEGRAL_UPLOAD_ADDRESS, params, handler, GameConfigs.UPLOAD_SUCCESS, GameConfigs.UPLOAD_FAIL, null);
	}

	/** 当前用户在本游戏的积分：GET_INTE_SUCCESS（还没有积分时为default_inte）、GET_INTE_FAIL或NETWORK_ERROR */
	public static void getCurrentInte(Context context, Handler handler)
	{
		request(context, GameConfigs.QUERY_CURRENT_INTE_ADDRESS, params(context), handler, GameConfigs.GET_INTE_SUCCESS,
				GameConfigs.GET_INTE_FAIL, String.valueOf(GameConfigs.default_inte));
	}

	private static List<NameValuePair> params(Context context)
	{
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// The stored user is read without a null check, so this requires hasLogin to be true.
		params.add(new BasicNameValuePair("inte.uid", GameUserManager.getUserinfo(context).getUid()));
		params.add(new BasicNameValuePair("inte.encrypt_gid", GameUtils.getGameID(context)));
		return params;
	}

	/** notExist：服务器答NOTEXIST时作为成功发出的值，为null时算失败 */
	private static void request(Context context, String url, List<NameValuePair> params, final Handler handler,
			final int success, final int fail, final String notExist)
	{
		NetHttpHandler nh = new NetHttpHandler(context);
		nh.setHttpHandlerListener(new HttpHandler.HttpHandlerListener()
		{
			@Override
			public void onResponse(int statusCode, String statusLine, byte[] response, int dataType)
			{
				// A 503 status is reported as NETWORK_ERROR, and the body is not parsed at all.
				if (statusCode == 503)
				{
					handler.sendEmptyMessage(GameConfigs.NETWORK_ERROR);
					return;
				}
				try
				{
					// A null body, JSON that is not an object, or a missing "result" field throws
					// here and falls through to the fail code in the catch.
					JsonObject json = JsonParser.parseString(new String(response)).getAsJsonObject();
					String result = json.get("result").getAsString();
					if (result.equals("SUCCESS"))
						handler.obtainMessage(success, json.has("credits") ? json.get("credits").getAsString() : null).sendToTarget();
					else if (result.equals("NOTEXIST") && notExist != null)
						handler.obtainMessage(success, notExist).sendToTarget();
					else
						handler.sendEmptyMessage(fail);
				}
				catch (Exception e)
				{
					handler.sendEmptyMessage(fail);
				}
			}
		});
		nh.execute(url, HttpHandler.HttpRequestType.POST, params, true, HttpHandler.RECEIVE_DATA_MIME_STRING);
	}
}
