package com.dataeye.cache;

import android.content.Context;

import com.dataeye.core.Util;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;

/**
 * The params of an error event, as DCAgent.reportError(title, error) gives them, with the stack
 * trace of the Throwable as the content.
 */
public class ErrorEventBuilder {
	private static String packageName = "";

	public static void init(Context context) {
		packageName = context.getPackageName();
	}

	public static Map buildErrorEvent(String title, Throwable throwable) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("errorTime", Util.currentTimeSeconds() + "");
		params.put("title", title == null ? "" : title);
		StringWriter trace = new StringWriter();
		if (throwable != null) {
			throwable.printStackTrace(new PrintWriter(trace));
		}
		params.put("content", trace.toString());
		params.put("packageName", packageName);
		return params;
	}
}
