package com.ibm.sametime.userinfo.utils;

import com.ibm.sametime.stjavautils.utils.GlobalSettings;
import com.lotus.sametime.core.util.Debug;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * This class is a utility class to handle printing log files for the User Information Service.
 */
public abstract class LogInfo {

    /**
     * Creates the log and trace printing.
     *
     * @param runningAsProcess
     *            a flag whether the the service provided as a standalone process
     *            ({@code true}) or as part of an HTTP deployment ({@code false}).
     */
    public static void initLogAndTrace(boolean runningAsProcess) {
        // A standalone process gives a name like Trace/UserInfoSA_yyMMdd_HHmm.txt with the current
        // time filled in. Starts within the same minute share one file, which is appended to.
        final String fileName = s_traceNamePrefix
                + (runningAsProcess ? "SA" : "HTTP")
                + new SimpleDateFormat("_yyMMdd_HHmm", Locale.getDefault()).format(new Date()) + ".txt";

        prepareOutputStream(fileName);
        // If the file could not be opened, s_outStream keeps its previous stream, still open.
        Debug.setOutputStream(s_outStream);
        Debug.println(3, "directing streams to file in static block"); //$NON-NLS-1$
    }

    /**
     * Opens a new output stream for the specified filename. If the file alread
     * exists the data will be appended.
     */
    public static void prepareOutputStream(String Filename) {
        assert Filename != null;
        try {
            // Closing and replacing the stream under the class lock keeps concurrent callers from
            // each opening a stream and leaving one unclosed.
            synchronized (LogInfo.class) {
                // The work directory is prepended as is, so it must end with a separator. The true
                // flag opens the file in append mode.
                FileOutputStream fos = new FileOutputStream(GlobalSettings.getInstance().getWorkDir() + Filename, true);

                // Close the stream if it's already open, once the new file is open.
                if (s_outStream != null) {
                    s_outStream.close();
                }
                s_outStream = new PrintStream(fos);
            }
        } catch (FileNotFoundException fnf) {
            Debug.printException(3, "prepareOutputStream ", fnf);
        }
    }

    /** Prints imformation to the current output stream. */
    public static void printInfo(String Msg) {

        // The extra 30 characters leave room for the date prefix (about 20 characters in English
        // locales) and the space.
        StringBuffer sb = new StringBuffer((Msg.length() + 30));
        
        // SimpleDateFormat and the shared s_date are not thread-safe, so formatting is done under
        // the class lock.
        synchronized (LogInfo.class) {
            s_date.setTime(System.currentTimeMillis());
            sb.append(s_dateFormat.format(s_date));
        }
        
        sb.append(' ');
        sb.append(Msg);
        
        
        // This throws NullPointerException if no stream has been opened yet by initLogAndTrace or
        // prepareOutputStream.
        LogInfo.s_outStream.println(sb.toString());
    }

    /** Prints exception data to the current output stream. */
    public static void printException(Exception exception, String Msg) {

        LogInfo.s_outStream.println(new Date().toString() + " " + Msg); //$NON-NLS-1$
        LogInfo.s_outStream.println(" " + exception.getMessage()); //$NON-NLS-1$
        exception.printStackTrace(LogInfo.s_outStream);
    }

    /** Closes current output stream. */
    public static void closeStream() {

        if (s_outStream != null) {
            s_outStream.flush();
            s_outStream.close();
        }
    }

    public static void writeToStLog(String msg) {
        try {
            // The daily log file is opened in append mode and closed again on every call, one line
            // per call.
            PrintWriter fWriter =
                new PrintWriter(new FileOutputStream(GlobalSettings.getInstance().getWorkDir() + getLogFileName(), true));

            fWriter.print("I UserInfo\t"); //$NON-NLS-1$
            synchronized (LogInfo.class) {
                s_date.setTime(System.currentTimeMillis());
                fWriter.print(s_dateFormat.format(s_date));
            }            
            fWriter.print(" "); //$NON-NLS-1$
            fWriter.println(msg);
            fWriter.close();
        } catch (IOException ioe) {
            if (Debug.isDebug())
                Debug.printException(3,
                                     "Exception in writeToStLog msg=" + msg,
                                     ioe); //$NON-NLS-1$
        }
    }

    private static String getLogFileName() {

        java.util.Date todaysDate = new Date();
        DateFormat formatter = new SimpleDateFormat("yyyyMMdd", Locale.US);

        // The path is relative to the work directory and changes daily. The fixed US locale keeps
        // the name independent of the default locale.
        return "Trace" + File.separator + "Sametime_" + formatter.format(todaysDate) + ".log"; //$NON-NLS-3$
    }

    private static Date s_date = new Date();

    private static SimpleDateFormat s_dateFormat =
        new SimpleDateFormat("dd/MMM/yy, HH:mm:ss ", Locale.getDefault());

    /** The prefix of the trace file. */
    private static String s_traceNamePrefix = "Trace" + System.getProperty( "file.separator", "\\") + "UserInfo";

    /** Output stream */
    public static PrintStream s_outStream = null;
}
