package com.ibm.sametime.userinfo.utils;

/**
 * Holds names of settings and flags for the user info service. It cannot be instantiated.
 */
public final class UserInfoConstants {
	
    private UserInfoConstants() {
		super();
	}

	/** 
     * The base name of the service.
     */
    private static final String SA_NAME = "STUserInfo";
    
    public static final String USERINFO_PACKAGE_NAME = "com.ibm.sametime.userinfo";

	/**
	 * This is also the single flag name that UserInfoDebugChannelHandler reports and accepts.
	 */
	public static final String USERINFO_DEBUG_LEVEL = "USERINFO_DEBUG_LEVEL";
	public static final String TRAFFIC_FLAG = "STUSERINFO_TRAFFIC_TRACE";
	public static final String USERINFO_TOOLKIT_DEBUG_LEVEL = "USERINFO_TOOLKIT_DEBUG_LEVEL";
	public static final String SA_DEBUG_DEFAULT_LEVEL = "SEVERE";

    /**
     * Retrieves a name of the application instance that is suitable for initialization of the logger.
     * @param runningAsProcess a flag whether the the service provided as a standalone process
     *        ({@code true}) or as part of an HTTP deployment ({@code false}).
     *
     * @return a concatenation of the service name and a name of the platform instance, providing the service.
     */
    public static String getSaName(boolean runningAsProcess) {
        // A standalone process gives "STUserInfoSA"; an HTTP deployment gives "STUserInfoHTTP".
        return SA_NAME + (runningAsProcess ? "SA" : "HTTP");
    }    
} // end of UserInfoConstants class
