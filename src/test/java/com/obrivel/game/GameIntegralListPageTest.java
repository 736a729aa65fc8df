/*
 * Robolectric tests of the leaderboard page against the test game server: ranking and paging, the
 * toast for a game with no scores, the back button without paging, and relative time text. Users
 * and scores are put on the server through its answer method, and settings are written before the
 * page is built. The helper until polls the main looper while the page's request threads finish.
 */
package com.obrivel.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.obrivel.game.beans.GameUser;
import com.obrivel.game.utils.GameTimeRender;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GameIntegralListPageTest extends AppTestCase {

	@Test
	public void showsScoresHighestFirstPageByPage() throws Exception {
		GameSetting set = new GameSetting(RuntimeEnvironment.getApplication());
		set.setInteName("财富值");
		set.setInteUnit("个");
		set.setWhetherPaged(true);
		set.setPageSize(6);
		// Goes from 12 down to 1, so the last login, user 1 with 100 credits, stays the saved
		// user; that is why the header shows rank 12 and 100个.
		for (int i = 12; i >= 1; i--) {
			// For i = 11 the phone is 13800001021; odd users get no nickname, so row 2 shows that
			// phone instead.
			GameUser user = login("138000010" + (10 + i));
			if (i % 2 == 0)
				server.answer("user_updateUser.do", Map.of("user.uid", user.getUid(), "user.nickname", "龙" + i), null);
			server.answer("inte_addUpload.do", Map.of("inte.uid", user.getUid(), "inte.encrypt_gid", "dragon2_mm", "inte.credits", "" + 100 * i), null);
		}
		GameIntegralListPage page = Robolectric.buildActivity(GameIntegralListPage.class).setup().get();
		ListView list = find(page.findViewById(android.R.id.content), ListView.class, null);
		// One header row, six score rows for page size 6, and one footer row for loading more.
		until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1 + 6 + 1);
		ListAdapter rows = list.getAdapter();
		View head = rows.getView(0, null, list);
		assertNotNull(find(head, TextView.class, "当前排名：第12位"));
		assertNotNull(find(head, TextView.class, "我的财富值：100个"));
		// Row 1 holds the top score, 12 × 100 = 1200, under the nickname 龙12.
		assertNotNull(find(rows.getView(1, null, list), TextView.class, "龙12"));
		assertNotNull(find(rows.getView(1, null, list), TextView.class, "财富值：1200个"));
		assertNotNull(find(rows.getView(2, null, list), TextView.class, "13800001021"));
		View more = rows.getView(7, null, list);
		assertEquals(View.VISIBLE, more.getVisibility());
		// The footer click loads the second page and appends the other six rows; with all 12 shown
		// the footer hides.
		more.performClick();
		until(() -> list.getAdapter().getCount() == 1 + 12 + 1);
		assertNotNull(find(rows.getView(12, null, list), TextView.class, "财富值：100个"));
		assertEquals(View.GONE, more.getVisibility());
	}

	@Test
	public void aGameWithNoScoresShowsItsToast() throws Exception {
		login("13800001001");
		Robolectric.buildActivity(GameIntegralListPage.class).setup();
		// After the reset the server holds no scores, so the list query is answered NOTEXIST and
		// the page toasts.
		until(() -> "没有积分".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void withoutPagingBackClosesThePage() throws Exception {
		login("13800001002");
		new GameSetting(RuntimeEnvironment.getApplication()).setWhetherPaged(false);
		GameIntegralListPage page = Robolectric.buildActivity(GameIntegralListPage.class).setup().get();
		// The first ImageView in the layout is the back button.
		find(page.findViewById(android.R.id.content), ImageView.class, null).performClick();
		assertTrue(page.isFinishing());
	}

	@Test
	public void timesAreRelativeToNow() {
		long now = System.currentTimeMillis();
		// The extra minute keeps each time clear of a unit boundary, so whole days and hours are
		// reported.
		assertEquals("3 天 前", GameTimeRender.formatDate(now - 3 * 86400000L - 60000));
		assertEquals("2 小时 前", GameTimeRender.formatDate(now - 2 * 3600000L - 60000));
	}
}
