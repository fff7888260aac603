package com.ibm.sametime.userinfo.utils;

/**
 *
 * All config data: database (Notes and LDAP) config data and black box config data.
 *
 */
public abstract class ConfigData
{
    /**
     * the xml parser for the config data
     */
    private static ConfigXmlHandler s_configHandler;

    /**
     * init constant data members -
     * creates the parser and reads the configuration
     */
    public static void init()
    {
        // Every other method except getDefaultCommonField dereferences this handler, so calling
        // them before init throws NullPointerException. Calling init again replaces the handler
        // and rereads the configuration, dropping the earlier handler's state.
        s_configHandler = new ConfigXmlHandler();
        s_configHandler.readConfiguration();
    }


    /**
     * @return - number of BBs
     */
    public static int getNumOfBlackBoxes()
    {
        return s_configHandler.getNumOfBlackBoxes();
    }

    /**
     * @param index index of black box
     * @return the name of the black box (this is the class name)
     */
    public static String getBlackBoxName (int index)
    {
        return s_configHandler.getBBName (index);
    }

    /**
         * @param index index of black box
         * @return the maximum number of instances of this black box
         */

    public static int getMaxBBInstancesNum(int index)
    {
        return s_configHandler.getBBInstancesNum(index);
    }


    /**
     * get the config parameters for a black box.
     * @param setNum - the index number of parameter set
     * @return array of parameters
     */
    public static String[] getSet (int setNum)
    {
        return s_configHandler.getSet(setNum);
    }

    /**
     * update a param set and store it.
     * @param index index of black box
     * @param values new set of params params
     */
    public static void updateSet (int index, String[] values)
    {
        s_configHandler.updateSet(index, values);
    }

    /**
         * Get the type for the given name.
         *
         * @return the type of the storage
         */

    public static String getType (String name)
    {
        return s_configHandler.getType(name);
    }

    /**
         * Get the storage details.
         *
         *  @param storageType either LDAP or NOTES
         */

    public static StorageDetails getStorageDetails (String storageType)
    {
        return s_configHandler.getStorageDetails(storageType);
    }

    /**
     * @return the search timeout for LDAP.
     */
    public static int getLdapSearchTimeout() {
        // The cast assumes the LDAP entry is an LdapStorageDetails; any other type throws
        // ClassCastException, and a null result throws NullPointerException when the timeout is
        // read.
        LdapStorageDetails ldap = (LdapStorageDetails) getStorageDetails(ConfigConstants.LDAP_DIR);
        return ldap.getSearchTimeout();
    }

    /**
     * returns the search priority of a Black Box
     * @return the priority of the given black box
     */

    public static int getBbPriority(String bbName) {
        return s_configHandler.getBbPriority(bbName);
    }
	
     /**
     * @return whether only HTTP requests are handled
     */
    public static boolean isHttpOnlyHandled()
	{
		return s_configHandler.isHttpOnlyHandled(); 
	}

    /**
     * Check what is the black box Type. 
     *
     * @param index - index of black box
     * @return The black box type
     */

    public static String getBbType(int index)
    {
        return s_configHandler.getBbType(index);
    }
	
    /**
     * Get default common field.
     *  @return the default common field.
     */    
    
    public static String getDefaultCommonField()
    {
        // Comes from the constant, not the parsed file, so this works even before init and does
        // not depend on the configuration.
        return ConfigConstants.DEFAULT_COMMON_FIELD;
    }
	
	    /**
         * Update a storage details.
         *
         *  @param storageType either LDAP or NOTES
         */

    public static void updateStorageDetails (String storageType,
                                             StorageDetails  newStorage)
    {
        s_configHandler.updateStorageDetails(storageType, newStorage);
    }

    /**
     * @return - whether config updates are read
     */
    public static boolean isConfigUpdatesRead ()
    {
        return s_configHandler.isConfigUpdatesRead();
    }


    /**
     * @return whether search is done only by the common field
     */
    
     public static boolean isSearchOnlyByCommonField()
    {
        return s_configHandler.isSearchOnlyByCommonField();
    }
}
