/*
 * Stand-in for the SSH library's PEM key handling (ch.ethz.ssh2.crypto), written for this project
 * on BouncyCastle: re-encrypts a PEM key file with a new password.
 */
package ch.ethz.ssh2.crypto;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.security.KeyPair;
import java.security.Security;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.openssl.PEMEncryptedKeyPair;
import org.bouncycastle.openssl.PEMParser;
import org.bouncycastle.openssl.jcajce.JcaPEMKeyConverter;
import org.bouncycastle.openssl.jcajce.JcaPEMWriter;
import org.bouncycastle.openssl.jcajce.JcePEMDecryptorProviderBuilder;
import org.bouncycastle.openssl.jcajce.JcePEMEncryptorBuilder;

public class PEMDecoder {
	static {
		if (Security.getProvider(BouncyCastleProvider.PROVIDER_NAME) == null)
			Security.addProvider(new BouncyCastleProvider());
	}

	/**
	 * Decrypts the key with oldPassword and writes it back encrypted with newPassword. A wrong old
	 * password throws before the file is touched.
	 */
	public static void changeKeyPwd(File pem, String oldPassword, String newPassword) throws IOException {
		PEMParser parser = new PEMParser(new FileReader(pem));
		Object o;
		try {
			o = parser.readObject();
		} finally {
			parser.close();
		}
		if (!(o instanceof PEMEncryptedKeyPair))
			throw new IOException("Not an encrypted PEM key: " + pem);
		KeyPair kp = new JcaPEMKeyConverter().setProvider(BouncyCastleProvider.PROVIDER_NAME).getKeyPair(
				((PEMEncryptedKeyPair) o).decryptKeyPair(new JcePEMDecryptorProviderBuilder().build(oldPassword.toCharArray())));
		writeKey(kp, pem, newPassword);
	}

	/** Writes the key pair as PEM, encrypted with AES-128-CBC under the password. */
	public static void writeKey(KeyPair kp, File pem, String password) throws IOException {
		JcaPEMWriter w = new JcaPEMWriter(new FileWriter(pem));
		try {
			w.writeObject(kp, new JcePEMEncryptorBuilder("AES-128-CBC").setProvider(BouncyCastleProvider.PROVIDER_NAME)
					.build(password.toCharArray()));
		} finally {
			w.close();
		}
	}
}
