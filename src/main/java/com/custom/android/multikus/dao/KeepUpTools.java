package com.custom.android.multikus.dao;

import android.content.Context;
import android.content.res.Configuration;
import android.view.View;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * One tool button of the cash register. The click calls, on the activity that built the tool, the
 * public method named at setOnClickListener, as an android:onClick handler would.
 */
public class KeepUpTools {

    /**
     * The order matters: the stored TOOLS option falls back to values()[position] when a name
     * does not parse.
     */
    public enum TOOLSID {
        CLI, PLU, PARK, SC_VAL, SC_PERC, VAR, SVUO_TAV, RISTAMP, LIST, INCR, MAGG_PERC, MAGG_VAL, COTT,
        IMPOST, OPER, HOME, SBT, MIAF1, MIAF2, ANN_POS, CLO_POS, CPAY, RIS_POS, POS_DIRECT_PAY
    }

    public TOOLSID index;
    /**
     * String resource of the label.
     */
    public int description;
    /**
     * White icon (portrait tool strip) and grey icon (landscape and editor); 0 means no icon.
     */
    public int image;
    public int imageGrey;
    public String tag;
    public View.OnClickListener onClickListener;

    public KeepUpTools(TOOLSID index, int description, int image, int imageGrey) {
        this.index = index;
        this.description = description;
        this.image = image;
        this.imageGrey = imageGrey;
    }

    public TOOLSID getIndex() {
        return index;
    }

    public int getDescription() {
        return description;
    }

    /**
     * Grey in landscape, white in portrait, as the payment buttons of the register.
     */
    public int getImage(Context context) {
        return getImage(context, context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
    }

    public int getImage(Context context, boolean grey) {
        return grey ? imageGrey : image;
    }

    public void setImage(int image, int imageGrey) {
        this.image = image;
        this.imageGrey = imageGrey;
    }

    /**
     * No tool carries glyph text, so the icon is always shown.
     */
    public String getFontFixText() {
        return null;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public int getVisibility() {
        return View.VISIBLE;
    }

    public View.OnClickListener getOnClickListener() {
        return onClickListener;
    }

    /**
     * Tools have no long press.
     */
    public View.OnLongClickListener getOnLongClickListener() {
        return null;
    }

    /**
     * A click calls context.methodName(View).
     */
    public void setOnClickListener(final Context context, final String methodName) {
        this.onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                invoke(context, methodName, new Class<?>[]{View.class}, v);
            }
        };
    }

    /**
     * A click calls context.methodName(View, TOOLSID) with this tool's id.
     */
    public void setOnClickListener(final Context context, final String methodName, final TOOLSID toolId) {
        this.onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                invoke(context, methodName, new Class<?>[]{View.class, TOOLSID.class}, v, toolId);
            }
        };
    }

    /**
     * The method is looked up at click time, so a tool built only for its icon (the editor) needs
     * no such method.
     */
    public static void invoke(Context context, String methodName, Class<?>[] types, Object... args) {
        Method method;
        try {
            method = context.getClass().getMethod(methodName, types);
        } catch (NoSuchMethodException e) {
            throw new IllegalStateException("Could not find method " + methodName + " in " + context.getClass().getName(), e);
        }
        try {
            method.invoke(context, args);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException("Could not execute method " + methodName, e);
        } catch (InvocationTargetException e) {
            throw new IllegalStateException("Could not execute method " + methodName, e.getCause());
        }
    }
}
