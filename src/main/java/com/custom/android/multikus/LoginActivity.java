/*
 * Provides a login screen where the user picks an operator from the database, confirms the choice
 * and, when that operator has a password, types it on an on-screen keypad before the cash or home
 * screen opens. On a fresh start, onCreate reads global device options (licence key, central
 * station IP, last selected operator index, ONLY_DEPT flag). If no licence key results, it tries a
 * licence file on external storage. It then binds views, starts the entry slide animations and
 * loads the operators. The selected index is shared by the operator dialog, confirmation, device
 * option 2 and the saved instance state. initViews must run before any method that touches views.
 */
package com.custom.android.multikus;

import android.animation.Animator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.ContextThemeWrapper;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.custom.android.database.DatabaseHelper;
import com.custom.android.database.DeviceOption;
import com.custom.android.database.Operator;
import com.custom.android.log.LibLog;
import com.custom.android.ordermanager.CircleImageView;
import com.custom.android.ordermanager.DAL;
import com.custom.android.ordermanager.Hash;
import com.custom.android.ordermanager.MyConsts;
import com.custom.android.ordermanager.MyContext;
import com.custom.android.ordermanager.R;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;

public class LoginActivity extends Activity {

    /**
     <li>prime button confirm operator </li>
     <li>operatorOpeButton select operator </li>
     */

    public Button operatorButton, operatorPrimeButton, operatorOpeButton, backButton, backPasswordButton;
    /**
     * imageLayout and passwordLayout act as two alternative pages: operator choice and password
     * entry; showOperatorView and showPasswordView swap which one is visible.
     */
    public LinearLayout imageLayout, passwordLayout, buttonGroup, contentLayout;
    public List<Operator> operators;
    public Operator selectedOperator;
    public Context appContext;
    public ImageView kusLogo, brandLogo;
    public TextView usernameText;
    public EditText inputEdit;
    public CircleImageView avatarImage;

    /**
     * Milliseconds for the slide back to rest in slideView; the first jump to the offset uses
     * duration zero.
     */
    public final int animationDuration=1500;

    /**
     * Filled by initViews from the default display size and halved in animateLayouts to get the
     * starting offsets.
     */
    public int  screenWidth,screenHeight;

    /**
     * Position in operators, restored from device option 2 or saved state, clamped by
     * loadOperator, changed by the dialog and written back by confirmOperator.
     */
    public int selectedIndex=0;
    /**
     * Each keypad key carries its meaning in its view tag: "m" drops the last character (nothing
     * happens on empty text), "x" clears, any other tag is appended. For example, "12" with tag
     * "m" becomes "1", and with tag "3" becomes "123".
     */
    public void clickTastierino(View v) {

        String btn_text = v.getTag().toString();
        String edit_text = inputEdit.getText().toString();

        switch(btn_text){
            case "m":
                if (!edit_text.isEmpty()) edit_text = edit_text.substring(0, edit_text.length() - 1);
                break;
            case "x":
                edit_text="";
                break;
            default:
                edit_text += btn_text;
                break;
        }
        inputEdit.setText(edit_text);
    }


    /**
     * Two-stage move: the zero-length animation jumps the view to the offset at once, and its end
     * callback then animates it to the reset position over animationDuration.
     */
    public final void slideView(final View v, final int offsetX , final int resetOffsetX, final int offsetY, final int resetOffsetY) {

        v.animate().translationX(offsetX).translationY(offsetY).setDuration(0)
                .setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(@NonNull Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(@NonNull Animator animation) {
                        // Clearing the listener first stops the end of this second animation from
                        // triggering yet another slide.
                        v.animate().setListener(null).translationY(resetOffsetY).translationX(resetOffsetX).setDuration(animationDuration);

                    }

                    @Override
                    public void onAnimationCancel(@NonNull Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(@NonNull Animator animation) {

                    }
                }).start();
    }

    /***

     @param dp dpi unit
     @return the dpi unit converted to px
     */
    public final int dpToPx(int dp) {
        // Scales by vertical physical dpi over DENSITY_DEFAULT (160), so dp 10 with ydpi 320 gives
        // round(10 * 2.0) = 20 px.
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        int px = Math.round(dp * (displayMetrics.ydpi / DisplayMetrics.DENSITY_DEFAULT));
        return px;
    }

    public final void startMainActivity(){
        // Reads from the list loaded by loadOperator, so an index picked in the dialog is only
        // correct while both queries return operators in the same order.
        setSelectedOperator(operators.get(selectedIndex));

        //istanciate cassa activity
        Intent i = new Intent(LoginActivity.this, CassaActivity.class);

        // Goes to CassaActivity unless the previous screen was recorded as "HomeActivity".
        // Clearing oldActivity makes the next login default to the cash screen again, and finish
        // drops this screen from the back stack.
        if (MyContext.oldActivity.equals("HomeActivity")){
            i = new Intent(LoginActivity.this, HomeActivity.class);
        }

        MyContext.oldActivity ="";
        startActivity(i);
        finish();
    }

    public final void loadOperator() {
        operators = DAL.getAllOperators();
        // Clamping comes before the empty check so a stale stored index cannot point past the
        // list; for example, stored 5 with 3 operators gives 0. With no operators,
        // selectedOperator and the label stay unchanged.
        if (selectedIndex < 0 || selectedIndex >= operators.size()) selectedIndex = 0;
        if (operators.isEmpty()) return;
        selectedOperator = operators.get(selectedIndex);
        usernameText.setText(selectedOperator.getDescription());
    }

    public final void initViews() {
        // Full display size in pixels, used only for the half-screen animation offsets.
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        screenHeight = size.y;
        screenWidth = size.x;

        imageLayout        = findViewById(R.id.layout_image);
        passwordLayout     = findViewById(R.id.layout_password);

        kusLogo            = (ImageView) findViewById(R.id.logo_kus);
        brandLogo          = (ImageView) findViewById(R.id.logo_brand);

        buttonGroup        = findViewById(R.id.btn_group);
        contentLayout      =  findViewById(R.id.linearLayout1);

        operatorButton           = findViewById(R.id.dialogOperator_button);
        operatorPrimeButton      = findViewById(R.id.dialogOperator_button_prime);
        operatorOpeButton        = findViewById(R.id.dialogOperator_buttonOpe);
        backButton               = findViewById(R.id.dialogOperator_buttonBack);
        backPasswordButton       = findViewById(R.id.dialogOperator_button_backp);

        inputEdit          = findViewById(R.id.dialogOperator_edit);

        usernameText       = findViewById(R.id.operator_username);
        avatarImage        = findViewById(R.id.operator_avatar);
        // The avatar is always the default operator drawable, whoever is selected.
        Bitmap bitmap1 = BitmapFactory.decodeResource(getBaseContext().getResources(), R.drawable.operator);
        avatarImage.setImageBitmap(bitmap1);


    }



    public final void showOperatorDialog() {

        //region Get operator names

        final List<Operator> res = DAL.getAllOperators();
        // The dialog queries the operators again and lists their descriptions in the same order,
        // so the clicked position indexes res directly.
        ArrayList<String> operatorNames = new ArrayList<>();
        for (int i=0;i<res.size(); i++) {
            operatorNames.add(res.get(i).getDescription());
        }
        //endregion

        //region Dialog creation from layout passing operator names to list
        final ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.select_dialog_item_bluetext_center, operatorNames);

        ContextThemeWrapper ctw = new ContextThemeWrapper(this, android.R.style.Theme_DeviceDefault_Light_Dialog);
        AlertDialog.Builder builder = new AlertDialog.Builder(ctw);
        //endregion

        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                // Storing the position lets confirmOperator persist it and startMainActivity pick
                // it again.
                selectedIndex=which;
                setSelectedOperator(res.get(which));
            }
        });

        final AlertDialog alert = builder.create();
        alert.show();

    }

    public final void confirmOperator() {
        // The index is saved before branching, so the next start preselects this operator even if
        // the password is then rejected; a null or empty password skips the password page.
        String pw = selectedOperator.getPassword();
        //save the selected operator
        DAL.updateDeviceOption(2, String.valueOf(selectedIndex));

        if(pw!= null && !pw.equals(""))
            showPasswordView();
        else
            startMainActivity();
    }

    public final void checkPassword() {
        String insertPwd = inputEdit.getText().toString();
        // An exact match with the stored password is required; on mismatch a long toast appears
        // and the typed text stays in place.
        if (!insertPwd.equals(selectedOperator.getPassword())) {
            Toast.makeText(appContext, getResources().getString(R.string.passwordWrong), Toast.LENGTH_LONG).show();
        } else {
            startMainActivity();
        }
    }

    public final void showOperatorView() {
        imageLayout.setVisibility(View.VISIBLE);
        passwordLayout.setVisibility(View.GONE);
    }
    public final void animateLayouts() {
        // With screenWidth 1080 the button group starts 540 px to the right and the content 540 px
        // to the left, the logo starts half the screen height lower, and all three slide to zero.
        slideView(buttonGroup,  screenWidth/2, 0, 0, 0);
        slideView(kusLogo, 0,0, screenHeight/2,0);
        slideView(contentLayout, -(screenWidth/2),0, 0,0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Installs ExceptionHandler as the default for uncaught exceptions on every thread.
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(LoginActivity.this));
        appContext = getApplicationContext();

        //Chiudo l'app se viene passato un extra specifico
        Intent i = getIntent();
        // The EXIT extra closes the screen before any layout or option loading; the return skips
        // the rest of onCreate.
        if(i.getBooleanExtra("EXIT", false)) {
            finish();
            return;
        }

        LibLog.EnableLog(true);
        setContentView(R.layout.keepup_login_activity);

        //Tengo lo schermo acceso
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // onSaveInstanceState sets CALL_ON_ROTATION, so options and licence are read only on a
        // fresh start, not when the activity is recreated.
        if(savedInstanceState==null ||  !savedInstanceState.getBoolean("CALL_ON_ROTATION")){
            //region control general settings status
            List<DeviceOption> deviceOptions=DAL.getAllDeviceOption();
            if(deviceOptions!=null && deviceOptions.size()>0) {
                for (DeviceOption deviceOption : deviceOptions) {
                    // Only options whose operator ID is "*", compared case-insensitively, are
                    // applied here. Ids 0 to 2 select the setting, and the ONLY_DEPT check runs
                    // independently of the id.
                    if(deviceOption.getOperatorID().compareToIgnoreCase("*")==0){
                        switch ((int)deviceOption.getId()) {
                            case 0: // licence
                                Hash.setRegistrationKey(deviceOption.getValue());
                                break;
                            case 1: // central station IP
                                MyContext.CENTRAL_STATION_IP = deviceOption.getValue();
                                break;
                            case 2: // last selected operator
                                selectedIndex = Integer.valueOf(deviceOption.getValue());
                                break;
                        }
                        if(deviceOption.getDescription().equals("ONLY_DEPT"))
                            MyContext.ONLY_DEPT = DatabaseHelper.stringToBoolExcludeNull(deviceOption.getValue());
                    }
                }
            }
            //endregion

            //region import licence from external storage
            if(Hash.getRegistrationKey().length() <= 0) {
                // Each line of Licence.txt is passed in turn to setRegistrationKey; any exception,
                // such as a missing file, is printed and otherwise ignored.
                try {
                    BufferedReader br = new BufferedReader(new FileReader(MyConsts.EXTERNAL_PATH + "Licence.txt"));
                    String line;
                    while ((line = br.readLine()) != null)
                        Hash.setRegistrationKey(line);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            //endregion
        }

        // On recreation the saved index replaces the value read from the device options.
        if (savedInstanceState != null)
            selectedIndex = savedInstanceState.getInt("SELECTED_INDEX", selectedIndex);

        // initViews must come first: animateLayouts needs the screen size and views, and
        // loadOperator writes the username label.
        initViews();
        animateLayouts();
        loadOperator();


        //PRIMARY BUTTON: select operator
        operatorPrimeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmOperator();
            }
        });

        //PRIMARY BUTTON IN CREDENTIALS PAGE: acquire password in edittext and compare
        operatorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkPassword();
            }
        });

        //OPPOSITE BUTTON: open dialog, on operator list popup
        operatorOpeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showOperatorDialog();
            }
        });

        //BACK BUTTON : get back to previous activity
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the LoginActivity of the ordermanager package while leaving this screen on
                // the back stack.
                Intent intentLogin = new Intent(  com.custom.android.multikus.LoginActivity.this , com.custom.android.ordermanager.LoginActivity.class);
                startActivity(intentLogin);
            }
        });

        //BACK BUTTON ON CREDENTIALS: quit edittext and comes back to operator page
        backPasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //showing operator page when pressed
                showOperatorView();
            }
        });




    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // This flag is read in onCreate to skip reloading options; the index lets the selection
        // survive recreation.
        savedInstanceState.putBoolean("CALL_ON_ROTATION", true);
        savedInstanceState.putInt("SELECTED_INDEX", selectedIndex);
    }

    public final void showPasswordView(){
        //showing password page when either pressed forward or selecting an operator
        imageLayout.setVisibility(View.GONE);
        passwordLayout.setVisibility(View.VISIBLE);
    }

    public final void setSelectedOperator(Operator operator) {
        usernameText.setText(operator.getDescription());
        selectedOperator = operator;
        // Publishes the Operator object to MyContext so later screens know who logged in.
        MyContext.SELECTED_OPERATOR_ID = operator;
    }
}
