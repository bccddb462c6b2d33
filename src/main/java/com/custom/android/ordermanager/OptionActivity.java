/*
 * Hosts a settings screen that shows the device's network and version details and saves each user
 * choice through DAL as a device option or preference. onCreate wires the main panel: central
 * station address entry and lookup, database reset, exit, update download, direct-payment defaults
 * and layout toggles. showSettingsPanel switches between three panels; panel 2 builds the
 * payment-terminal exchange-mode controls. Besides DAL, several choices also write shared static
 * state: MyContext.CENTRAL_STATION_IP, MyContext.ONLY_DEPT and PaymentActivity.app2Payment.
 * Updating runs as a chain: startApkDownload, then ApkDownloadTask, then a storage-permission
 * check, then either a permission request whose callback restarts the download, or installAPK.
 */
package com.custom.android.ordermanager;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.Settings;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.method.DigitsKeyListener;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.custom.android.app2pay.App2Pay;
import com.custom.android.app2pay.dao.Flavour;
import com.custom.android.database.OptionItem;
import com.custom.android.log.LibLog;
import com.custom.android.multikus.CassaActivity;
import com.custom.android.multikus.HomeActivity;
import com.custom.android.terminal.communication.MacAddressInfo;
import com.custom.android.terminal.dao.TerminalCustomer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class OptionActivity extends Activity {

    /**
     * Request code for the runtime storage permission dialog used below Android R. Its result
     * comes back through onRequestPermissionsResult.
     */
    private static final int PERMISSION_REQUEST_CODE = 2296;
    /**
     * Request code for the all-files-access settings screen used on Android R and later. Its
     * result comes back through onActivityResult. It has the same value as
     * PERMISSION_REQUEST_CODE, but the two arrive through different callbacks, so each callback
     * only sees its own request.
     */
    private static final int MANAGE_EXTERNAL_STORAGE_REQUEST = 2296;

    /**
     * Builds the whole main panel in one pass. Every widget's initial state is read from DAL or
     * MyContext, and every listener writes changes straight back, so there is no separate save
     * step except for the IP field, which is only stored by the confirm button.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_option_new);

        //  *************************** MAC ADDRESS *****************************
        byte[] mac = MacAddressInfo.GetMacAddress();
        // Builds a colon-separated hex form of the MAC bytes. %02X prints a negative byte as its
        // unsigned value, so {0x0A, (byte)0xF0} becomes "0A:F0". The result stays empty when
        // GetMacAddress returns null.
        String mac_address = "";
        if (mac!=null) {
            for (int i = 0; i < mac.length; i++) {
                mac_address += String.format("%02X", mac[i]);
                if (i+1 < mac.length) mac_address += ":";
            }
            // Despite the view id, this label is given the SSID label text and the Wi-Fi name, not
            // the MAC; it is only set when a MAC was read.
            TextView macLabel = (TextView) findViewById(R.id.macAddressText);
            macLabel.setText(getResources().getString(R.string.ssidAddressLabel) + "\n" + NETCommunication.getWifiName());
        }


        //  *************************** CENTRAL IP ADDRESS **********************
        final EditText ipEditText = (EditText) findViewById(R.id.ipAddressText);
        ipEditText.setText(MyContext.CENTRAL_STATION_IP);
        // A single filter is installed, so setFilters below replaces any filters the layout
        // declared for this field.
        InputFilter[] filters = new InputFilter[1];

        // Only allow partial IPv4 addresses with octets up to 255
        filters[0] = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // Only insertions are checked (end > start); deletions always pass, even if they
                // leave a string the pattern would reject.
                if (end > start) {
                    String destTxt = dest.toString();
                    // Rebuilds the text as it would look after the edit, by splicing the inserted
                    // range into the current text between dstart and dend. This lets the check see
                    // the whole candidate rather than the single typed character.
                    String resultingTxt = destTxt.substring(0, dstart) + source.subSequence(start, end) + destTxt.substring(dend);
                    // Accepts one to four groups of 1–3 digits separated by dots, with a trailing
                    // dot allowed after any of the first three groups. So "192.168." passes while
                    // ".1", "1..2" and a fifth group fail. Returning "" drops the insertion.
                    if (!resultingTxt.matches ("^\\d{1,3}(\\." +
                            "(\\d{1,3}(\\." +
                            "(\\d{1,3}(\\." +
                            "(\\d{1,3})?)?)?)?)?)?")) {
                        return "";
                    } else {
                        // Java's split drops trailing empty strings, so "192.168." yields
                        // ["192","168"] and valueOf never sees an empty part.
                        String[] splits = resultingTxt.split("\\.");
                        for (String split : splits) {
                            // Rejects any octet above 255. For example, typing "6" after "25"
                            // gives "256", which is dropped, while "255" is kept.
                            if (Integer.valueOf(split) > 255) {
                                return "";
                            }
                        }
                    }
                }
                // Returning null tells the framework to keep the inserted text unchanged.
                return null;
            }

        };

        ipEditText.setFilters(filters);


        //  *************************** BUTTON ACTIONS ************************
        Button updateButton = (Button) findViewById(R.id.bt_update);
        // Refreshes the network label, then asks the central station for its address in the
        // background. On success CentralAddressTask writes the result into the IP field, but
        // nothing is saved until the confirm button.
        updateButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                showMacInfo(OptionActivity.this);
                (new CentralAddressTask(OptionActivity.this)).execute();
            }
        });

        Button factoryReset = (Button) findViewById(R.id.buttonFactoryReset);
        factoryReset.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                AlertDialog.Builder alert = new AlertDialog.Builder(OptionActivity.this);
                alert.setIcon(android.R.drawable.ic_dialog_alert);
                alert.setTitle(R.string.confirmDialogTitle);
                alert.setMessage(R.string.confirmResetDBMessage);
                alert.setCancelable(false);
                // Writes the registration key (option 0) and the current central IP (option 1)
                // back after the reset. They go into the freshly reset database whether or not the
                // reset reported success; only the toast depends on done.
                alert.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id) {
                        boolean done = DAL.resetDatabase();
                        DAL.updateDeviceOption(0, Hash.getRegistrationKey());
                        DAL.updateDeviceOption(1, MyContext.CENTRAL_STATION_IP);
                        if (done)
                            Toast.makeText(OptionActivity.this, getString(R.string.dbResetDone), Toast.LENGTH_LONG).show();
                    }
                });

                alert.setNegativeButton(R.string.no, null);
                alert.show();
            }
        });

        Button buttonKillApp = (Button)findViewById(R.id.buttonKillApp);
        buttonKillApp.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                AlertDialog.Builder alert = new AlertDialog.Builder(OptionActivity.this);
                alert.setIcon(android.R.drawable.ic_dialog_alert);
                alert.setTitle(R.string.confirmDialogTitle);
                alert.setMessage(R.string.confirmExitMessage);
                alert.setCancelable(false);
                // Stops the terminal service, then returns to LoginActivity with CLEAR_TOP and an
                // EXIT extra set to true, so activities above it in the task are cleared.
                alert.setPositiveButton(R.string.yes, new
                        DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                NETCommunication.StopTerminalService();
                                Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                intent.putExtra("EXIT", true);
                                startActivity(intent);
                            }
                        });
                alert.setNegativeButton(R.string.no, null);
                alert.show();
            }
        });

        final Button buttonUpdate = (Button)findViewById(R.id.buttonUpdate);
        buttonUpdate.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                triggerApkUpdate(OptionActivity.this);
            }
        });

        // Hides the update button when the string form of Flavour.PAX equals the literal checked
        // here.
        if ("acme".equals(Flavour.PAX.toString())) {
            buttonUpdate.setVisibility(View.GONE);
        }

        Button buttonConfirm = (Button)findViewById(R.id.buttonConfirm);
        buttonConfirm.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // The typed IP is only committed here: it goes into MyContext and is persisted as
                // device option 1.
                MyContext.CENTRAL_STATION_IP = ipEditText.getText().toString();
                DAL.updateDeviceOption(1, MyContext.CENTRAL_STATION_IP);

                // The caller identifies itself with the PREVIOUS_ACTIVITY_ID extra; a missing
                // extra reads as 0.
                int activityIDCaller = getIntent().getIntExtra("PREVIOUS_ACTIVITY_ID", 0);

                // Sync is skipped when the IP still equals the default address string, compared
                // case-insensitively. Otherwise caller 0 syncs MainActivity, 20 syncs HomeActivity
                // and 30 syncs CassaActivity; any other id syncs nothing and the screen just
                // closes.
                if (!MyContext.CENTRAL_STATION_IP.equalsIgnoreCase(getString(R.string.ipAddressDefault))) {
                    if (activityIDCaller == 0) MainActivity.getMainInstance().syncronizeAllData();
                    else if (activityIDCaller == 20) HomeActivity.getMainInstance().syncronizeAllData();
                    else if (activityIDCaller == 30) CassaActivity.getInstance().syncronizeAllData();
                }
                OptionActivity.this.finish();
            }
        });

        Button buttonCancel = (Button)findViewById(R.id.buttonCancel);
        buttonCancel.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                OptionActivity.this.finish();
            }
        });

        // Starts on the main panel. Until this call the three panel layouts keep whatever
        // visibility the layout file gave them.
        showSettingsPanel(0);

        Button buttonMoreInfo = (Button)findViewById(R.id.buttonMoreInfo);
        buttonMoreInfo.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                selectSettingsPanel(OptionActivity.this, 1);
            }
        });

        Button btGoMain = (Button)findViewById(R.id.bt_GoMain);
        btGoMain.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                selectSettingsPanel(OptionActivity.this, 0);
            }
        });


        // Both version lines use the versionLabel2 prefix. The second line also appends the
        // database integrity check as the text "true" or "false".
        TextView versionText = (TextView)findViewById(R.id.version_txt);
        versionText.setText(getText(R.string.versionLabel2) + " " + getAppVersionName());

        TextView databaseText = (TextView)findViewById(R.id.database_txt);
        databaseText.setText(getText(R.string.versionLabel2) + " " + DAL.getVersion() + "\n" +
                getText(R.string.versionLabel3) + " " + String.valueOf(DAL.isDatabaseIntegrityOk()));

        TextView macText = (TextView)findViewById(R.id.mac_txt);
        macText.setText(mac_address);

        TextView wifiText = (TextView)findViewById(R.id.wifi_txt);
        wifiText.setText(NETCommunication.getWifiName());

        Button buttonOtherOpt = (Button)findViewById(R.id.buttonOtherOpt);
        buttonOtherOpt.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                selectSettingsPanel(OptionActivity.this, 2);
            }
        });

        Button btGoMain2 = (Button)findViewById(R.id.bt_GoMain2);
        btGoMain2.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                selectSettingsPanel(OptionActivity.this, 0);
            }
        });

        // The two department checkboxes behave as a radio pair. This sets the initial pair from
        // MyContext.ONLY_DEPT, and each click handler below forces its own box on and the other
        // off.
        updateDeptToggle(MyContext.ONLY_DEPT);
        CheckBox seekBtn = (CheckBox)findViewById(R.id.seekBarCheckCustomDept);
        seekBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Because this handler re-checks its own box, clicking an already checked box
                // leaves it checked instead of clearing both.
                MyContext.ONLY_DEPT = false;
                ((CheckBox)findViewById(R.id.seekBarCheckCustomDept)).setChecked(true);
                ((CheckBox)findViewById(R.id.seekBarCheckOnlyDept)).setChecked(false);

                //Salva la preferenza
                String prefValue = MyContext.ONLY_DEPT ? "1" : "0";
                // Persists ONLY_DEPT as "1" or "0" through the string-keyed updateDeviceOption, in
                // the same step as the in-memory flag.
                DAL.updateDeviceOption("ONLY_DEPT", prefValue);
            }
        });

        CheckBox seekBtn2 = (CheckBox)findViewById(R.id.seekBarCheckOnlyDept);
        seekBtn2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same handling as the custom-department box, with the flag and the checked states
                // reversed.
                MyContext.ONLY_DEPT = true;
                ((CheckBox)findViewById(R.id.seekBarCheckCustomDept)).setChecked(false);
                ((CheckBox)findViewById(R.id.seekBarCheckOnlyDept)).setChecked(true);

                //Salva la preferenza
                String prefValue = MyContext.ONLY_DEPT ? "1" : "0";
                DAL.updateDeviceOption("ONLY_DEPT", prefValue);
            }
        });

        // Customer & paymenttype pagamento diretto list
        OptionItem customerItem = DAL.getDirectPaymentDefaultCustomer(this);
        // Both defaults are read once here only to show their labels; the pickers below write new
        // choices directly as preferences.
        OptionItem paymenttypeItem = DAL.getDirectPaymentDefaultPaymentType(this);

        TextViewPointed customerTVP = (TextViewPointed) findViewById(R.id.customerDefaultDirectPay);
        customerTVP.setText(customerItem.getLabel_res());

        ((CheckBox) findViewById(R.id.mainPageCommands)).setChecked(DAL.getPreferenceValueI("MAIN_PAGE") == 1);
        ((CheckBox) findViewById(R.id.mainPageCommands)).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                //Salva la preferenza
                DAL.updateDevicePreference("MAIN_PAGE", ((CheckBox)findViewById(R.id.mainPageCommands)).isChecked() ? "1" : "0");
            }
        });


        // Builds the customer picker each time it is tapped, so it reflects the current customer
        // list from DAL.getCustomers(0).
        customerTVP.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                List<TerminalCustomer> customerList = DAL.getCustomers(0);

                List<String> _customerList = new ArrayList<String>();
                // Entry 0 is a "none" entry, which shifts every customer down by one position
                // relative to customerList.
                _customerList.add(OptionActivity.this.getResources().getString(R.string.none));
                for (final TerminalCustomer c : customerList) {
                    _customerList.add(c.Description);
                }
                final List<String> labelList = _customerList;
                final ArrayAdapter<String> itemsAdapter = new ArrayAdapter<String>(OptionActivity.this, R.layout.select_dialog_item_bluetext_center,
                        _customerList);

                ContextThemeWrapper ctw = new ContextThemeWrapper(OptionActivity.this, android.R.style.Theme_DeviceDefault_Light_Dialog);
                AlertDialog.Builder builder = new AlertDialog.Builder(ctw);

                builder.setAdapter(itemsAdapter, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        ((TextViewPointed)OptionActivity.this.findViewById(R.id.customerDefaultDirectPay)).setText(labelList.get(which));
                        // Maps the picked position back to a customer. which 0 stores "0", and
                        // which 3 stores the Id_Customer of customerList.get(2), because of the
                        // leading "none" entry.
                        DAL.updateDevicePreference("DIRECT_PAYMENT_DEFAULT_CUSTOMER", "" + (which == 0 ? 0 : customerList.get(which - 1).Id_Customer));

                    }
                });

                // Create the alert dialog and show it
                builder.create().show();
            }
        });

        final CheckBox checkBoxIsFiscal = ((CheckBox) findViewById(R.id.isFiscalPrint));

        // A stored value of 1 means checked; any other value, including one never set, shows
        // unchecked.
        int isFiscal = DAL.getPreferenceValueI("DIRECT_PAYMENT_IS_FISCAL");

        checkBoxIsFiscal.setChecked(isFiscal == 1);
        checkBoxIsFiscal.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                //Salva la preferenza
                String isFiscalLabel = "DIRECT_PAYMENT_IS_FISCAL";
                String isFiscalValue = checkBoxIsFiscal.isChecked() ? "1" : "0";
                DAL.updateDevicePreference(isFiscalLabel, isFiscalValue);
            }
        });

        TextViewPointed typeTVP = (TextViewPointed) findViewById(R.id.typeDefaultDirectPay);
        typeTVP.setText(paymenttypeItem.getLabel_res());

        typeTVP.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                // Unlike the customer picker, this list has no extra leading entry, so the picked
                // position itself is stored as the preference value.
                final List<String> labelList = DAL.getDirectPaymentPaymentTypeLabelList(OptionActivity.this);
                final ArrayAdapter<String> itemsAdapter = new ArrayAdapter<String>(OptionActivity.this, R.layout.select_dialog_item_bluetext_center, labelList);

                ContextThemeWrapper ctw = new ContextThemeWrapper(OptionActivity.this, android.R.style.Theme_DeviceDefault_Light_Dialog);
                AlertDialog.Builder builder = new AlertDialog.Builder(ctw);

                builder.setAdapter(itemsAdapter, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        ((TextViewPointed)OptionActivity.this.findViewById(R.id.typeDefaultDirectPay)).setText(labelList.get(which));
                        DAL.updateDevicePreference("DIRECT_PAYMENT_DEFAULT_PAYMENT_TYPE", "" + which);

                    }
                });

                // Create the alert dialog and show it
                builder.create().show();
            }
        });

        // For any non-zero config type the direct-payment section is hidden, and the general
        // options title is shown together with the LAYOUT_MANCINO and VIRGOLA_AUTO toggles.
        if (DAL.getConfigType() != 0) {
            findViewById(R.id.ll_directpay).setVisibility(View.GONE);

            final CheckBox seekCheckLayoutMancino = ((CheckBox)findViewById(R.id.seekBarCheckLayoutMancino));

            ((TextView)findViewById(R.id.title_opzioni_generali)).setVisibility(View.VISIBLE);
            ((LinearLayout)findViewById(R.id.layout_mancino)).setVisibility(View.VISIBLE);
            // Each of the two toggles loads as checked only when its stored value is 1, and writes
            // "1" or "0" on every click.
            int isMancin = DAL.getPreferenceValueI("LAYOUT_MANCINO");
            seekCheckLayoutMancino.setChecked(isMancin == 1);
            seekCheckLayoutMancino.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    //Salva la preferenza
                    String mancinoLabel = "LAYOUT_MANCINO";
                    String mancinoValue = seekCheckLayoutMancino.isChecked() ? "1" : "0";
                    DAL.updateDevicePreference(mancinoLabel, mancinoValue);
                }
            });

            final CheckBox seekCheckVirgolaAuto = ((CheckBox)findViewById(R.id.seekBarCheckVirgolaAuto));

            ((TextView)findViewById(R.id.title_opzioni_generali)).setVisibility(View.VISIBLE);
            ((LinearLayout)findViewById(R.id.virgola_auto)).setVisibility(View.VISIBLE);
            int isVirgolaAuto = DAL.getPreferenceValueI("VIRGOLA_AUTO");
            seekCheckVirgolaAuto.setChecked(isVirgolaAuto == 1);
            seekCheckVirgolaAuto.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    //Salva la preferenza
                    String virgolaLabel = "VIRGOLA_AUTO";
                    String virgolaValue = seekCheckVirgolaAuto.isChecked() ? "1" : "0";
                    DAL.updateDevicePreference(virgolaLabel, virgolaValue);
                }
            });
        }
    }

    /**
     * Sets the department checkbox pair from a flag: false checks the custom-department box, true
     * checks the only-department box. It does not persist anything.
     */
    public final void updateDeptToggle(boolean onlyDept) {
        if (!onlyDept) {
            ((CheckBox)findViewById(R.id.seekBarCheckCustomDept)).setChecked(true);
            ((CheckBox)findViewById(R.id.seekBarCheckOnlyDept)).setChecked(false);
        } else {
            ((CheckBox)findViewById(R.id.seekBarCheckCustomDept)).setChecked(false);
            ((CheckBox)findViewById(R.id.seekBarCheckOnlyDept)).setChecked(true);
        }
    }




    /**
     * Hides all three panels first, then shows the selected one: 0 main, 1 details, 2 other. Any
     * other value leaves every panel hidden.
     */
    public final void showSettingsPanel(int selection) {
        ((LinearLayout)findViewById(R.id.main_settings)).setVisibility(View.GONE);
        ((LinearLayout)findViewById(R.id.det_settings)).setVisibility(View.GONE);
        ((LinearLayout)findViewById(R.id.other_settings)).setVisibility(View.GONE);

        if (selection == 0) {
            ((LinearLayout)findViewById(R.id.main_settings)).setVisibility(View.VISIBLE);
        } else if (selection == 1) {
            ((LinearLayout)findViewById(R.id.det_settings)).setVisibility(View.VISIBLE);
        } else if (selection == 2) {
            ((LinearLayout)findViewById(R.id.other_settings)).setVisibility(View.VISIBLE);

            // Rebuilt each time panel 2 is shown, so the exchange-mode controls re-read their
            // preferences from DAL on every visit.
            setupExchangeModeSpinner();
        }
    }

    /**
     * Static entry point used by the click handlers; it just forwards to the instance.
     */
    public static void showMacInfo(OptionActivity instance) {
        instance.showMacAddress();
    }

    /**
     * Re-reads the MAC and, when one is available, rewrites the SSID label with the current Wi-Fi
     * name. The formatted address is built but only used as the non-null gate for that label
     * update.
     */
    public final void showMacAddress() {
        byte[] mac = MacAddressInfo.GetMacAddress();
        String mac_address = "";
        if (mac!=null) {
            for (int i = 0; i < mac.length; i++) {
                mac_address += String.format("%02X", mac[i]);
                if (i+1 < mac.length) mac_address += ":";
            }
            TextView macLabel = (TextView) findViewById(R.id.macAddressText);
            macLabel.setText(getResources().getString(R.string.ssidAddressLabel) + "\n" + NETCommunication.getWifiName());
        }
    }

    /**
     * Static entry point that starts the update download on the given activity.
     */
    public static void triggerApkUpdate(OptionActivity instance) {
        instance.startApkDownload();
    }

    /**
     * Static entry point that switches the visible settings panel on the given activity.
     */
    public static void selectSettingsPanel(OptionActivity instance, int selection) {
        instance.showSettingsPanel(selection);
    }

    /**
     * Starts one download attempt. Each call creates a new ApkDownloadTask, because an AsyncTask
     * instance can execute only once; this is also what the permission callbacks call to retry
     * after access is granted.
     */
    public final void startApkDownload() {

        String url = String.format("https://download.acme.example/sw/KUO/KeepUPOrder.apk");
        Log.w("KOM Update", "Download APK from " + url);

        ApkDownloadTask task = new ApkDownloadTask();
        task.setContext(this);
        // execute takes Object varargs, and a String[] is passed as that array itself, not
        // wrapped. That is why doInBackground can cast its params back to String[].
        task.execute(new String[]{url});
    }

    /**
     * On Android R and later, only all-files access counts. Below R, both read and write external
     * storage must be granted, so having one of them alone returns false.
     */
    public final boolean hasStoragePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            return Environment.isExternalStorageManager();
        } else {
            int readResult = ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_EXTERNAL_STORAGE);
            int writeResult = ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
            return readResult == PackageManager.PERMISSION_GRANTED && writeResult == PackageManager.PERMISSION_GRANTED;
        }
    }

    /**
     * On R and later, opens the per-app all-files-access settings screen for this package. If
     * launching it throws, it falls back to the general all-files-access screen. Below R, only
     * WRITE_EXTERNAL_STORAGE is requested.
     */
    public final void requestAllFilesAccess() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            try {
                Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                intent.addCategory("android.intent.category.DEFAULT");
                intent.setData(Uri.parse(String.format("package:%s", getApplicationContext().getPackageName())));
                startActivityForResult(intent, MANAGE_EXTERNAL_STORAGE_REQUEST);
            } catch (Exception e) {
                Intent intent2 = new Intent();
                intent2.setAction(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION);
                startActivityForResult(intent2, MANAGE_EXTERNAL_STORAGE_REQUEST);
            }
        } else {
            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE);
        }
    }

    /**
     * Runs when the user returns from the all-files-access settings screen. If access is now
     * granted, the download starts again; otherwise a toast asks for it. Nothing happens below
     * Android R.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == MANAGE_EXTERNAL_STORAGE_REQUEST) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                if (Environment.isExternalStorageManager()) {
                    startApkDownload();
                }
                else {
                    Toast.makeText(this, "Allow permission for storage access!", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Decides by re-checking hasStoragePermission instead of reading grantResults. Below R
        // that needs both read and write, so granting write alone does not restart the download.
        if (requestCode == PERMISSION_REQUEST_CODE && hasStoragePermission()) {
            startApkDownload();
        }
    }

 /**
  * Back closes this screen without saving the IP field, just like the cancel button.
  */
 @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.option, menu);
        return true;
    }

    /**
     * No menu items are handled here; every selection goes to the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        return super.onOptionsItemSelected(item);
    }





    /**
     * Looks up the central station address off the main thread, with a blocking progress dialog.
     * The fields are set in onPreExecute, so they are only valid once the task has been executed.
     */
    public class CentralAddressTask extends AsyncTask<Void, Void, String> {
        public Context context;
        public ProgressDialog progressDialog;
        public EditText ipEditText;

        public CentralAddressTask(Context c)
        {
            context = c;
        }


        @Override
        public String doInBackground(Void... arg0) {
            return NETCommunication.getCentralStationAddress();
        }


        /**
         * Closes the dialog, then picks one of three outcomes from the returned text: an error
         * marker, the default address (meaning the lookup failed), or an address to place in the
         * IP field.
         */
        @Override
        public void onPostExecute(String result)
        {
            super.onPostExecute(result);
            if (progressDialog != null) progressDialog.dismiss();
            if (result.contains("MAGIC_EXCEPTION")) {
                // Shows whatever follows the marker's length. This treats the marker as a prefix,
                // so "MAGIC_EXCEPTIONtimeout" displays "timeout".
                String msg = result.substring("MAGIC_EXCEPTION".length());
                Toast.makeText(OptionActivity.this, msg, Toast.LENGTH_LONG).show();
            } else if (result.equalsIgnoreCase(context.getString(R.string.ipAddressDefault))) {
                Toast.makeText(OptionActivity.this, context.getString(R.string.error_getcentralstationaddress), Toast.LENGTH_LONG).show();
            } else {
                ipEditText.setText(result);
            }
        }


        @Override
        public void onPreExecute()
        {
            super.onPreExecute();
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage(context.getText(R.string.waitingLabel));
            progressDialog.setCancelable(false);
            progressDialog.show();

            // Looks the field up here on the UI thread, so onPostExecute can write the result into
            // it.
            ipEditText = (EditText) findViewById(R.id.ipAddressText);

        }

    }




    /**
     * Keeps the network name and signal bar refreshed while it runs. It has no result and no work
     * in its pre- and post-execute steps.
     */
    public class WifiSignalTask extends AsyncTask<Void, Void, Void> {

        public Context context;

        public WifiSignalTask(Context c)
        {
            context = c;
        }

        @Override
        public Void doInBackground(Void... arg0) {
            final TextView networkName = (TextView)findViewById(R.id.networkName);
            final ProgressBar signalBar = (ProgressBar)findViewById(R.id.progressBarSignalLevel);

            // Starts a Timer that fires immediately and then every 500 ms. Each tick posts the
            // view updates to the UI thread, because TextView and ProgressBar may only be changed
            // there. The Timer keeps running after doInBackground returns.
            new Timer().schedule(new TimerTask() {

                @Override
                public void run() {

                    runOnUiThread(new Runnable()		{

                        @Override
                        public void run() {

                            networkName.setText(NETCommunication.getWifiName());
                            // Passes the bar's maximum so the returned level is on the same scale
                            // as the bar.
                            signalBar.setProgress(NETCommunication.getWifiSignalLevel(signalBar.getMax()));

                        }
                    });

                }
            }, 0, 500);


            return null;
        }


        @Override
        public void onPostExecute(Void result)
        {
            super.onPostExecute(result);



        }


        @Override
        public void onPreExecute()
        {
            super.onPreExecute();

        }

    }

    /**
     * Raw AsyncTask that downloads the update to a fixed file and then either installs it, asks
     * for storage access, or reports an error. downloadOk carries the outcome from the background
     * thread to onPostExecute.
     */
    public class ApkDownloadTask extends AsyncTask
    {
        public Context context;
        /**
         * Created when the task is constructed, bound to the enclosing activity rather than to
         * context.
         */
        public ProgressDialog progressDialog = new ProgressDialog(OptionActivity.this);
        private boolean downloadOk = false;
        public void setContext(Context context){
            this.context = context;
        }

        /**
         * Downloads the URL in params[0] into UtilityRT.apk under /sdcard/Download/. Any exception
         * is logged and leaves downloadOk false, so a partial file never reaches installAPK.
         */
        public Void downloadFile(String... params) {
            HttpURLConnection c = null;
            FileOutputStream fos = null;
            InputStream is = null;
            try {
                URL url = new URL(params[0]);

                c = (HttpURLConnection) url.openConnection();
                c.setRequestMethod("GET");
                c.setDoOutput(false);
                c.connect();

                Log.w("KOM Update", "Save APK on " + "/sdcard/Download/");

                // mkdirs is called every time, and its result is ignored when the directory
                // already exists.
                File file = new File("/sdcard/Download/");
                file.mkdirs();

                File outputFile = new File(file, "UtilityRT.apk");
                // An earlier copy is removed first, so the stream below writes a new file instead
                // of appending to the old one.
                if (outputFile.exists()) {
                    Log.w("KOM Update", "Delete old UtilityRT.apk file" + "/sdcard/Download/");
                    outputFile.delete();
                }

                fos = new FileOutputStream(outputFile);

                is = c.getInputStream();

                // Copies in 1 KB chunks until read returns -1, and logs every chunk written.
                byte[] buffer = new byte[1024];
                int len1 = 0;
                while ((len1 = is.read(buffer)) != -1) {
                    Log.w("KOM Update", String.format("Write %d data on UtilityRT.apk file", len1) + "/sdcard/Download/");
                    fos.write(buffer, 0, len1);
                }
                fos.close();
                is.close();
                // Set only after the whole body has been copied and both streams closed without an
                // exception.
                downloadOk = true;

            } catch (Exception e) {
                Log.e("UpdateAPP", "Update error! " + e.getMessage());
            } finally {
                // Closes again on every path, including after an exception partway through. Each
                // close is guarded on its own, so one failure cannot skip the other or the
                // disconnect.
                try { if (fos != null) fos.close(); } catch (Exception ignore) { }
                try { if (is != null) is.close(); } catch (Exception ignore) { }
                if (c != null) c.disconnect();
            }
            return null;
        }
        /**
         * Runs on the UI thread after the download attempt. Storage permission is checked before
         * downloadOk, so a download that failed for lack of access leads to a permission request,
         * and the permission callbacks then call startApkDownload again.
         */
        @Override
        public void onPostExecute(Object unused) {
            if (progressDialog.isShowing()) progressDialog.dismiss();
            OptionActivity.this.getPackageManager();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                try {
                    Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
                    m.invoke(null);
                }
                catch (Exception ignore) {  }
            }

            if (!hasStoragePermission()) {
                requestAllFilesAccess();
            } else if (!downloadOk) {
                Toast.makeText(OptionActivity.this, "Update error!", Toast.LENGTH_LONG).show();
            } else {
                installAPK(context);
            }
        }

        @Override
        public void onPreExecute()
        {
             progressDialog.setMessage("Please wait...");
             progressDialog.show();
        }

        /**
         * Runs downloadFile on the worker thread; its outcome reaches onPostExecute only through
         * downloadOk.
         */
        @Override
        public Object doInBackground(Object[] params) {
            downloadFile((String[])params); return null;
        }
    }

    /**
     * Opens the system package installer for UtilityRT.apk in the public Downloads directory. The
     * FileProvider authority is the app's package name plus ".provider", so a provider with that
     * authority must be declared for getUriForFile to succeed.
     */
    public void installAPK(Context context) {
        String filePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "//UtilityRT.apk";
        File file = new File(filePath);
        Uri apkUri = Uri.fromFile(file);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri contentUri = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName()  + ".provider", file);

        // Above API 26 the intent carries the content URI; on 26 and below it carries the file
        // URI, which is why onPostExecute relaxes StrictMode before this runs.
        intent.setDataAndType(Build.VERSION.SDK_INT > Build.VERSION_CODES.O ? contentUri : apkUri, "application/vnd.android.package-archive");

        List<ResolveInfo> resInfoList = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        // Explicitly grants read and write on the content URI to every activity that can handle
        // the install intent.
        for (ResolveInfo resolveInfo : resInfoList) context.grantUriPermission(resolveInfo.activityInfo.packageName, contentUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);

        // NEW_TASK lets the installer start as a task of its own. The grant flags give the chosen
        // handler access to the URI.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        startActivity(intent);
    }

    /**
     * Returns true when a package with the name passed to getPackageInfo is installed, and false
     * when the lookup throws NameNotFoundException.
     */
    public boolean servicePresent(Context context) {
        PackageManager packageManager = context.getPackageManager();
        try {
            packageManager.getPackageInfo("biz.custom.pay", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return false;
    }


    /**
     * Callback for the external terminal's port dialog: newVal is the dialog's EditText. The raw
     * text, without any range check, is shown in the row and stored as
     * EXTERNAL_PAYMENT_PAX_P17_PORT.
     */
    public static void checkAndExecutePaxP17PortMethod(TextView textToUpdate, View newVal) {

        String value = ((EditText) newVal).getText().toString();
        textToUpdate.setText(value);
        DAL.updateDevicePreference("EXTERNAL_PAYMENT_PAX_P17_PORT", value);
    }

    /**
     * Callback for the IP row of the external terminal panel. The raw text, without the octet
     * checks used for the central IP, is shown and stored under EXTERNAL_PAYMENT_PAX_P17_IP.
     */
    public static void checkAndExecuteNexiIpPosMethod(TextView textToUpdate, View newVal) {

        String value = ((EditText) newVal).getText().toString();
        textToUpdate.setText(value);
        DAL.updateDevicePreference("EXTERNAL_PAYMENT_PAX_P17_IP", value);
    }

    /**
     * The checkAndExecute* methods below forward a checkbox change to the matching set* method,
     * which persists it as "1" or "0".
     */
    public static void checkAndExecutePaxP17UserCopyMethod(CompoundButton p, boolean isChecked) {

        setPaxP17UserCopy(p, isChecked);
    }

    public static void checkAndExecutePaxP17Method(CompoundButton p, boolean isChecked) {

        setPaxP17Enabled(p, isChecked);
    }

    public static void setPaxP17UserCopy(CompoundButton p, boolean isChecked) {
        DAL.updateDevicePreference("EXTERNAL_PAYMENT_PAX_P17_USER_COPY", isChecked ? "1" : "0");
    }

    public static void checkAndExecutePaxAndroidUserCopyMethod(CompoundButton p, boolean isChecked) {

        setPaxAndroidUserCopy(p, isChecked);
    }

    public static void checkAndExecutePaxAndroidMethod(CompoundButton p, boolean isChecked) {

        setPaxAndroidEnabled(p, isChecked);
    }

    public static void checkAndExecuteNexiA2AMerchantCopyMethod(CompoundButton p, boolean isChecked) {

        setNexiA2AMerchantCopy(p, isChecked);
    }

    public static void checkAndExecuteNexiA2AMethod(CompoundButton p, boolean isChecked) {

        setNexiA2AEnabled(p, isChecked);
    }

    public static void setPaxP17Enabled(CompoundButton p, boolean isChecked) {
        DAL.updateDevicePreference("EXTERNAL_PAYMENT_PAX_P17", isChecked ? "1" : "0");
    }

    /**
     * Persists the flag, and builds or clears the PAX App2Pay in the shared PaymentActivity field.
     * If the constructor throws, the stack trace is printed and the field keeps its previous
     * value.
     */
    public static void setPaxAndroidEnabled(CompoundButton p, boolean isChecked) {
        DAL.updateDevicePreference("EXTERNAL_PAYMENT_PAX_AND", isChecked ? "1" : "0");

        if (isChecked) {
            try {
                PaymentActivity.app2Payment = new App2Pay(App2Pay.APP_TYPE.PAX);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        else PaymentActivity.app2Payment = null;
    }

    /**
     * Checking also builds a PAX App2Pay. Unchecking clears the shared field only when
     * EXTERNAL_PAYMENT_PAX_AND is not 1, so an enabled PAX integration keeps its instance.
     */
    public static void setPaxAndroidUserCopy(CompoundButton p, boolean isChecked) {
        DAL.updateDevicePreference("EXTERNAL_PAYMENT_PAX_AND_USER_COPY", isChecked ? "1" : "0");

        if (isChecked) {
            try {
                PaymentActivity.app2Payment = new App2Pay(App2Pay.APP_TYPE.PAX);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        else if (DAL.getPreferenceValueI("EXTERNAL_PAYMENT_PAX_AND") != 1) PaymentActivity.app2Payment = null;
    }

    /**
     * Builds a NEXIA2A App2Pay when checked. Unchecking clears the shared field whichever type it
     * currently holds.
     */
    public static void setNexiA2AEnabled(CompoundButton p, boolean isChecked) {
        DAL.updateDevicePreference("EXTERNAL_PAYMENT_NEXI_A2A", isChecked ? "1" : "0");

        if (isChecked) {
            try {
                PaymentActivity.app2Payment = new App2Pay(App2Pay.APP_TYPE.NEXIA2A);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        else PaymentActivity.app2Payment = null;
    }

    public static void setNexiA2AMerchantCopy(CompoundButton p, boolean isChecked) {
        DAL.updateDevicePreference("EXTERNAL_PAYMENT_NEXI_A2A_MERCHANT_COPY", isChecked ? "1" : "0");
    }

    //******************** GESTIONE MODALITA' ESERCIZIO

    public final void setupExchangeModeSpinner() {

        // Replaces any listener left from an earlier visit with a no-op before the adapter and
        // selection are reset below.
        if ((Spinner) findViewById(R.id.spinner_pos_exchange_mode) != null) {
            ((Spinner) findViewById(R.id.spinner_pos_exchange_mode)).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long l) {}

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {}
            });
        }

        // Offers two modes normally and three when Nexi smartpos is activated. The spinner
        // position is the value stored in EXTERNAL_PAYMENT_SELECTED.
        String[] exchangeModesList = !DAL.getAttivazioneNexiSmartpos() ?
                new String[]{"ACME PAY PROTOCOLLO 17",
                        "ACME PAY APP2APP"} :
                new String[]{"ACME PAY PROTOCOLLO 17",
                        "ACME PAY APP2APP",
                        "SOFT POS"};
        final ArrayAdapter<String> exchangeModesListAdapter = new ArrayAdapter<String>(this, R.layout.keepup_spinner_item, exchangeModesList);
        ((Spinner) findViewById(R.id.spinner_pos_exchange_mode)).setAdapter(exchangeModesListAdapter);

        // A stored 2 has no entry in the two-item list, so position 0 is selected instead. The
        // stored value itself is left unchanged here.
        if (!DAL.getAttivazioneNexiSmartpos() && DAL.getPreferenceValueI("EXTERNAL_PAYMENT_SELECTED") == 2) ((Spinner) findViewById(R.id.spinner_pos_exchange_mode)).setSelection(0);
        else ((Spinner) findViewById(R.id.spinner_pos_exchange_mode)).setSelection(DAL.getPreferenceValueI("EXTERNAL_PAYMENT_SELECTED"));

        // Shows the panel for the stored mode: 0 the PAX external panel, 1 the PAX Android panel,
        // 2 the Nexi A2A panel. No panel is hidden first here.
        switch (DAL.getPreferenceValueI("EXTERNAL_PAYMENT_SELECTED")) {
            case 0:
                findViewById(R.id.incPosExchangePaxExternal).setVisibility(View.VISIBLE);
                break;
            case 1:
                findViewById(R.id.incPosExchangePaxAndroid).setVisibility(View.VISIBLE);
                break;
            case 2:
                findViewById(R.id.incPosExchangeNexiA2A).setVisibility(View.VISIBLE);
                break;
        }

        ((Spinner) findViewById(R.id.spinner_pos_exchange_mode)).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                // Ignores a selection equal to the stored mode. This covers the setSelection made
                // above, so restoring the spinner does not rewrite preferences or untick the
                // boxes.
                if (i == DAL.getPreferenceValueI("EXTERNAL_PAYMENT_SELECTED")) return;

                // Both branches save the new mode, hide all three panels and untick the two PAX
                // enable boxes. They differ only in that the branch used when Nexi smartpos is
                // active can also show the Nexi A2A panel.
                if (!DAL.getAttivazioneNexiSmartpos()) {
                    DAL.updateDevicePreference("EXTERNAL_PAYMENT_SELECTED", "" + i);

                    OptionActivity.this.findViewById(R.id.incPosExchangePaxAndroid).setVisibility(View.GONE);
                    OptionActivity.this.findViewById(R.id.incPosExchangePaxExternal).setVisibility(View.GONE);
                    OptionActivity.this.findViewById(R.id.incPosExchangeNexiA2A).setVisibility(View.GONE);

                    // performClick toggles the box and fires its change listener, so turning one
                    // off also persists "0". For PAX Android it also clears
                    // PaymentActivity.app2Payment. Example: moving from mode 1 to 0 with PAX
                    // Android on stores "0" and nulls the shared field.
                    CheckBox paxExternalCheckBox = OptionActivity.this.findViewById(R.id.seekBarCheckPaxExternal);
                    if (paxExternalCheckBox.isChecked()) paxExternalCheckBox.performClick();

                    CheckBox paxAndroidCheckBox = OptionActivity.this.findViewById(R.id.seekBarCheckPaxAndroid);
                    if (paxAndroidCheckBox.isChecked()) paxAndroidCheckBox.performClick();

                    // Without smartpos only positions 0 and 1 exist, so only those two panels can
                    // be shown here.
                    switch (i) {
                        case 0:
                            findViewById(R.id.incPosExchangePaxExternal).setVisibility(View.VISIBLE);
                            break;
                        case 1:
                            findViewById(R.id.incPosExchangePaxAndroid).setVisibility(View.VISIBLE);
                            break;
                    }
                } else {
                    DAL.updateDevicePreference("EXTERNAL_PAYMENT_SELECTED", "" + i);

                    OptionActivity.this.findViewById(R.id.incPosExchangePaxAndroid).setVisibility(View.GONE);
                    OptionActivity.this.findViewById(R.id.incPosExchangePaxExternal).setVisibility(View.GONE);
                    OptionActivity.this.findViewById(R.id.incPosExchangeNexiA2A).setVisibility(View.GONE);

                    CheckBox paxExternalCheckBox = OptionActivity.this.findViewById(R.id.seekBarCheckPaxExternal);
                    if (paxExternalCheckBox.isChecked()) paxExternalCheckBox.performClick();

                    CheckBox paxAndroidCheckBox = OptionActivity.this.findViewById(R.id.seekBarCheckPaxAndroid);
                    if (paxAndroidCheckBox.isChecked()) paxAndroidCheckBox.performClick();

                    switch (i) {
                        case 0:
                            findViewById(R.id.incPosExchangePaxExternal).setVisibility(View.VISIBLE);
                            break;
                        case 1:
                            findViewById(R.id.incPosExchangePaxAndroid).setVisibility(View.VISIBLE);
                            break;
                        case 2:
                            findViewById(R.id.incPosExchangeNexiA2A).setVisibility(View.VISIBLE);
                            break;
                    }

                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        ((CheckBox) findViewById(R.id.seekBarCheckPaxExternal)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            // Registered before the box is restored from EXTERNAL_PAYMENT_PAX_P17 just below. If
            // restoring changes the box's state, this listener fires and writes the same value
            // back.
            @Override
            public void onCheckedChanged(CompoundButton p, boolean isChecked) {
                checkAndExecutePaxP17Method(p, isChecked);
            }
        });
        ((CheckBox) findViewById(R.id.seekBarCheckPaxExternal)).setChecked(DAL.getPreferenceValueI("EXTERNAL_PAYMENT_PAX_P17") == 1 ? true : false);

        final TextView editIpTVPE = ((TextView)findViewById(R.id.tvIpPaxExternal));
        editIpTVPE.setText(DAL.getPreferenceValueS("EXTERNAL_PAYMENT_PAX_P17_IP"));
        // Tapping the row opens a numeric edit dialog. Confirming it updates both the row text and
        // the stored preference.
        findViewById(R.id.llIpPosPaxExternal).setOnClickListener(this::onIpPosClickPaxExternal);

        final TextView editPortTVPE = ((TextView)findViewById(R.id.tvPortPaxExternal));
        editPortTVPE.setText(DAL.getPreferenceValueS("EXTERNAL_PAYMENT_PAX_P17_PORT"));
        findViewById(R.id.llPortPosPaxExternal).setOnClickListener(this::onPortPosClickPaxExternal);

        ((CheckBox) findViewById(R.id.cbPaxExternalUserCopy)).setChecked(DAL.getPreferenceValueI("EXTERNAL_PAYMENT_PAX_P17_USER_COPY") == 1 ? true : false);
        ((CheckBox) findViewById(R.id.cbPaxExternalUserCopy)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton p, boolean isChecked) {
                checkAndExecutePaxP17UserCopyMethod(p, isChecked);
            }
        });

        ((CheckBox) findViewById(R.id.seekBarCheckPaxAndroid)).setChecked(DAL.getPreferenceValueI("EXTERNAL_PAYMENT_PAX_AND") == 1 ? true : false);
        ((CheckBox) findViewById(R.id.seekBarCheckPaxAndroid)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            // Attached after the box was set from EXTERNAL_PAYMENT_PAX_AND, so restoring the saved
            // state does not call setPaxAndroidEnabled or build an App2Pay; only later changes do.
            @Override
            public void onCheckedChanged(CompoundButton p, boolean isChecked) {
                checkAndExecutePaxAndroidMethod(p, isChecked);
            }
        });

        ((CheckBox) findViewById(R.id.cbPaxAndroidUserCopy)).setChecked(DAL.getPreferenceValueI("EXTERNAL_PAYMENT_PAX_AND_USER_COPY") == 1 ? true : false);
        ((CheckBox) findViewById(R.id.cbPaxAndroidUserCopy)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton p, boolean isChecked) {
                checkAndExecutePaxAndroidUserCopyMethod(p, isChecked);
            }
        });

        ((CheckBox) findViewById(R.id.seekBarCheckNexiExternal)).setChecked(DAL.getPreferenceValueI("EXTERNAL_PAYMENT_NEXI_A2A") == 1 ? true : false);
        ((CheckBox) findViewById(R.id.seekBarCheckNexiExternal)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton p, boolean isChecked) { checkAndExecuteNexiA2AMethod(p, isChecked); }
        });

        ((CheckBox) findViewById(R.id.cbNexiExternalMerchantCopy)).setChecked(DAL.getPreferenceValueI("EXTERNAL_PAYMENT_NEXI_A2A_MERCHANT_COPY") == 1 ? true : false);
        ((CheckBox) findViewById(R.id.cbNexiExternalMerchantCopy)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton p, boolean isChecked) {
                checkAndExecuteNexiA2AMerchantCopyMethod(p, isChecked);
            }
        });

        ((Spinner) findViewById(R.id.spNexiExternalPaymentCustomerCopy)).setSelection(DAL.getPreferenceValueI("EXTERNAL_PAYMENT_NEXI_A2A_CUSTOMER_COPY"));
        ((Spinner) findViewById(R.id.spNexiExternalPaymentCustomerCopy)).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Stores the selected position as the customer-copy value. The spinner's entries
                // come from its layout definition.
                DAL.updateDevicePreference("EXTERNAL_PAYMENT_NEXI_A2A_CUSTOMER_COPY", "" + i);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {}
        });
    }

    //******************** FINE GESTIONE MODALITA' ESERCIZIO


    public final void showEditDialog(final String val, String currentValue, final View.OnClickListener onClick) {
        // Shared dialog for the IP and port rows. It starts with the current value, and on confirm
        // hands the EditText itself to onClick, which reads and stores the text. Cancel stores
        // nothing.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle(val);
        final EditText newInput = new EditText(this);

        newInput.setText(currentValue);
        // The number input type plus a key listener for digits and '.' lets IPs be typed. A port
        // entry also accepts dots, because the same listener is used for both.
        newInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        newInput.setKeyListener(DigitsKeyListener.getInstance("0123456789."));

        alertDialog.setView(newInput);

        alertDialog.setPositiveButton(R.string.dialog_confirm,
                (dialog, which) -> {
                    onClick.onClick(newInput);
                    dialog.dismiss();
                });

        alertDialog.setNegativeButton(R.string.dialog_cancel,
                (dialog, which) -> {
                    dialog.dismiss();
                });

        alertDialog.show();
    }

    /**
     * Opens the port dialog prefilled from the row. The lambda passes the dialog's EditText on to
     * the port setter.
     */
    public final void onPortPosClickPaxExternal(View v) {
        final TextView editPortTVPE = ((TextView)findViewById(R.id.tvPortPaxExternal));
        showEditDialog(getString(R.string.pos_external_port),
                editPortTVPE.getText().toString(),
                input -> checkAndExecutePaxP17PortMethod(editPortTVPE, input));
    }

    /**
     * Same pattern for the IP row. The entered text is saved through
     * checkAndExecuteNexiIpPosMethod.
     */
    public final void onIpPosClickPaxExternal(View v) {
        final TextView editIpTVPE = ((TextView)findViewById(R.id.tvIpPaxExternal));
        showEditDialog(getString(R.string.pos_external_ip),
                editIpTVPE.getText().toString(),
                input -> checkAndExecuteNexiIpPosMethod(editIpTVPE, input));
    }

    /**
     * Returns the installed versionName. If this package cannot be found, the error is logged and
     * "" is returned, so the label shows only its prefix.
     */
    public final String getAppVersionName() {
        String versionName = "";
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_META_DATA);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            LibLog.WriteE(e.getMessage());
        }
        return versionName;
    }

}
