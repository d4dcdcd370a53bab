package com.fenreren.support.security.signature;

import com.fenreren.hil.HIL;
import com.fenreren.support.security.hil.resource.KeyPairResource;
import com.bravetor.security.util.DerOutputStream;
import com.bravetor.security.util.DerValue;

import ej.sni.NativeException;

import java.io.Closeable;
import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.util.Arrays;

import sun.security.util.ObjectIdentifier;
import sun.security.x509.AlgorithmId;

/**
 * The native implementation of signature.
 */
public class NativeSignatureSpi {

	/**
	 * Each constant registers itself as a native resource when the enum is initialised. That id is
	 * what nativeGetAlgorithmDescription returns, and what nativeVerify and nativeSign take as
	 * nativeAlgorithmId.
	 */
	enum SignatureAlgorithm implements Closeable {

		/**
		 * The digest arrives already computed, so the NONE variant signs it directly. For RSA the
		 * digest is first wrapped with this SHA-256 OID. ECDSA has no OID and signs the raw
		 * digest.
		 */
		SHA256WITH_RSA("SHA256withRSA", "NONEwithRSA", "SHA-256",
				com.bravetor.security.util.ObjectIdentifier.newInternal(new int[] { 2, 16, 840, 1, 101, 3, 4, 2, 1 })),
		SHA256WITH_ECDSA("SHA256withECDSA", "NoneWithECDSA", "SHA-256", null);

		final int id;
		final String digest;
		final String algorithm;
		final String skipDigestSignatureAlg;
		final com.bravetor.security.util.ObjectIdentifier digestOid;

		/**
		 * @param skipDigestSignatureAlg
		 *            an underlying signature algorithm without digest algorithm (for
		 *            instance SHA256WithRSA -> NONEWITHRSA an help to skip the digest
		 *            calculation while sign/verify).
		 * @param digest
		 *            the digest used.
		 * @param oid
		 *            the oid for the hashAlgorithm in the p1Encoding (Certificate
		 *            signature)
		 */
		SignatureAlgorithm(String algorithm, String skipDigestSignatureAlg, String digest,
				com.bravetor.security.util.ObjectIdentifier oid) {
			this.algorithm = algorithm;
			this.skipDigestSignatureAlg = skipDigestSignatureAlg;
			this.digestOid = oid;
			this.digest = digest;
			this.id = HIL.getInstance().registerNativeResource(this).getResourceId();
		}

		@Override
		public void close() throws IOException {
			// The registered resource is this constant itself, so closing it only unregisters its id.
			HIL.getInstance().unregisterNativeResource(id);
		}

		protected boolean verify(PublicKey pubKey, byte[] signature, int signatureLength, byte[] digest)
				throws NoSuchAlgorithmException, InvalidKeyException, IOException, SignatureException {

			final Signature sig = Signature.getInstance(skipDigestSignatureAlg);
			sig.initVerify(pubKey);
			// With a null OID the digest is passed through unchanged.
			if (digestOid != null)
				digest = encodeDigest(digestOid, digest);
			sig.update(digest, 0, digest.length);

			return sig.verify(signature, 0, signatureLength);
		}

		protected byte[] sign(PrivateKey privateKey, byte[] digest) throws NoSuchAlgorithmException, InvalidKeyException, IOException, SignatureException {

			final Signature sig = Signature.getInstance(skipDigestSignatureAlg);
			sig.initSign(privateKey);
			if (digestOid != null)
				digest = encodeDigest(digestOid, digest);
			sig.update(digest, 0, digest.length);

			return sig.sign();
		}

		/**
		 * Builds SEQUENCE { SEQUENCE { OID, NULL }, OCTET STRING digest }. For the 9-byte SHA-256
		 * OID content and a 32-byte digest: the OID takes 11 bytes and NULL takes 2, so the inner
		 * sequence is 15. The octet string is 34, giving 49 bytes of content and 51 bytes in all.
		 */
		private static byte[] encodeDigest(com.bravetor.security.util.ObjectIdentifier oid, byte[] digest)
				throws IOException {
			DerOutputStream out = new DerOutputStream();
			try (DerOutputStream tmp = new DerOutputStream();) {
				DerOutputStream bytes = new DerOutputStream();
				bytes.putOID(oid);
				bytes.putNull();
				// 0x30: DER SEQUENCE tag
				tmp.write((byte) 0x30, bytes);
				out.write(tmp.toByteArray());
			}

			out.putOctetString(digest);
			return new DerValue((byte) 0x30, out.toByteArray()).toByteArray();
		}
	}

	public static int nativeGetAlgorithmDescription(byte[] algorithmBytes, byte[] digestAlgorithmName,
			int digestAlgorithmNameLength) {
		int id = -1;
		HIL.getInstance().refreshContent(algorithmBytes);
		// trim also strips NUL padding, because it removes every char up to U+0020. The name is
		// then matched exactly against the enum's algorithm names.
		String algorithm = new String(algorithmBytes).trim();
		for (SignatureAlgorithm alg : SignatureAlgorithm.values()) {
			if (alg.algorithm.equals(algorithm)) {
				id = alg.id;
				final byte[] digest = alg.digest.getBytes();
				// Truncates silently when the buffer is short, and writes no terminator. "SHA-256"
				// needs 7 bytes. When no name matches, -1 is returned and the buffer is neither
				// written nor flushed.
				System.arraycopy(digest, 0, digestAlgorithmName,
						0, Math.min(digest.length, digestAlgorithmNameLength));

				HIL.getInstance().flushContent(digestAlgorithmName);
				break;
			}
		}

		return id;

	}

	/**
	 * Check the validity of the signature of the document with the given key.
	 *
	 * @param nativeAlgorithmId
	 *            the algorithm id used
	 * @param signature
	 *            the bytes of the signature to verify.
	 * @param signatureLength
	 *            the length of the signature.
	 * @param nativeId
	 *            the native identifier of the public key.
	 * @param digest
	 *            the digest of the document to verify.
	 * @param digestLength
	 *            the length of the digest.
	 * @return true if the signature is ok.
	 */
	public static boolean nativeVerify(int nativeAlgorithmId, byte[] signature, int signatureLength, int nativeId,
			byte[] digest, int digestLength) {
		try {
			// nativeId must name a KeyPairResource and nativeAlgorithmId a SignatureAlgorithm.
			// Every failure, including a wrong type, becomes NativeException with code 0.
			KeyPairResource res = (KeyPairResource) HIL.getInstance().getNativeResource(nativeId).getResource();
			PublicKey pubKey = res.instance.getPublic();
			SignatureAlgorithm signer = (SignatureAlgorithm) HIL.getInstance().getNativeResource(nativeAlgorithmId)
					.getResource();
			return signer.verify(pubKey, signature, signatureLength, Arrays.copyOf(digest, digestLength));
		} catch (Exception e) {
			throw new NativeException(0, e.getMessage(), e);
		}

	}


	public static int nativeSign(int nativeAlgorithmId, byte[] signature,
			int signatureLength, int nativeId, byte[] digest, int digestLength) {
			try {
				KeyPairResource res = (KeyPairResource) HIL.getInstance().getNativeResource(nativeId).getResource();
				PrivateKey privKey = res.instance.getPrivate();
				SignatureAlgorithm signer = (SignatureAlgorithm) HIL.getInstance().getNativeResource(nativeAlgorithmId)
						.getResource();
				byte[] bytes = signer.sign(privKey, Arrays.copyOf(digest, digestLength));
				// signature must hold the whole result, otherwise arraycopy throws. The returned
				// length tells the caller how many bytes are valid.
				System.arraycopy(bytes, 0, signature, 0, bytes.length);
				HIL.getInstance().flushContent(signature);
				return bytes.length;
			} catch (Exception e) {
				throw new NativeException(0, e.getMessage(), e);
			}
	}

	/**
	 * Returns the object identifier of the given signature algorithm.
	 *
	 * @param algorithmBytes
	 *            the signature algorithm
	 * @param oid
	 *            the OID (dotted-decimal representation) filled in callback.
	 * @param oidSize
	 *            the max size of the result.
	 */
	public static void getAlgOID(byte[] algorithmBytes, byte[] oid, int oidSize) throws NativeException, NoSuchAlgorithmException {
		HIL.getInstance().refreshContent(algorithmBytes);
		String algorithm = new String(algorithmBytes).trim();
		AlgorithmId algId = AlgorithmId.get(algorithm);
		ObjectIdentifier objectIdentifier = algId.getOID();
		// The dotted OID is written followed by a 0 byte, so oid needs one byte more than the
		// string: a 21-character OID needs 22 bytes. An unknown name throws
		// NoSuchAlgorithmException to the caller.
		byte[] oidasBytes = objectIdentifier.toString().getBytes();
		System.arraycopy(oidasBytes, 0, oid, 0, oidasBytes.length);
		oid[oidasBytes.length] = 0;
		HIL.getInstance().flushContent(oid);
	}

}
