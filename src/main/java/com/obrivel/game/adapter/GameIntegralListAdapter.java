/*
 * Binds a list of GameIntegral score entries to the rows of a list view, building each new row
 * from one shared GameLayoutManager.ListItem. getView reuses a row's ViewHolder through the view
 * tag and fills in the display name, a credits line and a formatted upload time. It then passes
 * the avatar URL to handlerIcon, which first shows a rounded placeholder and then either the
 * cached bitmap or the result of an asynchronous GameImageLoader.
 */
package com.obrivel.game.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrivel.game.beans.GameIntegral;
import com.obrivel.game.utils.GameConfigs;
import com.obrivel.game.utils.GameImageBitmapCache;
import com.obrivel.game.utils.GameImageLoader;
import com.obrivel.game.utils.GameImageUtil;
import com.obrivel.game.utils.GameTimeRender;
import com.obrivel.game.view.GameImageManager;
import com.obrivel.game.view.GameLayoutManager;

import java.util.ArrayList;

/**
 * 个人积分排行榜
 * 
 */
public class GameIntegralListAdapter extends BaseAdapter {
	/**
	 * Backing list that getCount and getItem index directly, so a list position is the same as a
	 * list index.
	 */
	private ArrayList<GameIntegral> res;
	private GameImageBitmapCache ibc;
	private GameLayoutManager.ListItem mLayoutItem;
	private Context mContext;
	private Bitmap mUserBitmap;

	public GameIntegralListAdapter(Context context, ArrayList<GameIntegral> res) {
		this.res = res;
		GameLayoutManager lm = new GameLayoutManager(context);
		ibc = GameImageBitmapCache.getInstance();
		// ListItem is a non-static inner class, so it needs the outer GameLayoutManager instance
		// lm to be created.
		mLayoutItem = lm.new ListItem();
		mContext = context;
	}

	@Override
	public int getCount() {
		return res.size();
	}

	@Override
	public Object getItem(int i) {
		return res.get(i);
	}

	@Override
	public long getItemId(int i) {
		// The position doubles as the row id, so ids are not stable if the list is reordered.
		return i;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewgroup) {
		ViewHolder viewHolder = null;
		// A new row copies the ListItem's view fields right after create(), because the same
		// ListItem object is reused for every later row.
		if (null == view) {
			viewHolder = new ViewHolder();
			view = mLayoutItem.create();

			viewHolder.iv_head = mLayoutItem.head_bg;
			viewHolder.tv_name = mLayoutItem.name;
			viewHolder.tv_integer = mLayoutItem.content;
			viewHolder.tv_time = mLayoutItem.time;

			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}

		GameIntegral integral = (GameIntegral) getItem(i);

		String name;
		// The nickname is preferred; a null or empty nickname falls back to the username.
		if (!TextUtils.isEmpty(integral.getNickname())) {
			name = integral.getNickname();
		} else {
			name = integral.getUsername();
		}
		viewHolder.tv_name.setText(name);
		// With a configured label the line reads label, full-width colon, credits, unit: for
		// example inteName "金币", 50 credits and inteUnit "个" give "金币：50个". Otherwise it reads
		// "积分：50".
		if (!TextUtils.isEmpty(GameConfigs.inteName))
			viewHolder.tv_integer.setText(new StringBuilder(GameConfigs.inteName).append("：").append(integral.getCredits())
					.append(GameConfigs.inteUnit).toString());
		else
			viewHolder.tv_integer.setText("积分：" + integral.getCredits());

		long date = integral.getUploadTime();
		viewHolder.tv_time.setText(GameTimeRender.formatDate(date));

		String head_url = integral.getAvatar();
		handlerIcon(head_url, viewHolder.iv_head);
		return view;
	}

	/** 头像处理 */
	private void handlerIcon(String url, ImageView icon) {
		// The placeholder is set before any lookup so that a recycled row does not keep the
		// previous entry's avatar. It is rounded with radius 90 and scaled to 102x102, the same as
		// a loaded avatar.
		icon.setImageBitmap(GameImageUtil.zoomBitmap(GameImageUtil.getRoundCornerBitmap(GameImageManager.getInstance().getBitmap("game_sdk_noimg"), 90), 102, 102));
		if (!TextUtils.isEmpty(url)) {
			// On a cache hit the avatar is drawn at once; on a miss a loader is started that
			// targets this ImageView.
			mUserBitmap = ibc.getBitmap(url);
			if (mUserBitmap == null) {
				GameImageLoader il = new GameImageLoader(icon, mContext);
				il.setListHead(true);
				il.execute(url);
			} else {
				icon.setImageBitmap(GameImageUtil.zoomBitmap(GameImageUtil.getRoundCornerBitmap(mUserBitmap, 90), 102, 102));
			}
		}
	}

	class ViewHolder {
		TextView tv_name, tv_integer, tv_time;
		ImageView iv_head;
	}
}
