package com.baidu.cyberplayer.core;

import org.json.JSONObject;

/**
 * The log may be null when parsing or JSON building throws.
 */
public interface BVideoView$OnReportLogListener
{
	void onReportLog(JSONObject log);
}
