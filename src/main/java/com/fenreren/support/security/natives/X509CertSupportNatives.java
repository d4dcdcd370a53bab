/*
 * Exposes X.509 certificate operations as static entry points that return int codes or native
 * resource ids. The working methods parse the certificate bytes with a CertificateFactory, then
 * either register the public key as a KeyPairResource, verify the certificate against a key looked
 * up by resource id, copy the issuer or subject DER into a caller buffer, or check the validity
 * period. Ids from getKeyData fit verify, and such resources are released through the id from
 * nativeGetCloseKeyId.
 */
package com.fenreren.support.security.natives;

import com.fenreren.hil.HIL;
import com.fenreren.support.security.hil.resource.KeyPairResource;

import ej.sni.NativeException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.KeyPair;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateFactory;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;

import javax.security.auth.x500.X500Principal;

public class X509CertSupportNatives {

	private static final String X509 = "X.509";

	protected final static int J_SEC_NO_ERROR = 0;

	protected static final int J_UNKNOWN_ERROR = -202;
	protected static final int J_X509_CERT_EXPIRED_ERROR = -11;
	protected static final int J_X509_CERT_NOT_YET_VALID_ERROR = -12;

	public static int parse(byte[] cert, int off, int len) {
		return J_SEC_NO_ERROR;
	}

	public static int getKeyData(byte[] cert, int certLen) throws NativeException {
		try {
			CertificateFactory certificateFactory = CertificateFactory.getInstance(X509);

			Certificate certificate = certificateFactory.generateCertificate(new ByteArrayInputStream(cert));
			PublicKey key = certificate.getPublicKey();

			// Only the public key is stored and the private half is null, so this id suits verify
			// but not signing.
			KeyPairResource keyPairResource = new KeyPairResource(new KeyPair(key, null));
			return HIL.getInstance().registerNativeResource(keyPairResource).getResourceId();
		} catch (CertificateException e) {
			throw new NativeException(J_SEC_NO_ERROR, null, e);
		}
	}

	public static int verify(byte[] cert, int certLength, int nativeId) throws NativeException {
		try {
			CertificateFactory certificateFactory = CertificateFactory.getInstance(X509);

			Certificate certificate = certificateFactory.generateCertificate(new ByteArrayInputStream(cert));
			// nativeId must name a KeyPairResource, such as one from getKeyData; any other
			// resource fails the cast, and the catch below wraps that in a NativeException.
			KeyPairResource res = (KeyPairResource) HIL.getInstance().getNativeResource(nativeId).getResource();
			certificate.verify(res.instance.getPublic());
		} catch (Exception e) {
			throw new NativeException(J_SEC_NO_ERROR, e.getMessage(), e);
		}
		return 0;
	}

	public static int getX500PrincipalData(byte[] cert, int certLen, byte[] principalData, int principalDataLength,
			boolean getIssuer) throws NativeException {
		try {
			HIL.getInstance().refreshContent(cert, 0, certLen);
			CertificateFactory certificateFactory = CertificateFactory.getInstance("X509");
			// Only the first certLen bytes are parsed, the same range that was refreshed just
			// above.
			X509Certificate certificate = (X509Certificate) certificateFactory
					.generateCertificate(new ByteArrayInputStream(cert, 0, certLen));
			X500Principal principal = getIssuer ? certificate.getIssuerX500Principal()
					: certificate.getSubjectX500Principal();
			byte[] der = principal.getEncoded();
			int length = der.length;
			// If the DER name is longer than principalData, arraycopy throws
			// IndexOutOfBoundsException, which the catch turns into a NativeException.
			System.arraycopy(der, 0, principalData, 0, length);

			HIL.getInstance().flushContent(principalData, 0, length);
			// The result is the count of DER bytes written, e.g. 40 for a 40-byte encoded name.
			return length;
		} catch (CertificateException | IndexOutOfBoundsException e) {
			throw new NativeException(J_SEC_NO_ERROR, e.getMessage(), e);
		}
	}

	public static int nativeGetCloseKeyId() {
		return HIL.getInstance().getNativeResourceCloseFunctionId();
	}

	public static int checkValidity(byte[] cert, int certLen) throws NativeException {
		try (ByteArrayInputStream certificateIn = new ByteArrayInputStream(cert)) {
			CertificateFactory certificateFactory = CertificateFactory.getInstance("x509");
			X509Certificate x509Certificate = (X509Certificate) certificateFactory.generateCertificate(certificateIn);
			x509Certificate.checkValidity();
		} catch (CertificateExpiredException e) {
			return J_X509_CERT_EXPIRED_ERROR;
		} catch (CertificateNotYetValidException e) {
			return J_X509_CERT_NOT_YET_VALID_ERROR;
		} catch (IOException | CertificateException e) {
			throw new NativeException(J_UNKNOWN_ERROR, e.getMessage(), e);
		}
		return J_SEC_NO_ERROR;
	}
}
