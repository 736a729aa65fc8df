/*
 * Forwards the billing SDK's initialization and purchase completion messages to the activity's own
 * handler, and ignores every other message code.
 */
package com.calroza.dragon2.mm;

import android.os.Handler;
import android.os.Message;

/**
 * 把计费SDK的回调交给DragonActivity的handler
 */
public class IAPHandler extends Handler {
	private DragonActivity context;

	public IAPHandler(DragonActivity context) {
		this.context = context;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
			case DragonActivity.INIT_FINISH:
			case DragonActivity.BILL_FINISH:
				// A copy is sent because the received message is still in use while this method
				// runs and cannot be queued a second time.
				context.handler.sendMessage(Message.obtain(msg));
			break;
		}
	}
}
