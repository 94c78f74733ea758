/*
 * Encrypts and decrypts strings with AES in CBC mode with PKCS5 padding, and carries the
 * ciphertext as hex. The key and IV are the raw bytes of the given strings, so both methods must
 * get the same key and IV strings.
 */
package com.pelvavik.phone.util;

import com.pelvavik.phone.message.ByteUtils;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesCrypto {

	private static AesCrypto instance = null;

	private AesCrypto() {

	}

	public static AesCrypto getInstance() {

		if (instance == null)
			instance = new AesCrypto();
		return instance;
	}



	//算法AES，模式（CBC）， 填充模式（PKCS5Padding）
	public String encrypt(String content, String charset, String aesKey, String aesIv) throws UnsupportedEncodingException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		// The key string's byte length must be a valid AES key size (16, 24 or 32), and the IV
		// must be 16 bytes, or init throws.
		byte[] raw = aesKey.getBytes();
		SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
		IvParameterSpec iv = new IvParameterSpec(aesIv.getBytes());
		cipher.init(Cipher.ENCRYPT_MODE, skeySpec, iv);
		byte[] encrypted = cipher.doFinal(content.getBytes(charset));
		// Output is lowercase hex, two characters per byte. Padding rounds up to whole 16-byte
		// blocks: 5 bytes of content give 16 bytes (32 hex characters), and 16 bytes give 32
		// bytes.
		return ByteUtils.byteArrayToHexString(encrypted).toLowerCase();
	}

	/**
	 * Reverses encrypt. Any failure, such as malformed hex, a wrong key or IV, or bad padding, is
	 * swallowed and returns null, so callers must check for null.
	 */
	public String decrypt(String content, String charset, String aesKey, String aesIv){

		String outStr = null;
		try {
			byte[] raw = aesKey.getBytes("UTF-8");
			SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			IvParameterSpec iv = new IvParameterSpec(aesIv.getBytes());
			cipher.init(Cipher.DECRYPT_MODE, skeySpec, iv);
			byte[] encrypted1 = ByteUtils.hexStringToByteArray(content);

			byte[] decrypted = cipher.doFinal(encrypted1);
			outStr = new String(decrypted, charset);
		} catch (Exception e) {
		}
		return outStr;
	}

}
