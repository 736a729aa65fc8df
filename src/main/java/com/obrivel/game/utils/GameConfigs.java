/*
 * Holds the game's shared static settings: numeric status codes, server endpoint URLs, device and
 * login details, list paging and sort flags, and one upload popup. Every field is static, so all
 * screens read and write the same values with no synchronization. The popup methods work on the
 * single mPopUpload field. initUploadDialog must run before showUploadDialog does anything, and a
 * later init call replaces the popup built by an earlier one.
 */
package com.obrivel.game.utils;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

public class GameConfigs
{
	/**
	 * The avatar codes (100–104) and the network and points codes (1101–1111) hold distinct
	 * values, so both sets can share one switch without clashing.
	 */
	public static final int HEAD_UPLOAD_SUCCESS = 100;
	public static final int HEAD_UPLOAD_FAIL = 101;
	public static final int HEAD_UPLOAD_INVALID_PARAM = 102;
	public static final int USER_STATE_CHANGE = 103;// 用户状态发生改变
	public static final int USER_STATE_UNCHANGE = 104;// 用户状态未发生改变
	public static final int NETWORK_ERROR = 1101;// 网络异常
	public static final int UPLOAD_FAIL = 1102;// 积分上传失败
	public static final int UPLOAD_SUCCESS = 1103;// 积分上传成功
	public static final int GET_INTE_SUCCESS = 1104;// 获取积分成功
	public static final int GET_INTE_FAIL = 1105;// 获取积分失败
	public static final int REQUEST_ERROR = 1111;// 请求异常

	/**
	 * Every endpoint below is this base plus a path, so changing it moves all requests together.
	 * The system property obrivel.server overrides it.
	 */
	public static final String SERVER_ADRESS = System.getProperty("obrivel.server", "http://203.0.113.82:8090/games");

	/**
	 * 注册
	 */
	public static final String REGISTER_ADDRESS = SERVER_ADRESS
			+ "/user_registerUser.do";

	/**
	 * 修改头像
	 */
	public static final String UPDATE_AVATAR_ADDRESS = SERVER_ADRESS
			+ "/user_updateAvatar.do";

	/**
	 * 当前用户的积分
	 */
	public static final String QUERY_CURRENT_INTE_ADDRESS = SERVER_ADRESS
			+ "/inte_queryCurrentInte.do";

	/**
	 * 积分的详细记录
	 */
	public static final String INTEGRAL_LIST_ADDRESS = SERVER_ADRESS
			+ "/inte_queryInte.do";

	/**
	 * 积分上传的服务器
	 */
	public static final String INTEGRAL_UPLOAD_ADDRESS = SERVER_ADRESS
			+ "/inte_addUpload.do";

	/**
	 * 通过用户的id来获取用户的信息的数据
	 */
	public static final String USER_ADDRESS = SERVER_ADRESS
			+ "/user_queryUser.do";

	/**
	 * 修改用户的信息
	 */
	public static final String UPDATE_USER_ADDRESS = SERVER_ADRESS
			+ "/user_updateUser.do";

	/**
	 * 头像存放的路径
	 */
	public static final String HEAD_PATH = "/sdcard/obrivel_game/avatar/";

	/**
	 * 注册用户的IMEI值
	 */
	public static String imei;
	/**
	 * Like imei, these device details have no initializer, so each stays null until some code
	 * assigns it.
	 */
	public static String imsi;
	public static String sysVersion;
	public static String device;
	public static String operators;

	/**
	 * -1 matches neither USER_STATE_CHANGE (103) nor USER_STATE_UNCHANGE (104), so it marks that
	 * no state has been recorded yet.
	 */
	public static int user_state_change = -1;// 默认刚进入的时候，是没有发生用户的改变

	public static String mobilePhoneNumber;// 手机号
	public static String mobilePhonePwd;//手机密码

	public static String inteName = "积分";// 积分的名称
	public static String inteUnit = "";

	public static int page_size = 10; // 初始分页大小
	public static int default_inte = 1000; // 默认积分大小
	public static boolean paging = true; // 用来判断列表是否可分页加载更多数据
	public static boolean sortByParameter = true;// 排序的参数 :true->根据用户的金钱进行排序,false->根据用户的胜率进行排序

	/**
	 * 手机号输入框的ID
	 */
	public static final int TEL_IME_ID = 0x8888888;

	/**
	 * 注册用户的唯一的ID
	 */
	public static final int REGISTER_IME_ID = 0x9999999;

	/**
	 * 登陆用户唯一的ID
	 */
	public static final int LOGIN_IME_ID = 0x9999998;

	/**
	 * The one popup shared by every caller; it is null until initUploadDialog first runs.
	 */
	public static PopupWindow mPopUpload;

	/**
	 * Returns false rather than throwing when no popup has been built yet.
	 */
	public static boolean isShow()
	{
		return mPopUpload != null ? mPopUpload.isShowing() : false;
	}

	public static void initUploadDialog(LinearLayout mLayoutPhotoDialog)
	{
		// Each call builds the popup anew, so it shows the layout of the page that called last.
		dissmissUploadDialog();
		// FILL_PARENT width with WRAP_CONTENT height stretches the popup across the screen and
		// sizes its height to the layout's content.
		mPopUpload = new PopupWindow(mLayoutPhotoDialog,
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		mPopUpload.setAnimationStyle(android.R.style.Animation_InputMethod);
	}

	/**
	 * Acts as a toggle: a showing popup is dismissed, and a hidden one is anchored at the bottom
	 * of v's window with zero offset. When no popup has been built, the call does nothing.
	 */
	public static void showUploadDialog(Context mContext, View v)
	{
		if (mPopUpload != null)
		{
			if (mPopUpload.isShowing())
			{
				dissmissUploadDialog();
			} else
				mPopUpload.showAtLocation(v, Gravity.BOTTOM, 0, 0);
		}
	}

	/**
	 * Does nothing while mPopUpload is null, which lets initUploadDialog call it before any popup
	 * exists.
	 */
	public static void dissmissUploadDialog()
	{
		if (mPopUpload != null)
			mPopUpload.dismiss();
	}
}
