package com.custom.android;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The README's start command: the stand-in central station on 127.0.0.1, then the app from its launcher screen under
 * Robolectric; prints the screen that opens. Run by name only (not one of the tests).
 */
public class StartProgram extends AppTestBase {

    @Test
    public void start() throws Exception {
        startStation();
        System.out.println("Central station stand-in on 127.0.0.1:1789");
        Intent next = launch();
        Activity screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        StringBuilder texts = new StringBuilder();
        collectTexts(screen.getWindow().getDecorView(), texts);
        System.out.println("Screen opened: " + screen.getClass().getName() + "\n" + texts);
    }

    private static void collectTexts(View view, StringBuilder texts) {
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            texts.append("  [").append(((TextView) view).getText()).append("]\n");
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
    }
}
