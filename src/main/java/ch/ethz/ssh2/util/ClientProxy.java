/*
 * Holds a proxy as a java.net.Proxy, a ProxyData, or both; each form counts as in use only while
 * its field is non-null.
 */
package ch.ethz.ssh2.util;

import ch.ethz.ssh2.ProxyData;

import java.net.Proxy;

public class ClientProxy {
	Proxy	  proxyJavaImpl;
	ProxyData proxyGanymedImpl;

	public Proxy getJavaImpl() {
		return proxyJavaImpl;
	}
	public ProxyData getGanyImpl() {
		return proxyGanymedImpl;
	}
	public boolean usesJavaImpl() {
		return proxyJavaImpl != null;
	}
	public boolean usesGanyImpl() {
		return proxyGanymedImpl != null;
	}

	/**
	 * Passing null turns this form off; the other form is left as it was.
	 */
	public void setJavaImpl( Proxy proxyJavaImpl ) {
		this.proxyJavaImpl = proxyJavaImpl;
	}
	public void setGanyImpl( ProxyData proxyGanymedImpl ) {
		this.proxyGanymedImpl = proxyGanymedImpl;
	}
}
