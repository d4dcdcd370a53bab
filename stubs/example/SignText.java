/*
 * Stand-in for the simulator's part, which can't be had here: it calls the natives for one
 * application, as the simulator would, with names as 0-terminated byte arrays.
 */
package example;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HexFormat;

import com.bravetor.support.security.keypairgen.NativeKeyPairGeneratorSpi;
import com.fenreren.support.security.signature.NativeSignatureSpi;

/**
 * Signs the SHA-256 digest of a text with a new EC key pair on secp256r1, then checks the
 * signature.
 */
public class SignText {

	/**
	 * @param args
	 *            the text to sign.
	 * @throws Exception
	 *             if a native fails.
	 */
	public static void main(String[] args) throws Exception {
		int generatorId = NativeKeyPairGeneratorSpi.nativeGetAlgorithm("EC\0".getBytes());
		int keyPairId = NativeKeyPairGeneratorSpi.nativeGenerateKeyPair(generatorId, 0, 0, "secp256r1\0".getBytes());

		byte[] digestName = new byte[16];
		int algorithmId = NativeSignatureSpi.nativeGetAlgorithmDescription("SHA256withECDSA\0".getBytes(), digestName,
				digestName.length);
		byte[] digest = MessageDigest.getInstance(new String(digestName).trim())
				.digest(args[0].getBytes(StandardCharsets.UTF_8));

		byte[] signature = new byte[128];
		int length = NativeSignatureSpi.nativeSign(algorithmId, signature, signature.length, keyPairId, digest,
				digest.length);
		boolean verified = NativeSignatureSpi.nativeVerify(algorithmId, signature, length, keyPairId, digest,
				digest.length);

		System.out.println("signature: " + HexFormat.of().formatHex(signature, 0, length));
		System.out.println("verified: " + verified);
	}
}
