package com.ibm.sametime.userinfo.sa;

import com.ibm.sametime.stjavautils.debugchannel.DebugChannelHandler;
import com.ibm.sametime.stjavautils.listener.STChannelListener;
import com.ibm.sametime.stjavautils.listener.STChannelServiceListener;
import com.ibm.sametime.stjavautils.sa.STBaseServerApplication;
import com.ibm.sametime.stjavautils.sametime.ini.SametimeIni;
import com.ibm.sametime.stjavautils.server.ServerInfo;
import com.ibm.sametime.stjavautils.stlogger.STContext;
import com.ibm.sametime.stjavautils.stlogger.STLogger;
import com.ibm.sametime.stjavautils.stlogger.STMessageLogger;
import com.ibm.sametime.stjavautils.utils.GeneralServerSettings;
import com.ibm.sametime.stjavautils.utils.GlobalSettings;
import com.ibm.sametime.stjavautils.utils.STUtils;
import com.ibm.sametime.userinfo.userinfobb.NotesSessionsHandler;
import com.ibm.sametime.userinfo.userinfomgr.UserInfoMgr;
import com.ibm.sametime.userinfo.utils.ConfigData;
import com.ibm.sametime.userinfo.utils.ParserUtility;
import com.ibm.sametime.userinfo.utils.UserInfoConstants;
import com.ibm.sametime.userinfo.utils.UserInfoDebugChannelHandler;
import com.ibm.sametime.userinfo.utils.UserInfoStatistics;
import com.lotus.sametime.community.Channel;
import com.lotus.sametime.community.ChannelEvent;
import com.lotus.sametime.community.ChannelListener;
import com.lotus.sametime.community.ChannelService;
import com.lotus.sametime.community.ChannelServiceListener;
import com.lotus.sametime.core.constants.EncLevel;
import com.lotus.sametime.core.types.STId;
import com.lotus.sametime.core.util.NdrInputStream;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * This server application handles userinfo service requests, using the Sametime
 * Java Toolkit.
 **/
public final class STUserInfoSA extends STBaseServerApplication {
	/** Property names in sametime.ini */
	private static final String USERINFO_WORKING_THREADS = "USERINFO_WORKING_THREADS";
	public static int s_numOfThreads = 5;
	public static int s_numOfThreadsTermNotes = 0;
	private static final String USERINFO_RELOGIN_TIMER_RATE = "USERINFO_RELOGIN_TIMER_RATE";
	private static final String USERINFO_LOAD_SVC_IN_SERVLET = "USERINFO_LOAD_SVC_IN_SERVLET";
	private static final String ENCODE_XML_ON_HTTP_INSTANCE = "USERINFO_HTTP_INSTANCE_ENCODING_XML";	//$NON-NLS-1$
	private static final String USERINFO_STATISTICS_TRACE = "USERINFO_STATISTICS_TRACE";	//$NON-NLS-1$
	private static final String USERINFO_STATISTICS_TIMEOUT = "USERINFO_STATISTICS_TIMEOUT";	//$NON-NLS-1$
	private static final String USERINFO_STATISTICS_TRACE_FILE = "USERINFO_STATISTICS_TRACE_FILE";	//$NON-NLS-1$
	
	private static boolean s_runningAsProcess = false;
	/** Re-login timer rate in milliseconds*/
	public static int s_reloginRate = 60000;
	public static boolean s_loadSvcOnlyFromServlet = false;
	public static boolean s_encodeFileOnHttpMode = false;
	public static boolean s_statisticsTraceEnabled = false;	//$NON-NLS-1$
	public static int s_statisticsTimeout = 10;
	public static String s_statisticsTraceFileName;
	
	/* Trace configuration items */
	private static int s_traceFileSize = 20;
	private static int s_traceFileNumber = 25;
	private static int s_trafficTraceFileSize = 20;
	private static int s_trafficTraceFileNumber = 25;
	private static String s_toolkitLoggingLevel = "SEVERE";
	private static boolean s_isMsgEnabled = false;
	private static final String KEY_ST_TRACE_FILE_SIZE = "STUSERINFO_TRACEFILE_SIZE";	//$NON-NLS-1$
	private static final String KEY_ST_TRACE_ROTATION_SIZE = "STUSERINFO_TRACEFILE_CNT";	//$NON-NLS-1$
	private static final String KEY_ST_TRACE_FILE_TRAFFIC_SIZE = "STUSERINFO_TRACEFILE_TRAFFIC_SIZE";	//$NON-NLS-1$
	private static final String KEY_ST_TRACE_TRAFFIC_ROTATION_SIZE = "STUSERINFO_TRACEFILE_TRAFFIC_CNT";	//$NON-NLS-1$
	
	private ReloginHandler _loginTimer = null;
	public static UserInfoRequestManager s_queueManager = null;
	private boolean _isConfigReceived = false;
	private boolean _reloginStopped = false;
	
	private static STLogger s_logger = null;

	/** Service listener of the userInfo service associated with this server application. */
	private final ChannelServiceListener _channelServiceListener = new UserInfoChannelServiceListener();

	/** Instance of the inner class UserInfoChannelListener that is to be added to the new channl */
	private final ChannelListener _channelListener = new UserInfoChannelListener();

	/**
	 * Creates a new instance of the server application.
	 */
	protected STUserInfoSA() {
		s_logger = STLogger.getNewInstance(STUserInfoSA.class);
	}
		
	/**
	 * Returns the singleton instance of the UserInfoSA object.
	 * @return the singleton instance of the UserInfoSA object.
	 **/
	public static STUserInfoSA getInstance() {
		
		if (s_serverApplication != null){				
			return (STUserInfoSA) s_serverApplication;
		}
		
		synchronized (STUserInfoSA.class) {

			if(s_serverApplication != null){					
				return (STUserInfoSA) s_serverApplication;
			}

			s_serverApplication = new STUserInfoSA();
		}

		return (STUserInfoSA) s_serverApplication;
	}	

	@Override
	public void init(){
		// Set hotfix ID and SPR list before anything called
		ServerInfo.getInstance().setHotfixId("");
		ServerInfo.getInstance().setSprList("");
		
		// Runs before super.init() and before the service is published, so the thread count and
		// the servlet-only flag are already set when the request manager is built.
		readParamsFromFile();
		
		if(s_logger.isInfoEnabled()){
			s_logger.info("init", "Initializing UserInfo SA");	//$NON-NLS-1$ //$NON-NLS-2$
			
			StringBuilder bld = new StringBuilder("Trace file size=");
			bld.append(s_traceFileSize);
			bld.append(", Trace file number=");
			bld.append(s_traceFileNumber);
			bld.append(", Traffic file size=");
			bld.append(s_trafficTraceFileSize);
			bld.append(", Traffic file number=");
			bld.append(s_trafficTraceFileNumber);
			
			s_logger.info("init", bld.toString());
		}
		super.init();
		// The generated name is used unless USERINFO_STATISTICS_TRACE_FILE (relative to the work
		// directory) was read by readParamsFromFile.
		if (s_statisticsTraceFileName == null)
			s_statisticsTraceFileName=buildStatisticFileName();
		// The session is valid so get the channel service.
		final ChannelService channelService = (ChannelService) getSession()
									.getCompApi("com.lotus.sametime.community.STBase");
		channelService.addChannelServiceListener(_channelServiceListener);
		// Read the configuration component. 	
		new ConfigSaData(getSession(), this);
		//if running as process, start the statistics thread now.
		if (s_runningAsProcess)
			runStatisticsIfRequired();
		if(s_logger.isFinestEnabled()){
			s_logger.finest("init", "UserInfoSA: StUserInfo :init -end");			
		}
	}

	/**
	 * Builds "<traceDir><sep>st_userInfo_statistics_<SA|HTTP>_yyMMdd_HHmm.csv", using the local
	 * time and default locale. Falls back to "\" when file.separator is not set.
	 */
	private String buildStatisticFileName() {
		StringBuffer fileName = new StringBuffer(32);
		fileName.append(GlobalSettings.getInstance().getTraceDir());
		fileName.append(System.getProperty("file.separator", "\\"));	//$NON-NLS-1$ //$NON-NLS-2$
		fileName.append("st_userInfo_statistics_");	//$NON-NLS-1$
		fileName.append(s_runningAsProcess ? "SA" : "HTTP"); //$NON-NLS-1$ //$NON-NLS-2$
		final SimpleDateFormat formatter = new SimpleDateFormat("_yyMMdd_HHmm", Locale.getDefault());	//$NON-NLS-1$
		fileName.append(formatter.format(new Date()));
		fileName.append(".csv");	//$NON-NLS-1$
		return fileName.toString();
	}

	public static boolean isRunningAsProcess() {
		return s_runningAsProcess;
	}
	
	/**
	 * checking if the statistics are enabled, and if so start the Statistics 
	 * collecting thread.
	 */
	public void runStatisticsIfRequired() {
		if (s_statisticsTraceEnabled) {
			if(s_logger.isInfoEnabled()){
				s_logger.info("runStatisticsIfRequired", "UserInfoSA: enabling statistics traces");	//$NON-NLS-1$ //$NON-NLS-2$
			}
			UserInfoStatistics.getInstance();
		}
	}
	
	/**
	 * Publishes the UserInfo service to the server. Creates the queue manager with the
	 * configured number of threads, unless a relogin finds it running already.
	 */
	public void publishUserInfoServiceToServer() {
		final String methodName = "publishUserInfoServiceToServer";
		_isConfigReceived = true;
		//create the request manager with the configured number of threads
		if (s_queueManager == null)
			s_queueManager = new UserInfoRequestManager(s_numOfThreads);
		
		// Process and servlet-only: nothing is published and statistics are not started here. init
		// starts them for the process.
		if(s_runningAsProcess && s_loadSvcOnlyFromServlet){
			if(s_logger.isWarningEnabled()){
				s_logger.warning(methodName, "UserInfoSA: SA not loading  service. ");	//$NON-NLS-1$ //$NON-NLS-2$
			}
			return;
		}
		
		if (!s_runningAsProcess) { 
			runStatisticsIfRequired();
			if(!s_loadSvcOnlyFromServlet && s_logger.isWarningEnabled()){
				s_logger.warning(methodName, "UserInfoSA: Running as a servlet. Not loading service. ");	//$NON-NLS-1$ //$NON-NLS-2$
			}
		}
		
		// Given the return above, this is true when running as a process, or as a servlet with
		// servlet-only set. A servlet without the flag only logs.
		if(s_runningAsProcess || (!s_runningAsProcess && s_loadSvcOnlyFromServlet)){
			// Must match the service type accepted by UserInfoChannelServiceListener.
			final int supportedServices[] = {83};
			publishServices(supportedServices);
			if(s_logger.isInfoEnabled()){
				s_logger.info(methodName, "load userinfo service");	//$NON-NLS-1$ //$NON-NLS-2$
			}
		}
		
	}	
	
	public boolean isServiceReady(){
		return _isConfigReceived;
	}
	
	public boolean wasReloginStarted(){
		return _loginTimer != null && _loginTimer.wasStarted();
	}
	
	/**
	 * Shutdowns the application, will try to re-login in future
	 */
	@Override
	protected void exit() {	
		if(s_runningAsProcess){
			super.exit();
		}
		else if (!_reloginStopped){
			_loginTimer = new ReloginHandler(s_reloginRate, this);
		}
	}
	
	/**
	 * Handle a debug channel.
	 *
	 * @param	channel	The debug channel to be handled.
	 **/
	private void handleDebugChannel(final Channel channel) {
		if (s_logger.isInfoEnabled()){	
			s_logger.info("handleDebugChannel", "start");	//$NON-NLS-1$ //$NON-NLS-2$
		}
		new UserInfoDebugChannelHandler(channel);
	}
	
	/**
	 * parsing the request parameters
	 * @param userInfoParams
	 * @param cnl
	 */
	private void analyzeRequest(final String userInfoParams, final Channel cnl){
		final String methodName = "analyzeRequest";
		// If no setid is sent, 0 is used. If no operation is sent (or the message is empty), -1 is
		// used, and forwardRequest rejects it.
		int setId = 0;
		int operation = -1;

		String userId = null;
		//Adding the parameter to the array in the UserInfoRequest.
		final ArrayList<String> paramsNames = new ArrayList<String>();
				
		String key, value;
		if (userInfoParams == null || userInfoParams.trim().equals("")) {	//$NON-NLS-1$
			if(s_logger.isWarningEnabled()){
				s_logger.warning(methodName, "Empty message -will not calculate");	//$NON-NLS-1$
			}
		} else {
			// load request params from request
			final String [] paramsCouples = userInfoParams.split("&");	//$NON-NLS-1$

			for (int i = 0; i < paramsCouples.length; i++) {
				key = getKeyFromRequestString(paramsCouples[i]);
				value = getValueFromRequestString(paramsCouples[i]);
				
				if (key.trim().equalsIgnoreCase("userid")){	//$NON-NLS-1$
				   userId = ParserUtility.handleEncodedAmpersandChars(value.trim());
				}
				
				if (key.trim().equalsIgnoreCase("operation")) {	//$NON-NLS-1$
					operation = getIntegerValue(value);
				}
				
				if (key.trim().equalsIgnoreCase("setid")){	//$NON-NLS-1$
					setId = getIntegerValue(value);
				}
				
				else if (key.trim().toLowerCase(Locale.ENGLISH).startsWith("field") ) {	//$NON-NLS-1$
					paramsNames.add(ParserUtility.getUserInfoAttribute(ParserUtility.handleEncodedAmpersandChars(value.trim())));
				}
			}
		}
			
			String[] params = paramsNames.toArray(new String[paramsNames.size()]);
			
			UserInfoRequest request = new UserInfoRequestVP(cnl, userId, operation, setId, params);
			
			if(s_logger.isInfoEnabled()){
				s_logger.info("analyzeRequest", "New UserInfoRequestVP request is added to the request queue, user ID = " + userId);	//$NON-NLS-1$ //$NON-NLS-2$
			}
			
			forwardRequest(request);			
	}
	
	/**
	 * An empty or non-numeric value gives -1, which forwardRequest rejects.
	 */
	public static int getIntegerValue(final String value) {
		try {
			return Integer.parseInt(value.trim());
		} catch (final NumberFormatException e) {
			return -1;
		}
	}

	
	/**
	 * Add the incoming request to the queue, to be responded by one of the threads.
	 * @param request containing all calculation parameters.
	 */
	public boolean forwardRequest(UserInfoRequest request) {
		final String methodName = "forwardRequest";
		final int operation = request.getOperation();
		boolean isForwarded = true;
		
		//checking validity of the request
		if( (operation == 1 && request.getParams().length > 0 && request.getUserId() !=null)
				|| (operation == 2 && request.getSetId() >= 0)
				|| (operation == 3 && request.getSetId() >= 0 && request.getUserId() !=null)) {
								
			if(s_logger.isInfoEnabled()){
				s_logger.info(methodName, "A new request is added to the queue");	//$NON-NLS-1$
			}
			s_queueManager.addRequest(request);
		}else{
			if(s_logger.isWarningEnabled()){
				s_logger.warning(methodName, "Invalid parameters for operation " + operation);	//$NON-NLS-1$
			}
			final String xmlResult = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<userinfo  error=\"UNKNOWN\" />\n";	//$NON-NLS-1$
			request.sendResponse(xmlResult);
			isForwarded = false;
		}
		return isForwarded;
	}
	
	/**
	 * parsing the key of the request parameter value
	 * @param request
	 * @return
	 */
	private String getKeyFromRequestString(String request) {
		String key = "";			//$NON-NLS-1$
		try {
			final int pos = request.indexOf('=');
			key = request.substring(0, pos);
		} catch (final IndexOutOfBoundsException e) {
			s_logger.severe("getKeyFromRequestString", "exception in getKeyFromRequestString", e);	//$NON-NLS-1$ //$NON-NLS-2$
		}
		return key;

	}
	
	/**
	 * parsing the value of the request parameter by its key
	 * @param request
	 * @return
	 */
	private String getValueFromRequestString(String request) {
		String value = "";			//$NON-NLS-1$
		try {
			final int pos = request.indexOf('=');
			value = request.substring(pos + 1);
		} catch (final IndexOutOfBoundsException e) {
			s_logger.severe("getValueFromRequestString", "exception in getValueFromRequestString", e);	//$NON-NLS-1$ //$NON-NLS-2$
		}
		return value;
	}
		
	/**
	 * Parses the sametime.ini for attributes
	 */
	private static void readParamsFromFile() {

		s_numOfThreads=SametimeIni.getInstance().getIntValue(USERINFO_WORKING_THREADS, s_numOfThreads);
		s_reloginRate=SametimeIni.getInstance().getIntValue(USERINFO_RELOGIN_TIMER_RATE, s_reloginRate);		
		s_statisticsTimeout=SametimeIni.getInstance().getIntValue(USERINFO_STATISTICS_TIMEOUT, s_statisticsTimeout);
		s_statisticsTraceFileName=SametimeIni.getInstance().getValue(USERINFO_STATISTICS_TRACE_FILE, s_statisticsTraceFileName);
		s_statisticsTraceEnabled=SametimeIni.getInstance().getBooleanValue(USERINFO_STATISTICS_TRACE, s_statisticsTraceEnabled);
		s_encodeFileOnHttpMode=SametimeIni.getInstance().getBooleanValue(ENCODE_XML_ON_HTTP_INSTANCE, s_encodeFileOnHttpMode);
		s_loadSvcOnlyFromServlet=SametimeIni.getInstance().getBooleanValue(USERINFO_LOAD_SVC_IN_SERVLET, s_loadSvcOnlyFromServlet);
	}
	
	public static boolean isHttpInstanceEncoding(){
		return s_encodeFileOnHttpMode;
	}
	
	/**
	 * Blocks until every worker has reported through incrementNumOfTermNotesThread. The loop
	 * re-checks the count after each wakeup. If interrupted, it returns early.
	 */
	public void waitToNotesTerm()
	{
		try
		{
			synchronized(s_queueManager)
			{
				while(s_numOfThreadsTermNotes < s_numOfThreads)
				{
					s_queueManager.wait();
				}
			}
		}
		catch(InterruptedException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Must lock and notify the same manager object that waitToNotesTerm waits on.
	 */
	public static void incrementNumOfTermNotesThread()
	{
		synchronized(s_queueManager)
		{
			s_numOfThreadsTermNotes++;
			s_queueManager.notifyAll();
		}
	}
	
	public static int getNumberOfActiveThreads(){
		return s_numOfThreads;
	}

	/**
	 * Runs the SA as an independent process
	 * @param args
	 */
	public static void main(String[] args) {	
		String workDir = "."; //$NON-NLS-1$
		if(args.length > 0){
			workDir = args[0];
		}
		s_runningAsProcess = true;
		GlobalSettings.getInstance().setWorkDir(workDir);
		GlobalSettings.getInstance().setSaName(UserInfoConstants.getSaName(s_runningAsProcess));
		staticInit(true);
		
		final STUserInfoSA stUserInfo = STUserInfoSA.getInstance();
		stUserInfo.init();
		stUserInfo.login();
	}
	
	/**
	 * Read trace configuration items from sametime.ini file. If the trace items are not specified, use the default.
	 */
	public static void staticInit(final boolean isProcess) {
		s_traceFileSize = SametimeIni.getInstance().getIntValue(KEY_ST_TRACE_FILE_SIZE, s_traceFileSize);
		s_traceFileNumber = SametimeIni.getInstance().getIntValue(KEY_ST_TRACE_ROTATION_SIZE, s_traceFileNumber);
		s_trafficTraceFileSize = SametimeIni.getInstance().getIntValue(KEY_ST_TRACE_FILE_TRAFFIC_SIZE, s_trafficTraceFileSize);
		s_trafficTraceFileNumber = SametimeIni.getInstance().getIntValue(KEY_ST_TRACE_TRAFFIC_ROTATION_SIZE, s_trafficTraceFileNumber);
		String loggingLevel = SametimeIni.getInstance().getValue("USERINFO_DEBUG_LEVEL", "SEVERE");
		s_toolkitLoggingLevel = SametimeIni.getInstance().getValue("USERINFO_TOOLKIT_DEBUG_LEVEL", "SEVERE");
		s_isMsgEnabled = SametimeIni.getInstance().getValue("STUSERINFO_TRAFFIC_TRACE", "0").equals("1");	//$NON-NLS-1$ //$NON-NLS-2$
		GlobalSettings.getInstance().setPackageName("com.ibm.sametime.userinfo");
		if(isProcess){
			GeneralServerSettings.getInstance().initialize("USERINFO", s_traceFileSize, s_traceFileNumber, s_trafficTraceFileSize, s_trafficTraceFileNumber, loggingLevel, s_toolkitLoggingLevel, s_isMsgEnabled);
		}else{
			GeneralServerSettings.getInstance().initializeServlet("USERINFO", loggingLevel, s_trafficTraceFileSize, s_trafficTraceFileNumber, s_isMsgEnabled);
		}
	}

	/**
	 * The relogin timer is stopped first, so a later exit() does not schedule another relogin. The
	 * queue is stopped before it is cleared. The Notes wait happens only when Notes sessions were
	 * initialized. Afterwards isServiceReady returns false, and the application is logged out for
	 * good, so its published service ends and no relogin follows.
	 */
	public void terminate(){
		if (_loginTimer != null){
			//Stopping attempts to login
			_loginTimer.stopTimer();
			_reloginStopped = true;
		}
	
    	//Stopping the query threads	
		if (s_queueManager != null){
			s_queueManager.stop();
    		
	    	if (NotesSessionsHandler.getInstance().isInitialized()){	 
	    		// Waiting until all threads are notified vice versa
	    		waitToNotesTerm();
	    	}
    		s_queueManager = null;
		}
				
		// Force UserInfoMgr to be terminated
		if (UserInfoMgr.getInstance().isMgrInitialized()){
			UserInfoMgr.getInstance().terminate();
		}

		_isConfigReceived = false;
		stopApplication();
	}
	
	/**
	 * Publishes on the first login, before config updates are read, and again after a relogin.
	 */
	protected void saLoggedIn(STId sessionId) {
		if (!ConfigData.isConfigUpdatesRead() || wasReloginStarted()){	
			publishUserInfoServiceToServer();
		}
	}
	
    protected String[] getAdditionalComponents() {
    	final String compNames[] = {
				"com.lotus.sametime.community.STBase", "com.lotus.sametime.community.STBase" ,
				"com.lotus.sametime.configuration.ConfigComp" };
        return compNames;
    }
    
    /**
     * No services are published at login; publishUserInfoServiceToServer publishes them once
     * configuration is received.
     */
    protected int[] getServiceTypes() {
        final int supportedServices[] = {};
        return supportedServices;
    }
    
	/**
	 * Inner class to handle incoming request from a client.
	 */
	private class UserInfoChannelListener extends STChannelListener {    	    	   
		
		protected UserInfoChannelListener() {
		        super(STContext.LoggedObjectType.BIZCARD_REQUESTOR_ID, STContext.LoggedObjectType.BIZCARD_REQUESTOR_LOGIN_ID);
		}
		    
		protected void handleMessageReceivedOnChannel(ChannelEvent event) {
			if(s_logger.isInfoEnabled ()){							
				s_logger.info ("handleMessageReceivedOnChannel", "message type: " + event.getMessageType ());
			}
			
			// Decrypted default message is received, user info query request:
			if (event.getMessageType ()== 0) {
				final NdrInputStream input = new NdrInputStream(event.getData());
				try {
					String userInfoParamsStr = input.readUTF();
					if(STMessageLogger.getInstance().isEnabled()){
						STMessageLogger.getInstance().incoming("CLIENT", STUtils.getRemoteLoginId(event.getChannel()), //$NON-NLS-1$
								"USERINFO_MSG_BASIC paramStr[" + userInfoParamsStr + "]"); //$NON-NLS-1$ //$NON-NLS-2$
					}
					analyzeRequest(userInfoParamsStr, event.getChannel());			
				} catch (IOException e) {
					 s_logger.severe("handleMessageReceivedOnChannel", "UserInfoSA: exception while loading request parameters",e );	//$NON-NLS-1$ //$NON-NLS-2$
				}
			}
		}
		
		// Methods to handle Channel Opened, Failed and Closed events
		protected void handleChannelOpened(ChannelEvent event) {
			if (s_logger.isInfoEnabled ())
				s_logger.info ("handleChannelOpened", "handleChannelOpened " + event.getChannel().getRemoteInfo());	//$NON-NLS-1$ //$NON-NLS-2$
		}
		protected void handleChannelOpenFailed(ChannelEvent event) {
			if (s_logger.isInfoEnabled ())
				s_logger.info ("handleChannelOpenFailed", "reason " + event.getReason());	//$NON-NLS-1$ //$NON-NLS-2$
		}
		protected void handleChannelClosed(ChannelEvent event) {
			if (s_logger.isInfoEnabled ())
				s_logger.info ("handleChannelClosed", "reason " + event.getReason());	//$NON-NLS-1$ //$NON-NLS-2$
		}
	}						
	
	private class UserInfoChannelServiceListener extends
													STChannelServiceListener {
		/**
		 * Called immediately after a new channel is received.
		 *
		 * @param	event	Contains a reference to the new channel and
		 *					other information.
		 **/
		protected void handleChannelReceived(final ChannelEvent event) {
			final Channel channel = event.getChannel();
					
			if(s_logger.isInfoEnabled()){
				s_logger.info("handleChannelReceived", "service type: " + channel.getServiceType());	//$NON-NLS-1$ //$NON-NLS-2$
			}
			
			switch (channel.getServiceType()) {
			
			// debug channel service type
			case DebugChannelHandler.DEBUG_SERVICE_TYPE:
				handleDebugChannel(channel);
				break;
				
			case 83:
				// Only protocol type 83 with a non-negative version gets the listener and is
				// accepted; any other is closed.
				if (channel.getProtocolType() == 83 
						&& channel.getProtocolVersion() >= 0) {
	
					channel.addChannelListener(_channelListener);
					channel.accept(EncLevel.ENC_LEVEL_DONT_CARE, null);
				} else {
					channel.close(-2147483634, null);
				}
				break;
				
			default:
				// Any other service type is refused and closed.
				channel.close(-2147483634, null);
				if(s_logger.isInfoEnabled()){
					s_logger .info ("handleChannelReceived","UserInfoSA: Channel closed, wrong service type or protocol  - "
										+ event.getChannel().getServiceType ());					
				}
				break;
			}
		}
	}
}
