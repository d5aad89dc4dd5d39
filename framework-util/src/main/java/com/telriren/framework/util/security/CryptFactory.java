package com.telriren.framework.util.security;

import com.telriren.framework.util.streams.InputStreamLocator;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 
 * <p>Title:CryptFactory</p>
 * <p>Description:Cryptography factory to encrypt and
 * decrypt Strings.</p>
 */
public class CryptFactory {

	// The logger of this class.
	private final Log _log = LogFactory.getLog(this.getClass());
	
	private String _algorithm = "DESede";
	
	private Key key = null;

	/**
	 * Default constructor; the instance must be initialized before use.
	 */
	public CryptFactory() {
		super();
	}

	/**
	 * Constructor of the class which will load the key from
	 * the passed in component.
	 * 
	 * @param keyURI
	 * 			The resource or URL that represents the Key file.
	 * 
	 * @throws Exception
	 * 			If there was a problem initializing.
	 */
	public CryptFactory(String keyURI) throws Exception {
		super();
		initialize(keyURI);
	}

	/**
	 * Will initialize this instance of the factory.  If the keyURI
	 * is passed in it will load the key as a resource or URL.  If not
	 * passed in, a new key will be initialized and written to a file.
	 * 
	 * @param keyURI
	 * 			The path to the location of the resource or
	 * 			the URL to the key file.
	 * 
	 * @throws Exception
	 * 			If there was an exception during the initialization.
	 */
	public void initialize(String keyURI) throws Exception {
		if (keyURI != null && keyURI.length() > 0) {
			// Init the key via the keyURI.
			InputStream inputStream = null;
			try {
				inputStream = InputStreamLocator.inputAsResourceOrURL(keyURI);
				ObjectInputStream in = new ObjectInputStream(inputStream);
				key = (Key) in.readObject();
				_log.info("key loaded from:" + keyURI);
				in.close();
			} catch (Exception e) {
				_log.error("Invalid Key Exception from " + keyURI + "...exception:  " + e.getMessage(), e);
				throw new Exception("Error initializing the " + this.getClass().getSimpleName() + " using keyURI " + keyURI + "...exception: " + e.getMessage());
			} finally {
				if (inputStream != null)
					inputStream.close();
			}
		} else {
			// MAKE a new key using the basic encryption
			initKey();

			FileOutputStream fileOut = null;
			try {
				fileOut = new FileOutputStream("created-" + this.getClass().getSimpleName() + ".key");
				ObjectOutputStream out = new ObjectOutputStream(fileOut);
				out.writeObject(key);
				out.flush();
				out.close();
				_log.info("key written to:" + keyURI);
			} catch (Exception e) {
				_log.error("Exception creating key file " + keyURI + "...exception: " + e.getMessage(), e);
			} finally {
				if (fileOut != null)
					fileOut.close();
			}
		}
	}

	/**
	 * Method that will actually do the init of the key.
	 */
	private void initKey() {
		KeyGenerator kg;
		try {
			kg = KeyGenerator.getInstance(_algorithm);
			key = kg.generateKey();
		} catch (NoSuchAlgorithmException e) {
			_log.error("No such algorithm ", e);
		}
	}

	/**
	 * Fetches a Cipher instance that will encrypt.
	 * 
	 * @return
	 * 			The Cipher instance to this class that can encrypt
	 * 			a String of input.
	 */
	private Cipher getEncryptCipher() {
		Cipher cipher;
		try {
			cipher = Cipher.getInstance(_algorithm);
			cipher.init(Cipher.ENCRYPT_MODE, key);
			return cipher;
		} catch (NoSuchAlgorithmException e) {
			_log.error("No such algorithm ", e);
		} catch (NoSuchPaddingException e) {
			_log.error("No such padding ", e);
		} catch (InvalidKeyException e) {
			_log.error("Invalid Key Exception", e);
		}
		return null;
	}

	/**
	 * Fetches a Cipher instance that will decrypt.
	 * 
	 * @return
	 * 			The Cipher instance to this class that can decrypt
	 * 			a String of data.
	 */
	private Cipher getDecryptCipher() {
		Cipher decipher;
		try {
			decipher = Cipher.getInstance(_algorithm);
			decipher.init(Cipher.DECRYPT_MODE, key);
			return decipher;
		} catch (NoSuchAlgorithmException e) {
			_log.error("No such algorithm ", e);
		} catch (NoSuchPaddingException e) {
			_log.error("No such padding ", e);
		} catch (InvalidKeyException e) {
			_log.error("Invalid Key Exception", e);
		}
		return null;
	}

	/**
	 * Will encrypt the passed in data and return the encrypted string in hex form.
	 * 
	 * @param data
	 * 			The String to encrypt.
	 * 
	 * @return
	 * 			The encrypted String of data, or null if the encryption failed.
	 */
	public String encrypt(String data) {
		byte[] rawBytes = doEncrypt(data);
		return rawBytes == null ? null : toHex(rawBytes);
	}

	/**
	 * Will decrypt the passed in data and return the String result, but do not allow
	 * any special characters in the decrypted String.  If the decrypted String has 
	 * illegal characters, the result String will be null.
	 * 
	 * @param data
	 * 			The String to decrypt.
	 * 
	 * @return
	 * 			The String result decrypted from the passed in data or null if 
	 * 			the String has any characters other than letters, digits, '.', ' '
	 * 			or '-'.  It can also return null if the decryption failed.
	 */
	public String decrypt(String data) {
		byte[] rawBytes = fromHex(data);
		return rawBytes == null ? null : doDecrypt(rawBytes, true);
	}

	/**
	 * Will decrypt the passed in data and return the String result.  Special 
	 * characters are allowed in this method for decryption.
	 * 
	 * @param data
	 * 			The String to decrypt.
	 * 
	 * @return
	 * 			The decrypted String, or null if the decryption failed.
	 */
	public String decryptAnyString(String data) {
		byte[] rawBytes = fromHex(data);
		return rawBytes == null ? null : doDecrypt(rawBytes, false);
	}

	/**
	 * Will attempt to encrypt the passed in String.
	 * 
	 * @param input
	 * 			The String to encrypt.
	 * 
	 * @return
	 * 			The encrypted bytes, or null if the encryption failed.
	 */
	private byte[] doEncrypt(String input) {
		try {
			byte[] inputBytes = input.getBytes();
			Cipher encipher = getEncryptCipher();
			if (encipher == null) {
				return null;
			}
			return encipher.doFinal(inputBytes);
		} catch (IllegalBlockSizeException e) {
			_log.warn("Illegal Block Size", e);
		} catch (BadPaddingException e) {
			_log.warn("Bad Padding", e);
		} catch (Exception e) {
			_log.warn("Unexpected exception: " + e.getMessage(), e);
		}
		return null;
	}

	/**
	 * Will decrypt the passed in encryptionBytes.
	 * 
	 * @param encryptionBytes
	 * 			The bytes which represent the encrypted data.
	 * 
	 * @return
	 * 			The String that was stored
	 */
	private String doDecrypt(byte[] encryptionBytes, boolean doNotAllowSpecialCharacters) {
		try {
			Cipher decipher = getDecryptCipher();
			if (decipher != null) {
				byte[] recoveredBytes = decipher.doFinal(encryptionBytes);
				for (int i = 0; i < recoveredBytes.length; i++) {
					char c = (char) recoveredBytes[i];
					if (doNotAllowSpecialCharacters) {
						if (!Character.isLetterOrDigit(c) && c != '.' && c != ' ' && c != '-') {
							return null;
						}
					}
				}
				return new String(recoveredBytes);
			}
		} catch (IllegalBlockSizeException e) {
			_log.warn("Illegal block size", e);
		} catch (BadPaddingException e) {
			_log.warn("Bad padding", e);
		} catch (Exception e) {
			_log.warn("Unexpected exception: " + e.getMessage(), e);
		}
		return null;
	}

	/**
	 * Will turn the input byte array into a String of hex characters.
	 * 
	 * @param rawData
	 * 			The bytes to convert.
	 * 
	 * @return
	 * 			The hexadecimal String representing the input.
	 */
	protected final String toHex(byte[] rawData) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < rawData.length; i++) {
			String hex = Integer.toHexString(rawData[i] & 0xFF);
			if (hex.length() == 1) {
				sb.append('0');
			}
			sb.append(hex);
		}
		return sb.toString();
	}

	/**
	 * Will convert hexadecimal characters into a byte array.
	 * 
	 * @param data
	 * 			The hexadecimal String to convert to a byte array.
	 * 
	 * @return
	 * 			The byte array representing the input, or null if the input has an odd length or
	 * 			a character other than a lowercase hex digit.
	 */
	protected final byte[] fromHex(String data) {
		if (data.length() % 2 != 0 || !data.matches("[0-9a-f]*")) {
			return null;
		}
		byte[] rawData = new byte[data.length() / 2];
		for (int i = 0; i < rawData.length; i++) {
			char c1 = data.charAt(i * 2);
			char c2 = data.charAt(i * 2 + 1);
			int i1 = convertHexDigit(c1);
			int i2 = convertHexDigit(c2);
			rawData[i] = (byte) ((i1 << 4) | i2);
		}
		return rawData;
	}

	/**
	 * Will convert the passed in lowercase hex character into an int.
	 * 
	 * @param c
	 * 			The hex character to convert into an int.
	 * 
	 * @return
	 * 			The integer representation of the hex character.
	 */
	private int convertHexDigit(char c) {
		if ('0' <= c && c <= '9') {
			return c - '0';
		}
		if ('a' <= c && c <= 'f') {
			return c - 'a' + 10;
		}
		throw new RuntimeException("Illegal character in hex string " + c);
	}
}
