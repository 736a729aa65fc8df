/*
 * Loads an avatar on the shared "GameImageLoader" thread, so loads run one at a time. It first
 * tries a file under HEAD_PATH named by the MD5 of the address's last segment. If that fails it
 * downloads the image, saves it to that file when external storage is mounted, caches the bitmap
 * by address and posts it to the ImageView. List heads are rounded and scaled before display,
 * while the cache keeps the original.
 */
package com.obrivel.game.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.widget.ImageView;

import com.obrivel.game.net.AsyncTaskEx;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * 加载头像：先读HEAD_PATH下的文件，没有再从网络下载并保存，加载后放入缓存并显示
 */
public class GameImageLoader extends AsyncTaskEx<String, Integer, Bitmap>
{
	private ImageView mImageView;
	private Handler mHandler;
	private boolean listHead;

	public GameImageLoader(ImageView imageView, Context context)
	{
		super("GameImageLoader");
		mImageView = imageView;
		// The handler is bound to the main looper because the ImageView must be updated on the UI
		// thread.
		mHandler = new Handler(context.getMainLooper());
	}

	/** 列表中的头像：圆角并缩放到102×102 */
	public void setListHead(boolean listHead)
	{
		this.listHead = listHead;
	}

	@Override
	protected Bitmap doInBackground(String... params)
	{
		String url = params[0];
		// Only the file name is hashed, so two addresses with the same last segment map to the
		// same local file.
		File file = new File(GameConfigs.HEAD_PATH + GameUtils.md5(GameIOUtil.getFilename(url)));
		// decodeFile returns null when the file is missing or unreadable, and that null is what
		// starts the download.
		Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
		if (bitmap == null)
		{
			try
			{
				InputStream in = new URL(url).openStream();
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				int len;
				while ((len = in.read(buffer)) > 0)
					out.write(buffer, 0, len);
				in.close();
				byte[] data = out.toByteArray();
				bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
				// Only bytes that decode to a bitmap are written, so a failed download leaves no
				// file behind.
				if (bitmap != null && GameUtils.hasSDCard())
				{
					file.getParentFile().mkdirs();
					FileOutputStream fos = new FileOutputStream(file);
					fos.write(data);
					fos.close();
				}
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
		// On failure nothing is cached or posted, and the ImageView keeps whatever it already
		// showed.
		if (bitmap == null)
			return null;
		GameImageBitmapCache.getInstance().putBitmap(url, bitmap);
		final Bitmap shown = listHead
				? GameImageUtil.zoomBitmap(GameImageUtil.getRoundCornerBitmap(bitmap, 90), 102, 102) : bitmap;
		mHandler.post(new Runnable()
		{
			@Override
			public void run()
			{
				mImageView.setImageBitmap(shown);
			}
		});
		return bitmap;
	}
}
