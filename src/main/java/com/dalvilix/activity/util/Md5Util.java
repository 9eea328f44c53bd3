/*
 * Hashes UTF-8 text with MD5 into lowercase hex.
 */
package com.dalvilix.activity.util;

import java.math.BigInteger;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5工具
 */
public class Md5Util {

	/** 文本（UTF-8）的MD5，32位小写十六进制 */
	public static String codeKey(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(Charset.forName("UTF-8")));
			// %032x pads with zeros, so a digest with leading zero bytes still gives 32
			// characters.
			return String.format("%032x", new BigInteger(1, digest));
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(e);
		}
	}
}
