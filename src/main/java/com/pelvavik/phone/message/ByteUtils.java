/*
 * Static helpers that pack and unpack big-endian integers in byte arrays, convert bytes to and
 * from hex text, and hash a string with MD5. The read methods take the most significant byte first
 * at startIndex, and the write methods store it there. As a result, a value written by
 * IntToBigEndian reads back unchanged with BigEndianToInt. Arrays must hold enough bytes from
 * startIndex on, or an ArrayIndexOutOfBoundsException is thrown.
 */
package com.pelvavik.phone.message;

import android.annotation.SuppressLint;

import java.security.MessageDigest;

public class ByteUtils {
	public static int BigEndianToInt(byte[] bytearray, int startIndex) {
		// Each byte is masked after shifting to drop sign extension; {0x01,0x02,0x03,0x04} gives
		// 0x01020304.
		return (int) ((bytearray[startIndex] << 24) & 0xff000000)
				+ ((bytearray[startIndex + 1] << 16) & 0x00ff0000)
				+ ((bytearray[startIndex + 2] << 8) & 0x0000ff00)
				+ (bytearray[startIndex + 3] & 0x000000ff);
	}
	
	public static short BigEndianToShort(byte[] bytearray, int startIndex) {
		// The cast to short keeps 16 bits, so {0xFF,0xFE} reads as -2, while BigEndianToShort2
		// returns 65534 for the same bytes.
		return (short) ((short) ((bytearray[startIndex] << 8) & 0xff00)
		        + (short) (bytearray[startIndex + 1] & 0x00ff));
	}
	
	public static int BigEndianToShort2(byte[] bytearray, int startIndex) {
		int result = (int) ((bytearray[startIndex] << 8) & 0xff00)
		        + (bytearray[startIndex + 1] & 0x00ff);
		return result;
	}

	public static long ByteArrayToLong(byte[] b) {
		long s = 0;
		// Only the first eight bytes count, most significant first; an empty array yields 0 and
		// {0x01,0x00} yields 256.
		int len = b.length;
		if (len > 8) {
			len = 8;
		}
		for (int i = 0; i < len; i++) {
			s = s << 8 | (b[i] & 0xffL);
		}
		return s;
	}

	public static void IntToBigEndian(int value, byte[] bytearray, int startIndex) {
		bytearray[startIndex + 3] = (byte) ((value & 0x000000ff));
		bytearray[startIndex + 2] = (byte) ((value >> 8) & 0x000000ff);
		bytearray[startIndex + 1] = (byte) ((value >> 16) & 0x000000ff);
		bytearray[startIndex] = (byte) ((value >> 24) & 0x000000ff);
	}

	public static void LongToBigEndian(long value, byte[] bytearray, int startIndex) {
		bytearray[startIndex + 7] = (byte) ((value & 0X00000000000000ff));
		bytearray[startIndex + 6] = (byte) ((value >> 8) & 0X00000000000000ff);
		bytearray[startIndex + 5] = (byte) ((value >> 16) & 0X00000000000000ff);
		bytearray[startIndex + 4] = (byte) ((value >> 24) & 0X00000000000000ff);
		bytearray[startIndex + 3] = (byte) ((value >> 32) & 0X00000000000000ff);
		bytearray[startIndex + 2] = (byte) ((value >> 40) & 0X00000000000000ff);
		bytearray[startIndex + 1] = (byte) ((value >> 48) & 0X00000000000000ff);
		bytearray[startIndex] = (byte) ((value >> 56) & 0X00000000000000ff);
	}

	public static void ShortToBigEndian(short value, byte[] bytearray, int startIndex) {
		bytearray[startIndex + 1] = (byte) (value & 0X000000ff);
		bytearray[startIndex] = (byte) ((value >> 8) & 0X000000ff);
	}
	
	public static void ShortToBigEndian2(int value, byte[] bytearray, int startIndex) {
		// Keeps only the low 16 bits of value: 0x12345 is written as 0x23, 0x45.
		bytearray[startIndex + 1] = (byte) (value & 0X000000ff);
		bytearray[startIndex] = (byte) ((value >> 8) & 0X000000ff);
	}

	/*
	 * Convert byte array to upper-case hex string.
	 */
	@SuppressLint("DefaultLocale")
	public static String byteArrayToHexString(byte[] bytes) {
		StringBuffer md5str = new StringBuffer(bytes.length * 2);
		int digital;
		for (int i = 0; i < bytes.length; i++) {
			digital = bytes[i];
			if (digital < 0) {
				// Adding 256 maps a signed byte to 0..255, so -1 becomes 255 and is written FF;
				// 0x0A is padded to 0A.
				digital += 256;
			}
			if (digital < 16) {
				md5str.append("0");
			}
			md5str.append(Integer.toHexString(digital));
		}
		return md5str.toString().toUpperCase();
	}

	public static String getMD5String(String source) {
		MessageDigest md;
		try {
			md = MessageDigest.getInstance("MD5");
		} catch (Exception e) {
			e.printStackTrace();
			// Returns an empty string when no MD5 implementation can be obtained.
			return "";
		}
		char[] charArray = source.toCharArray();
		byte[] byteArray = new byte[charArray.length];

		for (int i = 0; i < charArray.length; i++) {
			// Only the low eight bits of each char are hashed, so characters above U+00FF do not
			// hash as their UTF-8 bytes would.
			byteArray[i] = (byte) charArray[i];
		}
		byte[] md5Bytes = md.digest(byteArray);
		StringBuffer hexValue = new StringBuffer();
		for (int i = 0; i < md5Bytes.length; i++) {
			int val = ((int) md5Bytes[i]) & 0xff;
			if (val < 16) {
				hexValue.append("0");
			}
			hexValue.append(Integer.toHexString(val));
		}
		// The result is 32 lower-case hex digits, unlike the upper case of byteArrayToHexString.
		return hexValue.toString();
	}

	public static byte[] hexStringToByteArray(String s) {
		if (s.length() % 2 == 1) {
			// An odd-length string gets a leading zero: "ABC" becomes "0ABC" and yields {0x0A,
			// 0xBC}.
			s = "0" + s;
		}
		int len = s.length();
		byte[] data = new byte[len / 2];
		for (int i = 0; i < len; i += 2) {
			data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4) + Character
			        .digit(s.charAt(i + 1), 16));
		}
		return data;
	}
}
