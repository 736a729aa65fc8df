/*
 * Holds the user profile that Gson parses from registration and avatar-upload replies and that is
 * stored as JSON in preferences; result carries the server's status. avatar is the only field with
 * a setter, used when a new avatar address is saved.
 */
package com.obrivel.game.beans;

/**
 * 用户信息
 */
public class GameUser
{
	private String uid;
	private String userName;
	private String nickName;
	private String email;
	private String sign;
	private String avatar;
	private String tel;
	private String result;

	public String getUid()
	{
		return uid;
	}

	public String getUserName()
	{
		return userName;
	}

	public String getNickName()
	{
		return nickName;
	}

	public String getEmail()
	{
		return email;
	}

	public String getSign()
	{
		return sign;
	}

	public String getAvatar()
	{
		return avatar;
	}

	public void setAvatar(String avatar)
	{
		this.avatar = avatar;
	}

	public String getTel()
	{
		return tel;
	}

	public String getResult()
	{
		return result;
	}
}
