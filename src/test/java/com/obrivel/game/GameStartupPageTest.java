/*
 * Tests the startup page's registration under Robolectric. A form without a password only toasts.
 * A complete form registers on the test server, saves the user and hands over to the leaderboard
 * page, and a later launch with a saved user goes straight there.
 */
package com.obrivel.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.obrivel.game.utils.GameUserManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GameStartupPageTest extends AppTestCase {

	@Test
	public void registersThenOpensTheLeaderboard() throws Exception {
		GameStartupPage page = Robolectric.buildActivity(GameStartupPage.class).setup().get();
		View root = page.findViewById(android.R.id.content);
		find(root, EditText.class, "手机号").setText("13800000002");
		find(root, Button.class, "注册").performClick();
		// With only the phone filled in, nothing is sent and no progress dialog opens.
		assertEquals("请输入手机号和密码", ShadowToast.getTextOfLatestToast());
		assertNull(ShadowDialog.getLatestDialog());
		find(root, EditText.class, "密码").setText("secret");
		find(root, Button.class, "注册").performClick();
		// Registration runs on a request thread, so this polls until the user is saved.
		until(() -> GameUserManager.getUserinfo(page) != null);
		assertEquals("13800000002", GameUserManager.getUserinfo(page).getUserName());
		assertEquals(GameIntegralListPage.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
		assertTrue(page.isFinishing());

		// A fresh startup page sees the saved user and forwards at once.
		GameStartupPage again = Robolectric.buildActivity(GameStartupPage.class).setup().get();
		assertEquals(GameIntegralListPage.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
		assertTrue(again.isFinishing());
	}
}
