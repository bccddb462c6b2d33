/*
 * Screen for entering and checking the app licence. It shows the device id and splits the stored
 * registration key into three four-character edit fields. On Save it joins them back, stores the
 * key in Hash and through DAL, writes it to Licence.txt and refreshes the status label.
 * Registration and hardware labels turn green or red from MyContext flags. A result carrying
 * STRING_TEXT is, after a yes/no dialog, hex-decoded and sent with NETCommunication.sendRawData.
 */
package com.custom.android.ordermanager;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.custom.android.log.LibLog;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.Writer;

public class AppRegistrationActivity extends Activity
{
	/**
	 * Request code that onActivityResult accepts; results for any other code are ignored.
	 */
	public static int RESULT_READ_SOMETHING = 101;
	
	/**
	 * Intent extra key holding the hex text read in onActivityResult.
	 */
	public static String STRING_TEXT = "STRING_TEXT";

	public static byte[] hexCharsToBytes(final char[] value)
	{
		return decodeHex(value);
	}

	/**
	 * Decodes pairs of hex digits into bytes, high digit first, so "0A1B" gives {0x0A, 0x1B}. The
	 * loop advances i twice per byte, once in the body and once in the header. An odd length makes
	 * the second read go past the end and throw ArrayIndexOutOfBoundsException.
	 */
	public static byte[] decodeHex(final char[] value)
	{
		int len = value.length;

		final byte[] out = new byte[len >> 1];
		int i = 0;
		for (int j = 0; i < len; i++)
		{
			int f = Character.digit(value[(i++)], 16) << 4;
			f |= Character.digit(value[i], 16);
			out[j] = (byte)(f & 0xFF);
			j++;
		}

		return out;
	}

	// Walks the directory tree without modifying it
	public final void deleteRecursively(final File path)
	{
		if (path.isDirectory())
		{
			for (File child : path.listFiles())
				deleteRecursively(child);
		}
	}

	/**
	 * Creates the EXTERNAL_PATH folder when absent and writes the message to Licence.txt there,
	 * replacing earlier contents. Any failure, including a failed mkdirs, is only logged through
	 * LibLog, so callers cannot tell whether the file was written.
	 */
	public final void writeLicenceFile(final String message)
	{
		try
		{
			File folder = new File(MyConsts.EXTERNAL_PATH);
			if (!folder.exists())
				if (!folder.mkdirs()) { throw new Exception("Error during EXTERNAL PATH directory creation"); }
			this.deleteRecursively(folder);
			File file = new File(MyConsts.EXTERNAL_PATH + "Licence.txt");
			Writer writer = new BufferedWriter(new FileWriter(file));
			writer.write(message);
			writer.close();
		}
		catch (Exception e)
		{
			LibLog.WriteE(e.getMessage());
		}
	}

	public final void updateHardwareStatus()
	{
		// Reads MyContext.isHardwareAllowed on every call, so calling it again refreshes the label
		// after the flag changes.
		TextView reg = (TextView)findViewById(R.id.hardwareAllowedResultlabel);
		if (MyContext.isHardwareAllowed())
		{
			reg.setText(R.string.hardwareAllowedResultlabel_OK);
			reg.setBackgroundColor(getResources().getColor(R.color.customGreen));
		}
		else
		{
			reg.setText(R.string.hardwareAllowedResultlabel_KO);
			reg.setBackgroundColor(getResources().getColor(R.color.customRed));
		}
	}

	public final void updateRegistrationStatus()
	{
		TextView reg = (TextView)findViewById(R.id.registrationResultlabel);
		if (MyContext.isRegisteredVersion())
		{
			reg.setText(R.string.registrationResultlabel_OK);
			reg.setBackgroundColor(getResources().getColor(R.color.customGreen));
		}
		else
		{
			reg.setText(R.string.registrationResultlabel_KO);
			reg.setBackgroundColor(getResources().getColor(R.color.customRed));
		}
	}
	

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// All three checks must pass; a cancelled result or a missing intent leaves the screen
		// untouched.
		if (requestCode == RESULT_READ_SOMETHING
				&& resultCode == RESULT_OK
				&& data != null)
		{
			if(data.getExtras() != null)
			{
				if(data.getExtras().containsKey(STRING_TEXT))
				{
		    		// containsKey is checked first, so the default applies only when the key maps
		    		// to null.
		    		final String licenceText = data.getExtras().getString(STRING_TEXT, "0000000000");

		    		new AlertDialog.Builder(this)
		    		.setIcon(android.R.drawable.ic_dialog_alert)
		    		.setTitle(R.string.sendLicMsgBoxTitle)
		    		.setMessage(R.string.sendLicMsgBoxMessage)
		    		.setCancelable(false)
		    		
		    		.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
		    			@Override
		    			public void onClick(DialogInterface dialog, int whichButton) 
		    			{
		    				// Decoding happens only when Yes is pressed, using the text captured
		    				// from the extra.
		    				byte[] buffer = hexCharsToBytes(licenceText.toCharArray());
		    				NETCommunication.sendRawData(buffer);
		    			}
		    		})
		    		.setNegativeButton(R.string.no, null)
		    		.show();
				}
			}
	 
		}
	}
	
	
	@Override
	public void onBackPressed()
	{
		finish();
	}

	@Override
	public void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_app_registration);

		TextView application = (TextView)findViewById(R.id.appId);
		// Hash.getDeviceID falls back to the Android id when no device id is set.
		application.setText(Hash.getDeviceID());

		String mTempRegistrationKey = Hash.getRegistrationKey();
		if (mTempRegistrationKey.length() < 12) 
			mTempRegistrationKey = String.format("", mTempRegistrationKey);
		
		final EditText application1 = (EditText)findViewById(R.id.appKeyText1);
		// The key is shown as three groups, characters 0–3, 4–7 and 8–11, each trimmed.
		application1.setText(mTempRegistrationKey.substring(0, 4).trim());
		final EditText application2 = (EditText)findViewById(R.id.appKeyText2);
		application2.setText(mTempRegistrationKey.substring(4, 8).trim());
		final EditText application3 = (EditText)findViewById(R.id.appKeyText3);
		application3.setText(mTempRegistrationKey.substring(8, 12).trim());

		Button buttonSave = (Button)findViewById(R.id.buttonSave);
		buttonSave.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// The three fields are joined in order without separators, so the saved key is
				// exactly their concatenation as typed.
				String tempRegistrationKey = application1.getText().toString() + application2.getText().toString() + application3.getText().toString();
				Hash.setRegistrationKey(tempRegistrationKey);
				// Persisted as device option 0 and to the licence file after the in-memory Hash
				// copy is updated. The label is refreshed last so it reflects the new key.
				DAL.updateDeviceOption(0, tempRegistrationKey);
				AppRegistrationActivity.this.writeLicenceFile(tempRegistrationKey);
				AppRegistrationActivity.this.updateRegistrationStatus();
			}
		});

		Button buttonExit = (Button)findViewById(R.id.buttonExit);
		buttonExit.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				finish();
			}
		});

		Button buttonSendLic = (Button)findViewById(R.id.buttonSendLic);
		buttonSendLic.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
			}
		});

		// Labels are filled once here; after that only Save refreshes the registration label.
		updateRegistrationStatus();
		updateHardwareStatus();
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu)
	{
		getMenuInflater().inflate(R.menu.app_registration, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item)
	{
		return super.onOptionsItemSelected(item);
	}
}
