/*
 * Runs the operator login screen: it loads the operator list and the device-wide options from DAL,
 * lets the user pick an operator from a dialog, checks the typed password and then opens
 * MainActivity. The operator lists and the selected and previous indexes are static, so they
 * outlive the activity; onSaveInstanceState marks the bundle so that a recreated activity reuses
 * the loaded lists instead of reading them again. On a successful login the chosen index is
 * written to the device option with id 2, which onCreate reads back on the next full load.
 */
package com.custom.android.ordermanager;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.InputType;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.ContextThemeWrapper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.custom.android.database.DatabaseHelper;
import com.custom.android.database.DeviceOption;
import com.custom.android.database.Operator;
import com.custom.android.kmon.utils.KMonServerCallback;
import com.custom.android.log.LibLog;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;

public class LoginActivity extends Activity
{
    public Context appContext;
    public long lastBackPressTime;

    //SPINNER SELECTION
    public static int selectedOperatorIndex = 0;
    /**
     * Set to the selected index each time onCreate runs; the login click compares against it to
     * detect an operator change.
     */
    public static int previousOperatorIndex = -1;
    /**
     * Built in the same order as operators, so a position in the name dialog also indexes
     * operators.
     */
    public static List<String> operatorNames;
    public static List<Operator> operators;
    public boolean passwordVisible = false;

    public static Context getAppContext(LoginActivity instance)
    {
        return instance.appContext;
    }

    public static boolean isPasswordVisible(LoginActivity instance)
    {
        return instance.passwordVisible;
    }

    public static boolean setPasswordVisible(LoginActivity instance, boolean passwordVisible)
    {
        instance.passwordVisible = passwordVisible;
        return instance.passwordVisible;
    }

    public static void showOperatorDialogFor(LoginActivity instance, TextView spinnerUserTxtView, List<String> operatorNames)
    {
        instance.showOperatorDialog(spinnerUserTxtView, operatorNames);
    }

    /**
     * Shows the names in a light device-default dialog; picking an item stores its position in the
     * static selectedOperatorIndex and copies that name into the given text view.
     */
    public final void showOperatorDialog(final TextView spinnerUserTxtView, final List<String> operatorNames)
    {
        final ArrayAdapter<String> NamesDataAdapter = new ArrayAdapter<String>(this, R.layout.select_dialog_item_bluetext_center, operatorNames);

        int master_theme = android.R.style.Theme_DeviceDefault_Light_Dialog;
        ContextThemeWrapper cw = new ContextThemeWrapper(this, master_theme);

        AlertDialog.Builder adb = new AlertDialog.Builder(cw);

        adb.setAdapter(NamesDataAdapter, new android.content.DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int item)
            {
                LoginActivity.setSelectedOperatorIndex(item);
                spinnerUserTxtView.setText(operatorNames.get(LoginActivity.selectedOperatorIndex));
            }
        });

        adb.create().show();
    }

    public static int getSelectedOperatorIndex()
    {
        return LoginActivity.selectedOperatorIndex;
    }

    public static int setSelectedOperatorIndex(int selectedOperatorIndex)
    {
        LoginActivity.selectedOperatorIndex = selectedOperatorIndex;
        return LoginActivity.selectedOperatorIndex;
    }

    public static int getPreviousOperatorIndex()
    {
        return LoginActivity.previousOperatorIndex;
    }


    public static List<String> getOperatorNames()
    {
        return operatorNames;
    }

    public static List<Operator> getOperators()
    {
        return operators;
    }

    /**
     * Blocks the calling thread until OK is pressed by running a nested Looper.loop. The handler
     * is bound to the calling thread's looper, so the OK click posts a message that this nested
     * loop dispatches; handleMessage throws the local exitSignal, which unwinds out of loop and is
     * swallowed here, while any other RuntimeException is rethrown.
     */
    public void showBlockingAlert(String title, String message)
    {
        final RuntimeException exitSignal = new RuntimeException();
        final Handler handler = new Handler()
        {
            @Override
            public void handleMessage(Message msg)
            {
                throw exitSignal; // Exit the loop
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setCancelable(false);
        builder.setNeutralButton("OK", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                // Exit Looper.loop below
                handler.sendMessage(handler.obtainMessage());
                dialog.dismiss();
            }
        });
        builder.show();

        try
        {
            Looper.loop(); // This method will return once handler.handleMessage is called above
        } catch (RuntimeException e)
        {
            if (e != exitSignal)
                throw e;
        }
    }

    @Override
    public void onBackPressed()
    {
        // Two presses within 2000 ms send the task to the back; a first press, or one after a
        // longer gap, only shows the hint toast. The time is recorded after every press, so each
        // press restarts the window.
        if (lastBackPressTime + 2000 > System.currentTimeMillis())
        {
            boolean logout = super.moveTaskToBack(true);
            // If the task cannot be moved to the back, the home screen is started instead.
            if (!logout)
            {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_HOME);
                startActivity(intent);
            }
        } else
        {
            Toast toast = Toast.makeText(getBaseContext(), getString(R.string.doubleBackToExit), Toast.LENGTH_SHORT);
            toast.show();
        }

        lastBackPressTime = System.currentTimeMillis();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        appContext = getApplicationContext();

        Intent activityIntent = getIntent();
        // A launch with the EXIT extra set to true closes the activity at once without building
        // the screen.
        if (activityIntent.getBooleanExtra("EXIT", false))
        {
            finish();
        } else
        {
            LibLog.EnableLog(true);

            setContentView(R.layout.activity_login);

            // Lists and options are loaded on a fresh start, when the bundle lacks the flag set in
            // onSaveInstanceState, or when either static list is null; otherwise the ones already
            // in memory are reused.
            if ((savedInstanceState == null) || !savedInstanceState.getBoolean("CALL_ON_ROTATION") || (operators == null) || (operatorNames == null))
            {
                //Load Spinners
                operators = DAL.getAllOperators();

                operatorNames = new ArrayList<>();
                for (int idx = 0; idx < operators.size(); idx++)
                {
                    operatorNames.add(operators.get(idx).getDescription());
                }

                List<DeviceOption> ListDevOpt = DAL.getAllDeviceOption();

                if ((ListDevOpt != null) && (ListDevOpt.size() > 0))
                {
                    for (DeviceOption DO : ListDevOpt)
                    {
                        // only options valid for every operator
                        if (DO.getOperatorID().compareToIgnoreCase("*") == 0)
                        {
                            // Option ids map to settings: 0 is the registration key, 1 the central
                            // station address and 2 the operator index saved by the last
                            // successful login.
                            switch ((int) DO.getId())
                            {
                                case 0: // enabled register_key
                                    Hash.setRegistrationKey(DO.getValue());
                                    break;
                                case 1:
                                    MyContext.CENTRAL_STATION_IP = DO.getValue();
                                    break;
                                case 2:
                                    LoginActivity.selectedOperatorIndex = Integer.valueOf(DO.getValue());
                                    break;
                            }

                            // Matched by description rather than id, so it is checked for every
                            // shared option whatever its id.
                            if (DO.getDescription().equals("ONLY_DEPT"))
                                MyContext.ONLY_DEPT = DatabaseHelper.stringToBoolExcludeNull(DO.getValue());
                        }
                    }
                }

                // With no key from the options, the key is read from Licence.txt under the
                // external path; each line read replaces the previous one, so the last line wins,
                // and a missing or unreadable file is only logged.
                if (Hash.getRegistrationKey().length() <= 0)
                {
                    try
                    {
                            BufferedReader br = new BufferedReader(new FileReader(MyConsts.EXTERNAL_PATH+"Licence.txt"));
                            String row;

                            while ((row = br.readLine()) != null) {
                                Hash.setRegistrationKey(row);
                            }
                    }
                    catch (Exception err)
                    {
                            err.printStackTrace();
                    }

                }
            }

            previousOperatorIndex = LoginActivity.selectedOperatorIndex;

            final EditText text = (EditText) findViewById(R.id.loginPassword);
            final TextView spinnerUserTxtView = (TextView) findViewById(R.id.spinnerUserTxtView);


            // An index past the end of the list leaves the name field untouched; the login click
            // returns early in that case too.
            if (operatorNames.size() > selectedOperatorIndex)
            {
                spinnerUserTxtView.setText(operatorNames.get(selectedOperatorIndex));
            }
            spinnerUserTxtView.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    showOperatorDialog(spinnerUserTxtView, LoginActivity.getOperatorNames());
                }
            });

            ImageView imageView = (ImageView) findViewById(R.id.imageViewOperator);
            imageView.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    showOperatorDialog(spinnerUserTxtView, LoginActivity.getOperatorNames());
                }
            });

            Button loginButton = (Button) findViewById(R.id.buttonLogin);
            loginButton.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    Operator curOp;
                    if (operators.size() <= LoginActivity.selectedOperatorIndex)
                        return;
                    curOp = operators.get(LoginActivity.selectedOperatorIndex);
                    String password = curOp.getPassword();
                    // A null stored password is treated as empty, so that operator logs in with an
                    // empty field.
                    if (password == null)
                        password = "";
                    if (password.equals(String.valueOf(text.getText())))
                    {
                        try
                        {
                            DAL.updateDeviceOption(2, String.valueOf(LoginActivity.selectedOperatorIndex));
                            Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                            MyContext.SELECTED_OPERATOR_ID = curOp;
                            // When the operator differs from the one selected when this screen was
                            // created, stored notifications are deleted and cancelKomNotification
                            // is called before MainActivity starts.
                            if (LoginActivity.previousOperatorIndex != LoginActivity.selectedOperatorIndex) {
                                DAL.deleteAllNotifications();
                                KMonServerCallback.cancelKomNotification(getAppContext(LoginActivity.this));
                            }
                            LoginActivity.this.startActivity(intent);
                        } catch (Exception err)
                        {
                            // A failure before startActivity keeps the user on this screen, with
                            // the exception message in a blocking alert.
                            LoginActivity.this.showBlockingAlert(getString(R.string.error), err.getMessage());
                        }
                    } else
                    {
                        Toast toast = Toast.makeText(LoginActivity.this, getString(R.string.passwordWrong), Toast.LENGTH_LONG);
                        toast.show();
                    }

                }
            });
			
			
            final ImageView showPasswordImage = (ImageView) findViewById(R.id.showPasswordStringImg);
            showPasswordImage.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    // Toggles between masked numeric input and unmasked input type 131, swapping
                    // the eye icon to match; passwordVisible tracks the current state.
                    if (isPasswordVisible(LoginActivity.this))
                    {
                        text.setInputType(InputType.TYPE_CLASS_NUMBER);
                        text.setTransformationMethod(PasswordTransformationMethod.getInstance());
                        passwordVisible = false;
                        showPasswordImage.setImageDrawable(LoginActivity.this.getResources().getDrawable(R.drawable.visualize_icon));

                    } else
                    {
                        text.setInputType(131);
                        text.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                        passwordVisible = true;
                        showPasswordImage.setImageDrawable(LoginActivity.this.getResources().getDrawable(R.drawable.no_visualize_icon));
                    }
                }
            });
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // No items are added, so the menu has nothing to show.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Set on every save, so any recreation from a saved bundle, not only rotation, reuses the
        // static lists.
        outState.putBoolean("CALL_ON_ROTATION", true);
    }
}
