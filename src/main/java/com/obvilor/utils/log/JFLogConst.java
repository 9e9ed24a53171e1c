/*
 * Log thresholds from 0, most severe, to 5, most verbose; higher levels print more.
 */
package com.obvilor.utils.log;

public interface JFLogConst
{
	int LOGLEVEL_FATAL = 0;
	int LOGLEVEL_ERROR = 1;
	int LOGLEVEL_WARN = 2;
	int LOGLEVEL_INFO = 3;
	int LOGLEVEL_DEBUG = 4;
	int LOGLEVEL_ALL = 5;
}
