/*
 * Holds adjustable configuration values in memory, each with a hard-coded default: a ticket count
 * limit of 3, a time setting of 15, three page timeouts of 30000 each, a mode flag that starts
 * true and a callback IP that starts empty.
 */
package com.custom.android.kmon.dao;

public class Settings
{
    /**
     * None of the setters check their input, so zero, negative or null values are stored exactly
     * as given.
     */
    private int _MAX_COUNT_TICKETS_EQUALS = 3;

    private int _TIME_T_SETTINGS = 15;
    /**
     * The three page timeouts share the same default and are read and written independently; no
     * unit is enforced here.
     */
    private int _TIMEOUT_PAGE_HISTORY = 30000;
    private int _TIMEOUT_PAGE_ZOOM = 30000;
    private int _TIMEOUT_PAGE_OLDPANEL = 30000;

    private boolean ManageSimpleComandaOnly = true;
    /**
     * Starts as an empty string rather than null, so a caller that never sets it still gets a
     * non-null value.
     */
    private String ipCallBack = "";

    public int getMAX_COUNT_TICKET_EQUALS()
    {
        return _MAX_COUNT_TICKETS_EQUALS;
    }

    public void setMAX_COUNT_TICKET_EQUALS(int countMax)
    {
        _MAX_COUNT_TICKETS_EQUALS = countMax;
    }

    public int getTIME_T_SETTINGS()
    {
        return _TIME_T_SETTINGS;
    }

    public void setTIME_T_SETTINGS(int timeout)
    {
        _TIME_T_SETTINGS = timeout;
    }

    public void  setManageSimpleComandaOnly(boolean mode)
    {
        ManageSimpleComandaOnly = mode;
    }
    public boolean getManageSimpleComandaOnly()
    {
        return ManageSimpleComandaOnly;
    }

    public void setIPCallBack(String cb)
    {
        ipCallBack = cb;
    }

    public String getIPCallBack()
    {
        return ipCallBack;
    }

    // GETTER/SETTER
    public int getTIMEOUT_PAGE_HISTORY()
    {
        return _TIMEOUT_PAGE_HISTORY;
    }

    public int getTIMEOUT_PAGE_ZOOM()
    {
        return _TIMEOUT_PAGE_ZOOM;
    }

    public int getTIMEOUT_PAGE_OLDPANEL()
    {
        return _TIMEOUT_PAGE_OLDPANEL;
    }

    public void setTIMEOUT_PAGE_HISTORY(int t)
    {
        _TIMEOUT_PAGE_HISTORY  = t;
    }

    public void setTIMEOUT_PAGE_ZOOM(int t)
    {
        _TIMEOUT_PAGE_ZOOM  = t;
    }

    public void setTIMEOUT_PAGE_OLDPANEL(int t)
    {
        _TIMEOUT_PAGE_OLDPANEL  = t;
    }
}
