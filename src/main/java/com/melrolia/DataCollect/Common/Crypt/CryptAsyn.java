/*
 * Encrypts and decrypts bytes with RSA/ECB/PKCS1Padding through the BC provider, using a public
 * key that a native library supplies as a hex string. The constructor fetches that string, decodes
 * it with hexToBytes and passes it to initPublicKey. initPublicKey sets the shared keyPair and
 * cipher, which encrypt and decrypt both reuse.
 */
package com.melrolia.DataCollect.Common.Crypt;

import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import com.melrolia.note.utility.LogTool;

public class CryptAsyn {

	public static final String TAG = CryptAsyn.class.getSimpleName();
	
    static {  
        try {  
            // A missing library is only logged here, so the later native call in the constructor
            // is what actually fails.
            System.loadLibrary("DataCollect");
        } catch( UnsatisfiedLinkError e ) {  
            LogTool.logE(TAG, "System.loadLibrary() UnsatisfiedLinkError = " + e);
        }
    }  
      
    // Returns the hex-encoded public key from the native library.
    public native String loadDefault();  
    
	protected Cipher cipher = null;
	protected KeyPair keyPair = null;
	public  String encodedKey = "";

	public CryptAsyn() {
		try {
	        try {  
	            // If this call fails, encodedKey stays empty, so key parsing throws, the outer
	            // catch logs it, and cipher remains null.
	            encodedKey = loadDefault();  
	        } catch( UnsatisfiedLinkError e ) {
	            LogTool.logE(TAG, "CryptAsyn() UnsatisfiedLinkError = " + e);
	        }  
			initPublicKey(hexToBytes(encodedKey));
		} catch (Exception e) {
            LogTool.logE(TAG, "CryptAsyn() Exception = " + e);
		}
	}

	public void initPublicKey(byte[] keySPI)
			throws NoSuchAlgorithmException, NoSuchProviderException,
			InvalidKeySpecException, NoSuchPaddingException {
		KeyFactory keyfactory = KeyFactory.getInstance("RSA", "BC");
		PublicKey pubKey = null;
		// A null array, as hexToBytes returns for non-hex input, leaves the pair without a public
		// key.
		if(keySPI != null){	
			pubKey = keyfactory.generatePublic(new X509EncodedKeySpec(keySPI));
		}
		keyPair = new KeyPair(pubKey, null);
		cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding", "BC");
	}

	public byte[] encrypt(byte[] srcBytes) throws InvalidKeyException,
			BadPaddingException, IllegalBlockSizeException {
		// Re-initialising on every call resets the shared cipher's mode before each operation.
		cipher.init(Cipher.ENCRYPT_MODE, keyPair.getPublic());
		return cipher.doFinal(srcBytes);
	}

	public byte[] decrypt(byte[] srcBytes) throws InvalidKeyException,
			BadPaddingException, IllegalBlockSizeException {
		cipher.init(Cipher.DECRYPT_MODE, keyPair.getPublic());
		return cipher.doFinal(srcBytes);
	}

	// Returns null if the string contains a non-hex character.
	public static byte[] hexToBytes(String hexString) {
		// An odd-length string gets a leading zero, so "abc" becomes "0abc" and decodes to 0x0A,
		// 0xBC.
		if (hexString.length() % 2 == 1)
			hexString = "0" + hexString;
		
		byte[] result = new byte[hexString.length() / 2];
		for (int i = 0; i < hexString.length(); i += 2) {
			if (!isHexChar(hexString.charAt(i))
					|| !(isHexChar(hexString.charAt(i + 1))))
				return null;
			result[i / 2] = (byte) ((Character.digit(hexString.charAt(i), 16) << 4) + Character
					.digit(hexString.charAt(i + 1), 16));
		}
		return result;
	}

	public static boolean isHexChar(Character c) {
		// The two ranges cover exactly A to F and a to f.
		return Character.isDigit(c) || (c > '@' && c < 'G') || (c > '`' && c < 'g');
	}
}
