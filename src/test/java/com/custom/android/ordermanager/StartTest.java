/*
 * Drives the app's entry screen from a fresh install through the handheld login and licence-key
 * registration under Robolectric. Each test calls launch() to get the intent the entry screen
 * starts, then opens that screen with open(). The later tests move from screen to screen by taking
 * the next started activity from the current screen's shadow. Values a screen saved are read back
 * as device options through DAL with optionValue().
 */
package com.custom.android.ordermanager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.telephony.TelephonyManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.custom.android.AppTestBase;
import com.custom.android.database.DeviceOption;
import com.custom.android.terminal.dao.TerminalOptions;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

/** Start, the handheld login and licence registration. */
public class StartTest extends AppTestBase {

    @Test
    public void freshInstallOpensTheHandheldLoginAndConfigTypeOneTheCashRegister() {
        Intent next = launch();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // Right after the first launch the database reports version 35.
        assertEquals(35, DAL.getVersion());

        // An options row with Description ConfigType and Value 1 sends the next launch to the
        // LoginActivity of the multikus package instead of the handheld one.
        TerminalOptions configType = new TerminalOptions();
        configType.Description = "ConfigType";
        configType.Value = "1";
        DAL.insertOptionsList(Collections.singletonList(configType));
        assertEquals(com.custom.android.multikus.LoginActivity.class.getName(), launch().getComponent().getClassName());
    }

    @Test
    public void handheldLoginChecksThePasswordOfTheChosenOperator() {
        LoginActivity login = open(LoginActivity.class, launch());
        TextView operator = login.findViewById(R.id.spinnerUserTxtView);
        assertEquals("ADMIN", operator.getText().toString());

        EditText password = login.findViewById(R.id.loginPassword);
        password.setText("0000");
        ((Button) login.findViewById(R.id.buttonLogin)).performClick();
        // A wrong password only shows the passwordWrong toast; the null next activity shows that
        // no screen was opened.
        assertEquals(login.getString(R.string.passwordWrong), ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(login).getNextStartedActivity());

        password.setText("3174");
        ((Button) login.findViewById(R.id.buttonLogin)).performClick();
        // With the accepted password MainActivity is started, ADMIN becomes the selected operator,
        // and device option 2 reads "0".
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertEquals("ADMIN", MyContext.SELECTED_OPERATOR_ID.getDescription());
        assertEquals("0", optionValue(2));
    }

    @Test
    public void registrationSavesTheKeyAndStaysUnregistered() throws Exception {
        // As on a device where the app may not read the phone's identifiers: the id comes from the stored seed.
        TelephonyManager phone = RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class);
        shadowOf(phone).setReadPhoneStatePermission(false);
        LoginActivity login = open(LoginActivity.class, launch());
        ((EditText) login.findViewById(R.id.loginPassword)).setText("3174");
        ((Button) login.findViewById(R.id.buttonLogin)).performClick();
        MainActivity main = open(MainActivity.class, shadowOf(login).getNextStartedActivity());

        shadowOf(main).clickMenuItem(R.id.actionRegisterKeyMainActivity);
        AppRegistrationActivity registration = open(AppRegistrationActivity.class, shadowOf(main).getNextStartedActivity());
        // The id shown on the registration screen must match Hash.getDeviceID() exactly, and it is
        // 36 characters long.
        assertEquals(36, Hash.getDeviceID().length());
        assertEquals(Hash.getDeviceID(), ((TextView) registration.findViewById(R.id.appId)).getText().toString());
        ((EditText) registration.findViewById(R.id.appKeyText1)).setText("ABCD");
        ((EditText) registration.findViewById(R.id.appKeyText2)).setText("EFGH");
        ((EditText) registration.findViewById(R.id.appKeyText3)).setText("IJKL");
        ((Button) registration.findViewById(R.id.buttonSave)).performClick();

        // The three key fields are joined in order with no separator, so ABCD, EFGH and IJKL are
        // saved as ABCDEFGHIJKL both in device option 0 and in Licence.txt under
        // MyConsts.EXTERNAL_PATH.
        assertEquals("ABCDEFGHIJKL", optionValue(0));
        assertEquals("ABCDEFGHIJKL", new String(Files.readAllBytes(new File(MyConsts.EXTERNAL_PATH + "Licence.txt").toPath())));
        // The made-up key is saved but not accepted, so the result label shows the KO text.
        assertEquals(registration.getString(R.string.registrationResultlabel_KO),
                ((TextView) registration.findViewById(R.id.registrationResultlabel)).getText().toString());
    }

    /**
     * Scans every device option for the given id and returns its value, or null when no option has
     * that id; if ids repeat, the first match wins.
     */
    private static String optionValue(int id) {
        for (DeviceOption option : DAL.getAllDeviceOption())
            if (option.getId() == id)
                return option.getValue();
        return null;
    }
}
