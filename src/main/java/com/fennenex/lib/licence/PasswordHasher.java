package com.fennenex.lib.licence;

import android.content.Context;

import com.fennenex.lib.Base64Codec;
import com.fennenex.lib.SettingsStore;
import com.fennenex.lib.FormatUtils;
import com.fennenex.lib.layout.DecodedBuffer;
import com.fennenex.lib.net.http.HttpClientFactory;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.CodingErrorAction;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

/**
 * Fetches per-user salts from the server and builds the salted, iterated MD5 password hash sent at
 * login.
 */
public final class PasswordHasher {
	/**
	 * MessageDigest for hashing password.
	 */
	private static MessageDigest md5            = null;

	/**
	 * Random source for generating password salts.
	 */
	private static final SecureRandom SALT_RANDOM = new SecureRandom();

	static
	{
		try
		{
			// On failure md5 stays null; md5Hex then hits the exception in its catch and returns
			// "".
			md5 = MessageDigest.getInstance("MD5");
		}
		catch (Exception ex)
		{
		}
	}

	/**
	 * Get salt for this user's password from server.
	 * 
	 * @return Salt or error message.
	 */
	public static String fetchSalt(final Context ctx, final String[] error)
	{
		// Returns the salt, server text starting with "Error", or "" with error[0] set. error
		// needs at least one element.
		String url = null;
		try
		{
			url = SettingsStore.getInstance(ctx).getSyncServerUrl() + "?edata="
					+ FormatUtils
							.encryptQuery("platform=android&zc=UTF-8&version=1.0.37&id=12");
		}
		catch (Exception ex)
		{
			error[0] = ex.getMessage();
			return "";
		}

		BasicHttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, 1800000);
		HttpConnectionParams.setSoTimeout(params, 1800000);
		HttpClientFactory httpClientFactory = new HttpClientFactory();
		HttpClient client = httpClientFactory.createClient(url, params);

		// bind parameters to http post
		HttpPost post = new HttpPost(url);
		try
		{
			byte[] dataBytes;
			dataBytes = ("email=" + FormatUtils.encryptForUrl(SettingsStore.getInstance(ctx).getOnlineUserName()))
					.getBytes();
			List<NameValuePair> pairs = new ArrayList<NameValuePair>(1);

			pairs.add(FormatUtils.encryptParam(dataBytes, "edata"));
			post.setEntity(new UrlEncodedFormEntity(pairs));

			HttpResponse resp = client.execute(post);

			String ret = EntityUtils.toString(resp.getEntity());
			// Unlike LicenseSyncer, this check is case-sensitive.
			if (ret.startsWith("Error"))
			{
				return ret;
			}
			else
			{
				DecodedBuffer decodedBuffer
				    = FormatUtils.decryptData(ret);
				// The decrypted payload is Base64; the decoded bytes are read as ISO-8859-1.
				byte[] decoded = Base64Codec.decodeBytes(decodedBuffer.data, decodedBuffer.length);
				return new String(decoded,
						"ISO-8859-1");
			}
		}
		catch (ClientProtocolException ex)
		{
			ex.printStackTrace();
			error[0] = ex.toString() + ": " + ex.getMessage();
		}
		catch (IOException ex)
		{
			ex.printStackTrace();
			if (ex.getMessage() != null)
			{
				error[0] = ex.toString();
			}
			else
			{
				error[0] = ex.toString() + ": " + ex.getMessage();
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			error[0] = ex.toString() + ": " + ex.getMessage();
		}
		return "";
	}

	/**
	 * Computes md5 of text.
	 * 
	 * @param aText
	 *            Input text
	 * @return MD5 hash of aText
	 */
	private static String md5Hex(final String aText)
	{
		try
		{
			byte[] digest = md5.digest(aText.getBytes("ISO-8859-1"));
			String ret = "";
			if (digest == null)
			{
				return "";
			}
			for (int i = 0; i < digest.length; i++)
			{
				// Pads each byte to two hex digits, so the hash is always 32 uppercase characters.
				if ((digest[i] & 0xFF) < 0x10)
				{
					ret += "0";
				}
				ret += Integer.toHexString(digest[i] & 0xFF);
			}
			return ret.toUpperCase();
		}
		catch (Exception ex)
		{
		}
		return "";
	}

	/**
	 * Utility function which is used for password checking and storing. Hashes
	 * a given input password, if a salt is passed it is used for the hashing
	 * procedure.
	 * 
	 * @param aPw
	 *            Input password as string
	 * @param aHashingSalt
	 *            Salt used for password hashing
	 * @return Hased password as string
	 */
	public static String hashPassword(final String aPw,
			final String aHashingSalt)
	{
		int hashedPwSize = 4;
		int anz = 5;
		String hashingSalt = aHashingSalt;
		if (hashingSalt.length() == 0)
		{
			String salt = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789.,/&%\u0024\u00a7!+*#\\";
			String lSalt = "";
			for (int i = 0; i < 15; i++)
			{
				// pos is 0..63, so each of the 15 rounds appends a prefix of 0 to 63 alphabet
				// characters.
				int pos = (int) java.lang.Math.round(SALT_RANDOM.nextDouble()
						* 63)
						+ 0;
				lSalt += salt.substring(0, pos);
			}
			hashingSalt = lSalt;
		}
		String pwHash = hashingSalt + md5Hex(aPw);
		// 4^5 = 1024 further MD5 rounds over the hex string.
		for (int i = 0; i < java.lang.Math.pow(hashedPwSize, anz); i++)
		{
			pwHash = md5Hex(pwHash);
		}
		// Layout: salt length (zero-padded to at least two digits), "4", "5", salt, hash; e.g.
		// salt "abc" gives "0345abc" plus 32 hex characters.
		String out = "@!";
		if (hashingSalt.length() < 10)
		{
			out += "0";
		}
		out += hashingSalt.length();
		out += hashedPwSize;
		out += anz;
		out += hashingSalt;
		out += pwHash;
		// The leading "@!" is dropped before encoding and added again in front of the Base64 text.
		out = out.substring(2);
		// create a new charset
		Charset charset = Charset.forName("ISO-8859-1");
		// create a new encoder
		CharsetEncoder encoder = charset.newEncoder();
		// drop characters that cannot be mapped to the charset
		encoder.onUnmappableCharacter(CodingErrorAction.IGNORE);

		// create an array to hold the bytes from the charset
		byte[] bytes = new byte[0];
		try
		{
			ByteBuffer b = encoder.encode(CharBuffer.wrap(out));
			bytes = b.array();
		}
		catch (CharacterCodingException ex)
		{
			ex.printStackTrace();
		}

		byte[] encoded = Base64Codec.encode(bytes).getBytes();
		String base64String = "";
		base64String = new String(encoded);
		base64String = "@!" + base64String;
		return base64String;
	}

}
