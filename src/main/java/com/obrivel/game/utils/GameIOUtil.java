/*
 * Returns the last path segment of an address; a string with no slash comes back whole.
 */
package com.obrivel.game.utils;

public class GameIOUtil
{
	/** 地址中最后一个"/"之后的文件名 */
	public static String getFilename(String url)
	{
		return url.substring(url.lastIndexOf('/') + 1);
	}
}
