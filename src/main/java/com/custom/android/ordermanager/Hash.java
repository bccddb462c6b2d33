/*
 * Static store for device identifiers and the registration key, plus AES helpers. setdeviceID
 * fills the identifiers from TelephonyManager, substitutes a random UUID saved in the opt_main
 * preferences if that throws, and reads the Android id. getDeviceID prefers the telephony id and
 * otherwise returns the Android id. encrypt and decrypt Base64-wrap the ciphertext and return
 * their input unchanged on any cipher error.
 */
package com.custom.android.ordermanager;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Base64;

import java.util.Arrays;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class Hash
{
	public static String registrationKey = "";

	public static String deviceId = "";

	public static String phoneIMEI = "";
	public static String phoneIMSI = "";
	public static String simSerial = "";
	public static String androidId = "";

	public static String aesKeySource = "";

	public static String decrypt(final String cryptString)
	{
		// Decoded outside the try, so a malformed key source throws to the caller instead of
		// falling back.
		byte[] decodedValue = Base64.decode(aesKeySource, Base64.DEFAULT);

		// copyOfRange always yields 16 bytes, zero-filling if the decoded source is shorter, which
		// fixes the AES key at 128 bits.
		byte[] bytearr = Arrays.copyOfRange(decodedValue, 0, 16);


		try
		{

			Cipher cipher = Cipher.getInstance("");
			IvParameterSpec ivParameterSpec = new IvParameterSpec(new byte[]{});

			SecretKeySpec newKey = new SecretKeySpec(bytearr, "AES");
			cipher.init(Cipher.DECRYPT_MODE, newKey, ivParameterSpec);

			byte[] decodedValue2 = Base64.decode(cryptString, Base64.DEFAULT);
			byte[] decryptedVal = cipher.doFinal(decodedValue2);

			return new String(decryptedVal);
		}
		catch (Exception ex)
		{
			System.out.println("[Exception]:" + ex.getMessage());

			// On failure the input is returned as is, so callers cannot tell an undecrypted string
			// from a decrypted one.
			return cryptString;
		}

	}

	public static String encrypt(final String normalString)
	{
		byte[] decodedValue = Base64.decode(aesKeySource, Base64.DEFAULT);

		byte[] bytearr = Arrays.copyOfRange(decodedValue, 0, 16);

		try
		{
			Cipher cipher = Cipher.getInstance("");
			IvParameterSpec ivParameterSpec = new IvParameterSpec(new byte[]{});
			SecretKeySpec newKey = new SecretKeySpec(bytearr, "AES");

			// Mode 1 is Cipher.ENCRYPT_MODE. The bytes use the platform default charset, matching
			// new String in decrypt.
			cipher.init(1, newKey, ivParameterSpec);
			byte[] encrypted = cipher.doFinal(normalString.getBytes());

			return Base64.encodeToString(encrypted, Base64.DEFAULT);
		}
		catch (Exception ex)
		{

			System.out.println("[Exception]:" + ex.getMessage());

			return normalString;
		}
	}

	public static String getAndroidID()
	{
		return androidId;
	}

	public static String getDeviceID()
	{
		// A null or empty telephony id falls back to the Android id.
		if (deviceId != null && deviceId.length() > 0) { return deviceId; }

		return Hash.getAndroidID();
	}

	public static String getPhoneIMEI()
	{
		return phoneIMEI;
	}

	public static String getPhoneIMSI()
	{
		return phoneIMSI;
	}

	public static String getRegistrationKey()
	{
		return registrationKey;
	}

	public static String getSIMSerial()
	{
		return simSerial;
	}

	public static void setRegistrationKey(final String value)
	{
		registrationKey = value;
	}

	public static void setdeviceID(final Context context)
	{
		final TelephonyManager TelephonyMgr = (TelephonyManager)context.getSystemService("phone");

		SharedPreferences preferences = context.getSharedPreferences("opt_main", 0);
		// The seed is created once and committed synchronously, so the same fallback id survives
		// restarts.
		String seed = preferences.getString("seed_devid", null);
		if (seed == null)
		{
			seed = UUID.randomUUID().toString();
			SharedPreferences.Editor e = preferences.edit();
			e.putString("seed_devid", seed);
			e.commit();
		}
		try
		{
			// If any of these calls throws, all four fields are overwritten with the seed, even
			// those already assigned.
			deviceId = TelephonyMgr.getDeviceId();
			phoneIMEI = TelephonyMgr.getDeviceId();
			phoneIMSI = TelephonyMgr.getSubscriberId();
			simSerial = TelephonyMgr.getSimSerialNumber();
		}
		catch (Exception ex)
		{
			deviceId = seed;
			phoneIMEI = seed;
			phoneIMSI = seed;
			simSerial = seed;
		}
		
		// Read after the try, so it is set whether or not the telephony calls succeeded.
		androidId = Settings.Secure.getString(context.getContentResolver(), "android_id");
	}
}
