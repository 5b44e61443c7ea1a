/*
 * Starts the client and shows its window only when the USB stick and every required configuration
 * file check out. The public startup(String[], boolean) handles "-v", stores the debug flag,
 * applies an optional language from the start properties, loads branding and picks a logger. It
 * then calls the private startup(Logger, ClientContext), which runs the checks in a fixed order.
 * Each failed step shows an error dialog and returns before the frame becomes visible, except a
 * bad proxy file, which is only reported. The static debug flag is shared state: the default
 * logger and the USB stick checks read it through isDebug().
 */
package de.alritia.sshclient;

import de.alritia.jni.UsbSerialReader.DevInfo;
import de.alritia.ui.ClientFrame;
import de.alritia.ui.UIDefaults;
import de.alritia.ui.UiMessages;
import de.alritia.util.FileBucket;
import de.alritia.util.Logger;
import de.alritia.util.ScrambledFileLogger;
import de.alritia.util.UiTools;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.net.InetSocketAddress;
import java.text.MessageFormat;
import java.util.Date;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.UIManager;
import javax.swing.UIManager.LookAndFeelInfo;

public abstract class Starter {
    /**
     * Assigned only by the public startup, after the "-v" check and before any logging or stick
     * check reads it; it lets a run with zero sticks continue and turns on console output of the
     * default logger.
     */
    private static boolean IS_DEBUG = false;

    /**
     * Loads a packet class by name through the system class loader and builds a throwaway
     * Throwable during startup; any exception, such as the class being absent, is swallowed so
     * startup continues.
     */
    static void preload() {
        try {
            ClassLoader.getSystemClassLoader().loadClass("ch.ethz.ssh2.packets.PacketDisconnect");
            new Throwable("Test preload.");
        } catch (Exception e) {
        }

    }

    /**
     * The default logger calls this on every message, so it reflects the flag's value at the time
     * of each log call.
     */
    public static boolean isDebug() {
        return IS_DEBUG;
    }

    /**
     * Only the first line is read and trimmed; an empty file makes readLine return null and the
     * resulting NullPointerException reaches the caller, which shows the username error. The
     * reader is closed in finally whether or not the read succeeds.
     */
    public static String parseUsernameFile() throws Exception {
        LineNumberReader r = new LineNumberReader(new InputStreamReader(FileBucket.createInputStream(FileBucket.USERNAME_FILE)));

        String userName;
        try {
            userName = r.readLine().trim();
        } finally {
            r.close();
        }

        return userName;
    }

    /**
     * Reads only the first line and splits it on single spaces; "example.org 22" gives host
     * "example.org" and port 22, and tokens after the second are ignored. Two spaces in a row put
     * an empty token at index 1, so parseInt throws. With fewer than two tokens the method throws
     * an Exception naming the file.
     */
    private static InetSocketAddress parseHostPortFile(ResourceBundle uiMessages) throws Exception {
        LineNumberReader r = new LineNumberReader(new InputStreamReader(FileBucket.createInputStream(FileBucket.HOST_PORT_FILE)));

        String[] line;
        try {
            line = r.readLine().split(" ");
        } finally {
            r.close();
        }

        if (line.length >= 2) {
            return new InetSocketAddress(line[0], Integer.parseInt(line[1]));
        } else {
            throw new Exception(uiMessages.getString("Starter.ErrorIn") + FileBucket.HOST_PORT_FILE);
        }
    }

    /**
     * Each check that fails returns without showing the frame. Steps before the watchdog fork at
     * the "isDebug() && getNumDev() == 0" test return with no watchdog thread; a return after that
     * point leaves the watchdog already running.
     */
    private static void startup(final Logger logger, final ClientContext cc) {
        final UiMessages uiMessages = cc.getUiMessages();
        logger.log(uiMessages.getString("Starter.Startup"));
        logger.log(new Date().toString());

        preload();

        UIDefaults uiDefaults = cc.getUiDefaults();

        try {
            // If the configured name matches no installed look and feel, the current one is kept;
            // a null name throws inside the try and is only logged.
            String lookAndFeelName = uiDefaults.getValue(UIDefaults.LOOK_AND_FEEL_NAME);

            LookAndFeelInfo[] laf = UIManager.getInstalledLookAndFeels();

            for (LookAndFeelInfo lookAndFeelInfo : laf) {
                if (lookAndFeelName.equals(lookAndFeelInfo.getName())) {
                    UIManager.setLookAndFeel(lookAndFeelInfo.getClassName());
                    break;
                }
            }
        } catch (Exception ex) {
            logger.log(uiMessages.getString("Starter.Error.SystemLookAndFeel"));//$NON-NLS-1$

            logger.log(ex);
        }

        DevInfo devInfo = null;

        try {
            logger.log(uiMessages.getString("Starter.AccessingUSBDevices"));//$NON-NLS-1$

            // The first flag comes from a code directive that defaults to true and allows a saved
            // serial number; the second, defaulting to false, switches on native-library logging.
            devInfo = DevInfo.create(cc.isCodeDirective(ClientContext.CODE_DIRECTIVE_ALLOW_USING_SAVED_SERIAL_NUMBER, true),
                    cc.isCodeDirective(ClientContext.CODE_DIRECTIVE_USB_DLL_LOGGING_ON, false));

            logger.log(new MessageFormat(uiMessages.getString("Starter.USBFound")).format(new Object[]{Integer.valueOf(devInfo.getNumDev())}));//$NON-NLS-1$

            // Zero sticks is accepted only in debug mode; otherwise the not-found dialog ends
            // startup.
            if (IS_DEBUG || devInfo.getNumDev() != 0) {
                // IS OK, stick found or debug
            } else {
                JOptionPane.showMessageDialog(null, new MessageFormat(uiMessages.getString("Starter.Error.SecureStickNotFound")).format(//$NON-NLS-1$
                        new Object[]{uiMessages.getProductName()}), uiMessages.getString("Starter.Error"), JOptionPane.ERROR_MESSAGE);//$NON-NLS-1$//$NON-NLS-2$

                return;
            }

            // More than one stick is refused even in debug mode, because the serial number used
            // below must identify one device.
            if (devInfo.getNumDev() > 1) {
                JOptionPane.showMessageDialog(null, new MessageFormat(uiMessages.getString("Starter.Error.DublicateSecureStick")).format(//$NON-NLS-1$
                        new Object[]{uiMessages.getProductName(), uiMessages.getProductName()}), uiMessages.getString("Starter.Error"), JOptionPane.ERROR_MESSAGE);//$NON-NLS-1$//$NON-NLS-2$

                return;
            }

            // The serial is turned into a String the same way as for the frame's serial text,
            // which the watchdog later compares on every poll.
            logger.log(uiMessages.getString("Starter.KeySerialNum") + " " + new String(devInfo.getSerialNo()));//$NON-NLS-1$
        } catch (Exception ex) {
            ex.printStackTrace();
            logger.log(uiMessages.getString("Starter.Error.KeyAccessFailed"));//$NON-NLS-1$

            logger.log(ex);

            JOptionPane.showMessageDialog(
                    null,
                    new MessageFormat(uiMessages.getString("Starter.ReadSecureStick")).format(
                    new Object[]{uiMessages.getProductName()}) + ex.getMessage(), uiMessages.getString("Starter.Error"),//$NON-NLS-1$//$NON-NLS-2$
                    JOptionPane.ERROR_MESSAGE);

            return;
        }

        Applications applications = null;

        Vector<Application> temp = null;

        try {
            MessageFormat mf = new MessageFormat(uiMessages.getString("Starter.ParsingPortRulesFileOK"));//$NON-NLS-1$
            Object[] params = new Object[]{FileBucket.APPLICATIONS_FILE};
            // temp keeps the parsed application list so it can be handed to the frame's table
            // after the frame exists; the success message is logged only after parsing returns.
            applications = new Applications(FileBucket.APPLICATIONS_FILE, uiMessages);
            temp = applications.getApps();
            logger.log(mf.format(params));
        } catch (Exception ex) {
            logger.log(new MessageFormat(uiMessages.getString("Starter.ParsingPortRulesFileFailed")).format(new Object[]{FileBucket.APPLICATIONS_FILE}));//$NON-NLS-1$

            logger.log(ex);

            ex.printStackTrace();

            JOptionPane.showMessageDialog(null, uiMessages.getString("Starter.PortForwardFile") + ex.getMessage(),//$NON-NLS-1$
                    uiMessages.getString("Starter.Error"), JOptionPane.ERROR_MESSAGE);//$NON-NLS-1$

            return;
        }

        InetSocketAddress inetSocketAddress = null;

        try {
            MessageFormat format = new MessageFormat(uiMessages.getString("Starter.ParsingHostFileOK"));//$NON-NLS-1$
            Object[] params2 = new Object[]{FileBucket.HOST_PORT_FILE};
            inetSocketAddress = parseHostPortFile(uiMessages);
            logger.log(format.format(params2));
        } catch (Exception ex) {
            logger.log(new MessageFormat(uiMessages.getString("Starter.ParsingHostFileFailed")).format(new Object[]{FileBucket.HOST_PORT_FILE}));//$NON-NLS-1$

            JOptionPane.showMessageDialog(null, uiMessages.getString("Starter.HostPortFile") + ex.getMessage(),//$NON-NLS-1$
                    uiMessages.getString("Starter.Error"), JOptionPane.ERROR_MESSAGE);//$NON-NLS-1$

            return;
        }

        String username = "";

        try {
            username = parseUsernameFile();
            logger.log(uiMessages.getString("Starter.ParsingUsernameFileOK"));//$NON-NLS-1$
        } catch (Exception ex) {
            logger.log(uiMessages.getString("Starter.ParsingUsernameFileFailed"));//$NON-NLS-1$

            logger.log(ex);

            JOptionPane.showMessageDialog(null, uiMessages.getString("Starter.UsernameFile") + ex.getMessage(),//$NON-NLS-1$
                    uiMessages.getString("Starter.Error"), JOptionPane.ERROR_MESSAGE);//$NON-NLS-1$

            return;
        }

        logger.log(uiMessages.getString("Starter.CreatingSSHConnectionHandler"));//$NON-NLS-1$

        logger.log(" " + uiMessages.getString("Starter.Host") + " " + inetSocketAddress.getHostName());//$NON-NLS-1$
        logger.log(" " + uiMessages.getString("Starter.Port") + " " + inetSocketAddress.getPort());//$NON-NLS-1$
        logger.log(" " + uiMessages.getString("Starter.User") + " " + username);//$NON-NLS-1$

        // The handler is only configured here, not connected; the host key verifier is given the
        // known-hosts path and the stick's serial number.
        SSHConnectionHandler ssh = new SSHConnectionHandler();

        ssh.setLogger(logger);
        ssh.setUiMessages(uiMessages);
        ssh.setConnectionPort(inetSocketAddress.getPort());
        ssh.setConnectionHost(inetSocketAddress.getHostName());
        ssh.setUsername(username);
        ssh.setAuthKeyFile(FileBucket.getPublicKeyFile());
        ssh.setHostKeyVerifier(new HostKeyVerifier(FileBucket.getKnownHostsFile().getAbsolutePath(), devInfo.getSerialNo()));

        logger.log(uiMessages.getString("Starter.CreatingClientFrame"));//$NON-NLS-1$

        final ClientFrame clientFrame = new ClientFrame(cc);

        clientFrame.setLogger(logger);

        clientFrame.setSSHConnectionInterface(ssh);

        // This must be set before the watchdog starts, because each watchdog poll compares
        // frame.getSerialNumber() with the serial read from the stick.
        clientFrame.setSerialNoText(new String(devInfo.getSerialNo()));

        // The watchdog is skipped only for a debug run with no stick; a debug run with one stick
        // is still watched.
        if (isDebug() && devInfo.getNumDev() == 0) {
            // IS OK HERE
        } else {
            Watchdog.forkUSBWatchdog(ssh, clientFrame, uiMessages);
        }

        try {
            // A bad RDP settings file aborts startup, while a bad proxy file below is reported and
            // startup goes on.
            clientFrame.setAndParseRDPFile(FileBucket.getRDPSettingsFile());
        } catch (Exception ex) {
            logger.log(uiMessages.getString("Starter.ParsingRDPFileFailed"));//$NON-NLS-1$

            logger.log(ex);

            JOptionPane.showMessageDialog(null, uiMessages.getString("Starter.RDPFile") + ex.getMessage(),//$NON-NLS-1$
                    uiMessages.getString("Starter.Error"), JOptionPane.ERROR_MESSAGE);//$NON-NLS-1$

            return;
        }

        try {
            clientFrame.setAndParseProxyFile(FileBucket.getProxyCfgFile());
        } catch (Exception ex) {
            logger.log(uiMessages.getString("Starter.ParsingProxyConfigFileFailed"));//$NON-NLS-1$

            logger.log(ex);

            JOptionPane.showMessageDialog(null, uiMessages.getString("Starter.ProxyConfigFile") + ex.getMessage(),//$NON-NLS-1$
                    uiMessages.getString("Starter.Error"), JOptionPane.ERROR_MESSAGE);//$NON-NLS-1$
        }

        clientFrame.setApplications(applications);

        clientFrame.getApplicationTable().setApplicationVector(temp);

        // Swing must not close the frame itself; WindowAdapterPrivate decides, asking for
        // confirmation while a session is connected.
        clientFrame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);

        WindowAdapterPrivate w = new WindowAdapterPrivate();

        clientFrame.setCloseAdapter(w);

        // The adapter's fields are set before it is registered as a listener and before the frame
        // is shown, so no close event can reach it with null fields.
        w.setSsh(ssh);
        w.setFrame(clientFrame);
        w.setUiMessages(uiMessages);

        clientFrame.addWindowListener(w);

        clientFrame.setResizable(false);

        // pack() comes before centerWindow so the window's final size is known when it is
        // centered.
        clientFrame.pack();

        logger.log("  " + uiMessages.getString("Starter.ShowingFrame"));//$NON-NLS-1$

        UiTools.centerWindow(clientFrame);

        clientFrame.setVisible(true);

        logger.log(uiMessages.getString("Starter.StartupComplete"));//$NON-NLS-1$
    }

    /**
     * "-v" anywhere in args, in any case, reads the branding, prints the version line and returns
     * before the debug flag or any other file is touched.
     */
    public static void startup(String[] args, boolean isDebug) {
        ClientContext cc = ClientContext.getInstance();

        UiMessages uiMessages = cc.getUiMessages();

        for (String arg : args) {
            if ("-v".equalsIgnoreCase(arg)) {
                cc.initBrandingScrambled(FileBucket.getBrandingFile().getAbsolutePath());
                MessageFormat mf = new MessageFormat(uiMessages.getString("ClientFrame.TitleSecureClient"));
                Object[] p = new Object[]{uiMessages.getProductName(), uiMessages.getVersion()};
                System.out.println(mf.format(p) + " v" + Version.get() + uiMessages.getCopyRight());

                return;
            }
        }

        // Set only after the "-v" scan, so printing the version never changes the debug flag.
        IS_DEBUG = isDebug;

        // This exception is thrown outside the try below, so it reaches the caller instead of an
        // error dialog.
        if (!FileBucket.isPathSet()) {
            throw new RuntimeException(uiMessages.getString("Starter.Error.NoBucketFilePathSet"));//$NON-NLS-1$
        }

        File cfg = FileBucket.getStartPropertiesFile();

        Properties startProperties = new Properties();

        // A missing or unreadable file, or a load error, leaves the properties empty, and the
        // context's default messages stay in use.
        if (cfg.canRead()) {
            try (BufferedInputStream bi = new BufferedInputStream(new FileInputStream(cfg.getAbsolutePath()))) {
                startProperties.load(bi);
            } catch (Exception ex) {
            }
        }

        // setting Language
        if (startProperties.containsKey("Language")) {
            // The replacement is put into the context so that every later cc.getUiMessages() call
            // returns the chosen language.
            uiMessages = new UiMessages(startProperties.getProperty("Language"));
            cc.setUiMessages(uiMessages);
        }

        // Runs after any language switch, on the same context.
        cc.initBrandingScrambled(FileBucket.getBrandingFile().getAbsolutePath());

        try {
            // The default logger discards every message unless debug mode is on.
            Logger logger = new Logger() {
                @Override
                public void log(Object message) {
                    if (Starter.isDebug()) {
                        System.out.println(message.toString());
                    }
                }
            };

            // The file logger is off unless the directive is set. It writes to "./log", resolved
            // against the working directory, echoes to stdout in debug mode, and first records the
            // working directory and library path.
            if (cc.isCodeDirective(ClientContext.CODE_DIRECTIVE_LOG_TO_FILE, false)) {
                ScrambledFileLogger l = new ScrambledFileLogger();
                l.setFileName("./log");
                if (isDebug) {
                    l.setToStdOut(true);
                }
                l.log("Working Directory = " + System.getProperty("user.dir"));
                l.log("LibraryPath:" + System.getProperty("java.library.path"));
                logger = l;
            }

            startup(logger, cc);
        } catch (Exception ex) {
            // Catches exceptions that escape logger setup or the private startup and reports them
            // in a startup error dialog.
            ex.printStackTrace();

            JOptionPane.showMessageDialog(null, uiMessages.getString("Starter.Error.Startup")
                    + ex.getMessage(), uiMessages.getString("Starter.Error"), JOptionPane.ERROR_MESSAGE);//$NON-NLS-1$//$NON-NLS-2$
        }

    }

}
