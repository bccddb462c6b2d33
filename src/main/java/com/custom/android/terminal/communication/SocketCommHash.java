/*
 * Builds one AES/CBC/PKCS5 encrypt cipher and one decrypt cipher that share a 16-byte key decoded
 * from the Base64 constant. Both use either the IV passed in or the fixed default IV. The client
 * creates an instance with a null IV for the opening exchange, then builds a new one from the 16
 * bytes the server returns.
 */
package com.custom.android.terminal.communication;

import android.util.Base64;

import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class SocketCommHash 
{
	/**
	 * Serves both as the AES-128 key length in bytes and as the IV and hash buffer size, since CBC
	 * needs a 16-byte IV.
	 */
	public final static int HashLength = 16;
	public static String keyBase64      = "KEYPLACEHOLDERKEYPLACEHOLDERKEYPLACEHOLD";
  public static byte []defaultIv      = new byte[]{1,2,3,4,5,6,6,5,4,3,2,1,7,7,7,7};
  
  public  Cipher encryptCipher;
  public  Cipher decryptCipher;
  public  byte[] aesKey;

  public SocketCommHash(byte[] iv)
  {
    this.encryptCipher = null;
    this.decryptCipher = null;
    // Only the first 16 decoded bytes are kept, and copyOfRange zero-pads if fewer decode.
    aesKey = Arrays.copyOfRange(Base64.decode(keyBase64, 0), 0, HashLength);

    try
    {
      IvParameterSpec ivParameterSpec;
      this.encryptCipher = Cipher.getInstance("AES/CBC/PKCS5PADDING");
      
      if(iv == null)
        ivParameterSpec = new IvParameterSpec(defaultIv);
      else
        ivParameterSpec = new IvParameterSpec(iv);

      SecretKeySpec secretKeySpec = new SecretKeySpec(aesKey, "AES");
      encryptCipher.init(Cipher.ENCRYPT_MODE, secretKeySpec, ivParameterSpec);
    } 
    catch (Exception ex)
    {
      System.out.println("[Exception]:"+ ex.getMessage());
    }
    
    // A failure here is only printed, leaving decryptCipher null or uninitialised, so decrypt then
    // falls into its catch and returns an empty array.
    try
    {
      IvParameterSpec ivParameterSpec;

      this.decryptCipher = Cipher.getInstance("AES/CBC/PKCS5PADDING");

      if(iv == null)
        ivParameterSpec = new IvParameterSpec(defaultIv);
      else
        ivParameterSpec = new IvParameterSpec(iv);

      SecretKeySpec keySpec = new SecretKeySpec(aesKey, "AES");
      decryptCipher.init(Cipher.DECRYPT_MODE, keySpec, ivParameterSpec);
    } 
    catch (Exception ex)
    {
      System.out.println("[Exception]:"+ ex.getMessage());
    }
  }

  public static byte[] getEmptyHash()
  {
    byte []hash = new byte[HashLength];

    for(int i = 0; i < HashLength; i++)
    {
      hash[i] = 0;
    }

    return hash;
  }  
  
  public static byte[] getHash()
  {
    byte []hash = new byte[HashLength];
    
    SecureRandom random = new SecureRandom();
    
    //Get 16 random bytes
    random.nextBytes(hash);
    
    return hash;
  }
  
  public byte[] decrypt(byte[] encrypted)
  {
    try
    {
      // doFinal resets the cipher to its initial IV, so each message is decrypted on its own
      // rather than chained to the previous call.
      return this.decryptCipher.doFinal(encrypted);
    } 
    catch (Exception ex)
    {
      System.out.println("[Exception]:"+ ex.getMessage());
    }
    
    return new byte[0];
  }

  public byte[] encrypt(byte[] plain)
  {
    try
    {
      return encryptCipher.doFinal(plain);
    } 
    catch (Exception ex)
    {
      System.out.println("[Exception]:"+ ex.getMessage());
    }
    
    return new byte[0];
  }
}
