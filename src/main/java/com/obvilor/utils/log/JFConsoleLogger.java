/*
 * Writes log lines to standard output, filtered by a numeric threshold where lower numbers are
 * more severe. Each severity method compares getLevel() with its constant and calls log, which
 * adds a timestamp, the level label and the logger name. The threshold starts at WARN, so debug
 * and info are dropped until setLevel raises it.
 */
package com.obvilor.utils.log;

import java.text.SimpleDateFormat;
import java.util.Date;

public class JFConsoleLogger implements JFLogger
{
	private int level = JFLogConst.LOGLEVEL_WARN;
	private String name = "";

	/**
	 * SimpleDateFormat is not thread-safe, so currentTime is synchronized to serialize use of this
	 * shared instance; "hh" with "a" gives a 12-hour clock with an AM/PM marker.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss,SSS a");

	private synchronized String currentTime()
	{
		Date date = new Date();
		return dateFormat.format(date);
	}

	private void log(String level, Object message)
	{
		System.out.println(currentTime() + " " + level + " " + name + " - " + message);
	}

	public void debug(Object message)
	{
		// At the default level 2 (WARN), 2 >= 4 is false, so debug output is suppressed.
		if (this.getLevel() >= JFLogConst.LOGLEVEL_DEBUG)
		{
			this.log("DEBUG", message);
		}
	}

	public void info(Object message)
	{
		if (this.getLevel() >= JFLogConst.LOGLEVEL_INFO)
		{
			this.log("INFO", message);
		}
	}

	public void warn(Object message)
	{
		if (this.getLevel() >= JFLogConst.LOGLEVEL_WARN)
		{
			this.log("WARN", message);
		}
	}
	
	public void error(Object message)
	{
		if (this.getLevel() >= JFLogConst.LOGLEVEL_ERROR)
		{
			this.log("ERROR", message);
		}
	}
	
	public void fatal(Object message)
	{
		if (this.getLevel() >= JFLogConst.LOGLEVEL_FATAL)
		{
			this.log("FATAL", message);
		}
	}

	public void setLevel(int newLevel)
	{
		this.level = newLevel;
	}

	public int getLevel()
	{
		return level;
	}

	public String getName()
	{
		return this.name;
	}

	/**
	 * A null name becomes "" so log prints no "null"; the level stays WARN.
	 */
	public JFConsoleLogger(String name)
	{
		if (name == null)
		{
			name = "";
		}
		
		this.name = name;
	}

	public JFConsoleLogger(String name, int level)
	{
		if (name == null)
		{
			name = "";
		}
		
		this.name = name;
		this.level = level;
	}
}
