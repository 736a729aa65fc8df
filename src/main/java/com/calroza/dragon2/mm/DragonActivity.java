/*
 * Bridges the Unity game to an SMS billing SDK and to a leaderboard service. The static entry
 * points order and opeLeaderBoard store a pay index or a score in static fields, then post a
 * message to the instance handler, which does the work. IAPListener reports purchase outcomes as
 * BILL_OK or BILL_FAIL messages, and the handler forwards these to the Unity object
 * StoreKitEventListener. A leaderboard upload first fetches the user's current score through the
 * static mHandler, which re-posts message -1 while waitStore is set, so Board runs a second time
 * with the fetched value. Every static entry point goes through mInstance, so onCreate must have
 * run first.
 */
package com.calroza.dragon2.mm;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.obrivel.game.GameIntegralUpload;
import com.obrivel.game.GameSetting;
import com.obrivel.game.GameStartupPage;
import com.obrivel.game.utils.GameConfigs;
import com.obrivel.game.utils.GameUserManager;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import mm.sms.purchasesdk.SMSPurchase;

public class DragonActivity extends UnityPlayerActivity {
    /**
     * Assigned in onCreate. The static methods and IAPListener reach the activity and its handler
     * only through this field.
     */
    public static DragonActivity mInstance;
	public SMSPurchase purchase;
    private ProgressDialog mProgressDialog;
    private IAPListener mListener;
    private Context context;
	public Handler handler=null;
	public static final int ORDER = 999;
	public static final int INIT_FINISH = 10000;
	public static final int BILL_FINISH = 10001;
	public static final int QUERY_FINISH = 10002;
	public static final int UNSUB_FINISH = 10003;
	public static final int BILL_OK = 10004;
	public static final int BILL_FAIL = 10005;
    private static final String APPID = "YOUR_APP_ID";
    private static final String APPKEY = "YOUR_APP_KEY";
    /**
     * The ORDER message carries no data, so the handler reads the pay index from here at the time
     * it handles the message.
     */
    public static int Id = -1; 	//全局变量用来存储支付的Id
    /**
     * Holds the last score fetched from the leaderboard service. It stays -1 until a
     * GET_INTE_SUCCESS reply sets it, and Board treats any value of 0 or less as not yet fetched.
     */
    private static Long store = -1l;
    private static int boardGold = -1;		//用于排行榜回调的分数
    private static boolean waitStore = false;	//查询到积分后再上传排行
    
	private static final String[] PayCode = {
		"YOUR_PAYCODE_1", "YOUR_PAYCODE_2",
		"YOUR_PAYCODE_3", "YOUR_PAYCODE_4",
		"YOUR_PAYCODE_5", "YOUR_PAYCODE_6"
	};
    
    @Override
	public void onCreate(Bundle savedInstanceState) {
    	// Assigned before initBoard, because initBoard passes mInstance to GameSetting.
    	mInstance = this;
    	initBoard();
		super.onCreate(savedInstanceState);
		handler = new Handler() {
			@Override public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch(msg.what)
				{
					case ORDER:
						// Id has already been range-checked by order against PayCode.length.
						// context and mListener are set later in onCreate, before any ORDER
						// message can be handled.
						purchase.smsOrder(context, PayCode[Id], mListener);
					break;
					case INIT_FINISH:
						Log.e("初始化完成", "初始化完成");
					break;
					case BILL_FINISH:
						Log.e("支付完成", "等待结果");
					break;
					case BILL_OK:
						Log.e("支付成功", "支付成功");
						UnityPlayer.UnitySendMessage("StoreKitEventListener", "OnPurchaseSuccessful","ok");
					break;
					case BILL_FAIL:
						Log.e("支付失败", "支付失败");
						UnityPlayer.UnitySendMessage("StoreKitEventListener", "OnPurchaseFailed","lost");
					break;
					// Leaderboard message. It is posted by opeLeaderBoard, and again by mHandler
					// while a score fetch is pending.
					case -1:
						Board(boardGold);
				}
			}
		};
		
		context      = DragonActivity.this;
		IAPHandler iapHandler = new IAPHandler(this);
		// 创建一个进度条
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setIndeterminate(true);
		mProgressDialog.setMessage("\u7487\u98ce\u25e2\u934a\ufffd?.");
		{
			// 监听Billing的过程
			mListener  = new IAPListener(this, iapHandler);
			// 初始化聚合SDK
			purchase = SMSPurchase.getInstance();
			// Each SDK call has its own try block, so a failure in setAppInfo does not skip
			// smsInit. Failures are only printed. The init result arrives later through
			// IAPListener.onInitFinish.
			try {
				purchase.setAppInfo(APPID, APPKEY);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			try {
				purchase.smsInit(context, mListener);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
    
	public static void order(int PayId)
	{
		// With six pay codes, indexes 0 to 5 are accepted. An index of 6 is only logged, nothing
		// is posted, and Unity receives no purchase callback.
		if(PayId >= 0 && PayId < PayCode.length)	
		{
			DragonActivity.Id = PayId;
			mInstance.handler.sendEmptyMessage(ORDER);
		}
		else
		{
			Log.e("U3D->Android", "支付失败索引范围超出" + PayCode.length);
		}
	}
	
	public void dismissProgressDialog() {
		if(mProgressDialog != null && mProgressDialog.isShowing())
			mProgressDialog.dismiss(); // 关闭进度对话框
	}
	
	/*****************************All Leaderboard section *****************************/
	/** 设置游戏相关配置信息  */
	private void initBoard() {
		GameSetting set = new GameSetting(mInstance);
		/** 积分名称 */
		set.setInteName("财富值");
		/** 积分单位 */
		set.setInteUnit("");
		/** 设置默认初始化积分 */
		set.setDefaultInte(1000);
		/** 设置排行榜分页 是否开启 */
		set.setWhetherPaged(true);
		/** 设置排行榜分页大小 */
		set.setPageSize(10);
	}
    /** 上传获取当前用户的成绩  */
    public static void opeLeaderBoard(int gold)
    {
    	// The -1 message has no payload, so the score waits in this static field until Board reads
    	// it.
    	boardGold = gold;
    	mInstance.handler.sendEmptyMessage(-1);
    }
    /* 上传排行 */
    private void Board(int gold)
    {
    	if (GameUserManager.getUserinfo(mInstance) != null) 
    	{
    		// Trace: on the first call store is -1, so waitStore is set, the fetch starts and the
    		// method returns without opening the startup page. On the next pass, which mHandler
    		// triggers after the reply, waitStore is true, so the upload goes ahead. If the fetch
    		// failed, store is still -1.
    		if (store <= 0 && !waitStore)
    		{
    			waitStore = true;
    			getStore();
    			return;
    		}
    		waitStore = false;
    		// Example: gold 200 with store 1500 uploads 1700. Gold 2000 with store 1500 uploads
    		// 2000 unchanged. The long sum is cast to int.
    		if(gold < store)
    		{
    			gold = (int) (gold + store);
			}
    		LeaderUpLoad(gold);
    	}
    	mInstance.startActivity(new Intent(mInstance, GameStartupPage.class));
    }
    /**获取当前用户积分  可在统计结算时调用   */
    private static void getStore()
    {
    	/** 调用接口 */
    	GameIntegralUpload.getCurrentInte(mInstance, mHandler);
    }
	/** 直接从外部调用  */
	public static void LeaderUpLoad(int gold) {
		Log.e("上传积分：LeaderUpLoad", "gold:" + gold);
		// 检测用户是否已经登录
    	boolean isLogin = GameIntegralUpload.hasLogin(mInstance);
    	if(isLogin)
    	{
        	/** 调用接口 */
    		GameIntegralUpload.upload(mInstance, gold, mHandler);
    	}
    	else 
    	{
        	// 如果未登录则进入 起始界面   
			mInstance.startActivity(new Intent(mInstance, GameStartupPage.class));
		}
	}
	
	/** 接口回调处理 */
    private static Handler mHandler = new Handler() 
    {
		@Override
		public void handleMessage(android.os.Message msg) 
		{
			super.handleMessage(msg);
			switch (msg.what) 
			{
			case GameConfigs.NETWORK_ERROR:
				Log.e("mHandler", "没有网络");
				break;
			case GameConfigs.UPLOAD_FAIL:
				Log.e("mHandler", "上传积分失败");
				break;
			case GameConfigs.UPLOAD_SUCCESS:
				/** 回调成功 */
				Log.e("mHandler", "上传积分成功");
				break;
			case GameConfigs.GET_INTE_SUCCESS: //获取当前积分
				// msg.obj is parsed through its string form. Unity then receives the value as a
				// decimal string.
				store = Long.parseLong(msg.obj.toString());
                UnityPlayer.UnitySendMessage("StoreKitEventListener", "OnPurchaseGetStore", Long.toString(store));
				Log.e("mHandler", "积分查询成功：" + String.valueOf(store));
				break;
			case GameConfigs.GET_INTE_FAIL:
				Log.e("mHandler", "查询积分失败");
				break;
			}
			// Runs after every reply type, failures included, so a pending leaderboard upload
			// always resumes. Board clears waitStore on that pass, so upload replies that follow
			// do not re-post.
			if (waitStore)
				mInstance.handler.sendEmptyMessage(-1);
		};
	};
    /*****************************All Leaderboard section *****************************/
}
