/*
 * Holds one shared context, created lazily by getInstance, that carries the UI message bundle and
 * a set of boolean switches read from properties. The switches first come from the code directives
 * file. They are replaced when initBrandingScrambled or setCodeDirectives supplies another set, so
 * a read depends on whichever of these calls came last.
 */
package de.alritia.sshclient;

import de.alritia.ui.UIDefaults;
import de.alritia.ui.UiMessages;
import de.alritia.util.FileBucket;

import java.io.FileInputStream;
import java.util.Properties;

/*
 * Singleton class to hold information which are read during runtime and position
 * independent for the application
 */

public class ClientContext {

    public static String CODE_DIRECTIVE_XNET_SERIAL_NUMBER = "code.xnet_serial_number";
    public static String CODE_DIRECTIVE_ALLOW_USING_SAVED_SERIAL_NUMBER = "code.allow_using_saved_serial_number";
    public static String CODE_DIRECTIVE_USB_DLL_LOGGING_ON = "code.usb_dll_logging_on";
    public static String CODE_DIRECTIVE_LOG_TO_FILE = "code.log_to_file";

    /** The only instance of this class */
    private static ClientContext myClientContext = null;
    private UiMessages uiMessages = new UiMessages();
    private UIDefaults uiDefaults;
    private Properties codeDirectives = new Properties();

    /**
     * Default constructor read only needed at the beginning. The constructor is
     * called by getInstance() only.
     */
    private ClientContext() {
        // Any failure, such as a missing file, is swallowed and leaves codeDirectives empty, so
        // every lookup falls back to its default.
        try (FileInputStream in = new FileInputStream(FileBucket.getCodeDirectivesFileName())) {
            codeDirectives.load(in);
        } catch (Exception e) {
        }
    }

    public static ClientContext getInstance() {
        // Check on first call if instance is already created.
        if (myClientContext == null) {
            // The first call builds the instance and reads the file; later calls return that same
            // instance.
            myClientContext = new ClientContext();
        }
        return myClientContext;
    }

    public void initBrandingScrambled(String brandingFileName) {
        uiMessages.initBrandingScrambled(brandingFileName);

        // Replaces, rather than merges with, the set the constructor read from file.
        codeDirectives = this.uiMessages.getCodeDirectives();
    }

    /**
     * A key counts as set only when its value equals "true" ignoring case: "TRUE" gives true,
     * "yes" gives false, and an absent key gives defValue.
     */
    public boolean isCodeDirective(String key, boolean defValue) {
        String defValString = "false";
        if (defValue) {
            defValString = "true";
        }
        String value = codeDirectives.getProperty(key, defValString);
        if (value.equalsIgnoreCase("true")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Same as the two-argument form with a default of false.
     */
    public boolean isCodeDirective(String key) {
        String value = codeDirectives.getProperty(key, "false");
        if (value.equalsIgnoreCase("true")) {
            return true;
        } else {
            return false;
        }
    }

    public void setCodeDirectives(Properties cd) {
        codeDirectives = cd;
    }

    public UiMessages getUiMessages() {
        return uiMessages;
    }

    /**
     * Refetches from the current uiMessages on each call, so a bundle swapped in by setUiMessages
     * is picked up.
     */
    public UIDefaults getUiDefaults() {
        uiDefaults = this.uiMessages.getUiDefaults();
        return uiDefaults;
    }

    public void setUiMessages(UiMessages _uiMessages) {
        this.uiMessages = _uiMessages;
    }
}
