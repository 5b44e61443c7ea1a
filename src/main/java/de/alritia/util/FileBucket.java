/*
 * Holds one base directory for the client's data files and builds File objects and names under it.
 * setFilePath must run once before any getter, because until then the prefix is the text "null".
 * createInputStream opens the packed config.usr file, unscrambles it through ScrambleInputStream,
 * and returns the zip stream positioned at the requested entry, such as the cfg_ names declared
 * here.
 */
package de.alritia.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class FileBucket
{
    /**
     * Prepended by plain concatenation, so it must end with a path separator: "cfg/" gives
     * "cfg/proxy.txt".
     */
    private static String PATH_TO_FILES = null;

    public static final String HOST_PORT_FILE	= new String("cfg_host.txt");
    public static final String APPLICATIONS_FILE	= new String("cfg_apps.txt");
    public static final String USERNAME_FILE	= new String("cfg_user.txt");
    public static final String KNOWNHOSTS_FILE	= new String("known_hosts");

    /**
     * A second call throws RuntimeException, so the path can be set only once per process.
     */
    public static final void setFilePath(String p_path)
    {
        if (FileBucket.isPathSet())
            throw new RuntimeException("Path already set.");

        FileBucket.PATH_TO_FILES = p_path;
    }

    public static boolean isPathSet()
    {
        return (FileBucket.PATH_TO_FILES != null);
    }

    public static File getRDPSettingsFile()
    {
        return new File(FileBucket.PATH_TO_FILES + "remote.rdp");
    }

    public static File getPublicKeyFile()
    {
        return new File(FileBucket.PATH_TO_FILES + "key.pem");
    }

    public static File getZippedCfgFile()
    {
        return new File(FileBucket.PATH_TO_FILES + "config.usr");
    }

    public static File getProxyCfgFile()
    {
        return new File(FileBucket.PATH_TO_FILES + "proxy.txt");
    }

    public static File getKnownHostsFile()
    {
        return new File(FileBucket.PATH_TO_FILES + KNOWNHOSTS_FILE);
    }

    public static File getBrandingFile()
    {
        // Resolved against the working directory, not the configured path.
        return new File("lib02.dll");
    }

    public static File getStartPropertiesFile()
    {
        return new File(FileBucket.PATH_TO_FILES + "config.txt");
    }

    public static String getCodeDirectivesFileName()
    {
        return FileBucket.PATH_TO_FILES + "code.properties";
    }

    /**
     * Entry names are matched exactly and with case; the returned stream yields only that entry's
     * bytes, and the caller must close it. If no entry matches, the archive is closed and an
     * Exception is thrown.
     */
    public static InputStream createInputStream(String p_filename) throws Exception
    {
        // unscramble the data, wrap it in an InputStream, and create a ZipInputStream from it too
        ZipInputStream ZIS = new ZipInputStream(new ScrambleInputStream(new FileInputStream(FileBucket.getZippedCfgFile())));

        ZipEntry entry = null;
        while((entry = ZIS.getNextEntry()) != null)
        {
            if(!p_filename.equals(entry.getName()))
                continue;

            return ZIS;
        }

        ZIS.close();
        throw new Exception("Error extracting config file.");
    }
}
