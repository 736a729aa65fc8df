package com.calroza.dragon2.mm;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.obrivel.game.AppTestCase;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * The start, a run and not a test: launches DragonActivity under Robolectric as the device's launcher
 * would, with the game server stand-in on loopback, then does what the game's scripts do:
 * DragonActivity.order(-Dorder) and DragonActivity.opeLeaderBoard(-Dscore), each where given. It
 * prints each message the game receives, the app's error log, each toast, and, for each activity the
 * app starts, what its screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Start extends AppTestCase {
	private int messages, toasts;

	@Test
	public void run() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Activity game = open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
		if (System.getProperty("order") != null) {
			System.out.println("> DragonActivity.order(" + System.getProperty("order") + ")");
			DragonActivity.order(Integer.parseInt(System.getProperty("order")));
			follow(game);
		}
		if (System.getProperty("score") != null) {
			System.out.println("> DragonActivity.opeLeaderBoard(" + System.getProperty("score") + ")");
			DragonActivity.opeLeaderBoard(Integer.parseInt(System.getProperty("score")));
			follow(game);
		}
	}

	private Activity open(Intent intent) throws Exception {
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		System.out.println("== " + type.getSimpleName() + " starts");
		Activity activity = Robolectric.buildActivity(type, intent).setup().get();
		follow(activity);
		return activity;
	}

	/** Lets the app's work end, prints what came of it, and opens each activity that it started. */
	private void follow(Activity activity) throws Exception {
		for (int quiet = 0; quiet < 5; quiet = working() ? 0 : quiet + 1) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
		for (; messages < logs.size(); messages++) {
			ShadowLog.LogItem item = logs.get(messages);
			if (item.tag.equals("Unity"))
				System.out.println("Unity <- " + item.msg);
			else if (item.type == Log.ERROR)
				System.out.println("log " + item.tag + ": " + item.msg);
		}
		if (ShadowToast.shownToastCount() > toasts) {
			toasts = ShadowToast.shownToastCount();
			System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
		}
		if (!activity.isFinishing())
			print(activity.getWindow().getDecorView(), "  ");
		for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
			if (next.getComponent() == null)
				System.out.println("== " + next.getAction() + " starts");
			else
				open(next);
		}
	}

	private static boolean working() {
		for (Thread thread : Thread.getAllStackTraces().keySet())
			if (thread.getName().matches("NetHttpHandler|GameImageLoader") && thread.getState() != Thread.State.WAITING)
				return true;
		return false;
	}

	private static void print(View view, String indent) {
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof ListView && ((ListView) view).getAdapter() != null) {
			ListView list = (ListView) view;
			for (int i = 0; i < list.getAdapter().getCount(); i++)
				print(list.getAdapter().getView(i, null, list), indent + "| ");
		} else if (view instanceof TextView) {
			TextView text = (TextView) view;
			String shown = text.getText().length() > 0 ? text.getText().toString() : text.getHint() != null ? "(" + text.getHint() + ")" : "";
			if (!shown.isEmpty())
				System.out.println(indent + (view instanceof Button ? "[" + shown + "]" : shown));
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i), indent);
		}
	}
}
