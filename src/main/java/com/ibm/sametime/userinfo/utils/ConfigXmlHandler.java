/*
 * Reads the UserInfo XML configuration from the work directory with a SAX parser that uses this
 * handler for its own callbacks. startElement sends each tag to a helper that fills shared state:
 * storage details keyed by type, an ordered black box list, parameter sets keyed by integer id,
 * and a few flags. A Storage tag opens a current storage object, the nested storage tags write
 * into it, and the closing Storage tag files it in the map and clears it, so those nested tags
 * must sit inside a Storage element. After parsing, LDAP credentials are decoded or encoded and
 * set 0 is built from every configured detail id; getters then expose the results.
 */
package com.ibm.sametime.userinfo.utils;

import com.ibm.sametime.stjavautils.ldap.CustomizableFieldFactory;
import com.ibm.sametime.stjavautils.ldap.LdapBaseDn;
import com.ibm.sametime.stjavautils.ldap.LdapFilter;
import com.ibm.sametime.stjavautils.sametime.log.SametimeLog;
import com.ibm.sametime.stjavautils.stlogger.STLogger;
import com.ibm.sametime.stjavautils.utils.GlobalSettings;
import com.ibm.sametime.userinfo.sa.STUserInfoSA;
import com.ibm.sametime.userinfo.userInfobbapi.DetailItem;
import com.ibm.sametime.userinfo.userInfobbapi.UserInfoException;
import com.lotus.sametime.core.util.Debug;

import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class ConfigXmlHandler extends DefaultHandler {
	
	/**
	 * Keyed by the Storage "type" attribute as written, except that an LDAP storage is keyed
	 * "LDAP" in any case the type is written, as lookups use that spelling.
	 */
	private final Map _resourceMap;           //storage type to its storage details 
	
	/**
	 * The storage being built; set by a Storage start tag and reset to null by its end tag, so
	 * nested tags read outside a Storage element find null.
	 */
	private StorageDetails _currentStorageDetails;
	/**
	 * Normalized type of the last opened Storage; storeDataSourceDetails uses it to choose LDAP or
	 * Notes parsing, and endElement does not clear it.
	 */
	private String _currentStorageType=null;
	/**
	 * Count of closed Storage elements, incremented in endElement and used only in log messages.
	 */
	private int _storageCounter;
	/**
	 * Kept in config order; a black box's index is its priority for getBbPriority and the
	 * index-based getters.
	 */
	private final List _blackBoxes;           //ordered Black boxes
	
	/**
	 * Maps an Integer set id to the String[] of parameter names; id 0 is filled by
	 * readConfiguration from calcSet0 after parsing.
	 */
	private final Map _paramsSets;
		
	/**
	 * Set to true by the mere presence of a HandleHttpOnly tag; its attributes are not read.
	 */
	private boolean _handleHttpOnly = false;
	
	/**
	 * Instance count used when a BlackBox tag has no MaxInstances attribute.
	 */
	static final int DEFAULT_MAX_BB = 3;
	
	/**
	 * View name applied to a Notes database storage whose View attribute is missing or empty.
	 */
	public static final String DEFAULT_VIEW = "$Users";
	
	/**
	 * Defaults to true; only a ReadStConfigUpdates tag changes it.
	 */
	private boolean _readConfigurationUpdates = true;
	

	
	/**
	 * Appended directly to the work directory string, so that string must end with a path
	 * separator for the file to be found.
	 */
	private static final String CONFIG_FILE_NAME = "UserInfoConfig.xml";
	
	/**
	 * Set to true by the presence of a SearchOnlyByCommonField tag.
	 */
	private boolean _searchOnlyByCommonField = false;
		
	private static final STLogger s_logger = STLogger
			.getNewInstance(ConfigXmlHandler.class);
	
	/**
	 * constructor
	 */
	
	public ConfigXmlHandler() {
		// Everything starts empty; nothing is filled until readConfiguration parses the file.
		_resourceMap = new HashMap();	
		_paramsSets = new HashMap();
		_blackBoxes = new LinkedList();		
		_storageCounter = 0;
		_currentStorageDetails=null;
		
	}
	
	
	/**
	 *read configuration 
	 *
	 */
	public void readConfiguration() {
	      // Parse and configuration errors are logged rather than thrown, and any failure before
	      // set 0 is stored leaves id 0 out of the sets map.
	      try
	      {
	    	
	         SAXParserFactory spf = SAXParserFactory.newInstance();
	         // do not resolve external entities while parsing the config file
	         spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
	         spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	         SAXParser saxParser = spf.newSAXParser();
	         XMLReader reader = saxParser.getXMLReader();
	         // Registering this instance means every parse callback writes into this object's
	         // fields.
	         reader.setContentHandler(this);
	         // FileReader decodes with the platform default charset, and try-with-resources closes
	         // it even when parse throws.
	         try (FileReader fileReader = new FileReader(GlobalSettings
								.getInstance().getWorkDir()+CONFIG_FILE_NAME)) {
	        	 reader.parse(new InputSource(fileReader));
	         }
	         
	         // Runs after the parse because it reads the LDAP storage that endElement stores in
	         // the resource map.
	         securePasswords();
	         
	         if(s_logger.isInfoEnabled())
	         	s_logger.info("readConfiguration", "Parsed Config File");
	         
	         
	         // Now we have all information store in _paramsSets we should calculate value for key0
	         _paramsSets.put(new Integer(0), calcSet0().split(",") );

	         

	      }  catch (FactoryConfigurationError e)
	      {
	      	s_logger.severe("readConfiguration", "Exception parsing file "+CONFIG_FILE_NAME, e);	   
	      } catch (ParserConfigurationException e)
	      {
	      	s_logger.severe("readConfiguration", "Exception parsing file "+CONFIG_FILE_NAME, e);	   
	      } catch (SAXException e)
	      {
	      	s_logger.severe("readConfiguration", "Exception parsing file "+CONFIG_FILE_NAME, e);	   
	      } catch (FileNotFoundException e)
	      {
	      	s_logger.severe("readConfiguration", "Exception parsing file "+CONFIG_FILE_NAME, e);	   
	      } catch (IOException e)
	      {
	      	s_logger.severe("readConfiguration", "Exception parsing file "+CONFIG_FILE_NAME, e);	   
	      }
	  
	}
	
	/** 
	 *handle start element
	 */
	public void startElement(String namespaceURI, String localName, 
			String qName, Attributes attr) throws SAXException
	{
	  
		// Dispatch uses the trimmed qName and matches it case-sensitively; the namespace and local
		// name are ignored. The tests form two else-if chains followed by two separate ifs, so
		// each name is checked in every group.
		if (qName.trim().equals("Set"))
			storeParamSet(attr); //storeParamSet
		else if (qName.trim().equals("BlackBox"))
			storeBlackBoxInfo(attr);
		else if (qName.trim().equals("Storage"))
			handleStorageTag(attr);
		else if (qName.trim().equals("CommonField"))
			_currentStorageDetails.setCommonField(getValueForProperty(attr, "CommonFieldName"));
		if (qName.trim().equals("Document"))
			handleDocumentMaxSize(attr);
		else if (qName.trim().equals("SearchOnlyByCommonField")){
			// Only the tag's presence counts; it has no attributes.
			_searchOnlyByCommonField = true;
		}
		else if (qName.trim().equals("StorageDetails")) 
			handleStorageDetails(attr);
		else if (qName.trim().equals("SslProperties"))
			handleSslStoreKey(attr);
		else if (qName.trim().equals("Detail")) 
			storeDetailInfo(attr);
		else if (qName.trim().equals("HandleHttpOnly"))
			_handleHttpOnly = true;
		else if(qName.trim().equals("ReadStConfigUpdates"))
			configUpdatesHandling(attr);
		// Turns off the LDAP-to-Notes name switch on the current storage, which must be a Domino
		// storage.
		if (qName.trim().equals("UseUnformattedNotesNames"))
			handleLdapToNotes();
		if(qName.trim().equals("SearchProperties"))
			handleSearchProperies(qName,attr);
		
	}
	/**
	 * Reads SearchTimeout, which the log treats as milliseconds, and sets it on the current
	 * storage, so it must appear inside an LDAP Storage. Integer.valueOf throws
	 * NumberFormatException when the attribute is missing or not a decimal integer, and
	 * readConfiguration does not catch that exception.
	 */
	public void handleSearchProperies(String qName, Attributes attr) {
		
		Integer val = Integer.valueOf(getValueForProperty(attr, "SearchTimeout"));
		if (val!=null)
			((LdapStorageDetails)_currentStorageDetails).setSearchTimeout(val.intValue());
		
		if(s_logger.isInfoEnabled())
        {
			StringBuffer buffer = new StringBuffer();
			buffer.append("LDAP search timeout ");
			buffer.append(val);
			buffer.append("ms");
        	s_logger.info("handleSearchProperies", buffer.toString());
        }
	}
	
	/**
	 * Casts the storage stored under "LDAP", so an LDAP storage must have been configured.
	 */
	public int getLdapSearchTimeout(){
		LdapStorageDetails ldapStorageDetails = (LdapStorageDetails)getStorageDetails("LDAP");
		return ldapStorageDetails.getSearchTimeout();
	}


	/**
	 * Boolean.valueOf gives true only for "true" in any case: "TRUE" enables reading, while "yes"
	 * or a missing attribute gives false.
	 */
	private void configUpdatesHandling(Attributes attr) {
		Boolean val = Boolean.valueOf(getValueForProperty(attr, "value"));
		if (val!=null)
			_readConfigurationUpdates = val.booleanValue();
		
	}

	/**
	 * Stores the key store path and password exactly as written, after trimming, on the current
	 * storage, which must be an LDAP storage.
	 */
	private void handleSslStoreKey(Attributes attr) {
		
		String path = getValueForProperty(attr,"KeyStorePath" );
		String password = getValueForProperty(attr,"KeyStorePassword" );
		
		((LdapStorageDetails)_currentStorageDetails).setSslDbPath(path);
		((LdapStorageDetails)_currentStorageDetails).setSslDbPassword(password);
		

		
	}
	
	
	public boolean isConfigUpdatesRead() {
		return _readConfigurationUpdates ;
	}

	/**
	 * The type attribute is required, since equalsIgnoreCase is called on it. Any type other than
	 * LDAP gets Domino details: type="Domino" is keyed "Domino" and gets a DominoStorageDetails.
	 */
	private void handleStorageTag(Attributes attr) {
		String storageType=getValueForProperty(attr, "type");
		if (storageType.equalsIgnoreCase("LDAP")) {
			// Kept as "LDAP", the spelling the lookups use, in whatever case it is written.
			storageType = "LDAP";
			_currentStorageDetails = new LdapStorageDetails();
		} else
			_currentStorageDetails = new DominoStorageDetails();
		
		_currentStorageType = storageType;
		_currentStorageDetails.setStorageType(storageType);
		if(s_logger.isInfoEnabled())
		{
			StringBuffer buffer = new StringBuffer();
			buffer.append("openning storage ");
			buffer.append(_storageCounter);
			buffer.append(" for storage type ");
			buffer.append(storageType);
			s_logger.info("handleStorageTag", buffer.toString());
		  }
	}
	
	/**
	 * MaxSize is given in KB and stored in bytes: 64 becomes 65536. DominoStorageDetails keeps
	 * this value in a static field, so the last Document tag sets it for every Domino storage.
	 */
	private void handleDocumentMaxSize(Attributes attr){
		int size = Integer.parseInt(getValueForProperty(attr, "MaxSize"));
		((DominoStorageDetails)_currentStorageDetails).setDocumentMaxSize(size*1024);		
		
		if(s_logger.isInfoEnabled())
			s_logger.info("handleDocumentMaxSize", "DocumentMaxSize="+size+" KB.");
	}
	
	/**
	 * handleStorageDetails
	 * @param attr
	 */
	private void handleStorageDetails(Attributes attr){
		String methodName = "handleStorageDetails";

		// Each StorageDetails element gets its own parameter object, so each host or database
		// keeps separate settings.
		RepositoryParams dataSource = new RepositoryParams();
	    try {
			storeDataSourceDetails(attr,dataSource);			
			if(s_logger.isInfoEnabled())
			{
				StringBuffer buffer = new StringBuffer();
				buffer.append("openning provider host=");
				buffer.append(attr.getValue("HostName"));
				buffer.append(" port=");
				buffer.append(attr.getValue("Port"));
				buffer.append(attr.getValue("SearchFilter"));
				buffer.append(" storage num=");
				buffer.append(_storageCounter);
				s_logger.info("handleStorageDetails", buffer.toString());
			  }
		} catch (UserInfoException ex) {
			s_logger.severe(methodName, ex.getMessage());
			SametimeLog.getInstance().writeToStLog("UserInfo service will be stopped due to a wrong configuration");
			// Must stop the service, since some storage is not configured correctly
			STUserInfoSA.getInstance().stopApplication();
		}
	}
	


	/**
	 * handle end element
	 */		
	public void endElement(String namespaceURI, String localName, 
			                String qName) throws SAXException {
		// The closing Details tag only logs, and only when both debug and info logging are on.
		if (qName.trim().equals("Details")){
			if( Debug.isDebug() )
				if(s_logger.isInfoEnabled())
					s_logger.info("endElement","Getting configuration - Closing Details storage num="+_storageCounter);
		}
		if (qName.trim().equals("Storage"))
		{
			_storageCounter++;
			// Keyed by type, so a second Storage of the same type replaces the first in the map.
			_resourceMap.put(_currentStorageDetails.getStorageType(), _currentStorageDetails);
			// Cleared so that stray nested tags cannot write into a storage that has already been
			// filed.
			_currentStorageDetails = null;	
			
			if(s_logger.isInfoEnabled())
				s_logger.info("endElement","Getting configuration - Closing storage storage num="+_storageCounter);
		}	
	}
	
	private void storeDataSourceDetails(Attributes attr,
			RepositoryParams dataSource) throws UserInfoException {
		// Compared case-insensitively, although handleStorageTag already stores LDAP in upper
		// case.
		if(_currentStorageType.equalsIgnoreCase("LDAP"))
			storeLdapResourceDetails(attr, dataSource);
		else //need to add further types here as needed
			storeNotesResourceDetails(attr, dataSource);		
	}
	
	private void storeLdapResourceDetails(Attributes attr, RepositoryParams dataSource )
	                                                        throws UserInfoException
    {
		String host=getValueForProperty(attr,"HostName" );
		if ((host != null )&& (!host.trim().equals("")) && !host.trim().equalsIgnoreCase("ldap://"))
		{
			dataSource.setRepositoryValue("HostName", host);
			dataSource.setRepositoryValue("Port", getValueForProperty(attr,"Port" ));
			dataSource.setRepositoryValue("BindType", getValueForProperty(attr,"BindType" ));
			dataSource.setRepositoryValue("Domain", getValueForProperty(attr,"Domain" ));
			dataSource.setRepositoryValue("UserName", getValueForProperty(attr,"UserName" ));
			dataSource.setRepositoryValue("Password", getValueForProperty(attr,"Password" ));	
			dataSource.setRepositoryValue("Scope", getValueForProperty(attr,"Scope" ));
			
			// The factory turns the BaseDN text into a generator and returns null for a value it
			// does not accept. Parameters set before that point stay on dataSource, but dataSource
			// is never added to the storage.
			LdapBaseDn baseDnGenerator = CustomizableFieldFactory.instance().getBaseDnGenerator(getValueForProperty(attr,"BaseDN"));
			if(baseDnGenerator == null){
				s_logger.severe("storeLdapResourceDetails", "Wrong baseDN configured: " + getValueForProperty(attr,"BaseDN"));
				throw new UserInfoException("Configuration error occurred");
			}
			else
				dataSource.setRepositoryValue("BaseDN", baseDnGenerator);
			LdapFilter filterGenerator = CustomizableFieldFactory.instance().getFilterGenerator(getValueForProperty(attr,"SearchFilter"));
			if(filterGenerator == null){
				s_logger.severe("storeLdapResourceDetails", "Wrong filter configured: " + getValueForProperty(attr,"SearchFilter"));
				throw new UserInfoException("Configuration error occurred");
			}
			else
				dataSource.setRepositoryValue("SearchFilter", filterGenerator);
			dataSource.setRepositoryValue("SslEnabled", getValueForProperty(attr,"SslEnabled" ));
			dataSource.setRepositoryValue("SslPort", getValueForProperty(attr,"SslPort" ));
			dataSource.setRepositoryValue("PersonObjectClass", getValueForProperty(attr,"PersonObjectClass" ));
			dataSource.setRepositoryValue("UserIdAttribute", getValueForProperty(attr,"UserIdAttribute" ));
			dataSource.setRepositoryValue("UserEncodedAuth", getValueForProperty(attr,"UserEncodedAuth" ));			

			// Registered under the host string as written, after trimming.
			_currentStorageDetails.addSpecificDetailsObj(host, dataSource);
		}
		
	}
	 
	private void storeNotesResourceDetails(Attributes attr, RepositoryParams dataSource)
	{
		String dbName = getValueForProperty(attr,"DbName" );
		// ".nsf" must first occur at index 2 or later, case-sensitively. "names.nsf" has index 5
		// and is kept, "x.nsf" has index 1 and is dropped, and a missing DbName is dropped, all
		// without a log message.
		if ((dbName != null )&&(dbName.indexOf(".nsf")>1))
		{
			dataSource.setRepositoryValue("DbName", dbName);
			String viewName = getValueForProperty(attr,"View" );
			if((viewName == null) || (viewName.equals(""))){
				s_logger.severe("storeNotesResourceDetails", "Custom view name is not defined; the default view name will be applied for the custom NSF: "+dbName);
				viewName = DEFAULT_VIEW;
			}
			dataSource.setRepositoryValue("View", viewName);
			// Registered under the database name.
			_currentStorageDetails.addSpecificDetailsObj(dbName, dataSource);						
		}
	}
	
	/**
	 * Returns the internal map itself, so callers see later updates and their changes affect this
	 * handler.
	 */
	public Map getResourceMap() {
		return _resourceMap;
	}

	/**
	 * Returns the live internal list, in priority order.
	 */
	public List getBlackBoxesList() {
		return _blackBoxes;
	}
	
	/**
	 * Returns the live internal map, including id 0 once readConfiguration has finished.
	 */
	public Map getSets() {
		return _paramsSets;
	}

	private void storeDetailInfo(Attributes attr) {		
		
		// Both Id and FieldName must be present; otherwise the tag is only logged and skipped.
		if ( (attr.getValue("Id") != null ) && (attr.getValue("FieldName") != null ))
        {
			DetailItem currDetail = new DetailItem();		
			currDetail.setId(getValueForProperty(attr,"Id" ));
			currDetail.setName(getValueForProperty(attr,"FieldName" ));
			currDetail.setType(getValueForProperty(attr,"Type" ));
			// Stored under its Id, so a later Detail with the same Id in the same storage goes
			// through setAvailDetails with that key again.
			_currentStorageDetails.setAvailDetails(getValueForProperty(attr,"Id" ), currDetail);
			
			String separator = attr.getValue("DisplaySeparator");
			if (separator != null)
				currDetail.setSeparator(separator);
			
			if(s_logger.isInfoEnabled())
			{
				StringBuffer buffer = new StringBuffer();
				buffer.append("opening detail id=");
				buffer.append(attr.getValue("Id"));
				buffer.append(" type=");
				buffer.append(attr.getValue("Type"));
				buffer.append(" fieldName=");
				buffer.append(attr.getValue("FieldName"));
				buffer.append(" storage num=");
				buffer.append(_storageCounter);
				s_logger.info("storeDetailInfo", buffer.toString());
			  }
        }
		else if(s_logger.isInfoEnabled())
				s_logger.info("storeDetailInfo", "field will not be stored, values for Id or FieldName are missing");
	}

	private void storeBlackBoxInfo(Attributes attr) {
		String type = getValueForProperty(attr,"type" );
		String name= getValueForProperty(attr,"name" );
		// A missing MaxInstances gives DEFAULT_MAX_BB; a non-numeric value throws
		// NumberFormatException from parseInt.
		String strNum= getValueForProperty(attr,"MaxInstances" );		

		int instNum;
		if (strNum==null)
			instNum = DEFAULT_MAX_BB;
		else
		    instNum = Integer.parseInt(strNum);
		
		// A BlackBox without a name is not added, although it is still logged. Its type is
		// normalized to "LDAP" in the same way as storage types, so the two can be matched.
		if (name != null)
			_blackBoxes.add( new BlackBoxConfigInfo(name, instNum, "LDAP".equalsIgnoreCase(type) ? "LDAP" : type) );
		if(s_logger.isInfoEnabled())
		{
			StringBuffer buffer = new StringBuffer();
			buffer.append("blackbox name is ");
			buffer.append(attr.getValue("name"));
			buffer.append(" Max instances=");
			buffer.append(instNum);
			s_logger.info("storeBlackBoxInfo", buffer.toString());
		}
		
		
	}

	private void storeParamSet(Attributes attr) {
		//create an array here
		String SetParams = getValueForProperty(attr,"params" );
		if (SetParams != null)
		{
			// Split on commas without trimming: "a, b" gives "a" and " b".
			String [] list = SetParams.split(",");
			// SetId must be an integer when params is present, and a repeated id replaces the
			// earlier set; set 0 is overwritten after parsing.
			_paramsSets.put(new Integer(getValueForProperty(attr,"SetId" )), list);			
		}
		if(s_logger.isInfoEnabled())
		{			
		  s_logger.info("storeParamSet", "Stored params set setid="+attr.getValue("SetId") );		  
		  s_logger.info("storeParamSet", "Stored params set. values are"+attr.getValue("params") );
	    }
	}	 
	
	//tell me how many Black boxes are defined
	 public int getNumOfBlackBoxes()
	 {
		return _blackBoxes.size();		
	}
	 
	 /**
	  * The key must match the stored spelling, such as "LDAP" for LDAP storages; an unknown type
	  * returns null.
	  */
	 public StorageDetails getStorageDetails(String storageType){
		 return (StorageDetails) _resourceMap.get(storageType);
	 }
	 
	 public String[] getSet(int setid)
	 {
		// Returns null for an unknown set id.
		return (String[]) _paramsSets.get(new Integer(setid));		
	 }
	 
	 public String getBBName(int index) {
		// index is the priority position; an index out of range makes List.get throw
		// IndexOutOfBoundsException.
		return ((BlackBoxConfigInfo)_blackBoxes.get(index)).getName();
	}
	 
	 public int getBBInstancesNum(int index) {
		return ((BlackBoxConfigInfo)_blackBoxes.get(index)).getMaxInst();
	}
	 
	 
	 /**
	  * Returns the type of the first storage that defines the detail id, or null if none does. The
	  * order follows HashMap iteration, so when several storages define the same id, which one
	  * wins is not fixed.
	  */
	 public String getType(String name)
	 {
		 String type =null;
		 Collection list = _resourceMap.values();
		 Iterator i = list.iterator();
		 while(i.hasNext())
		 {
			DetailItem detail = ((StorageDetails)i.next()).getAvailDetails(name);
			 if ( detail != null)
			 {
				 type = detail.getType();
				 
				 if(s_logger.isInfoEnabled())
				 {
				 	StringBuffer buffer = new StringBuffer();
					buffer.append("type for ");
					buffer.append(name);
					buffer.append(" is");
					buffer.append(type);
					s_logger.info("getType", buffer.toString());
				 }
				 break;
			
			 }
		}
		return type;
	 }

	 public String calcSet0()
		{
	    	// Ids are collected into a space-separated string, which is then trimmed and turned
	    	// into a comma list. For storages with ids {name, mail} and {mail, phone}, the string
	    	// becomes " name mail phone" and the result is "name,mail,phone", in map iteration
	    	// order.
	    	String set="";
			Collection list = _resourceMap.values();
	        Iterator i = list.iterator();
	        Iterator iter;
	        Set detailsSet;
	        String key;
	        StorageDetails storage;
        	DetailItem detail;
	        
	        while(i.hasNext())
	        {
					storage = (StorageDetails)i.next();		
					detailsSet = storage.getDetailsKeysSet();
					iter= detailsSet.iterator();
					while(iter.hasNext()){
						key = (String)iter.next();
						detail = storage.getAvailDetails(key);
						// An id is skipped only when the same whole id is already listed. An id
						// containing spaces becomes several entries.
						if ((set + " ").indexOf(" " + detail.getId() + " ")== -1)
			        	{
			        		set = set + " " + detail.getId();
			        	}
	
					}
					
				}
				String trimmedSet = set.trim();
				return trimmedSet.replaceAll(" ",",");
			
		}

	 
	 public int getBbPriority(String blackBoxName)
	 {
		 // Priority is the list position of the first black box with that exact name, or -1 when
		 // none matches.
		 int i;
		 int prio=-1;
		 
		 for(i=0; i< _blackBoxes.size(); i++)
	     {
	        if ( ((BlackBoxConfigInfo)_blackBoxes.get(i)).getName().equals(blackBoxName))
		     {
		     	prio = i;		     	
		     	if(s_logger.isInfoEnabled())
		     	{
		     		StringBuffer buffer = new StringBuffer();
			     	buffer.append("priority for bb ");
			     	buffer.append(blackBoxName);
			     	buffer.append(" is ");
			     	buffer.append(prio);
			     	s_logger.info("getBbPriority", buffer.toString());
		     	}
		     	
		     	break;
		     }
	     }
		 return prio;
	 }

	 
	 /**
	  * Trims the value and passes null through, so callers can still tell that an attribute is
	  * missing.
	  */
	 private String getValueForProperty(Attributes attr, String property)
	 {
		 String result = attr.getValue(property);
		 if(result != null)
			 result = result.trim(); 
		 return result;
	 }
	 
	 public boolean isHttpOnlyHandled()
	 {
	 	return _handleHttpOnly;
	 }

	 public void updateSet(int setId, String[] values)
	 {
	 	// Replaces any earlier array for that id, and stores the caller's array itself.
	 	_paramsSets.put(new Integer(setId), values);
	 }


	public String getBbType(int index)
	{
		return ((BlackBoxConfigInfo)_blackBoxes.get(index)).getType();
	 	
	}


	public void updateStorageDetails(String storageType, StorageDetails newStorage) {
		// Replaces the storage under that key, so an LDAP storage must be keyed "LDAP" for the
		// lookups to find it.
		_resourceMap.put(storageType, newStorage);
		
	}


	public boolean isSearchOnlyByCommonField() {
		return _searchOnlyByCommonField;
	}
	
	/**
	 * Take user name and password for all ldap servers specified in the config file.
	 * Encode the username and password into UserEncodedAuth. 
	 * Remove both username and password fields
	 */
	private void securePasswords(){
		// For each LDAP host there are two cases. An empty user name or password with a non-empty
		// UserEncodedAuth is decoded back into the parameters. A non-null user name and password
		// are encoded when exactly one of isHttpInstanceEncoding and isRunningAsProcess is true.
		// The secure XML is written only if at least one host was encoded.
		UserInfoSecurity security;
		boolean encodingDone = false;
		List ldapHostsDetails = null;
		LdapStorageDetails ldapStorage = (LdapStorageDetails)ConfigData.getStorageDetails("LDAP");
		// Returns early when no LDAP storage is found.
		if(ldapStorage == null){
			if(s_logger.isWarningEnabled())
			{
				s_logger.warning("securePasswords","LDAP server not used - no need to encrypt user and password for ldap ");  
			}
			return;
		}
		List ldapList = getStorageDetails("LDAP").getResourcesList();
		for(int i =0 ; i< ldapList.size() ; i++){
			String resourceId = (String)ldapList.get(i);
			RepositoryParams resource= getStorageDetails("LDAP").getSpecificDetailsObj( resourceId );
			String host = (String)resource.getRepositoryValue("HostName");
			String userName = (String)resource.getRepositoryValue("UserName");
			String password = (String)resource.getRepositoryValue("Password");
			String userEncodedAuth = (String)resource.getRepositoryValue("UserEncodedAuth");
			// Only empty strings take this branch; a null user name or password takes neither
			// branch.
			if(("".equals(userName)) || ("".equals(password))){	
				if((userEncodedAuth != null) && (!userEncodedAuth.equals(""))){
					if( s_logger.isInfoEnabled() )
						s_logger.info("securePasswords", "found a non-empty encoded auth, about to decode"); //$NON-NLS-1$
					// Instance in HTTP process, only decode data
					try {
						// The first element is stored as the user name and the second as the
						// password.
						String[] decoded = UserInfoSecurity.decodeUsernamePassword( userEncodedAuth );
						resource.setRepositoryValue("UserName", decoded[0]);
						resource.setRepositoryValue("Password", decoded[1]);
					} catch (UnsupportedEncodingException e) {
						StringBuffer msg = new StringBuffer(121);
						msg.append("Failed decoding user and password for host "); //$NON-NLS-1$
						msg.append(host);
						msg.append(". Please check the XML file for un necessary chars in UserEncodedAuth or rewrite user and password and restrt the service"); //$NON-NLS-1$
						s_logger.severe("securePasswords", msg.toString());	    					
					}					
				}
			}
			// A host without UserName or Password binds anonymously: there is nothing to encode.
			else if  ( userName != null && password != null && ((!STUserInfoSA.isHttpInstanceEncoding() && STUserInfoSA.isRunningAsProcess()) ||
					(STUserInfoSA.isHttpInstanceEncoding() && !STUserInfoSA.isRunningAsProcess())) ) {
					if( s_logger.isInfoEnabled() )
						s_logger.info("securePasswords", "found a non-empty username and password, about to encode"); //$NON-NLS-1$
					// Instance in UserInfo process or any instance in local mode  - needs to manage the config file
				String userPassEncoded = UserInfoSecurity.encodeLdapDetails(userName, password);
				// Created lazily, so it is non-null exactly when encodingDone is true.
				if (ldapHostsDetails == null)
					ldapHostsDetails = new ArrayList();
				ldapHostsDetails.add(new LdapSecurityData(host, userName, password, userPassEncoded));
				encodingDone = true;							
			}
		}
		if (encodingDone){			
			security = new UserInfoSecurity();
			// Receives the bare file name and the data for every encoded host.
			security.writeSecureXml(CONFIG_FILE_NAME, ldapHostsDetails);
		}
	}
	
	/**
	 * take the information whether or not we want to switch 
	 * from LDAP to  Notes format. The default is to switch
	 */
	private void handleLdapToNotes(){		
		((DominoStorageDetails)_currentStorageDetails).setLdapToNotesFormat(false);
		
		// The log reports only that the switch is off, and it runs after the flag is set on the
		// current Domino storage.
		if(s_logger.isInfoEnabled())
        {
        	s_logger.info("handleLdapToNotes", "SwitchLdapToNotes is off");
        }
	}
	
}
