/*
 * Encodes a string by XOR-ing its bytes with a key built from BASE_KEY and then writes the result
 * as colon-separated hex.
 */
package com.velvalia.net.utils;

public class XorEncoder {
	
	private final static String TAG = "XorEncoder";
	
	private static String BASE_KEY = "BASE_KEY_PLACEHOLDER";
	
	public static String Encode(String info){
		String ret = EncryptString(info, getRepeatKey(info));
		return stringToHex(ret);
	}
	
	private static String EncryptString(String strInput, String strKey) {
		byte[] arrayInput = strInput.getBytes();
		byte[] arrayKey = strKey.getBytes();
		for (int i = 0; i < arrayInput.length; i++) {
			for (int j = 0; j < arrayKey.length; j++) {
				arrayInput[i] = (byte) (arrayInput[i] ^ arrayKey[j]);
			}
		}

		return new String(arrayInput);
	}
	
	/**
	 * Repeats BASE_KEY until it covers the input's char count: for a key of 4 chars and an input
	 * of 10, two whole copies plus the first 2 chars give 10.
	 */
	private static String getRepeatKey(String info){
		String s;
		if(info.length() <= BASE_KEY.length()){
			s = BASE_KEY;
		}else{
			StringBuilder sb = new StringBuilder();
			int loop = info.length()/BASE_KEY.length();
			for(int i = 0; i < loop; i++){
				sb.append(BASE_KEY);
			}
			int mod = info.length() % BASE_KEY.length();
			if(mod != 0){
				sb.append(BASE_KEY.substring(0, mod));
			}
			s = sb.toString();
		}
		
		return s;
	}
	
	
	private static String stringToHex(String strInput) {
		byte[] arrayInput = strInput.getBytes();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < arrayInput.length; i++) {
			// Bytes are printed unsigned and unpadded, each followed by a colon, so bytes 0x41 and
			// 0x0a give 41:a:.
			sb.append(String.format("%x", arrayInput[i]) + ":");
		}
		
		return sb.toString();
	}
}
