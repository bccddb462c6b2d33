package com.custom.android.ordermanager;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Start screen, also started again after a sync that changed the ConfigType option. It opens the
 * database (copying it from the assets the first time) and brings it to the current version, fixes
 * the device id, starts the terminal service (spooler and kitchen-monitor listener), then opens the
 * cash-register login for ConfigType 1 and the order-taking login otherwise.
 */
public class SplashScreenActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		DAL.Init(this, true);
		DAL.checkDbVersion();
		Hash.setdeviceID(this);
		NETCommunication.Init(getApplicationContext());

		Intent intent;
		if (DAL.getConfigType() == 1)
			intent = new Intent(this, com.custom.android.multikus.LoginActivity.class);
		else
			intent = new Intent(this, LoginActivity.class);
		startActivity(intent);
		finish();
	}
}
