/*
 * Holds a leaderboard reply: the result string, a total count, the returned entries and the
 * current user's own entry. It has only getters.
 */
package com.obrivel.game.beans;

import java.util.ArrayList;

/**
 * 积分排行榜的返回结果
 */
public class GameIntegralListResult
{
	private String result;
	private int total;
	private ArrayList<GameIntegral> creditslist;
	private OutInfo outInfo;

	public String getResult()
	{
		return result;
	}

	public int getTotal()
	{
		return total;
	}

	public ArrayList<GameIntegral> getCreditslist()
	{
		return creditslist;
	}

	public OutInfo getOutInfo()
	{
		return outInfo;
	}
}
