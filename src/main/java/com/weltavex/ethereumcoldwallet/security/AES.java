/*
 * Encrypts a private-key string under a password. Each call draws a fresh random salt and IV,
 * derives a 256-bit AES key with PBKDF2, and encrypts with CBC and PKCS5 padding. The result is
 * returned as one Base64 string, so the salt and IV travel with the ciphertext.
 */
package com.weltavex.ethereumcoldwallet.security;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;
import java.util.Base64;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class AES {

	public static String encryptPrivateKey(String privateKey, String secret) throws NoSuchPaddingException, InvalidAlgorithmParameterException,
			NoSuchAlgorithmException, IllegalBlockSizeException, BadPaddingException, InvalidKeyException, InvalidKeySpecException {
		SecureRandom random = new SecureRandom();
		byte[] salt = new byte[16];
		byte[] iv = new byte[16];
		random.nextBytes(salt);
		random.nextBytes(iv);

		SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256");
		// 65536 iterations and a 256-bit length; a decryptor must reuse the stored salt with the
		// same count and length to rebuild the key.
		byte[] key = factory.generateSecret(new PBEKeySpec(secret.toCharArray(), salt, 65536, 256)).getEncoded();

		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
		byte[] cipherText = cipher.doFinal(privateKey.getBytes(StandardCharsets.UTF_8));

		// Layout is 16 salt bytes, 16 IV bytes, then the ciphertext. For example, a 64-character
		// hex key is 64 UTF-8 bytes, padded to 80, giving 112 bytes before Base64.
		return Base64.getEncoder().encodeToString(ByteBuffer.allocate(salt.length + iv.length + cipherText.length)
				.put(salt).put(iv).put(cipherText).array());
	}
}
