/*
 * Builds an RSA key from the Base64 X.509 public key, then checks the Base64 signature over the
 * signed data's bytes with SHA1withRSA. Any failure on the way, such as bad Base64, a bad key or a
 * malformed signature, is logged and gives false. Callers therefore only ever see true or false.
 */
package com.tellenia.Mantis;

import android.util.Base64;
import android.util.Log;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

// Checks the billing service's signatures against the app's public key.
public class Security {
	private static final String TAG = "Mantis-Security";

	// The app's Base64 RSA public key from the Play Console. A placeholder, so no signature checks out.
	private static final String PUBLIC_KEY = "YOUR_BASE64_PUBLIC_KEY";

	/**
	 * Also supplies the key to the expansion download service.
	 */
	public static String getPublicKey()
	{
		return PUBLIC_KEY;
	}

	public static boolean verifyPurchase(String base64PublicKey, String signedData, String signature)
	{
		try
		{
			PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
					new X509EncodedKeySpec(Base64.decode(base64PublicKey, Base64.DEFAULT)));
			Signature sig = Signature.getInstance("SHA1withRSA");
			sig.initVerify(key);
			sig.update(signedData.getBytes());
			return sig.verify(Base64.decode(signature, Base64.DEFAULT));
		}
		catch (Exception e)
		{
			Log.e(TAG, "Signature verification failed: " + e);
			return false;
		}
	}
}
