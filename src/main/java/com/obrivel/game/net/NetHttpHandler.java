/*
 * An HttpHandler created with the name "NetHttpHandler", which the pages use for their requests.
 */
package com.obrivel.game.net;

import android.content.Context;

/**
 * 页面使用的HTTP请求
 */
public class NetHttpHandler extends HttpHandler
{
	public NetHttpHandler(Context context)
	{
		super("NetHttpHandler", context);
	}
}
