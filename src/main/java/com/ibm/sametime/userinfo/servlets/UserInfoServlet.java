/*
 * Accepts HTTP GET user info requests, turns their query parameters into a UserInfoRequestHTTP,
 * forwards it to the SA, and blocks the servlet thread on the response object until it is
 * notified. Static state is shared by all servlet instances. init counts instances and initializes
 * and logs in the SA for the first one, and destroy counts down and terminates the manager and the
 * SA after the last one. Until the SA reports ready, doGet answers with 503. After that it
 * initializes the manager once, and later requests take the short path.
 */
package com.ibm.sametime.userinfo.servlets;

import com.ibm.sametime.stjavautils.sametime.log.SametimeLog;
import com.ibm.sametime.stjavautils.stlogger.STLogger;
import com.ibm.sametime.stjavautils.utils.GlobalSettings;
import com.ibm.sametime.userinfo.sa.STUserInfoSA;
import com.ibm.sametime.userinfo.sa.UserInfoRequest;
import com.ibm.sametime.userinfo.sa.UserInfoRequestHTTP;
import com.ibm.sametime.userinfo.userinfomgr.UserInfoMgr;
import com.ibm.sametime.userinfo.utils.ParserUtility;
import com.ibm.sametime.userinfo.utils.UserInfoConstants;
import com.ibm.sametime.userinfo.utils.UserInfoStatistics;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Servlet that handles HTTP user information requests
 */
public class UserInfoServlet extends HttpServlet {
    private final static long serialVersionUID = -1114524347233942551L;
    /**
     * Set by the first doGet that finds the service ready; it stays null if no request ever got
     * that far, which destroy handles separately.
     */
    private static UserInfoMgr s_mgr; // object to hold all processing methods
    public static STUserInfoSA s_stUserInfo = STUserInfoSA.getInstance();

    // number of initialized instances of this servlet
    private static int s_servletsInstanceCounter = 0;
    /**
     * Set true once the manager is ready and reset by destroy when the last instance goes, so a
     * later init and request go through readiness again.
     */
    private static boolean s_isMgrInitialized = false;

    /**
     * Null until init runs, which is why doGet's handler checks for null before logging.
     */
    private static STLogger s_logger = null; // Logger

    /**
     * Object to sync the SA initialization
     */
    private static Object s_syncObject = new Object();

    /**
     * Servlet Method handles HTTP GET servlet request
     * 
     * @param httpServletRequest
     *            request from the HTTP server
     * @param httpServletResponse
     *            the response sent to the HTTP server
     * @throws ServletException
     * @throws IOException
     * @throws RuntimeException
     */
    public void doGet(HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse)
            throws ServletException, IOException {
        try {
            // short cut in case we already init the mgr
            if (s_isMgrInitialized) {
                handleHttpRequest(httpServletRequest, httpServletResponse);
            }
            // try to start the mgr
            else if (s_stUserInfo.isServiceReady()) {
                // The manager may already be initialized, for example lazily by the request
                // manager, so init is only called when it is not.
                s_mgr = UserInfoMgr.getInstance();
                if (!s_mgr.isMgrInitialized()) {
                    s_mgr.init();
                }
                s_isMgrInitialized = true;
                // handle request as usual
                handleHttpRequest(httpServletRequest, httpServletResponse);
            }
            // service is not ready yet
            else {
                // we cant handle requests at the moment, so we send back
                // a "service unavailable"
                httpServletResponse.sendError(HttpServletResponse.SC_SERVICE_UNAVAILABLE);
                SametimeLog
                        .getInstance()
                        .writeToStLog(
                                "UserInfo-Servlet Mgr object not fully initialized yet. try again in a few minutes when the service loads");
            }
        } catch (RuntimeException ex) {
            if (s_logger != null)
                s_logger.severe("doGet", "RuntimeException is thrown", ex);
            // Rethrown after logging so the container still sees the failure.
            throw ex;
        } // Log exception
    }

    /**
     * Method handles HTTP servlet request
     * 
     * @param httpServletRequest
     *            request from the HTTP server
     * @param httpServletResponse
     *            the response sent to the HTTP server
     * @throws ServletException
     * @throws IOException
     */
    private void handleHttpRequest(HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse)
            throws ServletException, IOException {
        final String methodName = "handleHttpRequest";
        List<String> paramsNames = new ArrayList<String>();
        if (STUserInfoSA.s_statisticsTraceEnabled)
            UserInfoStatistics.getInstance().receivedRequests();
        int setId = 0;
        // Without an operation parameter the request keeps -1, which the request manager answers
        // with the error document; setid defaults to 0.
        int operation = -1;

        String userId = null;

        String name, value;
        Enumeration params = httpServletRequest.getParameterNames();

        while (params.hasMoreElements()) {
            name = (String) params.nextElement();
            // The container decodes parameters as ISO-8859-1, so the value is turned back into
            // those bytes and decoded again as UTF-8: an "é" sent as the two UTF-8 bytes C3 A9
            // arrives as "Ã©" and becomes "é" again.
            value = httpServletRequest.getParameter(name);

            // handle string encoding to UTF-8
            value = new String(value.getBytes("ISO8859_1"), "UTF8");

            // Starts equal to the value, so the log below adds an attribute part only when a field
            // parameter was parsed into something different.
            String uinfoAttr = value;
            // get userid
            if (name.equalsIgnoreCase("userid")) {
                // Names match case-insensitively, so if both "userid" and "UserID" are sent, the
                // one enumerated last wins.
                userId = ParserUtility.handleEncodedAmpersandChars(value);
            }

            // finding operation type
            if (name.equalsIgnoreCase("operation")) {
                if (value != null) {
                    operation = STUserInfoSA.getIntegerValue(value);
                }
            }
            // finding set id
            if (name.equalsIgnoreCase("setid")) {
                // The field check below is chained to this setid check only, so a parameter named
                // setid is never treated as a field.
                if (value != null) {
                    setId = STUserInfoSA.getIntegerValue(value);
                }
            }

            // saving the fieldX
            else if (name.toLowerCase(Locale.ENGLISH).startsWith("field")) {
                // get attribute -
                // the param value should be in format attribute[@number]
                uinfoAttr = ParserUtility.getUserInfoAttribute(value);
                // Fields are kept in the order the container enumerates parameter names, and that
                // order is what the request carries.
                paramsNames.add(uinfoAttr);
            }
            if (s_logger.isInfoEnabled()) {
                StringBuffer buffer = new StringBuffer();
                buffer.append("param name=");
                buffer.append(name);
                buffer.append(" value=");
                buffer.append(value);
                if (!uinfoAttr.equals(value)) {
                    buffer.append(" attribute=");
                    buffer.append(uinfoAttr);
                }
                s_logger.info("handleHttpRequest", buffer.toString());
            }
        } // end while(params.hasMoreElements())

        // With no field parameters this is an empty array, not null.
        String[] paramsList = paramsNames.toArray(new String[paramsNames.size()]);
        UserInfoRequest httpReq = new UserInfoRequestHTTP(userId, operation, setId, paramsList, httpServletResponse);
        if (s_logger.isInfoEnabled())
            s_logger.info("handleHttpRequest",
                    "New UserInfoRequestHTTP request is added to the request queue, user ID = " + userId);

        // wait for the answer
        synchronized (httpServletResponse) {
            // The lock on the response is taken before forwarding, so a notify made on the same
            // monitor cannot land between the forward and the wait. If forwarding returns false,
            // there is no wait and the code goes straight to the exception check.
            try {
                if (STUserInfoSA.getInstance().forwardRequest(httpReq)) {
                    httpServletResponse.wait();
                }
            } catch (InterruptedException e) {
                s_logger.severe("handleHttpRequest", "InterruptedException is thrown", e);
                // Restores the interrupt status before wrapping the exception, so the container's
                // thread still sees the interrupt.
                Thread.currentThread().interrupt();
                throw new ServletException(e);
            }
        }

        if (s_logger.isFinestEnabled())
            s_logger.finest("handleHttpRequest", "HTTP response processing is done, user ID = " + userId);
        // Retrieve possible exception from request
        IOException exception = ((UserInfoRequestHTTP) httpReq).getException();

        if (exception != null) {
            if (s_logger.isInfoEnabled())
                s_logger.info("handleHttpRequest", "An exception will be sent to HTTP server: " + exception.getMessage());
            // Rethrown so the container turns the stored I/O failure into the HTTP error.
            throw exception;
        }
    }

    /**
     * This method puts us to starting stage
     */
    public void destroy() {
        if (s_logger.isInfoEnabled())
            s_logger.info("destroy", "UserInformation servlet-terminated " + s_servletsInstanceCounter);
        super.destroy();

        // Uses the same class lock as init, so counting down and the last-instance teardown cannot
        // interleave with another instance's startup.
        synchronized (this.getClass()) {
            s_servletsInstanceCounter--;

            // Only the last instance to go tears down the shared manager and SA; earlier ones only
            // count down.
            if (s_servletsInstanceCounter == 0) {
                // we destroyed all servlet then we are not inited
                s_isMgrInitialized = false;

                // we create classes the first time so we should terminate them
                if (s_mgr == null) {
                    // No request ever stored the manager, but it may still have been initialized
                    // elsewhere, for example by the request manager, so the singleton is checked
                    // directly.
                    if (UserInfoMgr.getInstance().isMgrInitialized()) {
                        UserInfoMgr.getInstance().terminate();
                    }
                } else {
                    if (s_mgr.isMgrInitialized()) {
                        s_mgr.terminate();
                    }
                    // Cleared so a later first request fetches and initializes the manager again.
                    s_mgr = null;
                }

                if (STUserInfoSA.getInstance() != null) {
                    SametimeLog.getInstance().writeToStLog("Terminated by destroy invocation.");

                    STUserInfoSA.getInstance().terminate();
                }

                if (s_logger.isInfoEnabled())
                    s_logger.info("destroy", "terminating servlet and SA");
            }
        }// synchronized
        // Logged for every instance, not only the last one.
        SametimeLog.getInstance().writeToStLog("Servlet is terminated");
    }

    /**
     * Configure class
     * 
     * @param config
     * @throws ServletException
     */
    public void init(ServletConfig config) throws ServletException {
        super.init(config);

        // The work directory and SA name are set before staticInit, and the logger is created
        // after it.
        GlobalSettings.getInstance().setWorkDir(".");
        GlobalSettings.getInstance().setSaName(UserInfoConstants.getSaName(false));

        STUserInfoSA.staticInit(false);

        s_logger = STLogger.getNewInstance(UserInfoServlet.class);

        synchronized (this.getClass()) {
            ++s_servletsInstanceCounter;
            SametimeLog.getInstance().writeToStLog("Init InstanceNum=" + s_servletsInstanceCounter);
            // Only the first instance starts the SA; later instances share it through the static
            // state.
            if (s_servletsInstanceCounter == 1) {
                // Checked only when assertions are enabled; it holds because destroy clears the
                // manager when the count returns to zero.
                assert s_mgr == null;
                initSA();
            }
        }
    }

    /**
     * This functions runs the init and login for the SA
     */
    public static void initSA() {
        // init the SA, then log it in
        synchronized (s_syncObject) {
            // init must come before login; the lock makes concurrent callers of this public method
            // run the pair one after another.
            STUserInfoSA.getInstance().init();
            STUserInfoSA.getInstance().login();
        }
    }

    /**
     * Main program
     * 
     * @param args
     *            parameters of the program
     */
    public static void main(String[] args) {
    }
}
