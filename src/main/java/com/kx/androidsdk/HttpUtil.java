/*
 * Sends blocking HTTP GET or POST requests and returns the whole response body as a string,
 * decoded in the charset that parseEncoding picks from the response headers. formatParameters
 * builds a key=value&key=value string from a map for use as a query or request body. publicKey and
 * verify form a separate path: they turn Base64 X.509 text into an RSA public key and check a
 * Base64 SHA1withRSA signature against it.
 */
package com.kx.androidsdk;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.Map;

public class HttpUtil {

	private static final String CHARSET = "charset=";

	/**
	 * Timeout in seconds; getUrl multiplies it by 1000, so 60 gives 60000 ms for both the connect
	 * and the read timeout.
	 */
	public static final int DEFAULT_TIMEOUT = 60;

	/**
	 * Sends a body only when post is true and postData is non-null, then reads the response in
	 * 128-character chunks. Any exception is printed and rethrown to the caller, and the finally
	 * block releases the reader and the connection on both the success and the failure path.
	 */
	public static String getUrl(String url, int timeout, boolean post,
			String postData) throws Exception {
		HttpURLConnection cn = null;
		BufferedReader in = null;
		try {
			cn = (HttpURLConnection) new URL(url).openConnection();
			cn.setConnectTimeout(timeout * 1000);
			cn.setReadTimeout(timeout * 1000);

			if (post) {
				cn.setRequestMethod("POST");
			}

			// A POST with null postData still uses the POST method but sends no body, so it goes
			// through the explicit connect below.
			if (post && postData != null) {
				cn.setDoOutput(true);
				OutputStreamWriter osw = new OutputStreamWriter(
						cn.getOutputStream());
				osw.write(postData);
				osw.flush();
			} else {
				cn.connect(); // 连接
			}

			InputStream is = cn.getInputStream();
			in = new BufferedReader(new InputStreamReader(is, parseEncoding(cn)));
			char[] buff = new char[128];
			StringBuilder sb = new StringBuilder();
			int n = 0;
			// read returns -1 at end of stream and may fill fewer than 128 characters, so only the
			// first n characters of each read are appended.
			while ((n = in.read(buff)) != -1) {
				sb.append(buff, 0, n);
			}
			return sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		} finally {
			// Errors while closing are only printed, so they never replace the returned body or
			// the exception already being thrown.
			try {
				if (in != null) {
					in.close();
				}
				cn.disconnect();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Uses Content-Encoding first, but only when it names a charset this runtime supports.
	 * Otherwise it takes everything after "charset=" in Content-Type, found case-insensitively, so
	 * "text/html; charset=GBK" gives "GBK". When neither header yields a value, it returns UTF-8.
	 */
	static String parseEncoding(HttpURLConnection cn) {
		String enc = cn.getContentEncoding();
		if (enc != null && Charset.isSupported(enc)) {
			return enc;
		}
		enc = cn.getContentType();
		if (enc != null) {
			int csp = enc.toLowerCase().indexOf(CHARSET);
			if (csp > 0) {
				enc = enc.substring(csp + CHARSET.length());
			} else {
				enc = null;
			}
		}
		if (enc != null) {
			return enc;
		}
		return "UTF-8";
	}

	/**
	 * Entries are joined in the map's iteration order, with keys and values inserted as given, so
	 * {a=1, b=2} becomes "a=1&b=2". The trailing '&' is trimmed only for a non-empty map, and an
	 * empty map gives "".
	 */
	public static String formatParameters(Map<String, String> content) {
		StringBuilder contentBuilder = new StringBuilder();
		for (Map.Entry<String, String> entry : content.entrySet()) {
			contentBuilder.append(String
					.format("%s=%s&", entry.getKey(), entry.getValue()));
		}
		String str = null;
		if (content.size() > 0) {
			str = contentBuilder.substring(0, contentBuilder.length() - 1);
		} else {
			str = contentBuilder.toString();
		}
		return str;
	}

	/**
	 * Reads the first line of a local file as Base64 key text, builds an RSA public key from it
	 * and prints the key's format and algorithm.
	 */
	public static void main(String[] args) throws Exception {
		BufferedReader in = new BufferedReader(new FileReader(new File("D:\\aaa.txt")));
		String str = in.readLine();
		byte[] b = str.getBytes();
		String sb = new String(b, "utf-8");
		System.out.println(sb);

		PublicKey pub = publicKey(sb);
		System.out.println(pub.getFormat());
		System.out.println(pub.getAlgorithm());
	}
	
	/**
	 * Decodes the Base64 text into X.509 key bytes and builds an RSA key from them. A missing RSA
	 * algorithm becomes a RuntimeException and a malformed key becomes an
	 * IllegalArgumentException, both with the key text as the message.
	 */
	private static PublicKey publicKey(String key) {
        try {
            byte[] keyBytes = Base64.decode(key);
            X509EncodedKeySpec keySpec = new X509EncodedKeySpec(keyBytes);
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            return keyFactory.generatePublic(keySpec);
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(key);
        } catch (InvalidKeySpecException e) {
           throw new IllegalArgumentException(key);
        }
    }
	
	 /**
	  * Hashes data.getBytes() in the platform default charset and compares it with the
	  * Base64-decoded sign. Each of the three checked exceptions yields false instead of
	  * propagating.
	  */
	 private static boolean verify(PublicKey pk,String data, String sign) {
	        try {
	        	Signature signature = Signature.getInstance("SHA1withRSA");
	
            signature.initVerify(pk);
	            signature.update(data.getBytes());
	            return signature.verify(Base64.decode(sign));
	        } catch (NoSuchAlgorithmException e) {
	            return false;
	        } catch (InvalidKeyException e) {
	            return false;
	        } catch (SignatureException e) {
	            return false;
	        }
	    }

}
