/*
 * Holds the current user's own leaderboard entry: uid, names, avatar, update_date, index_num and
 * g_integ, which is kept as a string. It has only getters.
 */
package com.obrivel.game.beans;

/**
 * 当前用户在排行榜中的信息
 */
public class OutInfo
{
	private String uid;
	private String nickname;
	private String username;
	private long update_date;
	private int index_num;
	private String avatar;
	private String g_integ;

	public String getUid()
	{
		return uid;
	}

	public String getNickname()
	{
		return nickname;
	}

	public String getUsername()
	{
		return username;
	}

	public long getUpdate_date()
	{
		return update_date;
	}

	public int getIndex_num()
	{
		return index_num;
	}

	public String getAvatar()
	{
		return avatar;
	}

	public String getG_integ()
	{
		return g_integ;
	}
}
