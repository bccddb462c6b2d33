package com.custom.android.terminal.dao;

/**
 * One article of a composed-menu section, as the central station sends it (JSON): its plu id and the extra
 * price in cents.
 */
public class TerminalMenuCompPlu {

	public int Id = 0;

	public long Extra = 0;
}
