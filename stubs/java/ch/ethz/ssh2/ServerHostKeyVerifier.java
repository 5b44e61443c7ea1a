/*
 * Stand-in for the SSH library's host key callback (ch.ethz.ssh2), written for this project.
 * Connection asks it with the key type name (e.g. ssh-ed25519) and the SSH-encoded key blob.
 */
package ch.ethz.ssh2;

public interface ServerHostKeyVerifier {
	boolean verifyServerHostKey(String hostname, int port, String serverHostKeyAlgorithm, byte[] serverHostKey) throws Exception;
}
