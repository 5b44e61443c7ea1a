/*
 * Reads application definitions from a named entry in the packed config file and appends one
 * Application per block to the vector the caller supplies. parsePortFwdFile scans lines and
 * collects name, description, exec and rule values in local variables. Each "[app]" header after
 * the first, and the end of input, hands the collected values to generateApp, which checks them,
 * builds the Application and turns every rule into a PortFwdRule. Values are read as "key=value",
 * with the key matched by prefix and ignoring case.
 */
package de.alritia.util;

import de.alritia.sshclient.Application;
import de.alritia.sshclient.PortFwdRule;

import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.net.InetSocketAddress;
import java.text.MessageFormat;
import java.util.Iterator;
import java.util.ResourceBundle;
import java.util.Vector;

public class ApplicationFileParser
{
    private final static String ITEM_APP_START	= "[app]";
    private final static String NAME_NAME		= "name";
    private final static String NAME_DESCR      = "description";
    private final static String NAME_EXEC		= "exec";
    private final static String NAME_RULE		= "rule";

    /**
     * Drops the key and one separator character, then trims, so "name=Mail" gives "Mail"; "name =
     * Mail" would give "= Mail" because only one character after the key is skipped.
     */
    private static String extractVal(String p_attr, String p_line)
    {
        return p_line.substring(p_attr.length()+1).trim();
    }

    /**
     * Fails with a localized message when name, description or exec is missing or no rule was
     * given; p_lineNumber is the reader's position when the block was closed (the next header or
     * end of input), not the faulty line.
     */
    private static Application generateApp(String name, String description, String p_exec, Vector<String> p_rules, int p_lineNumber, ResourceBundle p_bundle) throws Exception
    {
        if (name == null)
            throw new Exception(new MessageFormat(p_bundle.getString("ApplicationFileParser.Error.AppNameNotFound")).format(new Object[] {p_lineNumber}));

        if (description == null)
            throw new Exception(new MessageFormat(p_bundle.getString("ApplicationFileParser.Error.AppDescriptionNotFound")).format(new Object[] {p_lineNumber}));

        if (p_exec == null)
                throw new Exception(new MessageFormat(p_bundle.getString("ApplicationFileParser.Error.AppExecutorNotFound")).format(new Object[] {p_lineNumber}));

        if (p_rules.size() == 0)
            throw new Exception(new MessageFormat(p_bundle.getString("ApplicationFileParser.Error.AppRulesNotFound")).format(new Object[] {name, p_lineNumber}));

        //now generate the application
        Application app = new Application(name, p_exec, description);

        //add Rules

        Iterator<String> it = p_rules.iterator();
        while (it.hasNext())
        {
            String curRule = it.next();
            // Fields are split on single spaces, so a doubled space yields an empty field and
            // fails the count of four. Example: "localhost 8080 intranet 80" gives local
            // localhost:8080 and remote intranet:80.
            String val[] = curRule.split(" ");
            if (val.length != 4)
                throw new Exception(new MessageFormat(p_bundle.getString("ApplicationFileParser.Error.RuleNotAllFields")).format(new Object[] {p_lineNumber}));
            else
            {
                // Integer.parseInt throws NumberFormatException for a non-numeric port, and
                // InetSocketAddress rejects ports outside 0 to 65535; both reach the caller.
                InetSocketAddress hostLocal = new InetSocketAddress(val[0], Integer.parseInt(val[1]));
                InetSocketAddress hostRemote = new InetSocketAddress(val[2], Integer.parseInt(val[3]));
                // The remote host text is passed again as its own argument, besides the address
                // built from it.
                app.addPortFwdRule( new PortFwdRule(hostLocal, hostRemote, val[2]));
            }
        }

        return app;
    }


    public static void parsePortFwdFile(Vector<Application> p_apps, String p_file, ResourceBundle p_bundle) throws Exception
    {
        // The stream yields the zip entry named p_file; closing the reader in the finally block
        // also closes the underlying archive.
        LineNumberReader br = new LineNumberReader(new InputStreamReader(FileBucket.createInputStream(p_file)));
        // Reused for every block and cleared after each hand-off; generateApp has read it fully by
        // then.
        Vector<String> rules = new Vector<String>(4);

        // temp name
        String name = null;
        String exec = null;
        String description = null;

        // now read application block
        String line = null;

        // Set by the first header; if no header ever appears, nothing is added to p_apps even when
        // key lines were read.
        boolean inReading = false;
        try {
        while ((line = br.readLine()) != null)
        {
            // Key lines are not gated by inReading, so values that appear before the first header
            // belong to the first application.
            if (ITEM_APP_START.compareToIgnoreCase(line.trim()) == 0)	// begin of app settings item found
            {
                if (!inReading)
                    inReading = true;
                //not first app found --> assign found entries
                else
                {
                    // An exception here stops parsing and leaves the applications built so far in
                    // p_apps.
                    p_apps.add(generateApp(name, description, exec, rules, br.getLineNumber(), p_bundle));
                    // clear settings for the next application
                    name = null;
                    description = null;
                    exec = null;
                    rules.clear();
                }

                continue;
            }

            line = line.trim();
            String trimLwcaseLine = line.toLowerCase();
            if (trimLwcaseLine.startsWith(NAME_NAME))
                name = extractVal(NAME_NAME, line);
            else if (trimLwcaseLine.startsWith(NAME_DESCR))
                description = extractVal(NAME_DESCR, line);
            else if (trimLwcaseLine.startsWith(NAME_EXEC))
                exec = extractVal(NAME_EXEC, line);
            else if (trimLwcaseLine.startsWith(NAME_RULE))
                rules.add(extractVal(NAME_RULE, line));
        }

        //consider last application
        if(inReading)
            p_apps.add(generateApp(name, description, exec, rules, br.getLineNumber(), p_bundle));
        } finally {
            br.close();
        }
    }
}
