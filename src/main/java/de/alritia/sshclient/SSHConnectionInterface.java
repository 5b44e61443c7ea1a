/*
 * Operations the UI needs from one SSH session: connect and authenticate, apply port forwards,
 * change the key passphrase and disconnect. It also covers proxy, I/O error handler, message
 * bundle and host key checks. The longer steps report their progress through an ActionSink.
 */
package de.alritia.sshclient;

import ch.ethz.ssh2.util.ClientProxy;
import ch.ethz.ssh2.util.IOExceptionHandler;

import java.util.ResourceBundle;

public interface SSHConnectionInterface
{

	public abstract void connectAndAuthenticate(String password, ActionSink sink) throws Exception;
	
	boolean isConnected();

	void applyPortFwdRulesToConnection(Application app, ActionSink sink) throws Exception;
	
	void disconnect(ActionSink sink) throws Exception;
	
	void changePassword(String oldPassword, String newPassword) throws Exception;


	public void setProxy(ClientProxy proxy);
	
	public void setIOExceptionHandler(IOExceptionHandler exHandle);

	public boolean isDestHostReachable(int timeout);

	public boolean isHostKeyChanged();

	public HostKeyVerifier getHostKeyVerifier();

	public void setUiMessages(ResourceBundle uiMessages);
	
}
