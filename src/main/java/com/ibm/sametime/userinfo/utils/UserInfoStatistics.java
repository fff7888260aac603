package com.ibm.sametime.userinfo.utils;

import com.ibm.sametime.stjavautils.listener.STTimerListener;
import com.ibm.sametime.stjavautils.stlogger.STLogger;
import com.ibm.sametime.stjavautils.utils.GlobalSettings;
import com.ibm.sametime.userinfo.sa.STUserInfoSA;
import com.ibm.sametime.userinfo.userinfomgr.UserInfoMgr;
import com.lotus.sametime.core.util.Timer;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * This class handles statistics about the UserInfo service and writes
 * counters to a file.
 */
public final class UserInfoStatistics {

    /** Timeout listener interface. */
    private class UserInfoStatTimerListener extends STTimerListener {

       /**
        * Called on each timer tick; logs the counters.
        * @return boolean - {@code true} to keep the timer running.
        */
        protected boolean handleTimerTick() {
            logCountersData();

            // Returning true keeps the timer running, so a row is logged every period.
            return true;
        }

   }

    /**
     * Returns a singleton instance.
     */
    public static UserInfoStatistics getInstance() {
        synchronized (UserInfoStatistics.class) {
            if (_userInfoStatistics == null) {
                _userInfoStatistics = new UserInfoStatistics();
            }
        }
        return _userInfoStatistics;
    }

    /** Initializes the values. */
    private void init() {
        // s_statisticsTimeout is in seconds; for example, 60 gives a 60000 ms period.
        s_timer = new Timer(STUserInfoSA.s_statisticsTimeout*SECOND, _timerListener);
        createLogFile();
        // Without a statistics file there is nothing to write the rows to.
        if (traceFile != null) {
            s_timer.start();
        }
    }

    private UserInfoStatistics() {
        init();
    }

    /** Resets all the counters. */
    public void resetCounters() {
        synchronized (_requestsReceivedSync) {
            _requestsReceived = 0;
        }
        synchronized (_requestsHandledSync) {
            _requestsHandled = 0;
        }
    }

    /** This method is called whenever a request is received. */
    public void receivedRequests() {
        synchronized (_requestsReceivedSync) {
            _requestsReceived++;
        }
    }

    /** This method is called whenever a request is handled. */
    public void removeRequest() {
        synchronized (_requestsHandledSync) {
            _requestsHandled++;
        }
    }

    /** Creates the statistics file. */
    private static void createLogFile() {
        try {
            // Opened without append, so each start replaces the file. Autoflush makes every
            // println reach the file at once.
            traceFile = new PrintWriter(new FileOutputStream(GlobalSettings.getInstance().getWorkDir() + STUserInfoSA.s_statisticsTraceFileName, false), true);
            traceFile.println("Time,requestsReceived,requesteHandled,_totalNumberOfClientRequestInQ,_numbrerOfAvailableConnectionInPool_1,_numbrerOfAvailableConnectionInPool_2");
        } catch (IOException ioe) {
            s_logger.severe("createLogFile", "createLogFile threw exception", ioe);
        }

    }

    /** Logs the statistics to a file. */
    public void logCountersData() {

        java.util.Date date = new Date();
        DateFormat dateFormat = new SimpleDateFormat ("dd/MMM/yy HH:mm:ss", Locale.US);
        date.setTime(System.currentTimeMillis());

        StringBuffer buf = new StringBuffer();

        // The manager must be initialized before its pool sizes are read below.
        if (!UserInfoMgr.getInstance().isMgrInitialized()) {
            UserInfoMgr.getInstance().init();
        }

        //----------------- Critical Section ----------//
        // The counters' own locks are held from reading to resetting, so no increment is lost.
        synchronized (_requestsReceivedSync) { synchronized (_requestsHandledSync) {

            // Fields follow the header order: time, received, handled, queue size, then available
            // connections of pools 0 and 1.
            buf.append('[');
            buf.append(dateFormat.format(date));
            buf.append("],");
            buf.append(_requestsReceived);
            buf.append(',');
            buf.append(_requestsHandled);
            buf.append(',');
            buf.append(STUserInfoSA.s_queueManager.getRequestQueueSize());
            buf.append(',');
            buf.append(UserInfoMgr.getInstance().getPoolSize(0));
            buf.append(',');
            buf.append(UserInfoMgr.getInstance().getPoolSize(1));

            // Counters are per interval, so each row counts only the requests since the previous
            // row.
            resetCounters();
        } }
        //-----------------------------------------//

        traceFile.println(buf);
    }

    private static Timer s_timer;

    /** This is the statistics file. */
    private static PrintWriter traceFile;
    private static final int SECOND = 1000;

    //Debug statments
    private static final STLogger s_logger =
        STLogger.getNewInstance(UserInfoStatistics.class);

    /**
     * This instance is created during class initialization. It must stay declared after s_logger,
     * which createLogFile uses on failure. s_timer and traceFile have no initializers, so the
     * values init assigns to them are kept.
     */
    private static UserInfoStatistics _userInfoStatistics = new UserInfoStatistics();

    /** This is a timer listener provided to the timer through which we log the counters. */
    private STTimerListener _timerListener = new UserInfoStatTimerListener();

    /**
     * Separate locks let received and handled updates proceed without blocking each other.
     */
    private final Object _requestsReceivedSync = new Object();
    private final Object _requestsHandledSync = new Object();

    /** number of requests received from all clients. */
    private int _requestsReceived;
    /** number of requests handled and deleted. */
    private int _requestsHandled;


}
