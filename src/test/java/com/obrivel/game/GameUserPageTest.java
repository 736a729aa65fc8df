/*
 * Robolectric tests of the profile page: editing a field through its row's dialog, keeping the
 * shown value when an edit fails, and uploading a camera photo as the avatar, which the test
 * server then serves back. Each test logs a user in before building the page. The helper edit
 * clicks a row, fills the dialog that row opens and confirms it.
 */
package com.obrivel.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.obrivel.game.utils.GameConfigs;
import com.obrivel.game.utils.GameUserManager;

import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GameUserPageTest extends AppTestCase {

	/**
	 * Clicks the parent row of the label text and types into the first EditText of the dialog it
	 * opens; idling then runs the posted work before the caller checks.
	 */
	private static void edit(View root, String row, String text) {
		((View) find(root, TextView.class, row).getParent()).performClick();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		find(dialog.getWindow().getDecorView(), EditText.class, null).setText(text);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void changesTheNicknameThroughItsRow() throws Exception {
		login("13800002001");
		GameUserPage page = Robolectric.buildActivity(GameUserPage.class).setup().get();
		View root = page.findViewById(android.R.id.content);
		edit(root, "昵称", "小龙");
		until(() -> "小龙".equals(GameUserManager.getUserinfo(page).getNickName()));
		assertNotNull(find(root, TextView.class, "小龙"));
		assertEquals("昵称修改成功", ShadowToast.getTextOfLatestToast());
		// An empty nickname must not start a request, so no progress dialog may be the latest one.
		edit(root, "昵称", "");
		assertFalse(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
	}

	@Test
	public void aFailedEditShowsTheSavedValueAndClosesItsDialog() throws Exception {
		login("13800002003");
		GameUserPage page = Robolectric.buildActivity(GameUserPage.class).setup().get();
		View root = page.findViewById(android.R.id.content);
		// Clearing the server drops the logged-in user, so the next update is answered as an
		// unknown user.
		server.reset();
		edit(root, "昵称", "小龙");
		until(() -> "用户不存在".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(find(root, TextView.class, "小龙"));
		ConnectivityManager cm = (ConnectivityManager) page.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the edit fails before any request reaches the server.
		shadowOf(cm).setActiveNetworkInfo(null);
		edit(root, "邮箱", "long@example.com");
		until(() -> "没有网络,请检查后重试".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(find(root, TextView.class, "long@example.com"));
		// Every dialog opened, progress dialogs included, must be closed after both failures.
		for (Dialog dialog : ShadowDialog.getShownDialogs())
			assertFalse(dialog.isShowing());
	}

	@Test
	public void uploadsAPhotoFromTheCameraAsTheAvatar() throws Exception {
		login("13800002002");
		// The camera never runs here, so the image it would write is placed at the page's path
		// beforehand.
		byte[] image = Files.readAllBytes(Paths.get("src/main/assets/game_sdk_btn_user.png"));
		Path path = Paths.get(GameUserPage.IMAGE_PATH);
		Files.createDirectories(path.getParent());
		Files.write(path, image);
		Robolectric.buildActivity(GameUserPage.class).setup().pause().stop().destroy();
		GameUserPage page = Robolectric.buildActivity(GameUserPage.class).setup().get();
		View root = page.findViewById(android.R.id.content);
		((ViewGroup) find(root, TextView.class, "13800002002").getParent().getParent()).getChildAt(0).performClick();
		Button camera = find(GameConfigs.mPopUpload.getContentView(), Button.class, "拍照");
		// With the SD card removed, the camera button only toasts and starts nothing.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		camera.performClick();
		assertEquals("没有SD卡", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(page).getNextStartedActivityForResult());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		camera.performClick();
		Intent take = shadowOf(page).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, take.getAction());
		// The capture result starts a second activity for result, and that second result sets off
		// the upload.
		shadowOf(page).receiveResult(take, Activity.RESULT_OK, null);
		shadowOf(page).receiveResult(shadowOf(page).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
		// The upload runs on a request thread; the saved user gets the avatar URL once the server
		// answers.
		until(() -> GameUserManager.getUserinfo(page).getAvatar() != null);
		try (InputStream served = new URL(GameUserManager.getUserinfo(page).getAvatar()).openStream()) {
			// The bytes fetched from the avatar URL equal the file, so the photo reached the
			// server unchanged.
			assertArrayEquals(image, served.readAllBytes());
		}
	}
}
