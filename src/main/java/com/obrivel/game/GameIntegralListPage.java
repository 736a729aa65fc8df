/*
 * Shows a paged leaderboard of scores for the logged-in user's game. onCreate builds the views and
 * posts REQUEST_DATA to mHandler, which shows the loading dialog and POSTs the user id, game id,
 * page size and page number. onResponse parses the JSON reply with Gson. handlerResult then fills
 * the current-user header on the UI thread and posts INIT_VIEW, and initView appends that page's
 * entries to the list and refreshes the adapter. When paging is on, tapping the list footer
 * advances mPage and requests the next page. The network-error and other non-200 paths roll mPage
 * back.
 */
package com.obrivel.game;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrivel.game.adapter.GameIntegralListAdapter;
import com.obrivel.game.beans.GameIntegral;
import com.obrivel.game.beans.GameIntegralListResult;
import com.obrivel.game.beans.OutInfo;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.obrivel.game.net.HttpHandler;
import com.obrivel.game.net.NetHttpHandler;
import com.obrivel.game.utils.GameConfigs;
import com.obrivel.game.utils.GameImageBitmapCache;
import com.obrivel.game.utils.GameImageLoader;
import com.obrivel.game.utils.GameImageUtil;
import com.obrivel.game.utils.GameTimeRender;
import com.obrivel.game.utils.GameUserManager;
import com.obrivel.game.utils.GameUtils;
import com.obrivel.game.view.GameImageManager;
import com.obrivel.game.view.GameLayoutManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GameIntegralListPage extends Activity implements View.OnClickListener, HttpHandler.HttpHandlerListener
{
	/**
	 * Message codes handled by mHandler.
	 */
	private static final int REQUEST_DATA  = 0;
	private static final int INIT_VIEW = 1;
	private RelativeLayout  mLayoutRootView;
	/** listview foots */
	private RelativeLayout  mLayoutListFoot;
	/** listview heads */
	private LinearLayout    mLayoutListHead;
	private RelativeLayout  mLayoutListHeadLayoutHead;
	private ImageView       mIvListHeadImg;
	private TextView        mTvListHeadName;
	private TextView        mTvListHeadContent;
	private TextView        mTvListHeadIndex;
	private TextView        mTvListHeadTime;
	private ListView        mIntegralListView;
	private GameIntegralListAdapter mIntegralAdapter;
	/**
	 * Collects the entries of every page loaded. It is never cleared, so each new page is appended
	 * after the earlier ones.
	 */
	private ArrayList<GameIntegral> mIntegralListData = new ArrayList<GameIntegral>();
	/**
	 * The latest parsed response, replaced on each 200 reply. handlerListFoot reads its total from
	 * here.
	 */
	private GameIntegralListResult mIntegralResult    ;
	/** dialog */
	private ProgressDialog  mLoadingDialog;
	/** list foot */
	private ProgressBar     mFootProgressBar;
	/**current page,default is 1*/
	private int mPage = 1;
	private ImageView       mIvUser;
	private ImageView       mIvBack;
	
	private Bitmap   mUserBitmap;
	/** image bitmap cache */
	private GameImageBitmapCache ibc;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		/**initialize image manager*/
		getWindowManager().getDefaultDisplay().getMetrics(GameLayoutManager.metric);
		loadImage(GameLayoutManager.metric);
		
		ibc = GameImageBitmapCache.getInstance();
		InitLayout();
		setContentView(mLayoutRootView);	
		// Posted through the handler, so the request runs after onCreate has returned.
		mHandler.sendEmptyMessage(REQUEST_DATA);
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
	}
	/**
	 * 锁定屏幕方向
	 */
	@SuppressWarnings("deprecation")
	private void lockScreen()
	{
		// Orientation decides first. Keyboard state is used only when the orientation is neither
		// landscape nor portrait, and an open hardware keyboard then selects landscape.
		Configuration configuration = getResources().getConfiguration();
		if(configuration.orientation == Configuration.ORIENTATION_LANDSCAPE){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}else if(configuration.orientation == Configuration.ORIENTATION_PORTRAIT){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}else if(configuration.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_NO){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}else if(configuration.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_YES){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}
	/**
	 * initialize views
	 */
	private void initView()
	{
		dismissDialog();
		/** setting list data */
		ArrayList<GameIntegral> creditsList = mIntegralResult.getCreditslist();
		// Appends rather than replaces, so page 2's entries follow page 1's.
		if (mIntegralResult != null && creditsList != null)
			mIntegralListData.addAll(creditsList);
		
		// The adapter is created once and given mIntegralListData itself. Later pages add to that
		// same list and only need notifyDataSetChanged.
		if(mIntegralAdapter == null)
		{
			mIntegralAdapter = new GameIntegralListAdapter(GameIntegralListPage.this, mIntegralListData);
			mIntegralListView.setAdapter(mIntegralAdapter);
		}
		else
		{
			mIntegralAdapter.notifyDataSetChanged();
		}
		/** handler listfoot*/
		handlerListFoot();
	}
	/**
	 * handler listfoot visibility
	 */
	private void handlerListFoot()
	{
		/** setting paging foot */
		if (GameConfigs.paging) 
		{
			// Hides the spinner and re-enables the footer that onClick disabled.
			mFootProgressBar.setVisibility(View.GONE);
			mLayoutListFoot.setEnabled(true);
			if (mIntegralResult != null) 
			{
				int total = mIntegralResult.getTotal();
				// Example with page_size 10 and total 25: on page 1, 10 < 25, so the footer is
				// shown. On page 3, 30 >= 25, so it is hidden. When no result has been parsed, the
				// footer keeps its current state.
				if ((mPage * GameConfigs.page_size) >= total) 
				{
					mLayoutListFoot.setVisibility(View.GONE);
					mIntegralListView.setFooterDividersEnabled(false);
				} 
				else 
				{
					mLayoutListFoot.setVisibility(View.VISIBLE);
					mIntegralListView.setFooterDividersEnabled(true);
				}
			}
		}
	}
	/**
	 * load image resource
	 * @param _metric 分辨率
	 */
	private void loadImage(DisplayMetrics _metric)
	{
		GameImageManager.getInstance().setmetric(_metric);
		// An IOException here is only printed.
		try
		{
			GameImageManager.getInstance().LoadImageDrawablelmh(this);
		}
		catch (IOException e) { e.printStackTrace(); }
	}
	/**
	 * initialize layout
	 */
	private void InitLayout()
	{
		GameLayoutManager lm = new GameLayoutManager(this);
		/** main page */
		GameLayoutManager.MainPage main_page = lm.new MainPage();
		mLayoutRootView = (RelativeLayout) main_page.create();
		mIntegralListView = main_page.listview;
		/** list footer button */
		if (GameConfigs.paging) 
		{
			GameLayoutManager.ListFoot list_foot = lm.new ListFoot();
			mLayoutListFoot = (RelativeLayout) list_foot.create();
			mFootProgressBar = list_foot.progress;
			mLayoutListFoot.setOnClickListener(this);
			mIntegralListView.addFooterView(mLayoutListFoot);
		}
		/** create dialog */
		mLoadingDialog = new ProgressDialog(this);
		mLoadingDialog.setMessage("数据加载中...");
		// Cancelling the loading dialog closes the whole page.
		mLoadingDialog .setOnCancelListener(new DialogInterface.OnCancelListener() 
		{
			@Override
			public void onCancel(DialogInterface dialog) 
			{
				GameIntegralListPage.this.finish();
			}
		});
		
		mIvUser = main_page.user;
		mIvBack = main_page.back;
				
		mIvUser.setOnClickListener(this);
		mIvBack.setOnClickListener(this);
		
		/** current user data head */
		GameLayoutManager.ListHead list_head = lm.new ListHead();
		mLayoutListHead           = (LinearLayout)   list_head.create();
		mTvListHeadName           = list_head.name;
		mTvListHeadContent        = list_head.content;
		mTvListHeadTime           = list_head.time;
		mIvListHeadImg            = list_head.head_bg;
		mTvListHeadIndex          = list_head.index;
		mLayoutListHeadLayoutHead = list_head.layout_head;
		mLayoutListHeadLayoutHead.setOnClickListener(this );
	}
	
	/**
	 * request net data
	 */
	private void requestData()
	{
		String gid = GameUtils.getGameID(this);
		List<NameValuePair>  params = new ArrayList<NameValuePair>();
		// Expects stored user info, because the uid is read from it directly.
		params.add(new BasicNameValuePair("inte.uid", GameUserManager.getUserinfo(this).getUid()));
		params.add(new BasicNameValuePair("inte.encrypt_gid",gid));
		/** paging */
		params.add(new BasicNameValuePair("pageSize", GameConfigs.page_size+""));
		params.add(new BasicNameValuePair("pageNum",  mPage + ""));
		NetHttpHandler nh = new NetHttpHandler(this);
		nh.setHttpHandlerListener(this);
		// The reply comes back through onResponse.
		nh.execute(GameConfigs.INTEGRAL_LIST_ADDRESS, HttpHandler.HttpRequestType.POST, params, true, 0);
	}
	
	@Override
	public void onClick(View v)
	{
		if(mLayoutListFoot != null && v.getId() == mLayoutListFoot.getId())
		{
			// The footer stays disabled until handlerListFoot re-enables it, so taps during a
			// request do not advance mPage again.
			mLayoutListFoot.setEnabled(false);
			mFootProgressBar.setVisibility(View.VISIBLE);
			// The page is incremented before the request is sent. The 503 and default error paths
			// undo it.
			++mPage;
			requestData();
		}
		else if(v.getId() == mIvBack.getId())
		{
			finish();
		}
		else if(v.getId() == mIvUser.getId())
		{
			startActivity(new Intent(this,GameUserPage.class));
		}
		else if(v.getId() == mLayoutListHeadLayoutHead.getId())
		{
			startActivity(new Intent(this,GameUserPage.class));
		}
	}
	
	@Override
	public void onResponse(int responseCode, String responseStatusLine, byte[] data, int mime)
	{
		switch(responseCode)
		{
		case 200:
			// A 200 reply with an empty body changes nothing: the dialog stays shown and the
			// footer stays disabled.
			if (data != null && data.length != 0) 
			{
				try
				{
					Gson gson = new Gson();
					mIntegralResult = gson.fromJson(new String(data), GameIntegralListResult.class);
					handlerResult(mIntegralResult);
				}
				catch (JsonSyntaxException e) { e.printStackTrace(); dismissDialog(); }
			}
		break;
		case 503:
			runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					GameUtils.toast(GameIntegralListPage.this,"没有网络,请检查后重试");
					GameUtils.startNetSetting(GameIntegralListPage.this);
					dismissDialog();
					// Never drops below 1. Undoing the footer's increment means the next tap
					// requests the same page again.
					if (mPage > 1)
						--mPage;
					handlerListFoot();
				}
			});
		break;
		default:
			runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					GameUtils.toast(GameIntegralListPage.this,"请求异常,请重试");
					dismissDialog();
					if (mPage > 1)
						--mPage;
					handlerListFoot();
				}
			});
		break;
		}
	}
	
	/**
	 * handler result
	 * @param result
	 */
	private void handlerResult(final GameIntegralListResult result)
	{
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				String re = result.getResult();
		        // FAILED and NOTEXIST show a toast and dismiss the dialog. Any other result value
		        // does nothing.
		        if(re.equals("FAILED"))
		        {
		        	GameUtils.toast(GameIntegralListPage.this,"未知错误程序异常");
		        	/** dismiss */
		        	dismissDialog();
		        }
		        else if(re.equals("NOTEXIST"))
		        {
		        	GameUtils.toast(GameIntegralListPage.this,"没有积分");
		        	/** dismiss */
		        	dismissDialog();
		        }
		        else if(re.equals("SUCCESS"))
		        {
		        	OutInfo oi = result.getOutInfo();
			        // The header is filled only when the reply carries an OutInfo with a non-empty
			        // uid.
			        if (oi != null && !TextUtils.isEmpty(oi.getUid()))
			        {
			        	// isAdd makes sure the header view is added only once across pages.
			        	if (!isAdd) 
			        	{
							mIntegralListView.addHeaderView(mLayoutListHead);
							isAdd = true;
						}
			        	
			        	String nickname = oi.getNickname();
			        	String username = oi.getUsername();
			        	String updateTime = GameTimeRender.formatDate(oi.getUpdate_date());
			        	/** 当前用户排名 */
			        	int index = oi.getIndex_num();
			        	String avatar = oi.getAvatar();
			        	
			        	// Shows the nickname, or the username when the nickname is empty.
			        	mTvListHeadName.setText(TextUtils.isEmpty(nickname)?username:nickname);
			        	mTvListHeadTime.setText(updateTime);
			        	// This text is always overwritten by one of the two branches below. With a
			        	// non-empty name N and unit U, the result is 我的N：<score>U.
			        	mTvListHeadContent.setText(oi.getG_integ());
			        	if (!TextUtils.isEmpty(GameConfigs.inteName))
			        		mTvListHeadContent.setText("我的"+GameConfigs.inteName+"："+oi.getG_integ()+GameConfigs.inteUnit);
			        	else
			        		mTvListHeadContent.setText("我的积分："+oi.getG_integ());
			        	// A rank of 0 leaves the rank text unchanged.
			        	if(index!=0)
			        		mTvListHeadIndex.setText("当前排名：第"+index+"位");
			        	
			        	/** handler icon */
			        	handlerIcon(avatar);
			        }
			        // Posted for every SUCCESS reply, so the list entries load even when there is
			        // no user header.
			        mHandler.sendEmptyMessage(INIT_VIEW);
		        }
			}
		});
	}
	/**
	 * handler icon
	 * @param url 图片路径
	 */
	private void handlerIcon(String url)
	{
		// The default image, rounded at 90 and zoomed to 102 by 102, is shown first. A cached
		// avatar, or the loader once it finishes, replaces it.
		Bitmap defaultBitmap = GameImageManager.getInstance().getBitmap("game_sdk_noimg");
		mIvListHeadImg.setImageBitmap(GameImageUtil.zoomBitmap(GameImageUtil.getRoundCornerBitmap(defaultBitmap, 90), 102, 102));
		if (!TextUtils.isEmpty(url)) 
		{
			// The cache is looked up by URL. On a miss, a GameImageLoader task fetches the image
			// in list-head mode.
			mUserBitmap = ibc.getBitmap(url);
			if (mUserBitmap == null) 
			{
				GameImageLoader il = new GameImageLoader(mIvListHeadImg, this);
				il.setListHead(true);
				il.execute(url);
			} 
			else
			{
				mIvListHeadImg.setImageBitmap(GameImageUtil.zoomBitmap(GameImageUtil.getRoundCornerBitmap(mUserBitmap, 90), 102, 102));
			}
		}
	}
	/**
	 * guan bi dialog
	 */
	private void dismissDialog()
	{
		if(mLoadingDialog!=null && mLoadingDialog.isShowing())
			mLoadingDialog.dismiss();
	}
	/**
	 * handler
	 */
	public Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			switch(msg.what)
			{
				case REQUEST_DATA:
					mLoadingDialog.show();
					requestData();
				break;
				case INIT_VIEW:/**Initialize View */
					initView();
				break;
			}
		}
	};
	/** whether the list head has been added */
	boolean isAdd       = false;
}
