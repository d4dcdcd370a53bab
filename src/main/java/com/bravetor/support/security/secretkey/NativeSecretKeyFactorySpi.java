package com.bravetor.support.security.secretkey;

import com.fenreren.hil.HIL;
import com.fenreren.support.security.hil.resource.SecretKeyFactoryResource;
import com.fenreren.support.security.hil.resource.SecretKeyResource;

import ej.sni.NativeException;

import java.security.NoSuchAlgorithmException;

import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

public class NativeSecretKeyFactorySpi {
	private static final String PBKDF2_HMAC_SHA1 = "PBKDF2WithHmacSHA1";
	private static final String PBKDF2_HMAC_SHA224 = "PBKDF2WithHmacSHA224";
	private static final String PBKDF2_HMAC_SHA256 = "PBKDF2WithHmacSHA256";
	private static final String PBKDF2_HMAC_SHA384 = "PBKDF2WithHmacSHA384";
	private static final String PBKDF2_HMAC_SHA512 = "PBKDF2WithHmacSHA512";

	/**
	 * Get algorithm
	 *
	 * @param algo			algorithm string to select preimplemented key factory generators.
	 *                         
	 * @return an Id registering SecretKeyFactory resource of native or -1 if failed
	 */
	public static int nativeGetAlgorithm(byte[] algo) {	
		try {
			SecretKeyFactory secretKeyGen = null;
			// trim drops leading and trailing chars up to U+0020, so a name padded with NUL bytes
			// still matches a case.
			String algorithm = new String(algo).trim();
			switch (algorithm) {
				case PBKDF2_HMAC_SHA1: 		secretKeyGen = SecretKeyFactory.getInstance(PBKDF2_HMAC_SHA1); 		break;
				case PBKDF2_HMAC_SHA224: 	secretKeyGen = SecretKeyFactory.getInstance(PBKDF2_HMAC_SHA224); 	break;	
				case PBKDF2_HMAC_SHA256: 	secretKeyGen = SecretKeyFactory.getInstance(PBKDF2_HMAC_SHA256); 	break;	
				case PBKDF2_HMAC_SHA384: 	secretKeyGen = SecretKeyFactory.getInstance(PBKDF2_HMAC_SHA384); 	break;	
				case PBKDF2_HMAC_SHA512: 	secretKeyGen = SecretKeyFactory.getInstance(PBKDF2_HMAC_SHA512); 	break;	
				// Only these five exact, case-sensitive names are accepted; anything else returns
				// -1 without a provider lookup.
				default: return -1;
			}				
			return HIL.getInstance().registerNativeResource(new SecretKeyFactoryResource(secretKeyGen)).getResourceId();
		} catch (NoSuchAlgorithmException e) {
			// Algorithm not available
			return -1;
		}			
	}
	
	/**
	 * Get Key Data
	 *
	 * @param algoId					id of the argument registered secret key factory
	 * @param password					password  bytes array
	 * @param passwordLength			password length bytes 
	 * @param salt 						salt bytes array
	 * @param saltLength				saltLength
	 * @param iterationCount			iteration Count
	 * @param keyLength					key length
	 * @return an Id registering SecretKey resource of native
	 * @throws NativeException if the key could not be generated
	 */
	public static int nativeGetKeyData(int algoId, byte[] password, int passwordLength, byte[] salt, int saltLength, int iterationCount, int keyLength) {	
		try {
			// Refreshes the password array before it is read, so the key is derived from the
			// caller's current bytes.
			HIL.getInstance().refreshContent(password);
			SecretKeyFactoryResource res = (SecretKeyFactoryResource)(HIL.getInstance().getNativeResource(algoId).getResource());
			// keyLength is in bits for PBEKeySpec, so 256 yields a 32-byte key. An empty salt or a
			// non-positive count or length throws here.
			PBEKeySpec spec = new PBEKeySpec(new String(password).toCharArray(), salt, iterationCount, keyLength);
			SecretKey secretKey = res.instance.generateSecret(spec);
			return HIL.getInstance().registerNativeResource(new SecretKeyResource(secretKey)).getResourceId();
		} catch (Exception e) {
			// Every failure, from lookup, spec or derivation, surfaces as a NativeException with
			// code 0.
			throw new NativeException(0, null, e);
		}
	}
	
	
	/**
	 * Get Key Data close Id
	 *
	 * @param algoId			secret key factory id to close 
	 *                         
	 * @return the generic close id.
	 */
	public static int nativeGetCloseId(int algoId) {
		// The same generic close function serves every resource, so the result does not depend on
		// algoId.
		return HIL.getInstance().getNativeResourceCloseFunctionId();
	}
}
