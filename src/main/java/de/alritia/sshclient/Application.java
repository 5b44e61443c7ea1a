package de.alritia.sshclient;

import java.net.InetSocketAddress;
import java.util.Vector;

/**
 * An Application contains an command line command and a Vector with
 * a PortForwartRule's.
 */
public class Application {

    /**
    * This applications are no WOL Server
    */
    public static final int STATE_NONE = 0;
    /**
     * The clientframe ist started first time. This application will checked,
     * if it is an WOL server. If yes, the server is sending an alive request
     * otherwise the application is marked.
     */
    public static final int STATE_DETECTING_AFTER_START = 1;
    /**
     * Server is down(not reachable)
     */
    public static final int STATE_SERVER_DOWN = 2;
    /**
     * Server is waking up (Wake On LAN looking for server)
     */
    public static final int STATE_WAKING_UP = 3;
    /**
     * Server is up and running
     */
    public static final int STATE_SERVER_UP = 4;
    /**
     * WOL Server has wrong ip 
     */
    public static final int STATE_SERVER_WRONGIP = 5;
    /**
     * Application is started but server not found 
     */
    public static final int STATE_UNKNOWN = 6;
    /**
     * ClientFrame is disconnected
     */
    public static final int STATE_DISCONNECTED = 7;
    /**
     * Set by wakeUpServerStop when the wake-up window ran out.
     */
    public static final int STATE_WAKING_UP_TIMEOUT = 8;


    /**
    * Name of the Application
    */
    private final String name;
    private final String command;
    private final String description;
    /**
     * Used as regex patterns by replaceAll. Every occurrence in the command is replaced.
     */
    private static final String IP_ADDR_EXPR = "%IPADDR%";
    private static final String PORT_NO_EXPR = "%PORT%";
    // Vector with PortFwdRule
    private final Vector<PortFwdRule> rules = new Vector<PortFwdRule>(1);
    // boolean server online (reachable)
    private boolean serverUp = false;
    // set WOL flag
    private boolean wakeUp = false;
    // set WOL sent flag. This flag is set with first successfull ping
    // as long this flag is not set packets are sent
    private boolean wakeUpSent=false;
    // see state constants
    private int connectionState = STATE_NONE;
    /**
     * Counts the calls of checkServer that go past the early returns.
     */
    private Integer count=0;
    private Thread checkServerThread =null;
    private int externalTimer;
    

    /**
     * Default constructor
     *
     * @param name
     *            Application name
     * @param command
     *            Command line command
     * @param description
     *            Optional description
     */
    public Application(String name, String command, String description) {
        this.name = name;
        this.command = command;
        this.description = description;
        // Stays in this state until the checker sets another.
        this.connectionState = Application.STATE_DETECTING_AFTER_START;
    }

    /**
     * Create a SSH command with the destination address of the first rule of rules
     * and the local port of the first rule.
     *
     * @return the command with these replacements
     *
     */
    public String getApplicationConsoleCommandFirstRule() {
    	// Requires at least one rule, because Vector.get(0) on an empty list throws.
    	PortFwdRule portFwdRule = this.rules.get( 0);  // only take first rule
    	InetSocketAddress address = portFwdRule.getLocal();
    	return this.getConsoleCommand( address);
    }
    
    /**
     * Create a SSH command of the command of this application
     * with the given address.
     * IP_ADDR_EXPR is replaced with InetAddress address.getAddress().getHostAddress()
     * PORT_NO_EXPR is replace with int address.getPort() 
     *
     * @param address An InetSocketAddress containing an IP address and the port number 
     *
     * @return the command with these replacements
     *
     */
    public String getConsoleCommand( InetSocketAddress address) {
        String retval;
        retval = this.command.replaceAll(IP_ADDR_EXPR, address.getAddress().getHostAddress());
        retval = retval.replaceAll(PORT_NO_EXPR, address.getPort() + "");
        return retval;
    }

    /**
     * Returns a description of the application.
     *
     * @return Description
     */
    public String getDescription() {
        return description;
    }

    /**
     * Returns the application name.
     *
     * @return Application name
     */
    public String getName() {
        return name;
    }

    /**
     * Add a PortFwdRule to this application.
     *
     * @param r
     *            The PortFwdRule
     */
    public void addPortFwdRule(PortFwdRule r) {
        rules.add(r);
    }

    /**
     * Returns the list of PortFwdRules of this Application.
     *
     * @return Vector with the PortFwdRule's
     */
    public Vector<PortFwdRule> getPortFwdRules() {
        return rules;
    }

    @Override
    public String toString() {
        String s = "Name: " + name + "\nDescription: " + description + "\nCmd: " + command + "\n";
        for (PortFwdRule r : rules) {
            s += r.toString() + "\n";
        }
        return s;
    }

    /**
     * Shows if Server run, you can set them via setServerUp()
     * @return server is up or not
     */
    public boolean isServerUp(){
        return serverUp;
    }

    /**
     * Any explicit up or down ends a wake-up in progress. Both wake-up flags are cleared, and the
     * state becomes SERVER_UP or SERVER_DOWN.
     */
    public void setServerUp(boolean b){
        
        serverUp=b;
        if (serverUp) { this.connectionState = Application.STATE_SERVER_UP;}
        else this.connectionState = Application.STATE_SERVER_DOWN;
        wakeUp = false;
        wakeUpSent = false;

    }

   
    /**
     * Shows if server should be waked up, wakeUp is set if user has pushed wakeUp
     * button from outside the application
     * @return shoud the server woken up
     */
    public boolean isWakeUp(){
        return wakeUp;
    }

    /**
     * Gives you a statement about the server
     *
     * This method only checks the server, if application has set a WakeUp
     * flag, to checkServer() would be skipped if ServerUp is true.
     * @return is server online
     */
    public boolean checkServer(boolean ignoreServerUp){
        // ignoreServerUp forces the check. Without it, a check only happens while a wake-up is
        // requested.
        if (serverUp && ! ignoreServerUp) return true;
        if (!wakeUp && ! ignoreServerUp) return false;
        // wakup is on, check server, they sets serverup
        ++count;
        // Interrupting the registered checker thread cuts its sleep short so a pass runs at once.
        // The returned value is the state before that pass.
        if (checkServerThread != null) checkServerThread.interrupt();
        return serverUp;
    }

    /**
    * wakeUp the server or check if server is available
    */
    public void wakeUpServer(){
        // Clearing wakeUpSent lets the checker send a new WOL request on its next pass.
        wakeUp = true;
        wakeUpSent = false;
        connectionState = Application.STATE_WAKING_UP;
        this.checkServer(true);
    }

    /**
    * Remove Server WakeUP flag
    */
    public void wakeUpServerStop(){
        // serverUp is not touched, so the server stays not up.
        wakeUp = false;
        wakeUpSent = false;
        connectionState = Application.STATE_WAKING_UP_TIMEOUT;
    }

    /**
     * This flag is set by CheckApplicatonServer or its server,
     * as soon Application should not send wake up magic packets.
     * @return packets will send
     */
    public boolean isWakeUpSent() {
        return wakeUpSent;
    }

    /**
     * Set Packets Sent flag
     * @param b packets will sent?
     */
    public void setWakeUpSent(boolean b) {
        wakeUpSent = b;
    }

    public void setCheckServerThread(Thread t) {
        checkServerThread = t;
    }

    public int getConnectionState() {
        return connectionState;
    }

    public void setConnectionState(int connectionState) {
        this.connectionState = connectionState;
    }

    public int getExternalTimer() {
        return externalTimer;
    }

    /**
     * Milliseconds left until the next check. The checker counts it down by one tick per pass.
     */
    public void setExternalTimer(int externalTimer) {
        this.externalTimer = externalTimer;
    }



}
