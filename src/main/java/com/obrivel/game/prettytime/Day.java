/*
 * Defines a one-day PrettyTime unit of 86,400,000 milliseconds, worded through resources under the
 * "Day" prefix.
 */
package com.obrivel.game.prettytime;

import org.ocpsoft.prettytime.TimeUnit;
import org.ocpsoft.prettytime.impl.ResourcesTimeUnit;

/**
 * Represents a single day unit.
 * 
 */
public class Day extends ResourcesTimeUnit implements TimeUnit
{
  public Day() 
  {
	  setMillisPerUnit(86400000);
  }

  @Override
  protected String getResourceKeyPrefix()
  {
    return "Day";
  }
}
