/*
 * Writes log entries to a file as text lines and flushes after each one; write errors are printed
 * to standard error rather than thrown.
 */
package de.alritia.util;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class FileLogger implements Logger
{
    private final FileWriter FW;

    public FileLogger(File p_file) throws IOException
    {
        // FileWriter truncates a file that already exists.
        this.FW = new FileWriter(p_file);
    }

    public void log(Object p_entry)
    {
        if (p_entry instanceof String)
            writeln((String)p_entry);
        else if (p_entry instanceof Exception)
        { 
            Exception exception = (Exception)p_entry;
            // Only the message is recorded; the stack trace is dropped.
            writeln("Exception msg: " + exception.getMessage());
        }
        else
            writeln(p_entry.toString());
    }


    private void writeln(String p_string)
    {
        try
        {
            FW.write(p_string + System.getProperty("line.separator"));
            FW.flush();
        }
        catch(IOException p_ioex)
        {
            p_ioex.printStackTrace();
        }
    }

    public void close()
    {
        try
        {
            this.FW.close();
        }
        catch(IOException p_ioex)
        {
            p_ioex.printStackTrace();
        }
    }
}
