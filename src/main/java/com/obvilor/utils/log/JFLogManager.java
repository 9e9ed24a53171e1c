/*
 * Keeps one shared list of loggers and returns the one already registered for a name, or creates a
 * console logger at WARN and adds it.
 */
package com.obvilor.utils.log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 日志记录器管理器，缺省使用控制台日志记录器，日志级别 WARN.
 * 
 */
public class JFLogManager
{
	// 全局的日志记录器列表.
	private static List loggers = new ArrayList<JFLogger>();
	
	/**
	 * 找到制定名称的日志记录器.
	 */
	private static JFLogger findLogger(String name)
	{
		// Null or empty names never match, so each getLogger call with such a name adds another
		// logger.
		if (name == null || name.equals(""))
		{
			return null;
		}

		JFLogger ret = null;

		for (Iterator it = loggers.iterator(); it != null && it.hasNext();)
		{
			JFLogger logger = (JFLogger) it.next();

			if (name.equals(logger.getName()))
			{
				ret = logger;
				break;
			}
		}
		
		return ret;
	}

	/**
	 * 创建日志记录器，以当前日志记录器管理器默认的方式创建。
	 * 如果缺省的理日志记录器管理器为支持多种记录方式的，必须对JFConsoleLogger进行在抽象.
	 * 
	 * @param name 日志记录器的名字.
	 * @return Simple日志记录器.
	 */
	public static synchronized JFLogger getLogger(String name)
	{
		// Synchronized so two threads asking for the same new name cannot both create and add a
		// logger.
		JFLogger ret = findLogger(name);

		if (ret == null)
		{
			ret = new JFConsoleLogger(name);
			loggers.add(ret);
		}
		
		return ret;
	}

	public static JFLogger getLogger(Class c)
	{
		return getLogger(c.getName());
	}
}
