/*
 * Lets the game set the leaderboard's score name, unit, default score and paging by writing
 * straight into static GameConfigs fields. Each setting therefore applies to the whole process and
 * to every later read, whichever instance set it.
 */
package com.obrivel.game;

import android.content.Context;

import com.obrivel.game.utils.GameConfigs;

/**
 * 游戏对排行榜的设置
 */
public class GameSetting
{
	/**
	 * The context is ignored, and instances hold no state of their own.
	 */
	public GameSetting(Context context)
	{
	}

	public void setInteName(String inteName)
	{
		GameConfigs.inteName = inteName;
	}

	public void setInteUnit(String inteUnit)
	{
		GameConfigs.inteUnit = inteUnit;
	}

	public void setDefaultInte(int defaultInte)
	{
		GameConfigs.default_inte = defaultInte;
	}

	public void setWhetherPaged(boolean paging)
	{
		GameConfigs.paging = paging;
	}

	public void setPageSize(int pageSize)
	{
		GameConfigs.page_size = pageSize;
	}
}
