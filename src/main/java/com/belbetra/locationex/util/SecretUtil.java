/*
 * Packs data by zlib-compressing it and then AES-encrypting it with ciphers built once from a
 * string key, and unpacks it in the reverse order; it also converts between byte arrays and
 * lowercase hex text. The constructor must succeed before encrypt or decrypt can return anything
 * but null.
 */
package com.belbetra.locationex.util;

import com.belbetra.utils.ZLibUtils;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class SecretUtil {

	private Cipher encryptCipher;
	private Cipher decryptCipher;
	
	/**
	 * The key bytes come from the string's default-charset encoding and must be a valid AES key
	 * length; otherwise init throws, the exception is only printed, and both ciphers stay null.
	 */
	public SecretUtil(String secretkey) {
		try {
			SecretKeySpec key = new SecretKeySpec(secretkey.getBytes(), "AES");
			decryptCipher = Cipher.getInstance("AES");
			decryptCipher.init(Cipher.DECRYPT_MODE, key);
			
			encryptCipher = Cipher.getInstance("AES");
			encryptCipher.init(Cipher.ENCRYPT_MODE, key);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	
	/**
	 * Encrypts a sample location request and turns the result into hex, discarding the string.
	 */
	public static void main(String[] a) {
		SecretUtil fd = new SecretUtil("YOUR_AES_KEY_16B");
		  String encryptstr = "{\"di\":{\"cell\":{\"cellid\":3941753,\"lac\":4124,\"lat\":0.0,\"lng\":0.0,\"mcc\":460,\"mnc\":1,\"signal\":-113},\"inftype\":\"1\",\"macs\":[],\"mmac\":{\"signal\":0},\"nbs\":[],\"nettype\":\"LTE\",\"phnum\":\"+8610000000000\"},\"hi\":{\"cdma\":0,\"clientid\":\"YOUR_CLIENT_ID,com.openmap.map.locationInfo.locdemo\",\"glat\":\"0\",\"glng\":\"0\",\"gps\":\"0\",\"imei\":\"888888888888888\",\"imsi\":\"888888888888888\",\"license\":\"YOUR_LICENSE_KEY\",\"mac\":\"02:00:00:00:00:00\",\"nlat\":\"0.0\",\"nlng\":\"0.0\",\"precision\":\"0\",\"src\":\"yun_droid_mapsdk\"},\"ver\":\"1.0\"}";
		   byte[] result = fd.encrypt(encryptstr.getBytes());
		   fd.bytes2hex(result);
	}
    
	
    /**
     * Compression runs before encryption, so decrypt must decrypt first and decompress second; any
     * failure, including null ciphers, yields null.
     */
    public  byte[] encrypt(byte[] buff){
    	try{
    		buff = ZLibUtils.compress(buff);
    		return encryptCipher.doFinal(buff);
    	}catch(Exception e){
    		e.printStackTrace();
    	}
        return null;
    }
 
 
    public byte[] decrypt(byte[] message){
        try{
        	byte[] decryptbyte = decryptCipher.doFinal(message);
        	decryptbyte = ZLibUtils.decompress(decryptbyte);
        	return decryptbyte;
        }catch(Exception e){
            e.printStackTrace();
        }
        return null;
    }
   
	
    
	public String bytes2hex(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (final byte b : bytes) {
			// Masking with 0xFF turns signed bytes into 0 to 255, so -1 becomes "ff" and 10
			// becomes "a", which is then padded to "0a".
			final String hex = Integer.toHexString(b & 0xFF);
			if (hex.length() == 1){
				// append 0 for single digit hex string
				sb.append(String.format("0%s", hex));

			}else{
				sb.append(hex);
			}
		}

		return sb.toString();
	}

	public byte[] hex2bytes(final String hex) {
		byte[] out = null;

		// Null, empty or odd-length input returns null, since each byte needs exactly two digits.
		if(hex == null || hex.length() == 0 || hex.length() % 2 == 1){
			return null;
		}

		try{
			out = new byte[hex.length() /2];
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < hex.length(); i += 2) {   
				sb.delete(0, sb.length());
				sb.append("0X");
				sb.append(hex.substring(i, i + 2));
				final String s = sb.toString();

				// "ff" becomes "0Xff", which decodes to 255 and casts to byte -1; an invalid pair
				// throws, and the catch returns the array with later slots left at zero.
				out[i / 2] = (byte) Integer.decode(s).intValue();

			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return out;
	}
}
