/*
 * Entry screen for the leaderboard. If a user is already stored it goes straight to the list;
 * otherwise it builds a phone-and-password registration form in code. The register button checks
 * the fields, shows a progress dialog and POSTs them. The reply is parsed into a GameUser on the
 * callback's thread, and on the UI thread the page then either saves the user and opens the list
 * or shows a toast. Screen metrics and images are prepared before the layout is built, because the
 * layout takes its drawables from GameImageManager.
 */
package com.obrivel.game;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.EditText;

import com.google.gson.Gson;
import com.obrivel.game.beans.GameUser;
import com.obrivel.game.net.HttpHandler;
import com.obrivel.game.net.NetHttpHandler;
import com.obrivel.game.utils.GameConfigs;
import com.obrivel.game.utils.GameUserManager;
import com.obrivel.game.utils.GameUtils;
import com.obrivel.game.view.GameImageManager;
import com.obrivel.game.view.GameLayoutManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 起始界面：已登录则进入排行榜，否则以手机号注册
 */
public class GameStartupPage extends Activity implements View.OnClickListener, HttpHandler.HttpHandlerListener
{
	private EditText mEtTel;
	private EditText mEtPassword;
	private ProgressDialog mLoadingDialog;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Returning right after startIntegralList means no layout or dialog is built for an
		// activity that finish() is already closing.
		if (GameUserManager.getUserinfo(this) != null)
		{
			startIntegralList();
			return;
		}
		// Fills the shared static metric with this display's size before it is passed to the image
		// manager.
		getWindowManager().getDefaultDisplay().getMetrics(GameLayoutManager.metric);
		loadImage(GameLayoutManager.metric);
		GameLayoutManager.Startup_Page page = new GameLayoutManager(this).new Startup_Page();
		setContentView(page.create());
		mEtTel = page.tel;
		mEtPassword = page.password;
		page.register.setOnClickListener(this);
		mLoadingDialog = new ProgressDialog(this);
		mLoadingDialog.setMessage("注册中，请稍等");
	}

	private void loadImage(DisplayMetrics _metric)
	{
		GameImageManager.getInstance().setmetric(_metric);
		try
		{
			// A failed image load is only logged, and the page is still built.
			GameImageManager.getInstance().LoadImageDrawablelmh(this);
		}
		catch (IOException e) { e.printStackTrace(); }
	}

	private void startIntegralList()
	{
		startActivity(new Intent(this, GameIntegralListPage.class));
		finish();
	}

	@Override
	public void onClick(View v)
	{
		// The trimmed values are kept in static GameConfigs fields, so they outlive this page;
		// input made only of spaces counts as empty.
		GameConfigs.mobilePhoneNumber = mEtTel.getText().toString().trim();
		GameConfigs.mobilePhonePwd = mEtPassword.getText().toString().trim();
		if (TextUtils.isEmpty(GameConfigs.mobilePhoneNumber) || TextUtils.isEmpty(GameConfigs.mobilePhonePwd))
		{
			GameUtils.toast(this, "请输入手机号和密码");
			return;
		}
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("user.tel", GameConfigs.mobilePhoneNumber));
		params.add(new BasicNameValuePair("user.password", GameConfigs.mobilePhonePwd));
		mLoadingDialog.show();
		NetHttpHandler nh = new NetHttpHandler(this);
		nh.setHttpHandlerListener(this);
		nh.execute(GameConfigs.REGISTER_ADDRESS, HttpHandler.HttpRequestType.POST, params, true, HttpHandler.RECEIVE_DATA_MIME_STRING_REGISTER);
	}

	@Override
	public void onResponse(final int responseCode, String responseStatusLine, byte[] data, int mime)
	{
		// Only a 200 status with a non-empty body is parsed; any other reply leaves user null, and
		// the UI step below turns that into a toast.
		final GameUser user = responseCode == 200 && data != null && data.length != 0
				? new Gson().fromJson(new String(data), GameUser.class) : null;
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				mLoadingDialog.dismiss();
				// 503 is checked first, so a missing network gets its own message and opens the
				// wireless settings instead of the generic error.
				if (responseCode == 503)
				{
					GameUtils.toast(GameStartupPage.this, "没有网络,请检查后重试");
					GameUtils.startNetSetting(GameStartupPage.this);
				}
				else if (user == null)
					GameUtils.toast(GameStartupPage.this, "请求异常,请重试");
				else if (user.getResult().equals("SUCCESS"))
				{
					// The user is saved before the list opens, so the next launch of this page
					// skips registration in onCreate.
					GameUserManager.saveUserInfo(GameStartupPage.this, user);
					startIntegralList();
				}
				else if (user.getResult().equals("EXIST"))
					GameUtils.toast(GameStartupPage.this, "该手机号已注册");
				else
					GameUtils.toast(GameStartupPage.this, "注册失败,请重试");
			}
		});
	}
}
