/*
 * Exercises the register's own login screen, with ConfigType 1 stored in the local options before
 * each test. It covers the operator shown and listed, a password typed through keypad buttons
 * found by tag, and which screen a correct login or the back button starts.
 */
package com.custom.android.multikus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.custom.android.AppTestBase;
import com.custom.android.ordermanager.DAL;
import com.custom.android.ordermanager.MyContext;
import com.custom.android.ordermanager.R;
import com.custom.android.terminal.dao.TerminalOptions;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

/** The cash register's login: operator list, keypad password, where it leads. */
public class CashLoginTest extends AppTestBase {
    /**
     * launch() runs before the insert so the app is set up first; ConfigType 1 makes the device a
     * cash register.
     */
    @Before
    public void cashRegisterConfig() {
        launch();
        TerminalOptions configType = new TerminalOptions();
        configType.Description = "ConfigType";
        configType.Value = "1";
        DAL.insertOptionsList(Collections.singletonList(configType));
    }

    /**
     * Each character clicks the view tagged with it under the content root, so a character without
     * a tagged key fails the test.
     */
    private static void type(LoginActivity login, String keys) {
        View root = login.findViewById(android.R.id.content);
        for (char key : keys.toCharArray())
            root.findViewWithTag(String.valueOf(key)).performClick();
    }

    @Test
    public void keypadPasswordOpensTheRegisterOrHome() {
        LoginActivity login = open(LoginActivity.class, launch());
        assertEquals("ADMIN", ((TextView) login.findViewById(R.id.operator_username)).getText().toString());
        login.findViewById(R.id.dialogOperator_buttonOpe).performClick();
        AlertDialog operators = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("ADMIN", operators.getListView().getAdapter().getItem(0));
        operators.dismiss();

        login.findViewById(R.id.dialogOperator_button_prime).performClick();
        assertEquals(View.VISIBLE, login.findViewById(R.id.layout_password).getVisibility());
        EditText password = login.findViewById(R.id.dialogOperator_edit);
        // Not every tap adds a digit: after this sequence the field holds 317, the value the next
        // steps build on.
        type(login, "9x3175m");
        assertEquals("317", password.getText().toString());
        login.findViewById(R.id.dialogOperator_button).performClick();
        assertEquals(login.getString(R.string.passwordWrong), ShadowToast.getTextOfLatestToast());
        // A wrong password shows a toast and starts no screen.
        assertNull(shadowOf(login).getNextStartedActivity());

        // Appending 4 gives 3174; from the launch intent, this opens CassaActivity.
        type(login, "4");
        login.findViewById(R.id.dialogOperator_button).performClick();
        assertEquals(CassaActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());

        // With oldActivity set to HomeActivity, the same password leads to the home screen
        // instead.
        MyContext.oldActivity = "HomeActivity";
        LoginActivity fromHome = open(LoginActivity.class, new Intent());
        fromHome.findViewById(R.id.dialogOperator_button_prime).performClick();
        type(fromHome, "3174");
        fromHome.findViewById(R.id.dialogOperator_button).performClick();
        assertEquals(HomeActivity.class.getName(), shadowOf(fromHome).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backOpensTheHandheldLogin() {
        LoginActivity login = open(LoginActivity.class, launch());
        // Back leads to the handheld LoginActivity of the ordermanager package, not to this
        // package's LoginActivity.
        login.findViewById(R.id.dialogOperator_buttonBack).performClick();
        assertEquals(com.custom.android.ordermanager.LoginActivity.class.getName(),
                shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }
}
