/*
 * Runs one SSH session for the client. Setters supply host, port, user, key file, proxy, verifier
 * and message bundle. connectAndAuthenticate then connects and logs in with the key,
 * applyPortFwdRulesToConnection opens forwards for an application's rules, and disconnect closes
 * those and the connection. Each step is added to an ActionSink as an Action and marked SUCCESS or
 * FAILED. isConnected is volatile and becomes true only after authentication completes.
 */
package de.alritia.sshclient;

import ch.ethz.ssh2.Connection;
import ch.ethz.ssh2.crypto.PEMDecoder;
import ch.ethz.ssh2.util.ClientProxy;
import ch.ethz.ssh2.util.IOExceptionHandler;

import de.alritia.util.Logger;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ResourceBundle;
import java.util.Vector;

public class SSHConnectionHandler implements SSHConnectionInterface
{

	private volatile boolean isConnected = false;
	private Connection connection;
	/**
	 * By default I/O errors from the connection are only printed to standard error, and
	 * setIOExceptionHandler replaces this.
	 */
	private IOExceptionHandler exHandle = new IOExceptionHandler() {

		@Override
		public void handleException(IOException e)
		{
			System.err.println(e.getMessage());
		}
	};
	private ClientProxy proxy;

	private int port;
	private String host;

	private String username;
	private File publicKeyFile;

	private HostKeyVerifier hostKeyVerifier = null;

	private ResourceBundle uiMessages;
	
	private Logger logger = new Logger() {
		
		@Override
		public void log(Object log) {
			//do nothing
		}
	};
	
	/**
	 * Forwarders opened on the current connection, with at most one per rule object. Vector makes
	 * the add and clear calls synchronized.
	 */
	private final Vector<ExtendedLocalPortForwarder> fwd = new Vector<ExtendedLocalPortForwarder>();
	

	@Override
	public boolean isConnected()
	{
		return isConnected;
	}

	public void setAuthKeyFile(File publicKeyFile)
	{
		this.publicKeyFile = publicKeyFile;
	}

	public void setUsername(String username)
	{
		this.username = username;
	}

	public void setConnectionPort(int port)
	{
		this.port = port;
	}

	@Override
	public void setIOExceptionHandler(IOExceptionHandler exHandle)
	{
		this.exHandle = exHandle;
	}

	@Override
	public void setProxy(ClientProxy proxy)
	{
		this.proxy = proxy;
	}

	public void setConnectionHost(String host)
	{
		this.host = host;
	}

	public void setHostKeyVerifier(HostKeyVerifier hostKeyVerifier)
	{
		this.hostKeyVerifier = hostKeyVerifier;
	}
	
	@Override
	public HostKeyVerifier getHostKeyVerifier() {
        return hostKeyVerifier;
    }

	@Override
	public boolean isHostKeyChanged() {
        return (hostKeyVerifier != null && hostKeyVerifier.isHostKeyChanged(host));
    }

	@Override
	public void setUiMessages(ResourceBundle uiMessages) {
		this.uiMessages = uiMessages;
	}

	public Logger getLogger() {
		return logger;
	}

	public void setLogger(Logger logger) {
		this.logger = logger;
	}

	private void actionFailed(Action action, ActionSink sink) {
        action.setState(Action.ActionState.FAILED);
        sink.update();
    }

    private void actionSuccess(Action action, ActionSink sink) {
        action.setState(Action.ActionState.SUCCESS);
        sink.update();
    }

    /**
     * Resolves the host and pings it with the given timeout in milliseconds. An unknown name or an
     * I/O error gives false rather than an exception.
     */
    @Override
    public boolean isDestHostReachable(int timeout)
    {
		try
		{
			return InetAddress.getByName(this.host).isReachable(timeout);
		}
    	catch (UnknownHostException d)
    	{
    		return false;
    	}
		catch (IOException e)
		{
			return false;
		}
    }


	@Override
	public void connectAndAuthenticate(String password, final ActionSink sink)
			throws Exception
	{
		if (isConnected())
			throw new Exception(uiMessages.getString("SSHConnectionHandler.Error.ConnectionAlreadyEstablished"));

		Action a = new Action(uiMessages.getString("SSHConnectionHandler.Connecting"));
		sink.addAction(a);
		
		// -- ##### 1. Creates new connection object ##### --
		try
		{
			connection = new Connection(host, port);

			// -- ##### 2. connects to remote host, whose key is always checked ##### --
			if (hostKeyVerifier == null)
				hostKeyVerifier = new HostKeyVerifier("./known_hosts");
			connection.connect(hostKeyVerifier, 30000, 30000, proxy, exHandle);
			
		    actionSuccess(a,sink);
		}
		catch(Exception e)
		{
			//Close the connection on failure
			connection.close();
			connection=null;
			
		    actionFailed(a,sink);
			// A refused changed key gets its own message, and isHostKeyChanged stays true for this
			// host. Any other failure includes the cause and a network hint.
			if (hostKeyVerifier != null && hostKeyVerifier.isHostKeyChanged(host))
				throw new Exception(uiMessages.getString("SSHConnectionHandler.Error.Connecting")+uiMessages.getString("SSHConnectionHandlerHostChanged")); 
			else
				throw new Exception(uiMessages.getString("SSHConnectionHandler.Error.Connecting")+e.getMessage()+uiMessages.getString("SSHConnectionHandler.CheckNetworkConnection"));
		}


		// -- ##### 3. authenticate ##### --
		Action b = new Action(uiMessages.getString("SSHConnectionHandler.Authentication"));
		sink.addAction(b);
		boolean res;
		try
		{
			// The password unlocks the key file. A false result means the server did not accept
			// the key for this user, and both failure paths close and drop the connection.
			res = connection.authenticateWithPublicKey(username, publicKeyFile, password);
			if (!res)
				throw new Exception(uiMessages.getString("SSHConnectionHandler.UnknownUsername"));
		}
		catch (Exception e)
		{
			connection.close();
			connection=null;
			
			actionFailed(b, sink);
			e.printStackTrace();
			throw new Exception(uiMessages.getString("SSHConnectionHandler.Error.AuthenticationFailed1")
					+e.getMessage()
					+uiMessages.getString("SSHConnectionHandler.Error.AuthenticationFailed2"));
		}
		
		actionSuccess(b, sink);
		isConnected = connection.isAuthenticationComplete();
	}

	@Override
	public void changePassword(final String oldPassword, final String newPassword) throws Exception
	{
		if (!isConnected())
			throw new Exception(uiMessages.getString("SSHConnectionHandler.Error.MustBeConnected"));

		// Rewrites the passphrase of the key file itself. A live connection is required, but it is
		// not used.
		PEMDecoder.changeKeyPwd(publicKeyFile, oldPassword, newPassword);
	}


	@Override
	public void applyPortFwdRulesToConnection(Application app, ActionSink sink) throws Exception
	{
		if (!isConnected())
			throw new Exception(uiMessages.getString("SSHConnectionHandler.Error.NoConnection"));
		Action a = new Action(uiMessages.getString("SSHConnectionHandler.TunnelEstablishment"));
		sink.addAction(a);
		
		try{
		
			for (final PortFwdRule rule : app.getPortFwdRules())
			{
				boolean ruleIsAdded = false;
				for (ExtendedLocalPortForwarder forwarder : fwd)
				{
					// Rules are compared by identity, so an equal but distinct rule object gets
					// its own forwarder.
					if (forwarder.getRule() == rule)
					{
						ruleIsAdded = true;
						break;
					}
				}
				if (ruleIsAdded) continue;
	
				ExtendedLocalPortForwarder xlpf = new ExtendedLocalPortForwarder(rule);
				// If this throws, forwarders already opened for earlier rules stay open and listed
				// in fwd.
				xlpf.apply(connection);
				fwd.add(xlpf);
	
			}
	
			actionSuccess(a, sink);
		}
		catch(Exception e)
		{
			actionFailed(a, sink);
			throw e;
		}
	}

	@Override
	public void disconnect(ActionSink sink) throws Exception
	{
		Action a = new Action(uiMessages.getString("SSHConnectionHandler.Disconnecting"));
		sink.addAction(a);
		try {
		for (ExtendedLocalPortForwarder f: fwd){
			f.close();
		}
		fwd.clear();
		actionSuccess(a, sink);
		} catch (Exception e)
		{
			actionFailed(a,sink);
			throw e;
		}
		finally
		{
			// Runs even when a forwarder fails to close, so the connection is always closed and
			// isConnected cleared. connection must be non-null here, so disconnect needs a prior
			// successful connect.
			logger.log("connection close ...");
			connection.close();
			logger.log("connection closed");
			isConnected = false;
		}
	}
}
