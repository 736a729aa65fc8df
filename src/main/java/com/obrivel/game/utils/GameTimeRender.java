/*
 * Formats a millisecond timestamp relative to now in Chinese. It uses one PrettyTime built on the
 * first call, whose built-in day unit is replaced by the project's Day unit. The method is
 * synchronized, so that instance is built once and then shared.
 */
package com.obrivel.game.utils;

import com.obrivel.game.prettytime.Day;

import java.util.Date;
import java.util.Locale;

import org.ocpsoft.prettytime.PrettyTime;
import org.ocpsoft.prettytime.impl.ResourcesTimeFormat;

/**
 * 相对于当前的时间，如"3 天前"
 */
public class GameTimeRender
{
	private static PrettyTime prettyTime;

	public static synchronized String formatDate(long time)
	{
		if (prettyTime == null)
		{
			prettyTime = new PrettyTime(Locale.CHINA);
			Day day = new Day();
			prettyTime.removeUnit(org.ocpsoft.prettytime.units.Day.class);
			prettyTime.registerUnit(day, new ResourcesTimeFormat(day));
		}
		return prettyTime.format(new Date(time));
	}
}
