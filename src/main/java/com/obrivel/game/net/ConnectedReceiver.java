/*
 * Keeps one process-wide holder of the system ConnectivityManager, tied to the application
 * context.
 */
package com.obrivel.game.net;

import android.content.Context;
import android.net.ConnectivityManager;

/**
 * 网络连接状态
 */
public class ConnectedReceiver
{
	private static ConnectedReceiver single;
	private Context mContext;
	private ConnectivityManager mConnMgr;

	private ConnectedReceiver(Context context)
	{
		mContext = context;
		mConnMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	public static synchronized ConnectedReceiver getInstance(Context context)
	{
		Context app = context.getApplicationContext();
		// Comparing with the application context, not the caller's, lets activities that pass
		// themselves share one instance; a new instance is built only when a different application
		// context arrives.
		if (single == null || single.mContext != app)
		{
			single = new ConnectedReceiver(app);
		}
		return single;
	}

	public ConnectivityManager getConnectivityManager()
	{
		return mConnMgr;
	}

	/** 释放进程绑定的网络 */
	public void stopUsingNetworkFeature()
	{
		// Passing null clears the process's network binding, so traffic goes back to the default
		// network.
		mConnMgr.bindProcessToNetwork(null);
	}
}
