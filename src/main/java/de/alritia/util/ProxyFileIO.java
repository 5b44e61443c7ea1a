package de.alritia.util;

import de.alritia.sshclient.ProxySettings;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.net.Proxy;

public class ProxyFileIO
{
    private final static String ITEM_PROXY_START    = "[proxy]";
    private final static String NAME_HOST           = "hostname";
    private final static String NAME_PORT           = "port";
    private final static String NAME_USER           = "username";
    private final static String NAME_PASSWD         = "password";
    private final static String NAME_IS_ENABLED     = "isenabled";
    private final static String NAME_TYPE           = "type";

    public static void parseProxyFile(ProxySettings p_props, File p_file) throws Exception
    {
        LineNumberReader bReader = new LineNumberReader(new InputStreamReader(new FileInputStream(p_file)));

        // temp name
        String host = null;
        String port = null;
        String user = null;
        String type = null;
        String passwd = null;
        String isEnabled = null;

        // now read proxy block
        String line                 = null;
        // Headers only mark where blocks begin; key lines are read whether or not a header has
        // been seen.
        boolean inProxyPart       = false;

        try {
        while ((line = bReader.readLine()) != null)
        {
            if (ITEM_PROXY_START.compareToIgnoreCase(line.trim()) == 0)	// begin of item settings item found
            {
                if (!inProxyPart)
                    inProxyPart = true;
                //not first proxy block found --> assign found entries
                else
                {
                    assign(host, port, user, passwd, type, isEnabled, p_props);

                    // clear settings for the next proxy block
                    host = null;
                    port = null;
                    user = null;
                    type = null;
                    passwd = null;
                    isEnabled = null;
                }

                continue;
            }

            line = line.trim();
            String trimLwcaseLine = line.toLowerCase();
            // Matching is by prefix on the lowercased line, so "Port=8080" is recognized, while
            // unknown keys and other lines are ignored.
            if (trimLwcaseLine.startsWith(NAME_HOST))
                host = extractVal(NAME_HOST, line);
            else if (trimLwcaseLine.startsWith(NAME_PORT))
                port = extractVal(NAME_PORT, line);
            else if (trimLwcaseLine.startsWith(NAME_PASSWD))
                passwd = extractVal(NAME_PASSWD, line);
            else if (trimLwcaseLine.startsWith(NAME_USER))
                user = extractVal(NAME_USER, line);
            else if  (trimLwcaseLine.startsWith(NAME_IS_ENABLED))
                isEnabled = extractVal(NAME_IS_ENABLED, line);
            else if (trimLwcaseLine.startsWith(NAME_TYPE))
                type = extractVal(NAME_TYPE, line);
        }

        // Runs even when no header or key was found, so missing values reach assign as null.
        assign(host, port, user, passwd, type, isEnabled, p_props);
        } finally {
            bReader.close();
        }
    }

    private static void assign(String p_host, String p_port, String p_user, String p_passwd, String p_type, String p_isEnabled, ProxySettings p_props) throws Exception
    {
        p_props.setHost(p_host);
        // An invalid port leaves the port already held in p_props unchanged.
        if (ProxySettings.isPortValueValid(p_port))
           p_props.setPort(Integer.parseInt(p_port));
        p_props.setUser(p_user);
        // The stored text is decoded first and then scrambled with the host name length, the
        // reverse of the order writeProxyFile uses.
        char[] passwd = StringObfuscator.decodeString(p_passwd);
        Scrambler.scramble(passwd, p_host.length());
        p_props.setPasswd(passwd);
        p_props.setType(getTypeForStr(p_type));
        // Boolean.parseBoolean gives true only for "true" in any case; a missing value gives
        // false.
        p_props.setEnabled(Boolean.parseBoolean(p_isEnabled));
    }

    /**
     * Compares against the enum names DIRECT, HTTP and SOCKS, ignoring case; null or any other
     * text falls back to SOCKS.
     */
    private static Proxy.Type getTypeForStr(String p_type)
    {
        if (Proxy.Type.DIRECT.toString().equalsIgnoreCase(p_type))
            return Proxy.Type.DIRECT;
        else  if (Proxy.Type.HTTP.toString().equalsIgnoreCase(p_type))
            return Proxy.Type.HTTP;
        else  if (Proxy.Type.SOCKS.toString().equalsIgnoreCase(p_type))
            return Proxy.Type.SOCKS;
        else
            return Proxy.Type.SOCKS;
    }

    private static String extractVal(String p_attr, String p_line)
    {
        // Skips the key and one separator, so "port=3128" gives "3128".
        return p_line.substring(p_attr.length()+1).trim();
    }
    
    
    public static void writeProxyFile(File p_file, ProxySettings p_props) throws Exception
    {
        FileWriter fw = new FileWriter(p_file);

        try {
        fw.write(ITEM_PROXY_START + System.getProperty("line.separator"));
        writeln(fw, NAME_HOST, p_props.getHostname());
        // Concatenating with "" writes the port as decimal text.
        writeln(fw, NAME_PORT, p_props.getPort() + "");
        writeln(fw, NAME_USER, p_props.getUsername());
        
        char[] clone = p_props.getPassword();
        char[] scrambled = new char[clone.length]; // We don't want to scramle the original!
        System.arraycopy(clone, 0, scrambled, 0, clone.length);
        // A null host name scrambles with 0, the same length the reader later gets from the empty
        // value written for it.
        Scrambler.scramble(scrambled, p_props.getHostname() != null ? p_props.getHostname().length() : 0);
        writeln(fw, NAME_PASSWD, StringObfuscator.encodeString(scrambled));
        writeln(fw, NAME_IS_ENABLED, p_props.isEnabled() + "");
        writeln(fw, NAME_TYPE, p_props.getType().toString());
        } finally {
            fw.close();
        }
    }

    /**
     * A null value is written as an empty string, which the parser reads back as "" rather than
     * null.
     */
    private static void writeln(FileWriter p_fw, String p_key, String p_val) throws Exception
    {
        p_fw.write(p_key + "=" + (p_val != null ? p_val : "") +  System.getProperty("line.separator"));
    }

}
