/*
 * Builds every page and dialog of the leaderboard UI in code, without XML. Each inner class has a
 * create() that assembles its views and sets public fields for the widgets callers need, and those
 * fields are null until create() runs. Shared helpers give views generated ids and load drawables
 * by key from GameImageManager. They also build the title bar, the avatar-and-text row and the
 * setting row. The inner classes are not static, so they are made from an instance, as in new
 * GameLayoutManager(this).new Startup_Page().
 */
package com.obrivel.game.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * 以代码创建各页面的布局，图片来自GameImageManager
 */
public class GameLayoutManager
{
	/**
	 * Shared static display metrics; the startup page fills them from the display before images
	 * are loaded.
	 */
	public static DisplayMetrics metric = new DisplayMetrics();
	private Context mContext;

	public GameLayoutManager(Context context)
	{
		mContext = context;
	}

	private Drawable image(String key)
	{
		return GameImageManager.getInstance().getDrawable(key, mContext);
	}

	/**
	 * Generated ids are unique among generated ids, and RelativeLayout rules such as BELOW need
	 * the anchor view to have one.
	 */
	private <T extends View> T id(T view)
	{
		view.setId(View.generateViewId());
		return view;
	}

	private LinearLayout.LayoutParams wide()
	{
		return new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	}

	private Drawable states(String normal, String selected, int state)
	{
		StateListDrawable drawable = new StateListDrawable();
		// StateListDrawable uses the first entry that matches, so the state image is added before
		// the empty-set default; in the other order the normal image would always show.
		drawable.addState(new int[] { state }, image(selected));
		drawable.addState(new int[0], image(normal));
		return drawable;
	}

	private ImageView imageView(String key)
	{
		ImageView view = id(new ImageView(mContext));
		view.setImageDrawable(image(key));
		return view;
	}

	private TextView text(String content, int size, int color)
	{
		TextView view = new TextView(mContext);
		view.setText(content);
		// setTextSize with a plain number uses sp, while the padding is in pixels.
		view.setTextSize(size);
		view.setTextColor(color);
		view.setPadding(8, 4, 8, 4);
		return view;
	}

	private LinearLayout linear(int orientation)
	{
		LinearLayout layout = id(new LinearLayout(mContext));
		layout.setOrientation(orientation);
		// Every linear layout centers its children vertically; the full pages switch back to TOP.
		layout.setGravity(Gravity.CENTER_VERTICAL);
		return layout;
	}

	private EditText edit(String hint)
	{
		EditText input = id(new EditText(mContext));
		input.setHint(hint);
		input.setSingleLine(true);
		// The input background switches to the focus image while the field has focus.
		input.setBackgroundDrawable(states("game_sdk_input_white.9", "game_sdk_input_white_foucs.9", android.R.attr.state_focused));
		return input;
	}

	/** 标题栏：左边返回按钮，右边可为null */
	private LinearLayout titleBar(ImageView back, String title, ImageView right)
	{
		LinearLayout bar = linear(LinearLayout.HORIZONTAL);
		bar.setBackgroundDrawable(image("game_sdk_title_bg"));
		bar.addView(back);
		TextView tv = text(title, 20, Color.WHITE);
		tv.setGravity(Gravity.CENTER);
		// Width 0 with weight 1 makes the title take the space left between the back button and
		// the optional right button, with its text centered there.
		bar.addView(tv, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		if (right != null)
			bar.addView(right);
		return bar;
	}

	/** 头像在左，文字从上到下排在右边 */
	private LinearLayout headRow(ImageView head, TextView... lines)
	{
		LinearLayout row = linear(LinearLayout.HORIZONTAL);
		// The head starts as the placeholder image until a loader replaces it, and its 102×102
		// pixel size matches the size GameImageLoader scales list heads to.
		head.setImageDrawable(image("game_sdk_noimg"));
		row.addView(head, new LinearLayout.LayoutParams(102, 102));
		LinearLayout column = linear(LinearLayout.VERTICAL);
		for (TextView line : lines)
			column.addView(line);
		row.addView(column);
		return row;
	}

	private LinearLayout settingRow(String label, TextView hint)
	{
		LinearLayout row = linear(LinearLayout.HORIZONTAL);
		row.setBackgroundDrawable(states("game_sdk_bg_list_item_normal.9", "game_sdk_bg_list_item_foucs.9", android.R.attr.state_pressed));
		// The label's weight of 1 pushes the hint text and the arrow to the right edge of the row.
		row.addView(text(label, 16, Color.BLACK), new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		row.addView(hint);
		row.addView(imageView("game_sdk_setting_list_arrow"));
		return row;
	}

	/** 排行榜页面 */
	public class MainPage
	{
		public ListView listview;
		public ImageView user, back;

		public View create()
		{
			RelativeLayout root = new RelativeLayout(mContext);
			root.setBackgroundColor(Color.WHITE);
			back = imageView("game_sdk_btn_back");
			user = imageView("game_sdk_btn_user");
			LinearLayout bar = titleBar(back, "排行榜", user);
			RelativeLayout.LayoutParams top = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			top.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			root.addView(bar, top);
			// The list gets an id like the bar; the BELOW rule below relies on the id that
			// linear() gave the bar.
			listview = id(new ListView(mContext));
			listview.setDivider(image("game_sdk_line"));
			RelativeLayout.LayoutParams below = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			below.addRule(RelativeLayout.BELOW, bar.getId());
			root.addView(listview, below);
			return root;
		}
	}

	/** 列表底部的“更多” */
	public class ListFoot
	{
		public ProgressBar progress;

		public View create()
		{
			RelativeLayout root = id(new RelativeLayout(mContext));
			root.setBackgroundDrawable(states("game_sdk_bg_list_item_normal.9", "game_sdk_bg_list_item_foucs.9", android.R.attr.state_pressed));
			RelativeLayout.LayoutParams center = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			center.addRule(RelativeLayout.CENTER_IN_PARENT);
			root.addView(text("更多", 16, Color.BLACK), center);
			progress = new ProgressBar(mContext);
			// The progress bar starts hidden, and callers show it while more entries load.
			progress.setVisibility(View.GONE);
			// A fixed 48×48 pixel spinner against the right edge, while the "更多" text stays
			// centered.
			RelativeLayout.LayoutParams right = new RelativeLayout.LayoutParams(48, 48);
			right.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			root.addView(progress, right);
			return root;
		}
	}

	/** 列表头部：当前用户 */
	public class ListHead
	{
		public TextView name, content, time, index;
		public ImageView head_bg;
		public RelativeLayout layout_head;

		public View create()
		{
			LinearLayout root = linear(LinearLayout.VERTICAL);
			layout_head = id(new RelativeLayout(mContext));
			layout_head.setBackgroundDrawable(image("game_sdk_bg_big_head"));
			head_bg = new ImageView(mContext);
			name = text("", 18, Color.BLACK);
			content = text("", 16, Color.BLACK);
			index = text("", 16, Color.BLACK);
			time = text("", 14, Color.DKGRAY);
			// The text views start empty; callers fill name, content, index and time after
			// create().
			layout_head.addView(headRow(head_bg, name, content, index, time));
			root.addView(layout_head, wide());
			return root;
		}
	}

	/** 排行榜的一行 */
	public class ListItem
	{
		public ImageView head_bg;
		public TextView name, content, time;

		public View create()
		{
			head_bg = new ImageView(mContext);
			name = text("", 16, Color.BLACK);
			content = text("", 14, Color.BLACK);
			time = text("", 12, Color.DKGRAY);
			LinearLayout row = headRow(head_bg, name, content, time);
			// The row background uses the pressed image while it is touched.
			row.setBackgroundDrawable(states("game_sdk_bg_list_item_normal.9", "game_sdk_bg_list_item_foucs.9", android.R.attr.state_pressed));
			return row;
		}
	}

	/** 个人信息页面 */
	public class Setting_Page
	{
		public ImageView head, back;
		public TextView username;
		public TextView input_nickname_hind, input_password_hind, input_email_hind, input_sign_hind, input_tel_hind;
		public LinearLayout layout_nickname, layout_password, layout_email, layout_sign, layout_tel;

		public View create()
		{
			LinearLayout root = linear(LinearLayout.VERTICAL);
			// TOP replaces the vertical centering from linear(), so content stacks from the top of
			// the screen.
			root.setGravity(Gravity.TOP);
			root.setBackgroundColor(Color.WHITE);
			back = imageView("game_sdk_btn_back");
			root.addView(titleBar(back, "个人信息", null));
			head = new ImageView(mContext);
			username = text("", 18, Color.BLACK);
			// The head is given an id here, unlike the list heads.
			LinearLayout top = headRow(id(head), username);
			top.setBackgroundDrawable(image("game_sdk_bg_big_head"));
			root.addView(top);
			input_nickname_hind = text("", 16, Color.DKGRAY);
			// The password row always shows fixed asterisks, never the real password.
			input_password_hind = text("******", 16, Color.DKGRAY);
			input_email_hind = text("", 16, Color.DKGRAY);
			input_sign_hind = text("", 16, Color.DKGRAY);
			input_tel_hind = text("", 16, Color.DKGRAY);
			// Each row is kept in a public field so callers can attach click listeners to it.
			root.addView(layout_nickname = settingRow("昵称", input_nickname_hind));
			root.addView(layout_password = settingRow("密码", input_password_hind));
			root.addView(layout_email = settingRow("邮箱", input_email_hind));
			root.addView(layout_sign = settingRow("签名", input_sign_hind));
			root.addView(layout_tel = settingRow("电话", input_tel_hind));
			return root;
		}
	}

	/** 修改内容的输入框 */
	public class Edit_Dialog
	{
		public EditText input;

		public View create()
		{
			LinearLayout root = linear(LinearLayout.VERTICAL);
			// An empty hint; callers put the text to edit into input.
			input = edit("");
			root.addView(input, wide());
			return root;
		}
	}

	/** 头像来源：拍照、相册、取消 */
	public class Choose_Dialog
	{
		public Button camera, gallery, cancel;

		public View create()
		{
			LinearLayout root = linear(LinearLayout.VERTICAL);
			root.setBackgroundDrawable(image("game_sdk_dialog_bg"));
			// Each button is stored in its field and added in one step, and its text is set
			// afterwards.
			root.addView(camera = id(new Button(mContext)), wide());
			root.addView(gallery = id(new Button(mContext)), wide());
			root.addView(cancel = id(new Button(mContext)), wide());
			camera.setText("拍照");
			gallery.setText("从相册选择");
			cancel.setText("取消");
			return root;
		}
	}

	/** 起始页面：手机号注册 */
	public class Startup_Page
	{
		public EditText tel, password;
		public Button register;

		public View create()
		{
			LinearLayout root = linear(LinearLayout.VERTICAL);
			root.setGravity(Gravity.TOP);
			root.setBackgroundColor(Color.WHITE);
			root.addView(imageView("game_sdk_title_register"), wide());
			root.addView(tel = edit("手机号"), wide());
			// The phone class brings up a number keypad for the phone field.
			tel.setInputType(InputType.TYPE_CLASS_PHONE);
			root.addView(password = edit("密码"), wide());
			// The password variation takes effect only when combined with TYPE_CLASS_TEXT, and it
			// masks the typed characters.
			password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			root.addView(register = id(new Button(mContext)), wide());
			register.setText("注册");
			return root;
		}
	}
}
