/*
 * Covers the password-guarded options screen, the amount keypad, and two screens opened directly.
 * home() launches the app, starts the service through the rule, can run a full sync from the login
 * screen, and then logs in. options() taps the settings tile and types the password into the
 * prompt. The tests check stored values through DAL's DeviceOption rows, looked up by id for
 * operator * or by description, or by opening the database file read-only. The After method
 * advances the main looper two seconds so MainActivity's guard has lapsed before the next test.
 */
package com.custom.android.ordermanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.custom.android.AppTestBase;
import com.custom.android.database.DeviceOption;
import com.custom.android.terminal.TerminalServiceRule;
import com.custom.android.terminal.TerminalClientService;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The settings behind their password, and the amount keypad; the two screens nothing opens. */
public class SettingsAndAmountKeypadTest extends AppTestBase {
    /**
     * Named spooler; home() starts it before the login screen opens.
     */
    @Rule
    public TerminalServiceRule spooler = new TerminalServiceRule();

    @After
    public void stopService() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // MainActivity's one-tap-a-second guard
    }

    @Test
    public void confirmingANewAddressSavesItAndRunsTheFullSync() throws Exception {
        startStation();
        MainActivity main = home(false);
        main.findViewById(R.id.showApplicationOptions).performClick();
        // 1234 is refused with a message and starts nothing; options() then types 0000, which
        // opens the options screen.
        password("1234");
        assertEquals(main.getString(R.string.passwordWrong), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertNull(started(main));
        OptionActivity options = options(main);

        EditText address = options.findViewById(R.id.ipAddressText);
        assertEquals("127.0.0.1", address.getText().toString());
        // setText replaces the text outright, while append goes through the field's input filter.
        // 300 is above an address part's range of 0 to 255, so the append is dropped.
        address.setText("10.0.0.");
        address.append("300"); // not an address: the field refuses it
        assertEquals("10.0.0.", address.getText().toString());
        address.setText("127.0.0.1");
        options.findViewById(R.id.buttonConfirm).performClick();
        assertTrue(options.isFinishing());
        // Option id 1 holds the address; id 0 is the key, as the factory-reset test reads it.
        assertEquals("127.0.0.1", option(1));
        // The sync is awaited by polling for up to twenty seconds, until the two rooms of the
        // started station's catalogue are stored.
        long end = System.currentTimeMillis() + 20000;
        while (DAL.getAllRooms().size() < 2 && System.currentTimeMillis() < end) {
            idle();
            Thread.sleep(50);
        }
        assertEquals(2, DAL.getAllRooms().size());
    }

    @Test
    public void theOptionsAreStoredAndShownAgain() throws Exception {
        // The first customer gets id 7 so the default-customer choice can be checked by id below.
        startStation().station.catalogue.customers.get(0).Id_Customer = 7; // Rossi Srl
        OptionActivity options = options(home(true));
        options.findViewById(R.id.seekBarCheckOnlyDept).performClick();
        assertTrue(MyContext.ONLY_DEPT);
        assertEquals("1", optionNamed("ONLY_DEPT"));

        options.findViewById(R.id.customerDefaultDirectPay).performClick();
        // Item 1 of the customer dialog turns out to be the customer given id 7, and item 3 of the
        // type dialog is the credit-card method. Reopening with the same intent shows that both
        // were stored.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        options.findViewById(R.id.typeDefaultDirectPay).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);

        options = open(OptionActivity.class, options.getIntent());
        assertEquals("Rossi Srl", ((TextView) options.findViewById(R.id.customerDefaultDirectPay)).getText().toString().trim());
        assertEquals(options.getString(R.string.payment_met_cc), ((TextView) options.findViewById(R.id.typeDefaultDirectPay)).getText().toString().trim());
        assertEquals(7, DAL.getPreferenceValueI("DIRECT_PAYMENT_DEFAULT_CUSTOMER"));
    }

    @Test
    public void factoryResetKeepsTheKeyAndTheAddress() throws Exception {
        startStation();
        launch();
        // The key option, id 0, gets a 12-character value before the reset so its survival can be
        // seen.
        DAL.updateDeviceOption(0, "ABCDEFGHIJKL");
        OptionActivity options = options(home(true));
        options.findViewById(R.id.buttonFactoryReset).performClick();
        // The positive button confirms the reset; idle() lets the toast post.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(options.getString(R.string.dbResetDone), ShadowToast.getTextOfLatestToast());
        SQLiteDatabase db = SQLiteDatabase.openDatabase(options.getDatabasePath("OrderManager.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        // Room is emptied, while options 0 and 1 survive.
        assertEquals(0, DatabaseUtils.queryNumEntries(db, "Room"));
        db.close();
        assertEquals("ABCDEFGHIJKL", option(0));
        assertEquals("127.0.0.1", option(1));
    }

    @Test
    public void closingTheAppStopsTheServiceAndEmptiesTheTask() throws Exception {
        OptionActivity options = options(home(false));
        AlarmManager alarms = RuntimeEnvironment.getApplication().getSystemService(AlarmManager.class);
        // Login leaves exactly one scheduled alarm, and closing the app must cancel it.
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
        options.findViewById(R.id.buttonKillApp).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent login = started(options);
        assertEquals(0, shadowOf(alarms).getScheduledAlarms().size());
        assertEquals(TerminalClientService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
        // Opened this way, the login screen finishes itself at once.
        assertTrue(open(LoginActivity.class, login).isFinishing());
        // The mask checks only FLAG_ACTIVITY_CLEAR_TOP, so other flags may be set as well.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }

    @Test
    public void amountKeypadReturnsCents() {
        launch();
        InputPriceActivity keypad = open(InputPriceActivity.class, new Intent(RuntimeEnvironment.getApplication(), InputPriceActivity.class));
        EditText amount = keypad.findViewById(R.id.txt_prelver_importo);
        // Typing 9x125m50 must leave 12,50 on screen, and the result extra then carries that value
        // in cents, 1250.
        type(keypad, "9x125m50");
        assertEquals("12,50", amount.getText().toString());
        keypad.findViewById(R.id.button_proceed).performClick();
        // The default of 0 makes a missing extra fail the check.
        assertEquals(1250L, shadowOf(keypad).getResultIntent().getLongExtra("result", 0));
    }

    @Test
    public void helpAndFilterPromptOpen() {
        launch();
        // Both screens open with a null intent, and each is checked only for showing its main
        // view.
        assertTrue(open(HelpActivity.class, null).findViewById(R.id.videoViewDaily_Tip).isShown());
        assertTrue(open(FilterPromptActivity.class, null).findViewById(R.id.editTextDialogUserInput).isShown());
    }

    // ------------------------------------------------------------------ helpers

    private MainActivity home(boolean sync) {
        // The order is launch, then the service, then the login screen. With sync set, syncAll
        // runs from the login screen before the password is typed.
        Intent first = launch();
        spooler.startAsTheSystemDoes();
        LoginActivity login = open(LoginActivity.class, first);
        if (sync) syncAll(login);
        ((EditText) login.findViewById(R.id.loginPassword)).setText("3174");
        login.findViewById(R.id.buttonLogin).performClick();
        return open(MainActivity.class, started(login));
    }

    /** The home's settings tile, then the password. */
    private static OptionActivity options(MainActivity main) {
        main.findViewById(R.id.showApplicationOptions).performClick();
        password("0000");
        return open(OptionActivity.class, started(main));
    }

    private static void password(String typed) {
        // The latest dialog is the password prompt only when this runs right after the settings
        // tile was tapped.
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) prompt.findViewById(R.id.editTextDialogUserInput)).setText(typed);
        // Here the prompt's negative button is the one that submits the password.
        prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
    }

    private static void type(InputPriceActivity keypad, String keys) {
        // Each character must match a view tag in the keypad window; a character with no matching
        // view makes findViewWithTag return null and the click throws.
        for (char c : keys.toCharArray())
            keypad.getWindow().getDecorView().findViewWithTag(String.valueOf(c)).performClick();
    }

    private static String option(int id) {
        // Only rows with operator id * count; the first match is returned, or null if there is
        // none.
        for (DeviceOption o : DAL.getAllDeviceOption())
            if (o.getId() == id && "*".equals(o.getOperatorID()))
                return o.getValue();
        return null;
    }

    private static String optionNamed(String description) {
        // Matches by description alone, for any operator; the first match is returned, or null if
        // there is none.
        for (DeviceOption o : DAL.getAllDeviceOption())
            if (description.equals(o.getDescription()))
                return o.getValue();
        return null;
    }
}
