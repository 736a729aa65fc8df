package com.obrivel.game;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.obrivel.game.beans.GameUser;
import com.obrivel.game.server.GameServer;
import com.obrivel.game.utils.GameUserManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** The game server stand-in, emptied before each test, and what the tests share. */
public abstract class AppTestCase {
	protected GameServer server;

	@Before
	public void startServer() throws IOException {
		server = GameServer.start();
		server.reset();
	}

	/** Registers a user on the server and saves it as the app's logged-in user. */
	protected GameUser login(String tel) {
		GameUser user = new Gson().fromJson(server.answer("user_registerUser.do", Map.of("user.tel", tel, "user.password", "pw"), null), GameUser.class);
		GameUserManager.saveUserInfo(RuntimeEnvironment.getApplication(), user);
		return user;
	}

	/** Runs the main looper until done, while the app's request threads work. */
	protected static void until(BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 15000;
		while (!done.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	protected static List<String> unityMessages() {
		List<String> messages = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity"))
			messages.add(item.msg);
		return messages;
	}

	/** The first view below root of that type whose text or hint is text (any, where text is null). */
	protected static <T extends View> T find(View root, Class<T> type, String text) {
		if (type.isInstance(root) && (text == null || root instanceof TextView
				&& (text.equals(((TextView) root).getText().toString()) || text.equals(String.valueOf(((TextView) root).getHint())))))
			return type.cast(root);
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				T found = find(((ViewGroup) root).getChildAt(i), type, text);
				if (found != null)
					return found;
			}
		return null;
	}
}
