/*
 * Runs the certificate natives on DER files loaded from beside this class. It covers key
 * extraction into an id, signature verification against a key id, reading issuer and subject
 * names, and validity checks.
 */
package com.fenreren.support.security.natives;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

import javax.security.auth.x500.X500Principal;

import org.junit.jupiter.api.Test;

import ej.sni.NativeException;

/**
 * The certificates were made once with keytool: ca.der (CN=Test CA, self-signed) signed cert.der,
 * expired.der and notyetvalid.der (CN=Test Leaf).
 */
class X509CertSupportNativesTest {

	@Test
	void verifiesWithTheIssuersKeyOnly() throws IOException {
		byte[] ca = read("ca.der");
		byte[] cert = read("cert.der");
		int caKey = X509CertSupportNatives.getKeyData(ca, ca.length);
		// verify returns 0 when the issuer's key checks the signature; the leaf's own key throws
		// instead, because the leaf is not self-signed.
		assertEquals(0, X509CertSupportNatives.verify(cert, cert.length, caKey));
		int certKey = X509CertSupportNatives.getKeyData(cert, cert.length);
		assertThrows(NativeException.class, () -> X509CertSupportNatives.verify(cert, cert.length, certKey));
	}

	@Test
	void readsIssuerAndSubjectNames() throws IOException {
		byte[] cert = read("cert.der");
		byte[] name = new byte[64];
		// true reads the issuer and false reads the subject; each is written as DER into the
		// 64-byte buffer and its length is returned.
		int length = X509CertSupportNatives.getX500PrincipalData(cert, cert.length, name, name.length, true);
		assertArrayEquals(new X500Principal("CN=Test CA").getEncoded(), Arrays.copyOf(name, length));
		length = X509CertSupportNatives.getX500PrincipalData(cert, cert.length, name, name.length, false);
		assertArrayEquals(new X500Principal("CN=Test Leaf").getEncoded(), Arrays.copyOf(name, length));
	}

	@Test
	void checksValidity() throws IOException {
		byte[] cert = read("cert.der");
		byte[] expired = read("expired.der");
		byte[] notYetValid = read("notyetvalid.der");
		// checkValidity gives 0 for a current certificate, -11 once it has expired and -12 before
		// its start.
		assertEquals(0, X509CertSupportNatives.checkValidity(cert, cert.length));
		assertEquals(-11, X509CertSupportNatives.checkValidity(expired, expired.length));
		assertEquals(-12, X509CertSupportNatives.checkValidity(notYetValid, notYetValid.length));
	}

	private static byte[] read(String name) throws IOException {
		// A missing file makes getResourceAsStream return null, so the failure shows at
		// readAllBytes.
		try (InputStream in = X509CertSupportNativesTest.class.getResourceAsStream(name)) {
			return in.readAllBytes();
		}
	}
}
