package mm.sms.purchasesdk;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the SMS billing SDK, which cannot be had here. Init always finishes; no order is
 * ever paid: each one is answered as unpaid.
 */
public class SMSPurchase {
	public static final int INIT_OK = 100;
	public static final int BILL_UNPAID = 401;
	private static SMSPurchase instance;

	public static synchronized SMSPurchase getInstance() {
		if (instance == null)
			instance = new SMSPurchase();
		return instance;
	}

	public void setAppInfo(String appId, String appKey) throws Exception {
	}

	public void smsInit(Context context, OnSMSPurchaseListener listener) throws Exception {
		listener.onInitFinish(INIT_OK);
	}

	public void smsOrder(Context context, String paycode, OnSMSPurchaseListener listener) {
		Log.i("SMSPurchase", "order " + paycode + ": " + getReason(BILL_UNPAID));
		listener.onBillingFinish(BILL_UNPAID, null);
	}

	public static String getReason(int code) {
		if (code == INIT_OK)
			return "初始化成功";
		if (code == BILL_UNPAID)
			return "未付费";
		return "未知状态" + code;
	}
}
