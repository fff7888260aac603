/*
 * Collects the element and attribute names read from the configuration files, plus a few fixed
 * values and a message prefix. The names are grouped by LDAP storage, Notes storage, black box
 * settings and search settings. ConfigData passes LDAP_DIR to look up the LDAP storage details and
 * returns DEFAULT_COMMON_FIELD as the default common field.
 */
package com.ibm.sametime.userinfo.utils;

/**
 * definitions of the tags in the configuration files
 */
final public class ConfigConstants
{
    //////////////////////////////////////
    // Tags and attributes for all types of storage
    //////////////////////////////////////

	public static final String STORAGE_TYPE = "type";

    public static final String RESOURCES = "Resources";
    public static final String STORAGE = "Storage";
    public static final String STORAGE_DETAILS = "StorageDetails";
    /**
     * Names the bind-type setting; the two constants that follow hold the bind values it is given.
     */
    public static final String LDAP_BIND_TYPE = "BindType";
    public static final String LDAP_BIND_SIMPLE = "Simple";
    public static final String LDAP_BIND_SASL_DIGESTMD5 = "SaslDigestMD5";
    /**
     * Holds the same string as SEARCH_FILTER below, so either constant matches the same tag.
     */
    public static final String FILTER_TAG = "SearchFilter";
    public static final String SEARCH_ORDER = "SearchOrder";
    public static final String HOST_NAME = "HostName";
    public static final String DB_NAME = "DbName";
    public static final String VIEW = "View";
    public static final String UNFORMAT_LDAP_TO_NOTES = "UseUnformattedNotesNames";

    //////////////////////////////////////
    // Connection details for LDAP storages
    //////////////////////////////////////

    public static final String PORT = "Port";
    public static final String USERNAME = "UserName";
    public static final String PASSWORD = "Password";
    public static final String USER_ENCODED_AUTH = "UserEncodedAuth";

    //////////////////////////////////////
    // LDAP search tags
    //////////////////////////////////////

    public static final String USER_ID_ATTR = "UserIdAttribute";
    public static final String PERSON_OBJECTCLASS = "PersonObjectClass";
    public static final String SCOPE = "Scope";
    public static final String BASE_DN = "BaseDN";
    /**
     * REALM maps to the tag named Domain, not Realm.
     */
    public static final String REALM = "Domain";
    public static final String SEARCH_FILTER = "SearchFilter";

    //////////////////////////////////////
    // LDAP information tags
    //////////////////////////////////////

    public static final String LDAP_HOST_PREFIX = "ldap://";
    /**
     * File extension of a Notes database, appended as a suffix to a database name.
     */
    public static final String NOTES_DB_SUFFIX = ".nsf";
	
    /**
     * SSL flag and port for LDAP.
     */
    public static final String SSL_ENABLED = "SslEnabled";
    /**
     * Kept apart from Port, so plain and SSL connections can each name their own port.
     */
    public static final String SSL_PORT = "SslPort";

	/**
	 * SSL key store parameters for LDAP.
	 */
    public static final String SSL_KEY_STORE_PROPERTIES = "SslProperties";
    public static final String SSL_STORE_PATH = "KeyStorePath";
    public static final String SSL_STORE_PASSWORD = "KeyStorePassword";	

    //////////////////////////////////////
    // Tags and attributes in Notes storages
    //////////////////////////////////////

    public static final String DETAILS = "Details";
    public static final String DETAIL = "Detail";

    public static final String COMMON_FIELD = "CommonField";
    public static final String COMMON_FIELD_NAME = "CommonFieldName";
    /**
     * ConfigData.getDefaultCommonField returns this value unchanged.
     */
    public static final String DEFAULT_COMMON_FIELD = "MailAddress";

    public static final String DOCUMENT = "Document";
    public static final String DOCUMENT_MAX_SIZE = "MaxSize";

    public static final String DETAIL_ID = "Id";
    public static final String FIELD_NAME = "FieldName";
    public static final String SEPARATOR_IN_LIST = "DisplaySeparator";

    public static final String TYPE = "Type";
    /**
     * Ends with a slash, so it reads as a MIME-style prefix such as text/plain rather than a full
     * type; the image and binary values have no slash.
     */
    public static final String TYPE_TEXT = "text/";
    public static final String TYPE_IMAGE = "image";
    public static final String TYPE_BINARY = "binary";

    //////////////////////////////////////
    // Tags and attributes for black boxes
    //////////////////////////////////////

    public static final String BLACK_BOX = "BlackBox";
    /**
     * Lowercase names, unlike most tags here, which start with a capital letter.
     */
    public static final String NAME = "name";
    /**
     * Same string as STORAGE_TYPE; both differ from TYPE only in case, and XML names are
     * case-sensitive, so they match different attributes.
     */
    public static final String BB_TYPE = "type"; 
    public static final String PARAMS_SETS = "ParamsSets";
    public static final String SET = "Set";
    public static final String SET_ID = "SetId";
    public static final String PARAMS = "params";
    public static final String MAX_ISTANCES = "MaxInstances";

    public static final String READS_CONFIG_UPDATES_VALUE = "value";
    public static final String READS_CONFIG_UPDATES = "ReadStConfigUpdates";
    public static final String HANDLE_HTTP_ONLY = "HandleHttpOnly";

    ///////////////////////////////////////
    // constant values
    ///////////////////////////////////////

    public static final String LDAP_DIR = "LDAP";
    public static final String NOTES_DIR = "NOTES";

    ///////////////////////////////////////
    // messages
    ///////////////////////////////////////

    public static final String PARSING_EXCEPTIOM_MSG = "Exception parsing file ";

    ///////////////////////////////////////
    // search settings
    ///////////////////////////////////////

    /** flag indicating that only the common fields will be used in search */
    public static final String SEARCH_ONLY_BY_COMMON_FIELD = "SearchOnlyByCommonField";

    /** search timeout for LDAP */
    public static final String SEARCH_TIMEOUT = "SearchTimeout";

    public static final String SEARCH_PROPERTIES = "SearchProperties";

    /**
     * Private constructor together with final keeps the class a holder of constants that is never
     * instantiated.
     */
    private ConfigConstants () {}
}
