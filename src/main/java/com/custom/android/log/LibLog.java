/*
 * Process-wide switch for logcat output under one fixed tag; each writer prefixes its level marker
 * and does nothing while disabled, which is the default.
 */
package com.custom.android.log;

import android.util.Log;

public class LibLog
{
	public final static String CONST_LOGSIGN = "CUSTOM";
	public static boolean enabled = false;
	
	public static void EnableLog(final boolean enabled)
	{
		LibLog.enabled = enabled;
	}
	
	public static void WriteE(final String msg)
	{
		if(!enabled)
			return;
		Log.e(CONST_LOGSIGN, "[E] " + msg);
	}
	
	public static void WriteI(final String msg)
	{
		if(!enabled)
			return;
		Log.i(CONST_LOGSIGN, "[I] " + msg);
	}
}
