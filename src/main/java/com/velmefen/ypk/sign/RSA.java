/*
 * Static helper that rebuilds the RSA public key from Base64 text on every call, encrypts a string
 * with it and returns Base64.
 */
package com.velmefen.ypk.sign;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

import org.apache.commons.codec.binary.Base64;

/**
 * RSA公钥加密
 */
public class RSA {

	/**
	 * 用Base64编码的X.509公钥以RSA/ECB/PKCS1Padding加密UTF-8文本，返回Base64密文
	 */
	public static String encrypt(String content, String publicKey) throws Exception {
		KeyFactory keyFactory = KeyFactory.getInstance("RSA");
		PublicKey key = keyFactory.generatePublic(new X509EncodedKeySpec(Base64.decodeBase64(publicKey)));
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.ENCRYPT_MODE, key);
		// PKCS#1 padding caps input at key size minus 11 bytes, e.g. 117 bytes for a 1024-bit key;
		// longer UTF-8 text makes doFinal throw.
		return new String(Base64.encodeBase64(cipher.doFinal(content.getBytes("utf-8"))), "utf-8");
	}

}
