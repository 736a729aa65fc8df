/*
 * Holds one leaderboard entry: the player's names, the score, the upload time and the avatar
 * address. It has only getters.
 */
package com.obrivel.game.beans;

/**
 * 积分记录
 */
public class GameIntegral
{
	private String nickname;
	private String username;
	private long credits;
	private long uploadTime;
	private String avatar;

	public String getNickname()
	{
		return nickname;
	}

	public String getUsername()
	{
		return username;
	}

	public long getCredits()
	{
		return credits;
	}

	public long getUploadTime()
	{
		return uploadTime;
	}

	public String getAvatar()
	{
		return avatar;
	}
}
