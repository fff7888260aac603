/*
 * Reads the LDAP directory settings and the user info service settings from the Sametime
 * configuration service, merges them into the ConfigData structures loaded from XML, and then
 * publishes the user info service. The constructor registers this object as a listener only when
 * ConfigData.isConfigUpdatesRead() is true. onServiceAvailable then subscribes to the
 * configuration paths, and each onConfigChanged routes added attributes by group path. LDAP
 * attributes go into per-host RepositoryParams in _configHostsData, and user info attributes go
 * into the default storage's detail items. Once the needed data has arrived, it merges,
 * unsubscribes, publishes and removes itself as listener. A UserInfoException from a bad setting
 * stops the application.
 */
package com.ibm.sametime.userinfo.sa;

import com.ibm.sametime.stjavautils.ldap.CustomizableFieldFactory;
import com.ibm.sametime.stjavautils.ldap.LdapBaseDn;
import com.ibm.sametime.stjavautils.ldap.LdapFilter;
import com.ibm.sametime.stjavautils.sametime.log.SametimeLog;
import com.ibm.sametime.stjavautils.stlogger.STLogger;
import com.ibm.sametime.userinfo.userInfobbapi.DetailItem;
import com.ibm.sametime.userinfo.userInfobbapi.UserInfoException;
import com.ibm.sametime.userinfo.utils.ConfigData;
import com.ibm.sametime.userinfo.utils.LdapStorageDetails;
import com.ibm.sametime.userinfo.utils.ParserUtility;
import com.ibm.sametime.userinfo.utils.RepositoryParams;
import com.ibm.sametime.userinfo.utils.StorageDetails;
import com.lotus.sametime.configuration.ConfigAttribute;
import com.lotus.sametime.configuration.ConfigAttributeBoolean;
import com.lotus.sametime.configuration.ConfigAttributeInteger;
import com.lotus.sametime.configuration.ConfigAttributeString;
import com.lotus.sametime.configuration.ConfigChangeEvent;
import com.lotus.sametime.configuration.ConfigService;
import com.lotus.sametime.configuration.ConfigServiceEvent;
import com.lotus.sametime.configuration.ConfigServiceListener;
import com.lotus.sametime.core.comparch.STSession;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class ConfigSaData implements ConfigServiceListener {

	private final ConfigService _configService;
	/**
	 * Paths passed to the latest subscribe call, reused by unsubscribeConfigData;
	 * subscribeForConfigInfo clears it first so repeated subscriptions never accumulate
	 * duplicates.
	 */
	private final List _subscribedConfigPaths = new ArrayList();
	/**
	 * Fixed at construction from the first black box name; it decides both which paths are
	 * subscribed and which flags must be set before publishing.
	 */
	private final boolean _isLdapUsed;
	/**
	 * Set once any attribute of the LDAP DirectorySettings group has been stored, even one whose
	 * name matches no known setting.
	 */
	private boolean _isLdapInfoReceived = false;
	private boolean _isUserInfoDataReceived = false;
	private final STUserInfoSA _userInfoSa;
	/**
	 * Maps an attribute's object name to the RepositoryParams collecting that LDAP host's
	 * settings; entries are created on demand by getConfigLdapItem.
	 */
	private final Map _configHostsData = new HashMap();
	private static final STLogger s_logger = STLogger.getNewInstance(ConfigSaData.class);
	
	public ConfigSaData(STSession session, STUserInfoSA userInfoSa) {
		_userInfoSa = userInfoSa;
		// ConfigData must be initialised first, because isLdapDirectoryUsed reads the black box
		// name from it.
		ConfigData.init();
		_isLdapUsed = isLdapDirectoryUsed();
		//		subscribe for configuration
		_configService = (ConfigService)session.getCompApi("com.lotus.sametime.configuration.ConfigComp");
		// Without this listener nothing in this class ever publishes the service or merges LDAP
		// data, so only the XML configuration applies.
		if (ConfigData.isConfigUpdatesRead()){
		_configService.addConfigServiceListener(this);
		if (s_logger.isInfoEnabled()){
			s_logger.info("ConfigSaData", "ConfigSaData: Waiting for configuration updates");
		}
		}
		else{
			if (s_logger.isWarningEnabled()){
				s_logger.warning("ConfigSaData" , "not reading config updates. Config data is retrieved from UserInfoConfig.xml only ");
			}
		}
	}
	
	/**
	 * The match is a case-insensitive substring test, so a name such as "MyLDAPBlackBox" lowers to
	 * "myldapblackbox", contains "ldap" and yields true; Locale.ENGLISH keeps the lowering
	 * independent of the default locale.
	 */
	public static boolean isLdapDirectoryUsed(){
		boolean isLdapUsed = false;
//		check if LDAP directory is used
		if (ConfigData.getBlackBoxName(0).toLowerCase(Locale.ENGLISH).indexOf("ldap") != -1){
			isLdapUsed = true;
		}
		return isLdapUsed;
	}
	
	public void onServiceAvailable(ConfigServiceEvent event) {
		if (s_logger.isInfoEnabled()){
			s_logger.info("onServiceAvailable", "Configuration service enabled");
		}
		// Runs again each time the service becomes available, so subscriptions are renewed after
		// an outage.
		subscribeForConfigInfo();
		
	}

	public void onServiceUnavailable(ConfigServiceEvent event) {
		if (s_logger.isInfoEnabled()){
			s_logger.info("onServiceUnavailable", "Configuration service enabled");
		}
	}

	private void subscribeForConfigInfo() {
		
		_subscribedConfigPaths.clear();
		
//		subscribe for LDAP configuration only while it has not been received yet
		if ((_isLdapUsed)&&(!_isLdapInfoReceived)){
			_subscribedConfigPaths.add("\\SametimeCommunity\\Cluster\\LDAP");
		}
//		subscribe for USERINFOSERVICE settings changes
		_subscribedConfigPaths.add("\\SametimeCommunity\\UserInfoService");
		
		// The list is converted to a String array sized to its contents, as subscribe takes an
		// array.
		_configService.subscribe((String[]) _subscribedConfigPaths.toArray(new String[_subscribedConfigPaths.size()]));
		if (s_logger.isInfoEnabled()){
		s_logger.info("subscribeForConfigInfo", "configSaData: subscribeForConfigInfo: Subscribed for Ldap and userinfo data");
		}
	}
	
	public void onConfigChanged(ConfigChangeEvent event) {
		if (s_logger.isInfoEnabled()){
			s_logger.info("onConfigChanged", "configuration event received");
		}
		// Only added changes are processed; an event carrying no added attributes is ignored.
		if (event.getAddedChanges().isEmpty() == false) {
			try{
				proccessReceivedInfo(event.getAddedChanges());
			}catch(UserInfoException ex){
				s_logger.severe("onConfigChanged", ex.getMessage());
				SametimeLog.getInstance().writeToStLog("UserInfo service will be stopped due to a wrong configuration");
				STUserInfoSA.getInstance().stopApplication();
			}
		}
	}
	
	private void proccessReceivedInfo(AbstractList changes) throws UserInfoException {
		storeConfigData(changes);
		// Without LDAP only the user info flag is needed; with LDAP both flags are needed. Because
		// the flags persist, the data may arrive spread over several events.
		if (!_isLdapUsed&&_isUserInfoDataReceived || _isLdapUsed && _isLdapInfoReceived&& _isUserInfoDataReceived){
//			publish Userinfo Service data to the Server
			combineLdapSettingsWithXml();
//			unsubscribe for services changes from this point
			unsubscribeConfigData();
			_userInfoSa.publishUserInfoServiceToServer();
			
			_configService.removeConfigServiceListener(this);
		}
	}
	
	private void storeConfigData(AbstractList Items) throws UserInfoException{
		
		Iterator it = Items.iterator();
		while (it.hasNext()) {
			ConfigAttribute attr = (ConfigAttribute) it.next();

			// Decide what to do with the configuration attribute according to its group path.
			if (attr.getGroupPath().equals("\\SametimeCommunity\\Cluster\\LDAP\\DirectorySettings")) {
				storeLdapSettings(attr);
			}else if (attr.getGroupPath().equals("\\SametimeCommunity\\UserInfoService")) {
				storeUserInfoSettings(attr);
			}
		}
	}
	
	/**
	 * Each of the seven handleUserInfoAttribute calls compares the attribute name with its own
	 * config name, so at most one of them updates a detail. The received flag is set for any
	 * attribute of this group, even an empty or unrecognised one.
	 */
	private void storeUserInfoSettings(ConfigAttribute attr){
//		get default storage in XML or LDAP
		StorageDetails storage = getFirstBBData();
		
		handleUserInfoAttribute(attr, "bcAddress", storage,"Address");
		handleUserInfoAttribute(attr, "bcCompany", storage,"Company");
		handleUserInfoAttribute(attr, "bcName", storage,"Name");
		handleUserInfoAttribute(attr, "bcEmailAddress", storage,"MailAddress");
		handleUserInfoAttribute(attr, "bcTelephone", storage,"Telephone");
		handleUserInfoAttribute(attr, "bcTitle", storage,"Title");
		handleUserInfoAttribute(attr, "bcPhoto", storage,"Photo");

		if (attr instanceof ConfigAttributeString){
			if (attr.getName().equals("bcAttributes")) {
				String value = (String)attr.getValue();
				if (value != null) {
					if (s_logger.isInfoEnabled()){
						s_logger.info("storeUserInfoSettings", "updating set number 1, set1 received from  config: " + value);
					}
					// For example "a;b" splits into two entries, each mapped through
					// ParserUtility, and the result replaces set number 1; a null value leaves the
					// set unchanged.
					ConfigData.updateSet(1, switchToUserInfoAttributes(value.split(";")));
				}
			}
		}

		_isUserInfoDataReceived = true;
		
	}

	private void handleUserInfoAttribute(ConfigAttribute attr, String configItemName, StorageDetails storage,String itemName) {
		if (attr instanceof ConfigAttributeString){
			// An empty string value is skipped, so a detail already defined in XML keeps its name.
			if (attr.getName().equals(configItemName) && ((String)attr.getValue()).equals("")==false) {
				updateConfigItem(storage, attr,itemName);
			}
		}
	}
	
	/**
	 * Returns an array of the same length, mapping each entry independently and in order.
	 */
	private String[] switchToUserInfoAttributes(String[] list){
		String[] userInfoList = new String[list.length];
		for (int i = 0;i < list.length; i++){
			userInfoList[i] = ParserUtility.getUserInfoAttribute(list[i]);
		}
		return userInfoList;
	}
	
	private void updateConfigItem(StorageDetails storage, ConfigAttribute attr,String itemName) {
		
		// A new detail is filed under the same name it is looked up and requested by.
		itemName = ParserUtility.getUserInfoAttribute(itemName);
		DetailItem item = storage.getAvailDetails(itemName);
		
	// A new detail gets the config value as its name and a MIME type chosen by id: "image/jpeg"
	// for photo in any letter case, "text/plain" otherwise. An existing detail only has its name
	// replaced and keeps its type.
	if (item == null){
		DetailItem newItem = new DetailItem();
		newItem.setId(itemName);
		newItem.setName((String)attr.getValue());
		if (itemName.equalsIgnoreCase("photo")){
			newItem.setType("image/jpeg");
		}else{
			newItem.setType("text/plain");
		}
		storage.setAvailDetails(itemName, newItem);
	} else{
		if (!item.getName().equals(attr.getValue())) {
			item.setName((String)attr.getValue());
		}
	}
	if (s_logger.isInfoEnabled()){
		StringBuffer msg = new StringBuffer(50);
		msg.append("ConfigSaData : received config info Detail name");
		msg.append(itemName);
		msg.append(" detail value =");
		msg.append((String)attr.getValue());
		s_logger.info("updateConfigItem", msg.toString());
		}
	}
	
	private StorageDetails getFirstBBData() {
		StorageDetails storage = null;
		// Uses the same test as isLdapDirectoryUsed, so the storage chosen here matches the flag
		// fixed in the constructor.
		if (ConfigData.getBlackBoxName(0).toLowerCase(Locale.ENGLISH).indexOf("ldap")>-1){
			storage = (LdapStorageDetails)ConfigData.getStorageDetails("LDAP");
		}else{
			storage = ConfigData.getStorageDetails("NOTES");
		}
		return storage;
	}

	/**
	 * Each setting is recognised by both name and attribute class, so a value of an unexpected
	 * class is ignored. Any UserInfoException thrown here leaves _isLdapInfoReceived unchanged.
	 */
	private void storeLdapSettings(ConfigAttribute attr) throws UserInfoException {
		
		final String methodName = "storeLdapSettings";
		
		if (attr.getName().equals("HostName") && attr instanceof ConfigAttributeString){
			String hostName = attr.getValue().toString();
			// An empty host name is rejected with an exception that onConfigChanged turns into a
			// stop of the service.
			if (hostName.equals("")){
				s_logger.severe("storeLdapSettings", "Ldap host name is not defined");
				throw new UserInfoException("Configuration error occurred");
				
				
			}
			// Filed under the attribute's object name, like the other LDAP attributes of that host.
			RepositoryParams ldapHost = getConfigLdapItem(attr.getObjectName());
			// getConfigLdapItem creates the entry on a miss, so it never returns null.
			assert ldapHost != null;
			ldapHost.setRepositoryValue("HostName", hostName);
			if (s_logger.isInfoEnabled()){
				s_logger.info(methodName, "ConfigSaData : received ldap info. host = " + hostName);
			}
		}
		if (attr.getName().equals("SSLEnabled") && attr instanceof ConfigAttributeBoolean){
			RepositoryParams ldapHost = getConfigLdapItem(attr.getObjectName());
			assert ldapHost != null;
			ldapHost.setRepositoryValue("SslEnabled", attr.getValue().toString());
			if (s_logger.isInfoEnabled()){
				StringBuffer msg = new StringBuffer("ConfigSaData : received ldap info. host ");
				msg.append(attr.getObjectName());
				msg.append(" sslEnabled=");
				msg.append(attr.getValue().toString());
				s_logger.info(methodName, msg.toString());
			}
		}
		if (attr.getName().equals("PersonResolveScope") && attr instanceof ConfigAttributeString){
			RepositoryParams ldapHost = getConfigLdapItem(attr.getObjectName());
			assert ldapHost != null;
			// "2" is a subtree search, "1" a one level search
			String scope = ((String)attr.getValue()).equalsIgnoreCase("recursive") ? "2" : "1";
			// Any value other than "recursive" in any letter case gives "1".
			ldapHost.setRepositoryValue("Scope", scope);
			if (s_logger.isInfoEnabled()){
				StringBuffer msg = new StringBuffer("ConfigSaData : received ldap info. host ");
				msg.append(attr.getObjectName());
				msg.append(" Scope= ");
				msg.append((String)attr.getValue());
				s_logger.info(methodName, msg.toString());
			}
		}
		
		// Each call checks the name itself, so at most one of them stores a value; the second
		// argument is the config name and the third the RepositoryParams key.
		verifyLdapStringParam(attr, "SearchOrder","SearchOrder");
		verifyLdapStringParam(attr, "UserDnSearchFilter","SearchFilter");
		verifyLdapStringParam(attr, "PersonResolveBase","BaseDN");
		verifyLdapStringParam(attr, "BindEntryDn","UserName");
		verifyLdapStringParam(attr, "BindEntryPwd","Password");
		verifyLdapIntegerParam(attr, "Port","Port");
		verifyLdapIntegerParam(attr, "SSLPort","SslPort");
		verifyLdapStringParam(attr, "UserIdAttribute","UserIdAttribute");
		verifyLdapStringParam(attr, "PersonObjectClass","PersonObjectClass");
		
		_isLdapInfoReceived = true;
	}
	
	/**
	 * The search filter and the base DN are stored as generator objects built by
	 * CustomizableFieldFactory, not as strings; a null generator means the value was not accepted
	 * and raises UserInfoException. All other names store the raw string.
	 */
	private void verifyLdapStringParam(ConfigAttribute attr, String ConfigAttrConstant, String keyName) throws UserInfoException {
		
		if (attr.getName().equals(ConfigAttrConstant) && attr instanceof ConfigAttributeString){
			RepositoryParams ldapHost = getConfigLdapItem(attr.getObjectName());
			assert ldapHost != null;
			if (attr.getName().equals("UserDnSearchFilter")){

//				validate and store the filter generator
				LdapFilter filterGenerator = CustomizableFieldFactory.instance().getFilterGenerator((String)attr.getValue());
				if (filterGenerator == null){
					s_logger.severe("verifyLdapStringParam", "wrong filter configured: " + (String)attr.getValue());
					throw new UserInfoException("Configuration error occurred");
				}
				ldapHost.setRepositoryValue(keyName, filterGenerator);
			}else if (attr.getName().equals("PersonResolveBase")){
//				validate and store the base DN generator
				LdapBaseDn baseDnGenerator = CustomizableFieldFactory.instance().getBaseDnGenerator((String)attr.getValue());
				if (baseDnGenerator == null){
					s_logger.severe("verifyLdapStringParam", "wrong base DN configured: " + (String)attr.getValue());
					throw new UserInfoException("Configuration error occurred");
				}
				ldapHost.setRepositoryValue(keyName, baseDnGenerator);
			}else{
			ldapHost.setRepositoryValue(keyName, (String)attr.getValue());
			}
			if (s_logger.isInfoEnabled()){
				StringBuffer msg = new StringBuffer();
				msg.append("ConfigSaData : received config info Ldap host =");
				msg.append(attr.getObjectName());
				msg.append(" item:");
				msg.append(keyName);
				msg.append(" item value =");
				// never write the bind password to the log
				msg.append("Password".equals(keyName) ? "****" : (String)attr.getValue());
				s_logger.info("verifyLdapStringParam", msg.toString());
				}
		}
	}
	
	/**
	 * Integer values are stored in string form, so a port of 389 becomes "389".
	 */
	private void verifyLdapIntegerParam(ConfigAttribute attr, String ConfigAttrConstant, String keyName) {
		
		if (attr.getName().equals(ConfigAttrConstant) && attr instanceof ConfigAttributeInteger){
			RepositoryParams ldapHost = getConfigLdapItem(attr.getObjectName());
			assert ldapHost != null;
			ldapHost.setRepositoryValue(keyName, attr.getValue().toString());
			if (s_logger.isInfoEnabled()){
				StringBuffer msg = new StringBuffer();
				msg.append("ConfigSaData : received config info Ldap host =");
				msg.append(attr.getObjectName());
				msg.append(" item:");
				msg.append(keyName);
				msg.append(" item value =");
				msg.append(attr.getValue());
				s_logger.info("verifyLdapIntegerParam", msg.toString());
				}
		}
	}
	

	// update LDAP config data in structures of config XML
	public void combineLdapSettingsWithXml(){
		// With no LDAP attribute received nothing is changed. The rebuilt storage replaces
		// ConfigData's only when XML already defined an LDAP storage; otherwise it is discarded.
		if (_configHostsData.isEmpty()==false){
//			arrange Ldap Objects according to their search order 
		List orderArray = getOrderedLdapObjects();	
//		init new ldap matrix
		LdapStorageDetails ldapConfigStorage = new LdapStorageDetails();
		ldapConfigStorage.setStorageType("LDAP");
//		insert ldap objects to the ldap structure in correct order
		for(int i=0;i<orderArray.size();i++){
			RepositoryParams params = (RepositoryParams)orderArray.get(i);
			String host = (String)params.getRepositoryValue("HostName");
			ldapConfigStorage.addSpecificDetailsObj(host, params);
		}
//		set loaded or default LDAP fixed values
		LdapStorageDetails existingXmlSettings = (LdapStorageDetails)ConfigData.getStorageDetails("LDAP");
		if (existingXmlSettings != null){
			// Detail items, SSL database settings, search timeout and common field are copied from
			// the XML storage, so only the host list comes from the configuration service.
			Set detailsKeys = existingXmlSettings.getDetailsKeysSet();
			Iterator iterator = detailsKeys.iterator();
			while(iterator.hasNext()){
				String key = (String) iterator.next();
				DetailItem value = existingXmlSettings.getAvailDetails(key);
				ldapConfigStorage.setAvailDetails(key, value);
			}
						
			ldapConfigStorage.setSslDbPath(existingXmlSettings.getSslDbPath());
			ldapConfigStorage.setSslDbPassword(existingXmlSettings.getSslDbPassword());
			ldapConfigStorage.setSearchTimeout(existingXmlSettings.getSearchTimeout());
			ldapConfigStorage.setCommonField(existingXmlSettings.getCommonField());
			
//			 update Ldap configuration
			ConfigData.updateStorageDetails("LDAP", ldapConfigStorage);
			}
		}
	}
//	sort ldap object according their search order
	private List getOrderedLdapObjects() {
		// Placeholders sized to the host count let set() place each host by index.
		List orderArray = new ArrayList();
		Collection ldaps = _configHostsData.values();
//		set dummy object to the array
		for (int i=0;i < ldaps.size(); i++){
			orderArray.add("dummy");
		}
		Iterator it = ldaps.iterator();
		while(it.hasNext()){
			
			RepositoryParams curLdap = (RepositoryParams)it.next();
			// SearchOrder is 1-based: with two hosts of orders "2" and "1", the second lands at
			// index 0 and the first at index 1. A non-numeric order throws NumberFormatException,
			// an order outside 1..n throws IndexOutOfBoundsException, and a repeated order keeps
			// only the later host in that slot.
			orderArray.set((new Integer((String)curLdap.getRepositoryValue("SearchOrder"))).intValue() - 1, curLdap);
		}
		return orderArray;
	}
	
	/**
	 * Get-or-create: the first attribute seen for an object name creates that host's entry, and
	 * later attributes for the same name add to it.
	 */
	private RepositoryParams getConfigLdapItem(String hostName){
		RepositoryParams ldapHost = (RepositoryParams)_configHostsData.get(hostName);
		if (ldapHost == null){
			ldapHost = new RepositoryParams();
			_configHostsData.put(hostName, ldapHost);
		}
		return ldapHost;
	}

	private void unsubscribeConfigData() {
		
		// Only the paths of the latest subscription are released; clearing the list makes a second
		// call do nothing.
		if (_subscribedConfigPaths.isEmpty() == false){
			final String[] paths = (String[])_subscribedConfigPaths.toArray(new String[_subscribedConfigPaths.size()]);
			_configService.unsubscribe(paths);
			_subscribedConfigPaths.clear();
			if (s_logger.isInfoEnabled()){
				s_logger.info("unsubscribeConfigData", "unsubscribe all paths");
			}
		}
	}

}
