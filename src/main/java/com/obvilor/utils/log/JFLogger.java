/*
 * One method per severity, plus a settable numeric threshold and a lookup name.
 */
package com.obvilor.utils.log;

public interface JFLogger
{
	void info(Object message);

	void warn(Object message);

	void debug(Object message);

	void error(Object message);

	void fatal(Object message);

	void setLevel(int newLevel);

	int getLevel();

	String getName();
}
