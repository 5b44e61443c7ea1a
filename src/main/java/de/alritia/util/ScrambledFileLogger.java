package de.alritia.util;

import java.io.ByteArrayOutputStream;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;

public class ScrambledFileLogger implements Logger
{
    public static final int MAX_FIX_ENTRIES = 30;
    public static final int MAX_VAR_ENTRIES = 120;

    static StringBuffer[] stringBuffers = new StringBuffer[MAX_FIX_ENTRIES + MAX_VAR_ENTRIES];
    static int writeIndex = -1;
    static long lastWriteSecond = 0;
    final static SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss ");

    static volatile int writeStdOutErrBufCount = 0;

    ByteArrayOutputStream stdOutBuf = new ByteArrayOutputStream();
    ByteArrayOutputStream stdErrBuf = new ByteArrayOutputStream();

    private String fileName = "";
    private boolean toStdOut = false;
    private boolean stopLog = false;
    private java.io.PrintStream origStdOut;
    private static final int LFSR_INIT = 0xffff;
    private static final long BLOCK_SIZE = 511L;
    int lfsr = LFSR_INIT;
    long countByte = 0;

    public ScrambledFileLogger()
    {
        origStdOut = System.out;

        System.setOut(new PrintStream(stdOutBuf));
        System.setErr(new PrintStream(stdErrBuf));
        log("Start logging");
    }

    void log(String p_entry)
    {

        if (stopLog)    // return if _SAVE_ is called
            return;

        // Move captured stdout/stderr output into the log; the counter keeps
        // the nested log calls below from doing this again.
        if (writeStdOutErrBufCount == 0)
        {
            writeStdOutErrBufCount++;

            if (stdOutBuf.size() > 0)
            {
                log("stdout: \n" + stdOutBuf.toString());
                stdOutBuf.reset();
            }
            if (stdErrBuf.size() > 0)
            {
                log("stderr: \n" + stdErrBuf.toString());
                stdErrBuf.reset();
            }
            writeStdOutErrBufCount--;
        }

        final Timestamp CURRENT_TIME = new Timestamp(System.currentTimeMillis());

        if (lastWriteSecond != (CURRENT_TIME.getTime()/1000))
        {
            lastWriteSecond = (CURRENT_TIME.getTime()/1000);
            writeIndex++;

            if (writeIndex >= stringBuffers.length)
                writeIndex = MAX_FIX_ENTRIES;

            if (stringBuffers[writeIndex] != null)
                stringBuffers[writeIndex] = null;
            
        }

        if (stringBuffers[writeIndex] == null)
            stringBuffers[writeIndex] = new StringBuffer();

        stringBuffers[writeIndex].append(sdf.format(CURRENT_TIME)).
        append(p_entry).append("\n");
        if (toStdOut)
            origStdOut.print(p_entry + "\n");
    }

    public void log(Object p_entry)
    {
        if (p_entry instanceof String)
        {
            //Only call save, if you are sure, that you call save exactly once !!!
            if (((String)p_entry).contentEquals("###EXIT###"))
                save();
            log((String)p_entry);
        }
        else if (p_entry instanceof Exception)
        {
            Exception exception = (Exception)p_entry;
            log("Exception msg: " + exception.getMessage());
        }
        else
            log(p_entry.toString());
    }


    void save()
    {
        log("Save log");
        stopLog = true; // stop further logging

        //Redirect System.out and System.err to the orignal streams for loging to file,
        // so the success writes are not lost in System.out or System.err.
        System.setOut(new PrintStream(new FileOutputStream(FileDescriptor.out)));
        System.setErr(new PrintStream(new FileOutputStream(FileDescriptor.err)));
        if (fileName == null || fileName.contentEquals(""))
        {
            stopLog = false; // nothing to save, logging goes on
            return;
        }

        OutputStream os = null;

        try
        {
            os = new FileOutputStream(fileName);
            int index = 0;
            for (int i = 0; i < stringBuffers.length; i++)
            {
                //Loop first over the fix slots and at MAX_FIX_ENTRIES round robin over the VAR entries
                if (i < MAX_FIX_ENTRIES)
                    index = i;
                else if (i == MAX_FIX_ENTRIES)
                    index = writeIndex + 1;
                else
                    index++;

                //Start over at the beginning of the variable entries
                if (index >= stringBuffers.length)
                    index = MAX_FIX_ENTRIES;
                if (stringBuffers[index] != null)
                {
                    if(i == MAX_FIX_ENTRIES)
                    {
                    	byte[] helper = "## RoundRobin ##\n".getBytes();
                    	scramble(helper);
                    	os.write(helper);
                    }
                    byte[] helper = stringBuffers[index].toString().getBytes();
                    scramble(helper);
                    os.write(helper);
                    if (toStdOut)
                    {
                        System.out.println(index + ": ");
                        System.out.print(stringBuffers[index].toString());
                    }
                }
            }
        }
        catch(IOException p_ioex)
        {
            p_ioex.printStackTrace();
        }
        finally
        {
            stopLog = false; // reset the stopLog flag
            if (os != null)
                try
                {
                    os.close();
                }
                catch(IOException p_ioex)
                {
                    p_ioex.printStackTrace();
                }
        }
    }

    void print()
    {
        log("Print log");
        //Redirect System.out and System.err to the orignal streams for loging to file,
        // so the written messages are not lost in System.out or System.err.
        System.setOut(new PrintStream(new FileOutputStream(FileDescriptor.out)));
        System.setErr(new PrintStream(new FileOutputStream(FileDescriptor.err)));

        int index = 0;
        for (int i = 0; i < stringBuffers.length; i++)
        {
            //Loop first over the fix slots and at MAX_FIX_ENTRIES round robin over the VAR entries
            if (i < MAX_FIX_ENTRIES)
                index = i;
            else if (i == MAX_FIX_ENTRIES)
                index = writeIndex + 1;
            else
                index++;

            //Start over at the beginning of the variable entries
            if (index >= stringBuffers.length)
                index = MAX_FIX_ENTRIES;
            if (stringBuffers[index] != null)
            {
                System.out.println(index + ": ");
                System.out.print(stringBuffers[index].toString());

            }
        }
    }
    public void setFileName(String fileName)
    {
        this.fileName = fileName;
    }

    public void setToStdOut(boolean toStdOut)
    {
        this.toStdOut = toStdOut;
    }

    // Simple LFSR based scrambling of the given buffer in place
    void scramble(byte[] buffer)
    {
        for(int i=0; i<buffer.length; i++)
        {
            if(countByte > BLOCK_SIZE){countByte = 0; lfsr = LFSR_INIT;}
            byte temp = 0;
            int feedback;
            for(int j=7; j>=0; j--)
            {
                feedback = ((lfsr >> 4) ^ (lfsr >> 8)) & 1;
                lfsr <<= 1;
                lfsr |= feedback;
                temp |= (((buffer[i] >> j) & 1) ^ feedback) << j;
            }
            buffer[i] = temp;
        }
    }

    public static void main(String[] args) throws InterruptedException
    {
        System.out.println("stdout before redirect ");
        System.err.println("stderr before redirect ");
        ScrambledFileLogger fileLogger = new ScrambledFileLogger();
        fileLogger.log("Test1");
        fileLogger.log("Test2");
        System.out.println("stdout after redirect ");
        System.err.println("stderr after redirect");
        for (int i = 0; i < 1; i++)
        {
            Thread.sleep(2000);
            fileLogger.log("Test: " + i);
        }
        System.out.println("last stdout ");
        fileLogger.save();
        fileLogger.print();
    }
}
