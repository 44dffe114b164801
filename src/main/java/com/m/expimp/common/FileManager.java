/*
 * Owns the files of one export or import run: a log file opened for writing, plus a fixed-name
 * data file in the given directory, opened as a buffered output stream for EXPORT or a buffered
 * input stream for IMPORT. trace and printToScript append messages to the log, and trace also
 * echoes them to the console; both are synchronized, so concurrent callers do not interleave
 * writes. close releases only the data stream of the chosen type and logClose releases the log, so
 * both are needed at the end of a run.
 */
package com.m.expimp.common;

import com.m.msl.logger.MLogger;
import com.m.toolcom.Util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class FileManager
{
    private final static int OUT_BUFFER_SIZE = 8192;

    private FileOutputStream     fos;
    private BufferedOutputStream bos;

    private FileInputStream      fis;
    private BufferedInputStream  bis;


    private BufferedWriter pwLog;
    /**
     * The same name serves both directions, so an import reads the file an export wrote into the
     * same directory.
     */
    private String fileName      =  "tbexport.main";



    /**
     * Any value other than EXPORT or IMPORT opens only the log; the stream getters then return
     * null.
     */
    private int type = 0;

    public FileManager(String _dirName,
                              String _logFile,
                              int type) throws Exception
    {
        this.type = type;

        try
        {
             // FileWriter replaces the content of an existing log file.
             pwLog = new BufferedWriter(new FileWriter(new File(_logFile)));
        }
        catch ( IOException e )
        {
             MLogger.ERROR(e);
             System.out.println(e.getMessage());
             throw new Exception(Messages.getString("FileManager.2"));
        }
        switch ( type )
        {
            case Constant.EXPORT:
                Util.makeDirectory(_dirName);
                /*
                 *  Output Stream
                 */
                 try
                 {
                      // FileOutputStream replaces an existing data file.
                      fos = new FileOutputStream(_dirName+File.separator+fileName);
                 }
                 catch (FileNotFoundException e )
                 {
                      MLogger.ERROR(e);
                      // The log is closed before throwing, so a failed constructor leaves no open
                      // log behind.
                      trace(e.getMessage(), true);
                      logClose();
                      throw new Exception(Messages.getString("FileManager.1"));
                 }
                // Output is buffered in 8192-byte blocks.
                bos = new BufferedOutputStream( fos, OUT_BUFFER_SIZE );
                break;
            case Constant.IMPORT:
                /*
                 *  Input Stream
                 */
                try
                {
                     fis = new FileInputStream(_dirName+File.separator+fileName);
                }
                catch (FileNotFoundException e )
                {
                     MLogger.ERROR(e);
                     trace(e.getMessage(), true);
                     // Same cleanup as the export case: report the error, close the log, then
                     // throw.
                     logClose();
                     throw new Exception(Messages.getString("FileManager.0"));
                }
                bis = new BufferedInputStream( fis );
                break;
        }
    }

    public void logClose()
    {
        if ( pwLog != null )
        {
            try
            {
                pwLog.close();
            }
            catch ( Exception e )
            {
                MLogger.ERROR(e);
            }
        }
    }

    public void close()
    {
        // Uses the type chosen at construction; closing the buffered stream also closes the file
        // stream beneath it.
        switch (type)
        {
            case Constant.EXPORT:
                if ( bos != null )
                {
                    try
                    {
                        bos.close();
                    }
                    catch (IOException e)
                    {
                        MLogger.ERROR(e);
                    }
                }
                break;
            case Constant.IMPORT:
                if ( bis != null )
                {
                    try
                    {
                        bis.close();
                    }
                    catch (IOException e)
                    {
                        MLogger.ERROR(e);
                    }
                }
                break;
        }

    }

    // Writes the message to the log file and to the console
    public synchronized void trace( String log, boolean breakLine)
    {
        // Null messages are ignored.
        if( null == log )
            return;
        MLogger.TRACE(log);

        try
        {
            // Flushing after each message keeps the log file current on disk.
            pwLog.write(log);

            if( breakLine )
                pwLog.write("\n");
            pwLog.flush();

            // The console echo comes only after the log write succeeded; if writing fails, e.g.
            // after logClose, the exception is only logged and nothing is printed.
            System.out.println(log);
        }
        catch (Exception e)
        {
            MLogger.ERROR(e);
        }
    }
    /**
     * Like trace, but logs at INFO level and writes only to the log file, with no console output.
     */
    public synchronized void printToScript( String log, boolean breakLine)
    {
        if( null == log )
            return;
        MLogger.INFO(log);

        try
        {
            pwLog.write(log);

            if( breakLine )
                pwLog.write("\n");
            pwLog.flush();
        }
        catch (Exception e)
        {
            MLogger.ERROR(e);
        }
    }

    public static void printMessage(FileManager fileManager,String msg)
    {
        // With no FileManager the message goes to the console even when null (println prints
        // "null"); with one, null messages are dropped.
        if (fileManager == null)
            System.out.println(msg);
        else if(msg != null)
            fileManager.trace(msg, true);
    }

    public static void printMessage(String msg)
    {
        // Console only; the log file is not touched.
        System.out.println(msg);
    }

    public BufferedOutputStream getBos()
    {
        return bos;
    }

    public BufferedInputStream getBis()
    {
        return bis;
    }

    public static List getFiles(String directory)
    {
        List files = new ArrayList();

        // listFiles gives null when the path is missing or not a directory, and then the loop
        // throws NullPointerException. Its order is not guaranteed to be sorted.
        File[] list = (new File(directory)).listFiles();

        for (int i = 0; i < list.length; i++)
            files.add(list[i]);

        return files;
    }
}
