package com.ibm.sametime.userinfo.userinfobb;

import com.ibm.sametime.stjavautils.ldap.FilterSyntaxAdapter;
import com.ibm.sametime.stjavautils.ldap.LdapBaseDn;
import com.ibm.sametime.stjavautils.ldap.LdapFilter;
import com.ibm.sametime.stjavautils.stlogger.STLogger;
import com.ibm.sametime.stjavautils.stlogger.STMessageLogger;
import com.ibm.sametime.userinfo.userInfobbapi.DetailItem;
import com.ibm.sametime.userinfo.userInfobbapi.RequestContext;
import com.ibm.sametime.userinfo.userInfobbapi.Response;
import com.ibm.sametime.userinfo.userInfobbapi.UserInfoBlackBoxAPI;
import com.ibm.sametime.userinfo.userInfobbapi.UserInfoException;
import com.ibm.sametime.userinfo.utils.ConfigData;
import com.ibm.sametime.userinfo.utils.LdapStorageDetails;
import com.ibm.sametime.userinfo.utils.RepositoryParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.logging.Level;

import javax.naming.CommunicationException;
import javax.naming.NameNotFoundException;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.ServiceUnavailableException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

@SuppressWarnings( {"deprecation", "unchecked"} )
public class UserInfoLdapBB implements UserInfoBlackBoxAPI {

    private static STMessageLogger s_messageLogger = STMessageLogger.getInstance();

    private RequestContext _request;
    private Response _response = null;

    private LdapStorageDetails _directorySettings; // object to hold directory settings from config file
    private final Map _dirContexts; // mapping from host to DirContext

    // strings used when building log messages
    private static final String REQ_ID_CONSTANT = " reqid=";
    private static final String VALUE_STR_CONSTANT = "val=";
    // strings to replace characters in ST ID that must be escaped
    private static final String SLASH_SIGN_CONVERTED = "\\5c";
    private static final String STAR_SIGN_CONVERTED = "\\2a";
    private static final String OPENING_BRACKET_SIGN_CONVERTED = "\\28";
    private static final String CLOSING_BRACKET_SIGN_CONVERTED = "\\29";
    // explanation of the NamingException JNDI throws for a request whose connection was closed
    private static final String CONNECTION_CLOSED = "LDAP connection has been closed";

    private static final STLogger s_logger = STLogger.getNewInstance(UserInfoLdapBB.class);

    /**
     * constructor - intializes data structures used to save state
     */
    public UserInfoLdapBB() {
	_dirContexts = new HashMap(); // mapping from host to DirContext
    }

    /**
     * init- executes startup code, gets configuration from config file and initializes connections
     * 
     * @throws UserInfoException
     */
    public void init() throws UserInfoException {
	if (s_logger.isFinestEnabled()) {
	    s_logger.finest("init()", " LdapBB: init ");
	}

	// Without settings no connection is opened, so processRequest returns null for every request.
	_directorySettings = (LdapStorageDetails) ConfigData.getStorageDetails("LDAP");

	if (null == _directorySettings) {
	    if (s_logger.isWarningEnabled()) {
		s_logger.warning("init()", "No available Settings for LDAP directory");
	    }
	    return;
	} else {
	    // open connections to all configured hosts
	    initializeConnections();
	}
	if (s_logger.isFinestEnabled()) {
	    s_logger.finest("init()", " LdapBB: init done");
	}
    }

    /**
     * initializeConnections - function used to initialize all available connections (hosts in a directory). createDirConnection is called from within to do the actual
     * connection initialization. method assumes that the directory settings contain a list of available directories to connect to
     * 
     * @throws UserInfoException
     */
    private void initializeConnections() throws UserInfoException {
	if (s_logger.isInfoEnabled()) {
	    s_logger.info("initializeConnections", " LdapBB: initializeConnections ");
	}

	// The list order is also the order in which queryDataSource asks the hosts.
	for (int i = 0; i < _directorySettings.getResourcesList().size(); i++) {
	    String resourceId = (String) _directorySettings.getResourcesList().get(i);
	    RepositoryParams resource = _directorySettings.getSpecificDetailsObj(resourceId);
	    try {
		createDirConnection(resource);
	    } catch (UserInfoException e) {
		s_logger.severe("initializeConnections", "Initializing ldap bb failed on host " + ((String) resource.getRepositoryValue("HostName")), e);

		// if initializing the context fails we want to skip it and continue to the next host in the list
		// if it's the last on the list and there are no contexts initialized, then we really can't continue
		// so we throw an exception
		if ((i == (_directorySettings.getResourcesList().size() - 1)) && (_dirContexts.isEmpty())) {
		    throw new UserInfoException("Ldap black box exception - init failed", e);
		}
	    }
	}

	if (s_logger.isFinestEnabled()) {
	    s_logger.finest("initializeConnections", " LdapBB: initializeConnections -done");
	}
    }

    /**
     * @param resource
     * @throws UserInfoException
     */
    private void createDirConnection(RepositoryParams resource) throws UserInfoException {
	if (s_logger.isFinestEnabled()) {
	    s_logger.finest("createDirConnection", " LdapBB: createDirConnection ");
	}

	DirContext ctx = null;
	String bindType = (String) resource.getRepositoryValue("BindType");

	// Null, empty or "Simple" (any case) use a simple bind. Any value other than these and
	// SaslDigestMD5 creates no context and throws, as a host whose bind fails.
	if (bindType == null || bindType.equalsIgnoreCase("") || bindType.equalsIgnoreCase("Simple")) {
	    LdapConnection connection = new LdapBindSimple(resource);
	    ctx = connection.createConnection();
	} else if (bindType.equalsIgnoreCase("SaslDigestMD5")) {
	    LdapConnection connection = new LdapBindSaslDigestMD5(resource);
	    ctx = connection.createConnection();
	} else {
	    throw new UserInfoException("Ldap black box exception - unknown bind type " + bindType);
	}
	// store the initiated context
	if (null != ctx) {
	    // Stored under the configured HostName. reTryQuery reads the new context back by the same
	    // key. The context it replaces is closed.
	    DirContext old = (DirContext) _dirContexts.put(resource.getRepositoryValue("HostName"), ctx);
	    if (null != old) {
		try {
		    old.close();
		} catch (NamingException e) {
		    s_logger.severe("createDirConnection", "exception closing replaced context", e);
		}
	    }
	}

	if (s_logger.isFinestEnabled()) {
	    s_logger.finest("createDirConnection", " LdapBB: createDirConnection done ");
	}
    }

    /**
     * processRequest method- looks up the requested details of the user in the request and returns them in a response. Returns null when no directory
     * connection is available and throws an exception when the request has no user id.
     * 
     * @param req
     * @throws UserInfoException
     */
    public Response processRequest(RequestContext req) throws UserInfoException {
	if (s_logger.isInfoEnabled()) {
	    s_logger.info("processRequest", " LdapBB: processRequest for req id " + req.getRequestID());
	}
	// With no open context the method returns null before the request is validated.
	if (_dirContexts.isEmpty()) {
	    return null;
	}

	if ((null == req) || (null == req.getUid())) {
	    if (s_logger.isWarningEnabled()) {
		s_logger.warning("processRequest", "Request object is null - exiting");
	    }
	    throw new UserInfoException("LdapBB: invalid request");
	}

	// The response is created before querying. When getRequestData throws, the exception is logged
	// and this response is still returned rather than null.
	try {
	    // The helper methods read the current request and response from these fields, so they must
	    // be set before queryDataSource runs.
	    _request = req;
	    _response = new Response();
	    queryDataSource(getRequestData());
	} catch (UserInfoException e) {
	    s_logger.severe("processRequest", "Ldap bb :error proceesing request for reqId " + req.getRequestID(), e);
	}

	if (s_logger.isFinestEnabled()) {
	    s_logger.finest("processRequest", " LdapBB: processRequest done for req id " + req.getRequestID());
	}

	return _response;
    }

    /**
     * isStIdDn - checks whether the user id is looked up as a dn or through a user id attribute.
     * 
     * @return true if no user id attribute other than dn is configured
     */
    private boolean isStIdDn(RepositoryParams resource) {
	boolean result = true;
	String userIDAttribute = (String) resource.getRepositoryValue("UserIdAttribute");
	// Null, empty or "dn" (any case) means the user id is looked up as a DN itself or through the
	// configured search filter.
	if ((userIDAttribute != null && (!userIDAttribute.equals("")) && !userIDAttribute.equalsIgnoreCase("dn"))) {
	    result = false;
	}

	return result;
    }

    /**
     * NotesToLdap - function used to convert a notes formatted Dn of the request to an Ldap dn format
     * 
     * @return String - the request uid if converted to ldap format
     */
    private String notesToLdap() {
	// replaceAll takes a regex, but "/" has no special meaning there. For example, "CN=Ann/O=Org"
	// becomes "CN=Ann,O=Org".
	return (_request.getUid().replaceAll("/", ","));
    }

    /**
     * getRequestData method- collects the names of the ldap attributes to fetch for the details of the current request. Details whose value is concatenated
     * from several attributes contribute each of these attributes.
     * 
     * @return the attribute names to fetch
     * @throws UserInfoException
     *             if the request has no user id or no requested details
     */
    public String[] getRequestData() throws UserInfoException {

	// Each entry is one attribute name. A concatenated detail contributes one entry per source
	// attribute.
	ArrayList DetailsToFetch = new ArrayList();
	if (s_logger.isInfoEnabled()) {
	    s_logger.info("getRequestData", "Ldap bb: get req data for " + _request.getUid());

	}

	if ((null == _request.getUid()) || (null == _request.getReqDetails())) {
	    if (s_logger.isWarningEnabled()) {
		s_logger.warning("getRequestData", "Ldap bb: getRequestData: Request object not valid - exiting");
	    }
	    throw new UserInfoException("Ldap bb: REquest parameters not valid");
	}
	int len = _request.getReqDetails().length;
	String detailId = null;
	int counter = 0;

	for (int j = 0; j < len; j++) {
	    detailId = _request.getReqDetails()[j];
	    if (_directorySettings.isFoundInAvailDetails(detailId)) {
		// check if this field is concatanted field
		if (concatantedFieldSep(detailId) == null) {
		    // counter always equals the list size, so this add appends. getItemsFromConcatAttr
		    // returns the advanced counter to keep that true.
		    DetailsToFetch.add(counter, _directorySettings.getAvailDetails(detailId).getName());
		    if (s_logger.isInfoEnabled()) {
			StringBuffer buffer = new StringBuffer();
			buffer.append("Ldap bb: adding attribute to earch list attr:").append(_directorySettings.getAvailDetails(detailId).getName()).append(
				REQ_ID_CONSTANT).append(_request.getRequestID());
			s_logger.info("getRequestData", buffer.toString());

		    }
		    counter++;
		} else {
		    counter = getItemsFromConcatAttr(DetailsToFetch, detailId, counter);
		}
	    }
	    detailId = null;
	}

	return (String[]) DetailsToFetch.toArray(new String[DetailsToFetch.size()]);

    }

    /**
     * getItemsFromConcatAttr
     * 
     * @param DetailsToFetch
     * @param detailId
     * @param counter
     * @return
     */
    private int getItemsFromConcatAttr(List DetailsToFetch, String detailId, int counter) {
	int index = counter;

	if (s_logger.isInfoEnabled()) {
	    StringBuffer buffer = new StringBuffer();
	    buffer.append("Ldap bb: Found concatanated value for:").append(detailId).append(REQ_ID_CONSTANT).append(_request.getRequestID());
	    s_logger.info("getItemsFromConcatAttr", buffer.toString());
	}
	// The caller has already checked that the separator is non-null. Neither "," nor ";" is
	// special in a regex, so split cuts on the literal character.
	String[] concatdattribs = _directorySettings.getAvailDetails(detailId).getName().split(concatantedFieldSep(detailId));
	for (int i = 0; i < concatdattribs.length; i++) {
	    if (s_logger.isInfoEnabled()) {
		StringBuffer buffer = new StringBuffer();
		buffer.append("Ldap bb: adding attribute to earch list attr:").append(concatdattribs[i]).append(REQ_ID_CONSTANT).append(_request.getRequestID());
		s_logger.info("getItemsFromConcatAttr", buffer.toString());
	    }
	    DetailsToFetch.add(index, concatdattribs[i]);
	    index++;
	}
	return index;

    }

    // Returns the character separating attribute names in a detail's configured name, or null when
    // the detail names a single attribute.
    private String concatantedFieldSep(String name) {
	String sep = null;
	int CommIndex = -1;
	int semiColIndex = -1;

	CommIndex = _directorySettings.getAvailDetails(name).getName().indexOf(",");
	semiColIndex = _directorySettings.getAvailDetails(name).getName().indexOf(";");

	if (CommIndex != -1 || semiColIndex != -1) {
	    // When only one of the two characters is present the other index is -1, so the present one
	    // wins. When both are present the one appearing later wins, e.g. "a;b,c" gives "," because
	    // 3 > 1. Null means the detail maps to a single attribute.
	    sep = (CommIndex > semiColIndex) ? "," : ";";
	}
	return sep;
    }

    private void printAttributes(Attributes attrs) {
	if (attrs == null) {
	    if (s_logger.isWarningEnabled()) {
		s_logger.warning("printAttributes", " no attributes found");
	    }
	} else {
	    try {
		NamingEnumeration en = attrs.getAll();
		while (en.hasMore()) {
		    Attribute attrib = (Attribute) en.next();
		    if (s_logger.isInfoEnabled()) {
			StringBuffer buffer = new StringBuffer();
			buffer.append("attribute: ").append(attrib.getID()).append(' ').append(attrib.get()).append(REQ_ID_CONSTANT).append(_request.getRequestID());
			s_logger.info("printAttributes", buffer.toString());
		    }
		}
	    } catch (NamingException e) {
		s_logger.severe("printAttributes", "exception in print attributes", e);
	    } catch (NoSuchElementException e) {
		s_logger.severe("printAttributes", "Ldap bb: no value found for an attribute.  reqid= " + _request.getRequestID(), e);
	    }

	}

    }

    /**
     * queryDataSource - method communication with the data source. The function searches the configured directories in order and builds the response from
     * the first directory that returns the user with attributes.
     * 
     * @param detailsNames
     */
    public void queryDataSource(String[] detailsNames) {
	if (s_logger.isInfoEnabled()) {
	    s_logger.info("queryDataSource", " LdapBB: queryDataSource for req id " + _request.getRequestID());

	}

	// No requested detail is configured for this directory, so no search is sent and the response
	// keeps its initial state.
	if (detailsNames.length == 0) {
	    return;
	}

	DirContext ctx = null;

	SearchControls cons = new SearchControls();
	cons.setReturningObjFlag(true);
	cons.setReturningAttributes(detailsNames);

	// Hosts are tried in configuration order. The first one that returns the user with at least
	// one attribute supplies the response. A user found with no attributes still marks the
	// response as found, and the search moves on to the next host.
	for (int i = 0; i < _directorySettings.getResourcesList().size(); i++) {
	    // get the details host,port from the list , and extract the target context from directories
	    String host = (String) _directorySettings.getResourcesList().get(i);
	    ctx = (DirContext) _dirContexts.get(host);
	    RepositoryParams resource = _directorySettings.getSpecificDetailsObj((String) _directorySettings.getResourcesList().get(i));

	    try {
		// if the directory context for one of the hosts is not initiazlied, we are dealing with a host that had a problem when we tried
		// to initialise it. We need to attempt initialising it again here
		if (ctx == null) {
		    createDirConnection(resource);
		    ctx = (DirContext) _dirContexts.get(host);
		}

		// isFirst true allows exactly one reconnect-and-retry through handleCommunicationProblem.
		// The retry passes false, so a second communication failure returns null instead of
		// recursing again.
		NamingEnumeration answer = executeQuery(resource, ctx, cons, true);
		if (answer != null && answer.hasMoreElements()) {
		    if (s_logger.isInfoEnabled()) {
			StringBuffer buffer = new StringBuffer("user ").append(_request.getUid()).append(" was found in directory: ").append(host);
			s_logger.info("queryDataSource", buffer.toString());
		    }
		    // Only the first result is used. Further matches are ignored.
		    SearchResult searchResult = (SearchResult) answer.next();
		    _response.setUserFound(true);

		    if (searchResult.getAttributes().size() > 0) {
			buildResponse(searchResult);
			break;
		    }

		}
		continue; // user not found or no attributes returned. We try the next host in the list.
	    } catch (NamingException e) {
		s_logger.severe("queryDataSource", "Ldap bb:Problem getting attribute reqid=" + _request.getRequestID(), e);
	    } catch (UserInfoException e) {
		// creating the connection for the initiated failing has failed again. We try the next host in the list
		// so we catch the exception and proceed
		s_logger.severe("queryDataSource", "Ldap bb:ReInitializing failing context  reqid=" + _request.getRequestID());
	    } catch (NoSuchElementException e) {
		s_logger.severe("queryDataSource", "Ldap bb: no value found for an attribute.  reqid= " + _request.getRequestID());
	    }
	}

	if (s_logger.isFinestEnabled()) {
	    s_logger.finest("queryDataSource", " LdapBB: queryDataSource done for req id " + _request.getRequestID());

	}
    }

    // Builds and runs the search for the current user on one directory. Returns null when the user
    // is not there, when no filter or base DN can be built, or when the search failed.
    public NamingEnumeration executeQuery(RepositoryParams resource, DirContext ctx, SearchControls cons, boolean isFirst) {
	String methodName = "executeQuery";
	NamingEnumeration answer = null;
	boolean retry = false;
	NamingException retryException = null;
	try {
	    if (isStIdDn(resource)) {
		if (LdapBindUtils.isLikeDn(_request.getUid())) {
		    if (s_logger.isInfoEnabled()) {
			s_logger.info(methodName, "searching as dn");
		    }
		    String filter = "(objectclass=*)";
		    // this filter may match any object in the directory!!!
		    // we 'match' on the object that is pointed to by DN, rather than examining its attributes
		    // the name resolution (which is done by the repository is sufficient) in the search controls we
		    // specify we are looking for the object, not it's children
		    cons.setSearchScope(SearchControls.OBJECT_SCOPE);
		    String userID = FilterSyntaxAdapter.instance().escapeDN(notesToLdap());
		    if (s_messageLogger.isEnabled()) {
			String host = (String) resource.getRepositoryValue("HostName");
			s_messageLogger.outgoing("LDAP", host, " userID[" + userID + "] filter[" + filter + "]");
		    }
		    answer = ctx.search(userID, filter, cons); // this returns 1 or zero results
		    if (s_messageLogger.isEnabled()) {
			String host = (String) resource.getRepositoryValue("HostName");
			s_messageLogger.incoming("LDAP", host, " userID[" + userID + "] filter[" + filter + "]");
		    }
		} else {
		    LdapFilter searchFilter = (LdapFilter) resource.getRepositoryValue("SearchFilter");
		    String formedFilter = searchFilter.build(_request.getUid());
		    // A null filter leaves answer null, which sends queryDataSource on to the next host.
		    if (formedFilter == null) {
			if (s_logger.isLoggable(Level.FINE)) {
			    s_logger.logp(Level.FINE, methodName, "null returned from custom filter [" + searchFilter.toString() + "]");
			}
			answer = null;
		    } else {
			answer = lookupUsingFilter(formedFilter, resource, ctx, cons);
		    }
		}

	    } else {
		// The filter takes the form (&(objectclass=<PersonObjectClass>)(<UserIdAttribute>=<escaped
		// id>)). For example, the id "a(b)*" is written as "a\28b\29\2a".
		StringBuffer customFilter = new StringBuffer("(&(objectclass=");
		customFilter.append(resource.getRepositoryValue("PersonObjectClass")).append(")(");
		customFilter.append(resource.getRepositoryValue("UserIdAttribute")).append('=');
		// we escape the user id, so it won't contain metacharacters: parentheses, asterisks and
		// backslashes are replaced by their "\xx" hex escapes
		String userId = escapeUserId(_request.getUid());
		customFilter.append(userId);
		customFilter.append("))");

		String formedFilter = customFilter.toString();
		answer = lookupUsingFilter(formedFilter, resource, ctx, cons);
	    }
	} catch (ServiceUnavailableException e) {
	    retry = true;
	    retryException = e;
	} catch (CommunicationException e) {
	    retry = true;
	    retryException = e;
	} catch (NameNotFoundException e) {
	    // we did not find the user in this repository. we just leave "answer"
	    // null - this will cause us to try the next repository
	    if (s_logger.isInfoEnabled()) {
		StringBuffer buf = new StringBuffer("User ").append(_request.getUid()).append(" is not found in directory ").append(resource.getRepositoryValue("HostName"));
		s_logger.info(methodName, buf.toString());
	    }
	} catch (NamingException e) {
	    // JNDI reports a search whose connection was closed after the request was sent (the server
	    // went away meanwhile) as a plain NamingException; it is a communication problem too.
	    if (CONNECTION_CLOSED.equals(e.getExplanation())) {
		retry = true;
		retryException = e;
	    } else {
		s_logger.severe(methodName, "Ldap bb:Problem getting attribute reqid=" + _request.getRequestID(), e);
	    }
	}

	if (retry) {
	    answer = handleCommunicationProblem(isFirst, resource, cons, retryException);
	}

	return answer;
    }

    private NamingEnumeration handleCommunicationProblem(boolean isFirst, RepositoryParams resource, SearchControls cons, NamingException e) {
	NamingEnumeration answer = null;
	// On the first attempt the failure is logged only at info level, since a retry follows. A
	// failure on the retry is always logged as severe.
	if ((isFirst && s_logger.isInfoEnabled()) || (!isFirst)) {
	    StringBuffer buf = new StringBuffer(100);
	    buf.append("Ldap bb:Problem getting attribute. Commincation related NamingException problem reqid=").append(_request.getRequestID()).append(" remaining name=").append(
		    e.getRemainingName()).append(" root cause=").append(e.getRootCause());
	    if (isFirst) {
		s_logger.info("handleCommunicationProblem", buf.toString(), e);
	    } else {
		s_logger.severe("handleCommunicationProblem", buf.toString(), e);
	    }

	}
	// The context is marked as unavailable (error indicating maybe that context was idle for too long).
	// We try rebinding the connection only if this is the first time(we give a retry chance)
	if (isFirst) {
	    answer = reTryQuery(resource, cons);
	}
	return answer;
    }

    /**
     * @param filter
     * @param resource
     * @param ctx
     * @param cons
     * @throws NamingException
     */
    private NamingEnumeration lookupUsingFilter(String filter, RepositoryParams resource, DirContext ctx, SearchControls cons) throws NamingException {
	LdapBaseDn baseDnGenerator = (LdapBaseDn) resource.getRepositoryValue("BaseDN");
	String baseDn = baseDnGenerator.build(_request.getUid());
	// Returning null here makes queryDataSource move on to the next host.
	if (null == baseDn) {
	    if (s_logger.isFinestEnabled()) {
		s_logger.finest("lookupUsingFilter", "Base DN can't be generated for a user " + _request.getUid());
	    }
	    return null;
	}
	// Scope must be a numeric string holding one of the SearchControls scope constants (0 object,
	// 1 one level, 2 subtree). A non-numeric value throws NumberFormatException.
	cons.setSearchScope(Integer.parseInt((String) resource.getRepositoryValue("Scope")));
	if (s_logger.isInfoEnabled()) {
	    StringBuffer buf = new StringBuffer();
	    buf.append("searching user ").append(_request.getUid()).append(" using filter=").append(filter).append(" baseDN=").append(baseDn);
	    buf.append(" scope=").append(cons.getSearchScope()).append(" timeout=").append(cons.getTimeLimit());
	    s_logger.info("lookupUsingFilter", buf.toString());
	}
	if (s_messageLogger.isEnabled()) {
	    String host = (String) resource.getRepositoryValue("HostName");
	    s_messageLogger.outgoing("LDAP", host, " uid[" + _request.getUid() + "] formedFilter[" + filter + "]");
	}
	NamingEnumeration result = ctx.search(baseDn, filter, cons);
	if (s_messageLogger.isEnabled()) {
	    String host = (String) resource.getRepositoryValue("HostName");
	    s_messageLogger.incoming("LDAP", host, " uid[" + _request.getUid() + "] formedFilter[" + filter + "]");
	}
	return result;
    }

    /**
     * is the input character a valid hex digit?
     * 
     * @param c
     *            the character to check
     */
    private boolean isHex(char c) {
	boolean hex = true;

	// Starts true and flips when Character.digit reports -1, so the result is true only for 0-9,
	// a-f and A-F. For 'g' it is true ^ true = false.
	hex ^= Character.digit(c, 16) == -1;

	return hex;
    }

    /**
     * escapes the user id, so it won't contain meta characters
     * 
     * @param userId
     *            the user id to escape
     */
    private String escapeUserId(String userId) {
	/* possible meta characters are:
	 * open parentheses
	 * close parentheses
	 * backslash (escape)
	 * asterisk 
	 */
	StringBuffer escapeduserId = new StringBuffer();
	int i = 0;
	while (i < userId.length()) {
	    switch (userId.charAt(i)) {
	    case '\\':
		// A backslash already followed by two hex digits is kept as an existing escape, so "a\2ab"
		// passes through unchanged. The check i < length - 2 guarantees both following characters
		// exist, and a backslash near the end, as in "x\4", becomes "x\5c4".
		if (i < (userId.length() - 2) && isHex(userId.charAt(i + 1)) && isHex(userId.charAt(i + 2))) {
		    escapeduserId.append('\\');
		    escapeduserId.append(userId.charAt(++i));
		    escapeduserId.append(userId.charAt(++i));
		} else {
		    escapeduserId.append(SLASH_SIGN_CONVERTED);
		}
		i++;
		break;
	    case '*':
		escapeduserId.append(STAR_SIGN_CONVERTED);
		i++;
		break;
	    case '(':
		escapeduserId.append(OPENING_BRACKET_SIGN_CONVERTED);
		i++;
		break;
	    case ')':
		escapeduserId.append(CLOSING_BRACKET_SIGN_CONVERTED);
		i++;
		break;
	    default:
		escapeduserId.append(userId.charAt(i));
		i++;
	    }
	}
	return escapeduserId.toString();
    }

    /**
     * reTryQuery
     * 
     * @param resource
     * @param cons
     */
    private NamingEnumeration reTryQuery(RepositoryParams resource, SearchControls cons) {
	NamingEnumeration answer = null;
	try {
	    if (s_logger.isInfoEnabled()) {
		s_logger.info("reTryQuery", "Trying to recreate connection and resend query after communication exception");
	    }
	    // A fresh context replaces this host's map entry before the query is resent.
	    createDirConnection(resource);
	    DirContext ctx = (DirContext) _dirContexts.get(resource.getRepositoryValue("HostName"));
	    answer = executeQuery(resource, ctx, cons, false);
	} catch (UserInfoException e) {
	    s_logger.severe("reTryQuery", "reCreating context after Commuication exception failed", e);
	}
	return answer;
    }

    /**
     * buildResponse- method that stores the requested details found in the search result in the response
     * 
     * @param searchResult
     */
    public void buildResponse(SearchResult searchResult) {
	if (s_logger.isInfoEnabled()) {
	    s_logger.info("buildResponse", " LdapBB: buildResponse  for req id:" + _request.getRequestID());
	}

	NamingEnumeration en;
	Attribute attrib;
	Map concatAttributes = new HashMap();
	try {
	    // single pass over the search result
	    for (int i = 0; i < 1; i++) {
		if (s_logger.isInfoEnabled()) {
		    s_logger.info("buildResponse", "SEARCH RESULT:" + searchResult.getName());
		}
		// Logging only. The attributes are read again below.
		printAttributes(searchResult.getAttributes());
		en = ((searchResult.getAttributes()).getAll());
		while (en.hasMore()) {
		    attrib = (Attribute) en.next();
		    getValueForAttrib(attrib, concatAttributes);
		}

		// after retrieving all the attribute values we are ready to concat the
		// values that need concatanation
		if (!concatAttributes.isEmpty()) {
		    handleConcatanatedValues(concatAttributes);
		}
	    }
	} catch (NamingException e) {
	    s_logger.severe("buildResponse", " Ldap bb: The program encountered a problem while building a response object. reqid=" + _request.getRequestID(), e);

	} catch (NoSuchElementException e) {
	    s_logger.severe("buildResponse", "Ldap bb: no value found for an attribute.  reqid= " + _request.getRequestID(), e);
	}
	if (s_logger.isFinestEnabled()) {
	    s_logger.finest("buildResponse", " LdapBB: buildResponse-end  for req id:" + _request.getRequestID());
	}
    }

    /**
     * @param attrib
     * @param concatAttributes
     */
    private void getValueForAttrib(Attribute attrib, Map concatAttributes) {

	for (int j = 0; j < _request.getReqDetails().length; j++) {
	    if (_directorySettings.isFoundInAvailDetails(_request.getReqDetails()[j])) {
		String attrID = attrib.getID();
		DetailItem curr = _directorySettings.getAvailDetails(_request.getReqDetails()[j]);
		String sep = concatantedFieldSep(_request.getReqDetails()[j]);
		// if personAttribute Currently being added equals a current user item - add it to user's detailvalues
		if (curr.getName().equalsIgnoreCase(attrID)) {
		    storeValueInResponse(curr, attrib);
		    // Without this return the loop keeps going, because one attribute can feed several
		    // requested details, e.g. a plain detail and a concatenated one that both list it.
		    if (_directorySettings.isFieldRequestedOnce(attrID)) {
			return;
		    }

		}
		// taking care of concatanted field, with right type
		else if ((sep != null) && (isInConcatanatedSet(curr.getName(), sep, attrID))
			&& curr.getType().toLowerCase(Locale.ENGLISH).startsWith("text/")) {
		    storeInConcatMap(concatAttributes, curr, attrib);
		    if (_directorySettings.isFieldRequestedOnce(attrID)) {
			return;
		    }

		}
	    }
	}

    }

    // Case-insensitive match of toFind against the attribute names in fields, separated by sep.
    private boolean isInConcatanatedSet(String fields, String sep, String toFind) {
	boolean res = false;
	String arr[] = fields.split(sep);
	for (int i = 0; i < arr.length; i++) {
	    if (arr[i].equalsIgnoreCase(toFind)) {
		res = true;
		break;
	    }
	}
	return res;
    }

    /**
     * @param curr
     * @param attrib
     */
    private void storeValueInResponse(DetailItem curr, Attribute attrib) {
	// The value is set on a new DetailItem built from curr, and that new item is the one that goes
	// into the response.
	DetailItem respItem = new DetailItem(curr);
	try {
	    if (respItem.getType().toLowerCase(Locale.ENGLISH).startsWith("text/")) {
		// Only the first value of a multi-valued attribute is stored. An attribute with no values
		// raises NoSuchElementException, which is logged below, and no detail is stored. Text
		// types are read as String and all others as byte[].
		String textValue = (String) attrib.getAll().next();
		respItem.setTextValue(textValue);
		if (s_logger.isInfoEnabled()) {
		    StringBuffer buf = new StringBuffer();
		    buf.append(" Ldap bb: reqid=").append(_request.getRequestID()).append("storing Text value for").append(respItem.getId());
		    s_logger.info("storeValueInResponse", buf.toString());
		}
	    } else {
		byte[] byteVal = (byte[]) attrib.getAll().next();
		respItem.setBinaryValue(byteVal);
		if (s_logger.isInfoEnabled()) {
		    StringBuffer msg = new StringBuffer();
		    msg.append(" Ldap bb: reqid=").append(_request.getRequestID()).append("storing binary value for").append(respItem.getId());
		    s_logger.info("storeValueInResponse", msg.toString());
		}
	    }
	    _response.setRetrievedDetail(respItem.getId(), respItem);
	} catch (NamingException e) {
	    s_logger.severe("storeValueInResponse", "Ldap bb: could not extract value from attribute during building response, reqid= " + _request.getRequestID(), e);
	} catch (NoSuchElementException e) {
	    s_logger.severe("storeValueInResponse", "Ldap bb: no value found for  " + respItem.getName() + " , reqid= " + _request.getRequestID(), e);
	}
    }

    /**
     * storeInConcatMap - since not all attribute values may have arrived from the data source when a concatanated attribute value must be assembel, we temporarly
     * store the values in a commonmap and only the last result is stored as the corresponding response detail.
     * 
     * @param concatAttributes
     * @param curr
     * @param attrib
     */
    private void storeInConcatMap(Map concatAttributes, DetailItem curr, Attribute attrib) {
	try {
	    // Entries are keyed by detail id, so each concatenated detail collects the values of all
	    // its attributes into one object.
	    if (concatAttributes.containsKey(curr.getId())) {// existing entry
		if (s_logger.isInfoEnabled()) {
		    StringBuffer buffer = new StringBuffer();
		    buffer.append("Ldap bb: storing concat attribute in temp hash in Existing entry detail=").append(curr.getId()).append(REQ_ID_CONSTANT).append(
			    _request.getRequestID());
		    s_logger.info("storeInConcatMap", buffer.toString());
		}
		ConcatenatedLdapAttribute concatObj = (ConcatenatedLdapAttribute) concatAttributes.get(curr.getId());
		if (null != concatObj) {
		    concatObj.setAttribInConcatItem(attrib.getID(), (String) attrib.getAll().next());
		}
	    } else {// new entry
		if (s_logger.isInfoEnabled()) {
		    StringBuffer msgBuf = new StringBuffer();
		    msgBuf.append("Ldap bb storing concat attribute in temp hash in new entry detail=").append(curr.getId()).append(" reqid=").append(_request.getRequestID());
		    s_logger.info("storeInConcatMap", msgBuf.toString());
		}
		// The configured name lists the source attributes separated by "," or ";".
		// curr.getSeparator() supplies what goes between the values in the final text.
		ConcatenatedLdapAttribute concatObj = new ConcatenatedLdapAttribute(curr.getName(), concatantedFieldSep(curr.getId()), curr.getSeparator());
		concatObj.setAttribInConcatItem(attrib.getID(), (String) attrib.getAll().next());
		concatAttributes.put(curr.getId(), concatObj);
	    }
	} catch (NamingException e) {
	    s_logger.severe("storeInConcatMap", "Ldap bb:could not extract value from attribute while storing response values. reqid=" + _request.getRequestID(), e);
	} catch (NoSuchElementException e) {
	    s_logger.severe("storeInConcatMap", "Ldap bb: no value found for an attribute.  reqid= " + _request.getRequestID(), e);
	}

    }

    /**
     * handleConcatanatedValues - fuction that concantenates an list of attribute values into one single value, that will be later set to the correct response detail
     * item
     * 
     * @param concatAttributes
     * @throws NoSuchElementException
     */
    private void handleConcatanatedValues(Map concatAttributes) throws NoSuchElementException {
	Set detailIds = concatAttributes.keySet();
	Iterator iter = detailIds.iterator();
	while (iter.hasNext()) {
	    // Map keys are detail ids, and they are looked up again in the available details.
	    DetailItem newItem = new DetailItem(_directorySettings.getAvailDetails((String) iter.next()));
	    // textvalues are the only ones we are concat
	    if (newItem.getType().toLowerCase(Locale.ENGLISH).startsWith("text/")) {
		ConcatenatedLdapAttribute concatObj = (ConcatenatedLdapAttribute) concatAttributes.get(newItem.getId());
		String val = null;
		if (null != concatObj) {
		    val = concatObj.getConcatItemFinalValue();
		}

		if (s_logger.isInfoEnabled()) {
		    StringBuffer buffer = new StringBuffer();
		    buffer.append("Ldap bb: Storing conatanated attrib for").append(newItem.getId()).append(VALUE_STR_CONSTANT).append(val).append(REQ_ID_CONSTANT).append(
			    _request.getRequestID());
		    s_logger.info("handleConcatanatedValues", buffer.toString());
		}
		newItem.setTextValue(val);
		_response.setRetrievedDetail(newItem.getId(), newItem);

	    }
	}
    }

    /**
     * terminate() function - closes the directory contexts of all configured hosts
     */
    public void terminate() {

	try {
	    if (s_logger.isInfoEnabled()) {
		s_logger.info("terminate", "Ldap bb: closing context");
	    }
	    // init found no settings, so no context was opened
	    if (null == _directorySettings) {
		return;
	    }
	    for (int i = 0; i < _directorySettings.getResourcesList().size(); i++) {
		DirContext ctx = (DirContext) _dirContexts.get(_directorySettings.getResourcesList().get(i));
		if (null != ctx) {
		    ctx.close();
		}
	    }
	} catch (NamingException e) {
	    s_logger.severe("terminate", "exception terminating Ldap bb", e);
	}

    }

}
