/*
 * Stand-in for the SSH library's proxy marker interface (ch.ethz.ssh2), written for this project;
 * Connection reads the one implementation, HTTPProxyData.
 */
package ch.ethz.ssh2;

public interface ProxyData {
}
