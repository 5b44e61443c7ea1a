/*
 * Provisioning stand-in (the vendor's provisioning can't be had here), written for this project.
 * From the plain sample files in a folder (cfg_host.txt, cfg_apps.txt, branding.properties,
 * code.properties) it writes a client folder: cfg/config.usr and lib02.dll as zips run through
 * Scrambler, cfg/key.pem (a new RSA key encrypted with the password plus the obfuscated serial),
 * cfg/remote.rdp, cfg/proxy.txt with the proxy off, stick.txt for the stick stand-in, and
 * authorized_keys with the public key for the SSH server. cfg_user.txt names the local user.
 *
 * Usage: ProvisionClient <sample folder> <client folder> <serial> <password>
 */
package de.alritia.stubs;

import ch.ethz.ssh2.crypto.PEMDecoder;

import de.alritia.sshclient.ProxySettings;
import de.alritia.util.FileBucket;
import de.alritia.util.ProxyFileIO;
import de.alritia.util.RDPSettings;
import de.alritia.util.RDPSettingsIO;
import de.alritia.util.Scrambler;
import de.alritia.util.StringObfuscator;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Base64;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import net.schmizz.sshj.common.Buffer;

public class ProvisionClient {

	public static void main(String[] args) throws Exception {
		File samples = new File(args[0]);
		File client = new File(args[1]);
		String serial = args[2];
		String password = args[3];
		File cfg = new File(client, "cfg");
		cfg.mkdirs();

		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(bos);
		addEntry(zip, FileBucket.HOST_PORT_FILE, Files.readAllBytes(new File(samples, FileBucket.HOST_PORT_FILE).toPath()));
		addEntry(zip, FileBucket.USERNAME_FILE, (System.getProperty("user.name") + "\n").getBytes(StandardCharsets.UTF_8));
		addEntry(zip, FileBucket.APPLICATIONS_FILE, Files.readAllBytes(new File(samples, FileBucket.APPLICATIONS_FILE).toPath()));
		writeScrambled(zip, bos, new File(cfg, "config.usr"));

		bos = new ByteArrayOutputStream();
		zip = new ZipOutputStream(bos);
		for (String name : new String[] { "branding.properties", "code.properties" })
			addEntry(zip, name, Files.readAllBytes(new File(samples, name).toPath()));
		writeScrambled(zip, bos, new File(client, "lib02.dll"));

		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(2048);
		KeyPair kp = generator.generateKeyPair();
		PEMDecoder.writeKey(kp, new File(cfg, "key.pem"), password + StringObfuscator.obfuscate(serial));

		RDPSettingsIO.write(new RDPSettings(), new File(cfg, "remote.rdp"));
		ProxyFileIO.writeProxyFile(new File(cfg, "proxy.txt"), new ProxySettings());
		Files.write(new File(client, "stick.txt").toPath(), (serial + "\n").getBytes(StandardCharsets.UTF_8));
		byte[] blob = new Buffer.PlainBuffer().putPublicKey(kp.getPublic()).getCompactData();
		Files.write(new File(client, "authorized_keys").toPath(),
				("ssh-rsa " + Base64.getEncoder().encodeToString(blob) + " client\n").getBytes(StandardCharsets.UTF_8));
	}

	private static void addEntry(ZipOutputStream zip, String name, byte[] data) throws Exception {
		zip.putNextEntry(new ZipEntry(name));
		zip.write(data);
		zip.closeEntry();
	}

	private static void writeScrambled(ZipOutputStream zip, ByteArrayOutputStream bos, File out) throws Exception {
		zip.close();
		byte[] data = bos.toByteArray();
		Scrambler.scramble(data);
		Files.write(out.toPath(), data);
	}
}
