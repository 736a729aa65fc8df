/*
 * Receives the SMS billing SDK's callbacks for DragonActivity. Init results become INIT_FINISH
 * messages on IAPHandler. Billing results become BILL_OK or BILL_FAIL messages on the activity's
 * handler, which forwards them to Unity. After each billing result the activity's progress dialog
 * is dismissed.
 */
package com.calroza.dragon2.mm;

import android.content.Context;
import android.os.Message;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.util.HashMap;

import mm.sms.purchasesdk.OnSMSPurchaseListener;
import mm.sms.purchasesdk.SMSPurchase;

public class IAPListener implements OnSMSPurchaseListener {
	private final String TAG="IAPListener";
	private IAPHandler iapHandler ;
	private DragonActivity context;

	public IAPListener(Context context , IAPHandler iapHandler) {
		// The cast requires a DragonActivity. Any other Context throws ClassCastException here.
		this.context      = (DragonActivity)context;
		this.iapHandler   = iapHandler;
	}
	/**
	 * 
	 * Description: SDK初始化回调
	 * 在调用init方法后本回调方法会被触发，可根据status处理初始化结果
	 * @param status 初始化结果
	 */
	@Override
	public void onInitFinish(int status) {
		Log.d(TAG, "Init finish, status code = " + status);
		Message msg = iapHandler.obtainMessage(DragonActivity.INIT_FINISH);
		String result = "初始化结"+ SMSPurchase.getReason(status);
		msg.obj = result;
		msg.sendToTarget();

	}
	/**
	 * 
	 * Description: 计费结束回调
	 * 在调用smsOrder方法后本回调方法会被触发，可根据status和info处理计费结果
	 * @param status   计费状态码
	 * @param addition 计费结果描述信息
	 */
	@Override
	public void onBillingFinish(int status, HashMap addition) {
		String result = null;
		Log.d(TAG, "billing finish, status code = " + status);
		result = "订购结构：订购成";
		iapHandler.obtainMessage(DragonActivity.BILL_FINISH);
		// 1001、1214 视为计费成功
		if (status == 1001 || status == 1214)
		{
			if (addition != null) {
				String paycode 		 = (String)addition.get("Paycode");
				if (paycode != null && paycode.trim().length() != 0) {
					result += "," + "Paycode:" + paycode;
				}
				String orderID = (String)addition.get("TradeID");
				if (orderID != null && orderID.trim().length() != 0) {
					result += "," + "tradeid:" + orderID;
				}
				DragonActivity.mInstance.handler.sendEmptyMessage(DragonActivity.BILL_OK);
			}
		} else {
			result = "订购结果" + SMSPurchase.getReason(status);
			// On failure Unity gets OnPurchaseFailed here, and again when the activity's handler
			// processes BILL_FAIL.
			UnityPlayer.UnitySendMessage("StoreKitEventListener", "OnPurchaseFailed","lost");
			DragonActivity.mInstance.handler.sendEmptyMessage(DragonActivity.BILL_FAIL);
		}
		// 隐藏进度条
		context.dismissProgressDialog();

		System.out.println(result);
	}
}
