/*
 * Shows an error screen with the app version and the text passed in the "error" intent extra. One
 * button hands that text to a mail chooser with a fixed recipient and subject; the other sends the
 * user to the home screen and finishes this activity together with the activities below it that
 * share its affinity.
 */
package com.custom.android.multikus;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.custom.android.ordermanager.R;

public class AnotherActivity extends Activity {



    public TextView errorText;



    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.exceptionsplash);

        TextView versione = (TextView) findViewById(R.id.msgVersione);
        String version = "";
        // If the package lookup fails, the version label stays empty instead of showing a name.
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            version = "ver." + pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        versione.setText(version);

        errorText = (TextView) findViewById(R.id.txtErrore);
        errorText.setText(getIntent().getStringExtra("error"));
        ((Button)findViewById(R.id.btnsendmail)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                String log;
                TextView t = ((TextView) findViewById(R.id.txtErrore));
                // Reads the view at click time, so the mail carries whatever text the error view
                // then shows.
                log = String.valueOf(t.getText());

                Intent mailifrag = new Intent(Intent.ACTION_SEND);
                mailifrag.setType("text/plain");
                mailifrag.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@vendor.example"});
                mailifrag.putExtra(Intent.EXTRA_SUBJECT, "PosA crash");
                mailifrag.putExtra(Intent.EXTRA_TEXT, log.toString());
                startActivity(Intent.createChooser(mailifrag, "Send mail..."));
            }
        });

        ((Button)findViewById(R.id.btnfine)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_HOME);
                // The home intent starts in a new task, clears that task, stays out of recents and
                // skips the transition animation.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
                        | Intent.FLAG_ACTIVITY_NO_ANIMATION
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                // Finishes this activity and the activities below it in the task that share its
                // affinity.
                finishAffinity();
            }
        });

    }


}
