/*
 * Wraps one AES/CBC/PKCS5 encrypt cipher and one decrypt cipher. Both use a key taken from the
 * first 16 bytes of a Base64-decoded constant, with either the built-in IV or a caller-supplied
 * one. Failures are printed rather than thrown: decrypt then returns an empty array, and encrypt
 * returns its input. doFinal returns each cipher to its initialized state, so every call reuses
 * the same IV.
 */
package com.custom.android.kmon.communication;

import android.util.Base64;

import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC encryption helper for packet payloads.
 */
public class SocketCommHashKMon {
  /**
   * Size of the key slice, the IV and the hashes; an IV of another length makes cipher init fail,
   * and the failure is only printed.
   */
  public static final int HashLength = 16;
  /**
   * Decoded with Base64.DEFAULT; copyOfRange zero-pads if fewer than 16 bytes result.
   */
  public static String encodedKey = "REPLACEWITHBASE64KEYREPLACEWITHBASE64KEY";
  /**
   * IV used when the constructor gets null.
   */
  public static byte[] defaultIv = new byte[] { 0x01, 0x02, 0x03, 0x04, 0x05,
      0x06, 0x06, 0x05, 0x04, 0x03, 0x02, 0x01, 0x07, 0x07, 0x07, 0x07 }; /* 16 bytes */

  public Cipher encryptCipher = null;
  public Cipher decryptCipher = null;
  public byte[] key = null;

  /**
   * Returns a fresh 16-byte array of zeros.
   */
  public static byte[] getEmptyHash() {
    byte result[] = new byte[HashLength];
    for (int i = 0; i < HashLength; ++i) {
      result[i] = 0;
    }
    return result;
  }

  /**
   * Returns 16 random bytes from SecureRandom.
   */
  public static byte[] getHash() {
    byte result[] = new byte[HashLength];

    SecureRandom r = new SecureRandom();
    r.nextBytes(result);

    return result;
  }

  /**
   * A null input_hash selects defaultIv; otherwise the given bytes become the IV for both ciphers.
   */
  public SocketCommHashKMon(byte[] input_hash) {
    this.key = Arrays.copyOfRange(Base64.decode(encodedKey, Base64.DEFAULT), 0,
        HashLength);

    try {
      encryptCipher = Cipher.getInstance("AES/CBC/PKCS5PADDING");
      IvParameterSpec ivSpec;
      if (input_hash == null) {
        ivSpec = new IvParameterSpec(defaultIv);
      } else {
        ivSpec = new IvParameterSpec(input_hash);
      }
      SecretKeySpec newKey = new SecretKeySpec(key, "AES");
      encryptCipher.init(Cipher.ENCRYPT_MODE, newKey, ivSpec);
    } catch (Exception exception) {
      System.out.println("[Exception]:" + exception.getMessage());
    }

    try {
      decryptCipher = Cipher.getInstance("AES/CBC/PKCS5PADDING");

      IvParameterSpec ivSpec;
      if (input_hash == null) {
        ivSpec = new IvParameterSpec(defaultIv);
      } else {
        ivSpec = new IvParameterSpec(input_hash);
      }

      SecretKeySpec newKey = new SecretKeySpec(key, "AES");
      decryptCipher.init(Cipher.DECRYPT_MODE, newKey, ivSpec);
    } catch (Exception exception) {
      System.out.println("[Exception]:" + exception.getMessage());
    }

  }

  /**
   * Returns an empty array when decryption fails, for example on bad padding.
   */
  public byte[] decrypt(byte[] input) {
    byte[] result = new byte[0];

    try {
      result = decryptCipher.doFinal(input);
    } catch (Exception exception) {
      System.out.println("[Exception]:" + exception.getMessage());
    }

    return result;
  }

  /**
   * Returns the input array itself when encryption fails.
   */
  public byte[] encrypt(byte[] input) {
    byte[] result = input;

    try {
      result = encryptCipher.doFinal(input);
    } catch (Exception exception) {
      System.out.println("[Exception]:" + exception.getMessage());
    }

    return result;
  }
}
