package de.alritia.sshclient;

import de.alritia.ui.ClientFrame;
import de.alritia.ui.UiMessages;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.URL;
import java.text.MessageFormat;
import java.util.Vector;

import javax.swing.JOptionPane;

/**
 * Class which looks in a interval of 10 seconds after the availability of
 * all applications which were defined as WOL by an alive packet.
 *
 *
 */
public class CheckApplicationServer implements Runnable {
    /**
     * All timings are in seconds and converted to ms in run. With a 10 s tick, an up server is
     * rechecked every third pass, and a wake-up gets about 37 passes.
     */
    public static final int ALIVE_CHECK_REPEAT=30;          // seconds
    public static final int WOL_CHECK_MAX=360;            // seconds
    public static final int WOL_CHECK_REPEAT=10;          // seconds
    public static final int SERVER_RESPONSE_TRUE=0; // server is up
    public static final int SERVER_RESPONSE_FALSE=1;// server not available
    public static final int SERVER_RESPONSE_WOL =2; // server in wol state
    public static final int SERVER_RESPONSE_WRONGIP=3;// server responsed with wrong ip
    public static final int SERVER_RESPONSE_UNDEFINED=4;

    // We need a reference to the ClientFrame to get the
    // JTable with the applicationList
    ClientFrame clientFrame;
    UiMessages uiMessages;

    // Applications which must be checked
    Vector<Application> apps = new Vector<Application>();

    // Store this info for output list
    Application wolAppl;
    /**
     * The WOL service is reached over the tunnel that openTunnel sets up from this loopback
     * address and port to port 80 on the remote loopback.
     */
    String wolLocalAddress = "127.0.0.254";
    int wolLocalPort = 4254;
    String wolRemoteAddress = "127.0.0.1";
    int wolRemotePort = 80;

    volatile boolean stopRequest = false;
    /**
     * Stays true until getServerVersion gets any response. If it is still true, run marks every
     * server up and ends.
     */
    boolean wolNotImplemented = true;
    int count = 0; //debug for check period

    /**
     * Default constructor
     *
     * @param clientFrame
     */
    public CheckApplicationServer(ClientFrame clientFrame,UiMessages uiMessages) {
	this.clientFrame = clientFrame;
        this.uiMessages = uiMessages;
    }

    /**
    * Opens the tunnel which forwards wolLocalAddress:wolLocalPort to
    * wolRemoteAddress:wolRemotePort.
    *
    */
    private void openTunnel(){
        // A tunnel failure is logged and shown in a dialog but not rethrown, so run goes on.
        wolAppl = new Application("WOL","","Wake up on LAN");

        InetSocketAddress local = new InetSocketAddress(wolLocalAddress,wolLocalPort);
        InetSocketAddress remote = new InetSocketAddress(wolRemoteAddress,wolRemotePort);
        final Action action;
        PortFwdRule rule = new PortFwdRule(local,remote);
        wolAppl.addPortFwdRule(rule);

        // Create a action meanwhile we are waiting for connection finish
        action = new Action(uiMessages.getString( "CheckApplicationServer.Action.WOLTunnelStart"));
        clientFrame.getActionSink().addAction(action);
        try{
            clientFrame.getSsh().applyPortFwdRulesToConnection(wolAppl, clientFrame.getActionSink());
            log("WOL tunnel OK");
            action.setState(Action.ActionState.SUCCESS);
        }catch (Exception e){
            StackTraceElement element=e.getStackTrace()[0];
	    log(	element.getClassName()+"/"+element.getMethodName()+":"+element.getLineNumber()+"::"+e.getMessage());
            e.printStackTrace();
            action.setState(Action.ActionState.FAILED);
            MessageFormat msgf = new MessageFormat(uiMessages.getString( "CheckApplicationServer.Error.WOLTunnelStart"));
            Object[] args = { e.getMessage() };
            JOptionPane.showMessageDialog( clientFrame.getPanInput(), msgf.format(args),uiMessages.getString( "ClientFrame.Error"),JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Server will be checked on an huge mumber of
     * properties, see SERVER_RESPONSE_..
     */
    private int checkServer(Application application){
        return checkServer(application, "alive");
    }


    /**
     * Send a wake up on lan request to the server.
     */
    private boolean wakeUpServer(Application application){
        // A "wol" request counts as success whenever the HTTP request completes, whatever the body
        // says.
        if (checkServer(application, "wol") == SERVER_RESPONSE_TRUE) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Server will be checked on an huge mumber of
     * properties, see SERVER_RESPONSE_..
     */
    private int checkServer( Application application, String aliveOrWol) {
	try {
            
            // Uses the first rule only. An application without rules throws here outside the
            // IOException catch, and run's generic handler ends that pass.
            String ipAddress = application.getPortFwdRules().get(0).getForwardedNameOrIP();
            final String cmdAddr = "cmd=" + aliveOrWol;
            final String ipAddr = "ip=" + ipAddress;
            final String urlAddr = "http://" + wolLocalAddress + ":" 
              + wolLocalPort + "/cgi-bin/device_service.cgi?" + cmdAddr + "&" + ipAddr;
            URL url = new URL( urlAddr);
	    log( aliveOrWol + ": " + ipAddress + " (" + application.getName() + ")");
            BufferedInputStream is = new BufferedInputStream(url.openStream());
            BufferedReader in = new BufferedReader(new InputStreamReader(is));
            StringBuffer sb = new StringBuffer();
            String line;
            try {
                while ((line = in.readLine()) != null){
                    sb.append(line);
                }
            } finally {
                in.close();
                is.close();
            }
            
            // readLine drops line breaks, so the patterns match anywhere in the joined body. The
            // first match wins, so a body containing both TRUE and FALSE gives TRUE.
            if ( aliveOrWol.equalsIgnoreCase("alive")) {
                if ( sb.toString().matches(".*TRUE.*")) {
                    return SERVER_RESPONSE_TRUE;
                } else if ( sb.toString().matches(".*FALSE.*")) {
                    return SERVER_RESPONSE_FALSE;
                } else if ( sb.toString().matches(".*WOL.*")) {
                    return SERVER_RESPONSE_WOL;
                } else if ( sb.toString().matches(".*WRONGIP.*")) {
                    return SERVER_RESPONSE_WRONGIP;
                }
            }
            // An "alive" body with none of the keywords gives UNDEFINED, which leaves the
            // application's state unchanged.
            return aliveOrWol.equalsIgnoreCase("wol") ? SERVER_RESPONSE_TRUE : SERVER_RESPONSE_UNDEFINED;
            
	} catch (IOException e){
            e.printStackTrace();
            StackTraceElement element=e.getStackTrace()[0];
            log(	element.getClassName()+"/"+element.getMethodName()+":"+element.getLineNumber()+"::"+e.getMessage());
            log("IOException: "+e); //debug
            log(e.getStackTrace()); // debug
            return SERVER_RESPONSE_UNDEFINED;
        }
    }

    /**
     * Get the version of the server
     */
    public String getServerVersion(){
        // Returned when the request fails.
        String serverVersion = "1.23";
        try {
            String urlAddr = "http://" + wolLocalAddress + ":" 
              + wolLocalPort + "/cgi-bin/version.cgi?cmd=dummy";
            URL url = new URL( urlAddr);
	    log( "get server version");
            BufferedInputStream is = new BufferedInputStream(url.openStream());
            BufferedReader in = new BufferedReader(new InputStreamReader(is));
            StringBuffer sb = new StringBuffer();
            String line;
            try {
                while ((line = in.readLine()) != null){
                    sb.append(line);
                }
            } finally {
                in.close();
                is.close();
            }
            
            serverVersion= sb.toString();
            serverVersion = serverVersion.replace("<HTML><BODY>", "");
            serverVersion = serverVersion.replace("</BODY></HTML>", "");
            log("Server version:"+serverVersion);
            // Any completed response marks the WOL service as present, whatever its content.
            wolNotImplemented=false;
            
        }catch (IOException e){
            e.printStackTrace();
            StackTraceElement element=e.getStackTrace()[0];
            log(	element.getClassName()+"/"+element.getMethodName()+":"+element.getLineNumber()+"::"+e.getMessage());
            log("IOException: "+e); //debug
            log(e.getStackTrace()); // debug
        }
        return serverVersion;
    }

    /**
     * Takes effect before the next application is checked or at the next pass.
     */
    public void stopRequest(){
        stopRequest=true;
    }

    private void log(Object s){
        clientFrame.getLogger().log(s);
    }

    /**
    * check alive run in singlethread.
    */
    @Override
    public void run() {
        log("CheckApplicationServer started");
	openTunnel();
	// Works on the vector held by the frame until wrong-IP filtering replaces it with a copy.
	apps = clientFrame.getApplications().getApps();
        // put thread into the application
        // the server can be interrupted to do an serverUp check
        for (Application application : apps)
            application.setCheckServerThread(Thread.currentThread());
        getServerVersion();
        // Without a WOL service every server counts as up, and the thread ends without periodic
        // checks.
        if(wolNotImplemented){
            for ( Application application : apps) {
                // no WOL server, treat every server as up
                application.setServerUp(true);
            }
            return;
        }
        // Konvertierung, s * 1000 = ms
        int externalTimer = ALIVE_CHECK_REPEAT * 1000; // 30s in ms
        int externalTimerWolMax = WOL_CHECK_MAX * 1000; // 360s in ms
        int sMilisec = 1000;                    // second in milisec
        int tick = WOL_CHECK_REPEAT * sMilisec; // 10s in ms
        boolean serverUpCalled=false;
        int wolSendPackets = 0;
        // Labelled so that the stop check inside the for loop leaves both loops.
        checkLoop:
        while (! stopRequest) {
            try {
                boolean wrongIpFound=false;
                for ( Application application : apps) {
                    // leave the check loop at once, if stop is requested
                    if ( stopRequest) break checkLoop;
                    
                    // If wake up was requested externally (user),
                    // we should wake up the server. see Application.isWakeUp
                    if ( application.isWakeUp() && !application.isWakeUpSent()) {
                        // Server is waked up, set the ExternalTimer
                        application.setExternalTimer(externalTimerWolMax);
                        // The timer above is reset on every pass until this request succeeds, so
                        // the 360 s window counts from the successful request.
                        if ( wakeUpServer( application)) {
                            // do not send further WOL packets
                            application.setWakeUpSent(true);
                        }
                    }
                    if ( application.isServerUp()) {
                        // Server UP, check again when the timer has run out
                        int remaining = application.getExternalTimer()-tick;
                        if ( remaining > 0) {
                            application.setExternalTimer(remaining);
                            continue;
                        }
                        application.setExternalTimer(externalTimer);
                    } else if ( application.isWakeUp()) {
                        // Server Down, waking up
                        int remaining = application.getExternalTimer()-tick;
                        application.setExternalTimer(remaining);
                        // Uses < 0: from 360000 the value reaches 0 after 36 passes and is still
                        // checked. The 37th pass gives -10000 and ends the wake-up.
                        if ( remaining < 0) {
                            // Timeout
                            application.wakeUpServerStop();
                            continue;
                        }
                    } else if ( serverUpCalled) {
                        // After the first pass only servers in unknown state are checked again
                        if ( application.getConnectionState() != Application.STATE_UNKNOWN) {
                            continue;
                        }
                        int remaining = application.getExternalTimer()-tick;
                        if ( remaining > 0) {
                            application.setExternalTimer(remaining);
                            continue;
                        }
                        application.setExternalTimer(externalTimer);
                    }
                    
                    // On the first pass every server reaches this check. A response of UNDEFINED
                    // changes nothing.
                    int response = checkServer( application);
                    if ( response == SERVER_RESPONSE_TRUE) {
                        application.setServerUp(true);
                        application.setExternalTimer(externalTimer);
                    } else if ( response == SERVER_RESPONSE_FALSE) {
                        // The server stays not up. After the first pass, the serverUpCalled branch
                        // rechecks it every 30 s.
                        application.setConnectionState(Application.STATE_UNKNOWN);
                        application.setExternalTimer(externalTimer);
                    } else if ( response == SERVER_RESPONSE_WRONGIP) {
                        application.setConnectionState(Application.STATE_SERVER_WRONGIP);
                        // Applications with a wrong IP are dropped from the checked list after
                        // this pass.
                        wrongIpFound = true;
                    } else if ( response == SERVER_RESPONSE_WOL) {
                        if ( application.isWakeUp()) {
                            application.setConnectionState(Application.STATE_WAKING_UP);
                        } else {// No wake event was fired, device is in an error state.
                            // setServerUp(false) sets STATE_SERVER_DOWN.
                            application.setServerUp( false);
                        }
                    }
                    // On the first pass repaint after every server
                    if ( ! serverUpCalled) {
                        clientFrame.getApplicationTable().repaint();
                    }
                }
                if (wrongIpFound) {
                    // remove all apps with wrong ip
                    Vector<Application> aps = new Vector<Application>();
                    for ( Application application : apps)
                        if ( !(application.getConnectionState() == Application.STATE_SERVER_WRONGIP))
                            aps.add(application);
                    // A new vector is built, so the vector taken from the frame keeps all its
                    // entries.
                    apps=aps;
                    clientFrame.getApplicationTable().setApplicationVector( apps);
                }
                clientFrame.getApplicationTable().repaint();
                // first pass is done
                serverUpCalled = true;
                
		// An interrupt from Application.checkServer ends this sleep in the empty catch below, and
		// the next pass starts at once. That pass still counts as a full tick on every timer.
		Thread.sleep(tick);
            } catch (InterruptedException ex) {}
            catch (Exception e){
                StackTraceElement element=e.getStackTrace()[0];
                log(element.getClassName()+"/"+element.getMethodName()+":"+element.getLineNumber()+"::"+e.getMessage());
            }
	} // while (! stopRequest)
        // if stopped, flag all apps as unavailable and disconnected
        if (stopRequest) {
            log("CheckApplicationServer stopped");
            count=0;
            for ( Application application : apps) {
                application.setServerUp(false);
                application.setConnectionState(Application.STATE_DISCONNECTED);
            }
        } // if (stopRequest)
    } // run
    
}
