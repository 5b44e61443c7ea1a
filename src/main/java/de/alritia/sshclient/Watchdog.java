/*
 * Ends the session and the process once the USB stick is gone. forkUSBWatchdog runs WatchdogRun on
 * its own thread; it polls the stick every 200 ms and compares its serial with the frame's serial
 * text, tolerating a few misses before it disconnects, shows a notice and exits.
 * forkUSBWatchdogWithoutRetry does the same with no tolerance. forkConnectionWatchdog would poll
 * host reachability, but isConnectionWatchDogEnabled returns false, so it returns at once. All
 * three share the frame's logger, serial number and action sink with the SSH interface.
 */
package de.alritia.sshclient;

import de.alritia.jni.UsbSerialReader.DevInfo;
import de.alritia.ui.ClientFrame;
import de.alritia.ui.UiMessages;
import de.alritia.util.Logger;

import java.io.File;
import java.text.MessageFormat;
import java.util.ResourceBundle;

import javax.swing.JOptionPane;

public class Watchdog {
    
    static class WatchdogRun implements Runnable {

        SSHConnectionInterface ssh;

        ClientFrame frame;

        UiMessages uiMessages;

        Thread forceExit;

        /**
         * Counts disconnect retries over the thread's whole life and is never reset, unlike
         * tryCnt.
         */
        int count;

        public WatchdogRun(SSHConnectionInterface ssh, ClientFrame frame, UiMessages uiMessages) {
            this.ssh = ssh;
            this.frame = frame;
            this.uiMessages = uiMessages;

            count = 0;
            forceExit = new Thread(new ClientForceExit(frame.getLogger()), "Force exit");
        }

        @Override
        public void run() {
            // tryCnt counts consecutive polls without a matching stick and drops to 0 after a
            // matching poll's sleep. savedCnt starts at 1501 so the first poll using a saved
            // serial logs at once; the next log comes 1500 such polls later, about five minutes at
            // 200 ms each.
            int tryCnt = 0;
            int savedCnt = 1501;

            while (true) {
                try {
                    while (true) {
                        // Past ten consecutive misses or failures, the process exits here without
                        // the removal dialog.
                        if (++tryCnt > 10) {
                            frame.getLogger().log("tryCnt: " + tryCnt);
                            frame.getLogger().log("###EXIT###");
                            System.exit(0);
                        }

                        DevInfo devInfo = null;

                        try {
                            // on some retries touch all drive roots before reading the stick again
                            if (tryCnt == 4 || tryCnt == 6 || tryCnt == 8) {
                                File[] drives = File.listRoots();
                                if (drives != null) {
                                   for (File drive : drives) {
                                          try {
                                              drive.listFiles();
                                          } catch (Exception ex) {
                                              // ignore
                                          }
                                   }
                                }
                            }

                            devInfo = DevInfo.createNoLoad();
                        } catch (Exception ex) {
                            // A failed read is logged as class/method:line::message of the top
                            // stack frame; devInfo stays null, so the poll counts as a miss.
                            final StackTraceElement stackTraceElement = ex.getStackTrace()[0];
                            frame.getLogger().log(stackTraceElement.getClassName() + "/" + stackTraceElement.getMethodName() + ":" + stackTraceElement.getLineNumber() + "::" + ex.getMessage());
                        }

                        // Found USB and Key
                        if (devInfo != null && devInfo.getNumDev() != 0 && frame.getSerialNumber().equals(new String(devInfo.getSerialNo()))) {
                            // Match: at least one device whose serial equals the frame's serial
                            // text; the thread sleeps 200 ms and the miss count is cleared.
                            try {
                                if (devInfo.isSavedValueFlag()) {
                                    if (savedCnt >= 1500) {
                                        frame.getLogger().log(uiMessages.getString("Watchdog.SavedSerialNumberUsed"));
                                        savedCnt = 0;
                                    }
                                    savedCnt++;
                                }
                                Thread.sleep(200);
                                tryCnt = 0;
                            } catch (Exception ex2) {
                                final StackTraceElement stackTraceElement = ex2.getStackTrace()[0];
                                frame.getLogger().log(stackTraceElement.getClassName() + "/" + stackTraceElement.getMethodName() + ":" + stackTraceElement.getLineNumber() + "::" + ex2.getMessage());
                            }
                            continue;
                        }

                        // Misses one to five are only waited out, so a removal is acted on at the
                        // sixth consecutive miss, about 1.2 seconds of polling.
                        if (tryCnt <= 5) {
                            Thread.sleep(200);
                            continue;
                        }

                        frame.getLogger().log("Logout USB stick removed");

                        // If the session is still connected after a disconnect attempt, the loop
                        // polls again and each pass raises tryCnt. A disconnect is therefore tried
                        // at misses 6 to 10, at most five times, before the tryCnt > 10 exit at
                        // the loop top; a returning stick resets the count.
                        if (ssh.isConnected()) {
                            try {
                                frame.getLogger().log("diconnecting...");
                                ssh.disconnect(frame.getActionSink());

                                frame.getLogger().log("disconnected!");
                            } catch (Exception ex) {
                                // don't stop watchdog
                                final StackTraceElement stackTraceElement = ex.getStackTrace()[0];
                                frame.getLogger().log(stackTraceElement.getClassName() + "/" + stackTraceElement.getMethodName() + ":" + stackTraceElement.getLineNumber() + "::"
                                        + ex.getMessage());
                            }
                            
                            if (ssh.isConnected() && count < 25) {
                                count++;
                                Thread.sleep(200);
                                continue;
                            }
                        }

                        MessageFormat m = new MessageFormat(uiMessages.getString("Watchdog.Error.SecureStickRemoved"));

                        Object[] params = { uiMessages.getProductName() };

                        frame.getLogger().log("LogoutDialog");

                        // The dialog blocks this thread until the user dismisses it; no polling
                        // happens meanwhile, and the exit follows the dismissal.
                        JOptionPane.showMessageDialog(null, m.format(params), uiMessages.getString("Watchdog.Notification"),
                                JOptionPane.INFORMATION_MESSAGE);

                        frame.getLogger().log("###EXIT###");

                        frame.dispose();
                        System.exit(0);
                    }
                } catch (Exception ex3) {
                    // Exceptions from the sleeps or the dialog land here; they count toward the
                    // same ten-miss limit, and the outer loop then restarts the inner one.
                    final StackTraceElement stackTraceElement = ex3.getStackTrace()[0];
                    frame.getLogger().log(stackTraceElement.getClassName() + "/" + stackTraceElement.getMethodName() + ":" + stackTraceElement.getLineNumber() + "::"
                            + ex3.getMessage());

                    if (++tryCnt > 10) {
                        frame.getLogger().log("tryCnt: " + tryCnt);
                        frame.getLogger().log("###EXIT###");
                        System.exit(0);
                    }
                }
            }

        }
    }

    /**
     * Sleeps five minutes (1000 * 60 * 5 = 300000 ms), then logs and exits the process; an
     * interruption only shortens the wait.
     */
    static class ClientForceExit implements Runnable {

        Logger logger;

        public ClientForceExit(Logger logger) {
            this.logger = logger;
        }

        @Override
        public void run() {
            /* sleep 5 min and exit the process */
            try {
                Thread.sleep(1000 * 60 * 5);
            } catch (InterruptedException e) {

            }

            logger.log("Force exit");
            logger.log("###EXIT###");

            System.exit(0);
        }
    }

    /**
     * Always false, so forkConnectionWatchdog never starts its thread.
     */
    public static boolean isConnectionWatchDogEnabled() {
        return false;
    }

    public static void forkUSBWatchdog(SSHConnectionInterface ssh, ClientFrame frame, UiMessages uiMessages) {
        Thread usbWatchdog = new Thread(new WatchdogRun(ssh, frame, uiMessages), "USB watchdog");
        usbWatchdog.start();
    }

    /**
     * No tolerance: the first poll without a match, including a failed read, leads to disconnect,
     * the dialog and exit.
     */
    public static void forkUSBWatchdogWithoutRetry(final SSHConnectionInterface ssh, final ClientFrame frame, final UiMessages uiMessages) {
        Thread usbWatchdog = new Thread("USB watchdog") {
            @Override
            public void run() {
                while (true) {
                    DevInfo devInfo = null;

                    try {
                        devInfo = DevInfo.createNoLoad();
                    } catch (Exception ex) {
                    }

                    if (devInfo != null && devInfo.getNumDev() != 0 && frame.getSerialNumber().equals(new String(devInfo.getSerialNo()))) {
                        try {
                            Thread.sleep(200);
                        } catch (Exception ex2) {
                        }
                        continue;
                    }

                    if (ssh.isConnected()) {
                        try {
                            ssh.disconnect(frame.getActionSink());
                        } catch (Exception ex) {
                            // don't stop watchdog
                        }
                    }

                    MessageFormat m = new MessageFormat(uiMessages.getString("Watchdog.Error.SecureStickRemoved"));

                    Object[] params = { uiMessages.getProductName() };

                    JOptionPane.showMessageDialog(null, m.format(params), uiMessages.getString("Watchdog.Notification"),
                            JOptionPane.INFORMATION_MESSAGE);

                    frame.dispose();

                    System.exit(0);

                }
            }
        };

        usbWatchdog.start();
    }

    public static void forkConnectionWatchdog(final SSHConnectionInterface ssh, final ClientFrame frame, final ResourceBundle uiMessages) {
        if (!isConnectionWatchDogEnabled()) {
            return;
        }

        Thread netWatchdog = new Thread("NETW watchdog") {
            @Override
            public void run() {
                int errorCount = 0;

                // Checks reachability every 2 s with a 2000 ms timeout; a reachable result resets
                // the count. After ten failures in a row it fires a disconnect in the event thread
                // and sets the count to -1, so the next pass breaks. The loop also ends as soon as
                // the session is disconnected.
                while (ssh.isConnected()) {
                    if (errorCount < 0) {
                        break;
                    }

                    if (!ssh.isDestHostReachable(2000)) {
                        errorCount++;
                    } else {
                        errorCount = 0;
                    }

                    if (errorCount >= 10) {
                        frame.getLogger().log("Connection timeout");
                        frame.fireDisconnectInEventThread(uiMessages.getString("Watchdog.Error.NetworkConnectionFailed"));
                        errorCount = -1;
                        continue;
                    }

                    try {
                        sleep(2000);
                    } catch (InterruptedException e) {
                    }

                }

            }
        };

        netWatchdog.start();
    }
}
