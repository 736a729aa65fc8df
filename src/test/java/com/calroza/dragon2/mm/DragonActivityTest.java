/*
 * Drives the game activity's static order and leaderboard calls under Robolectric. It checks the
 * messages sent to the Unity side, read back from the log tag Unity, and the activities started.
 * The order test covers an order answered as failed, one answered only through its billing
 * callback, and that callback's success. The leaderboard test runs once with no saved user and
 * once with a user whose score must reach the server.
 */
package com.calroza.dragon2.mm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.obrivel.game.AppTestCase;
import com.obrivel.game.GameStartupPage;
import com.obrivel.game.beans.GameUser;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class DragonActivityTest extends AppTestCase {

	@Test
	public void orderAnswersTheGame() {
		DragonActivity activity = Robolectric.buildActivity(DragonActivity.class).setup().get();
		ShadowLog.clear();
		DragonActivity.order(1);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(unityMessages().contains("StoreKitEventListener.OnPurchaseFailed(lost)"));
		ShadowLog.clear();
		DragonActivity.order(6);
		shadowOf(Looper.getMainLooper()).idle();
		// Order 6 logs nothing by itself; the success message only comes once the billing callback
		// gets status 1001 with paycode YOUR_PAYCODE_2.
		assertEquals(List.of(), unityMessages());
		HashMap<String, String> addition = new HashMap<>();
		addition.put("Paycode", "YOUR_PAYCODE_2");
		new IAPListener(activity, new IAPHandler(activity)).onBillingFinish(1001, addition);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(List.of("StoreKitEventListener.OnPurchaseSuccessful(ok)"), unityMessages());
	}

	@Test
	public void leaderBoardUploadsTheScoreOfASavedUser() throws Exception {
		DragonActivity activity = Robolectric.buildActivity(DragonActivity.class).setup().get();
		DragonActivity.opeLeaderBoard(500);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(GameStartupPage.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		// The startup intent was taken off the queue by the check above, so nothing else was
		// started.
		assertEquals(null, shadowOf(activity).getNextStartedActivity());
		GameUser user = login("13800000001");
		ShadowLog.clear();
		DragonActivity.opeLeaderBoard(500);
		Map<String, String> query = Map.of("inte.uid", user.getUid(), "inte.encrypt_gid", "dragon2_mm");
		// Polls because the upload runs on request threads, and both the server-side score and the
		// Unity message must appear.
		until(() -> server.answer("inte_queryCurrentInte.do", query, null).has("credits")
				&& unityMessages().contains("StoreKitEventListener.OnPurchaseGetStore(1000)"));
		assertEquals(1500, server.answer("inte_queryCurrentInte.do", query, null).get("credits").getAsInt());
		// With a saved user the leaderboard call still starts the startup page.
		assertEquals(GameStartupPage.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}
}
