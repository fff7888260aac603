package com.ibm.sametime.userinfo.userinfomgr;

import com.ibm.sametime.stjavautils.server.ServerInfo;
import com.ibm.sametime.stjavautils.stlogger.STLogger;
import com.ibm.sametime.userinfo.servletservice.UserInfoServletService;
import com.ibm.sametime.userinfo.userInfobbapi.DetailItem;
import com.ibm.sametime.userinfo.userInfobbapi.RequestContext;
import com.ibm.sametime.userinfo.userInfobbapi.Response;
import com.ibm.sametime.userinfo.userInfobbapi.UserInfoBlackBoxAPI;
import com.ibm.sametime.userinfo.userInfobbapi.UserInfoException;
import com.ibm.sametime.userinfo.utils.ConfigData;
import com.lotus.sametime.core.util.Base64Encoder;

import java.util.ArrayList;
import java.util.List;

/**
 * An implementation of UserInfoServletService.
 * For every request it will retrieve its black boxes instances,
 * run them and build a response. It holds a list of
 * {@link BboxInstancesPool BboxInstancesPool} objects- every BboxInstancesPool
 * object can contain a few blackboxes of its type. It has a parameter that
 * tells how many instances of any type of the black box it can have.<br>
 *
 */
public final class UserInfoMgr  implements UserInfoServletService {

	/**
	 * List of all the pools held for the different/same black boxes.
	 * The indices here are the same as the indices in the configuration
	 */
	private List _pools = null;
	/**
	 * XML header for all types of responses
	 */
    public static final String XML_HEADER= "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n";
    /**
     * Generic error xml
     */
    public static final String ERROR_XML= XML_HEADER+ "<userinfo  error=\"UNKNOWN\" />\n";
    private boolean _isMgrInitialized=false;
    private static STLogger s_logger;

    /**
     * An instance of the UserInfoMgr.We make UserInfoMgr into
     * a singleton, since we hold information about all pools and
     * will not want to allow different threads to have their own copy
     */
    private static UserInfoMgr InfoMgr= new UserInfoMgr();

    private UserInfoMgr(){
        // s_logger is static but assigned here, so every new instance replaces the shared logger.
        s_logger= STLogger.getNewInstance(UserInfoMgr.class);
    }

    /**
     * @return an instance of the UserInfoMgr
     */
    public static UserInfoMgr getInstance(){
        // The first instance is created when the class loads. This check rebuilds one only after
        // terminate has cleared it. The new manager has no pools until init runs again.
        synchronized (UserInfoMgr.class) {
            if(InfoMgr == null){
                InfoMgr=new UserInfoMgr();
            }
        }
        return InfoMgr;
    }

    /**
     * init the black boxes.
     */
    public void init() {
		s_logger.info("init", "Initializing manager object. " + "UserInformation version=" + ServerInfo.getInstance().getVersion());
		String[] implNames= new String[ConfigData.getNumOfBlackBoxes()];
		for(int i=0;i<ConfigData.getNumOfBlackBoxes();i++){
			implNames[i]=ConfigData.getBlackBoxName(i);
		}
		constructPools(implNames);
        if( s_logger.isFinestEnabled() )
            s_logger.finest( "init" , "init-end" ) ;
		// The flag is set only after every pool was constructed, and terminate clears it.
		_isMgrInitialized=true;
    }

    public void constructPools(String[] implNames) {
        s_logger.info("constructPools","constructing Blackboxes Pools ");
        // A pool's position in the list equals its configuration index. The maximum instance count
        // is looked up by index, the priority by name.
        _pools= new ArrayList(implNames.length);
        for(int i=0;i<implNames.length;i++){
            String name=implNames[i];
            _pools.add(i, new BboxInstancesPool(name, ConfigData.getMaxBBInstancesNum(i), ConfigData.getBbPriority(name)));
        }
        s_logger.info("constructPools","constructing Blackboxes Pools done");
    }

    /**
     * Given a user id and a list of requested details, retrieve information about the user
     * from the black boxes.
     * @param user a user id.
     * @param details a list of the information requested about this user
     * @return an xml representation of all the retreived details
     */
    @Override
    public String getDetailsForUser(String user, String[] details) {
        if( s_logger.isFinestEnabled() )
            s_logger.finest( "getDetailsForUser" , "getDetailsForUser in mgr userid=" + user ) ;

        // The assert is checked only when assertions are enabled, so callers must not pass null
        // details.
        assert details!=null;

        RequestContextImpl req=new RequestContextImpl(user, details);

        if( s_logger.isInfoEnabled() ){
            StringBuffer buffer = new StringBuffer() ;
            buffer.append( "getDetailsForUser in mgr userid=");
            buffer.append( user );
            buffer.append( " reqid=" );
            buffer.append( req.getRequestID() ) ;
            s_logger.info( "getDetailsForUser" ,buffer.toString()) ;
        }

        return handleRequest( req ) ;
    }

    public boolean isMgrInitialized() {
		return _isMgrInitialized;
	}

    @Override
    public String getDetailsListInSet(int setNum) {
        String[] details=null ;
        String result=null ;
        if( s_logger.isFinestEnabled() )
            s_logger.finest( "getDetailsListInSet" , "performing getDetailsListInSet " ) ;

        // A set number with no configured details yields the generic error XML.
        details= ConfigData.getSet( setNum ) ;
        if(details== null){
            if( s_logger.isWarningEnabled() )
                s_logger.warning( "getDetailsListInSet" , "No details listed for set number" + setNum ) ;
            result=ERROR_XML ;
        }else{
            if( s_logger.isInfoEnabled() )
                s_logger.info( "getDetailsListInSet" , "building XML response" ) ;
            result=generateSetContentXml( details ) ;
        }
        return result ;
    }

    @Override
    public String getSetValuesForUser(String userId, int setId) {

        if( s_logger.isInfoEnabled() ){
            StringBuffer buffer = new StringBuffer() ;
            buffer.append( "getSetValuesForUser in mgr userid=") ;
            buffer.append( userId );
            buffer.append( " setid=" ) ;
            buffer.append( setId ) ;
            s_logger.info( "getSetValuesForUser" , buffer.toString() ) ;
        }

        String[] details=null;

        details=ConfigData.getSet(setId);
		if(details== null){
			if( s_logger.isWarningEnabled() )
                s_logger.warning( "getSetValuesForUser" ,	"do request 3 : no params in set required.sending error xml" ) ;
            return ERROR_XML;
        }

        RequestContextImpl req=new RequestContextImpl(userId, details);

        if( s_logger.isInfoEnabled() )
            s_logger.info( "getSetValuesForUser" , "getSetValuesForUser-sending to handleRequest reqid="+req.getRequestID() ) ;

        return handleRequest(req);

    }

    public String handleRequest(RequestContextImpl req) {
        if( s_logger.isFinestEnabled() )
            s_logger.finest( "handleRequest" , "HandleRequest  reqid="+req.getRequestID() ) ;

        Response cleanResponse = new Response() ;

        activateBlackBoxes(req, cleanResponse);

        // Detail collection must finish before the XML is built, because the XML reads the merged
        // response and the restored detail list.
        return buildXmlFromRetrievedData(req, cleanResponse) ;
    }

    /**
     * This method runs all the black boxes in sequence and merges their
     * answers according to the priority given by the user in the
     * configuration xml.
	 * @param req a {@link RequestContextImpl}
	 * @param cleanResponse a {@link Response} object which we will populate only if
	 * we have retrieved information.
     */
    public void activateBlackBoxes(RequestContextImpl req,Response cleanResponse) {

        if( s_logger.isFinestEnabled() )
            s_logger.finest( "activateBlackBoxes" , "activateBlackBoxes-start  reqid="+req.getRequestID() ) ;

		boolean validInstances=true;
        UserInfoBlackBoxAPI impl=null;
		String alternativeUserid=null;
        String originalUserId=req.getUid();
		Response[] responses=new Response[_pools.size()];

		// With zero pools neither branch runs and the response stays empty. _pools must be built
		// by init or constructPools before any request.
		if(_pools.size()==1){
			runSingleBlackBox(req, responses, cleanResponse);
		}else
			if(_pools.size()>1){ //more than one blackbox declared in the config file
				// we run all the boxes sequentially and if more than the first  is able to return
				//information, we merge them by priority before returning to the client.

				for (int i = 0; i<_pools.size(); i++) { // we are going to run all the boxes- get all instances
				    if(  ((BboxInstancesPool)_pools.get(i)).isPoolInitialized()){
				        impl=((BboxInstancesPool)_pools.get(i)).getInstanceFromPool();
				        if(impl==null){
				            // Stopping here skips every later pool and skips buildResponse.
				            // Results already gathered are dropped, cleanResponse stays empty and
				            // the user is reported unknown. Instances taken earlier have already
				            // been returned to their pools.
				            validInstances=false; //a blackbox is not able to generate an instance
				            break;
				        }else{
				            // Only pool 0 supplies the alternative id. If pool 0 is not
				            // initialized, alternativeUserid stays null for every later box.
				            if(i==0){// we are on the first black box.do class specific storage stuff
				                alternativeUserid=runFirstOfMultiBbCase(req, responses, impl);
				            }
				            else{
				               executeNextbbForMultiBbCase(impl, originalUserId, alternativeUserid, req, i, responses);
				               ((BboxInstancesPool)_pools.get(i)).returnToPool(impl);
				            }
				        }

				    }else{
				        if( s_logger.isWarningEnabled() )
				            //didn't even try to run this bb- problem occurred at the creation of the objects.
				            s_logger.warning( "activateBlackBoxes" ,	" objects were not correctly created for pool pool number " +
				                    ((BboxInstancesPool)_pools.get(i)).getBbNameForPool() ) ;
				    }
				}

				if(validInstances && responses.length>0){ //only if blackboxes were correctly called.
				    buildResponse(req,responses, cleanResponse);
				}

			}

        if( s_logger.isFinestEnabled() )
            s_logger.finest( "activateBlackBoxes" , "activateBlackBoxes-end  reqid=" + req.getRequestID() ) ;
    }

	private String runFirstOfMultiBbCase(RequestContextImpl req, Response[] responses, UserInfoBlackBoxAPI impl) {
//		we are on the first black box.do class specific storage stuff
		String alternativeUserid=null;
		String commonField=getCommonFieldForStorage(0);
		Response ans=executeFirstBBForMultipleCase(req, impl, commonField, responses);
		// The alternative id is the text value of the common field as retrieved by the first box.
		if(ans!=null && ans.getRetrievedDetail(commonField)!= null)
		    alternativeUserid=ans.getRetrievedDetail(commonField).getTextValue();
		return alternativeUserid;
	}

	private void runSingleBlackBox(RequestContextImpl req, Response[] responses, Response cleanResponse) {
		// if we found only one black-box
			UserInfoBlackBoxAPI impl=null;
			if(((BboxInstancesPool)_pools.get(0)).isPoolInitialized()){
				impl=((BboxInstancesPool)_pools.get(0)).getInstanceFromPool();
			}
			// impl is null when the pool is not initialized or hands out no instance.
			// cleanResponse then stays empty and the user is reported unknown.
			if(impl==null){
			    if( s_logger.isWarningEnabled() )
			        // couldn't retrieve the object from the pool
			        s_logger.warning( "runSingleBlackBox" ,"Object was not retrieved for bb " + ((BboxInstancesPool)_pools.get(0)).getBbNameForPool() ) ;
			}else{
			    //we got an instance
			    try {
			        Response ans=impl.processRequest(req);
			        ((BboxInstancesPool)_pools.get(0)).returnToPool(impl);
			        // free the instance
			        if(ans!=null){
			            // A single box still goes through priority placement, so its configured
			            // priority must be 0.
			            aggregateResponses(responses, 0, ans);
			            buildResponse(req, responses, cleanResponse);
			        }
			    } catch (UserInfoException e) {
			        ((BboxInstancesPool)_pools.get(0)).returnToPool(impl);
			        s_logger.severe( "runSingleBlackBox" ,"Exception processing regular" +
					"operation in activateBlackBoxes" ,e) ;
			    }
			}
	}

	private String getCommonFieldForStorage(int index) {
		String commonField=null;
		// A black box without a configured type falls back to the default common field.
		if(ConfigData.getBbType(index)==null){
			commonField=ConfigData.getDefaultCommonField();
		}else{
			commonField=ConfigData.getStorageDetails(ConfigData.getBbType(index)).getCommonField();
		}
		if(s_logger.isInfoEnabled())
			s_logger.info("getCommonFieldForStorage","getCommonFieldForStorage: commonField is"+commonField);
		return commonField;
	}

	/**
	 * When we are in a multiple black boxes environment, and we are on the first box.
	 * In this case we run the black box as usual, but we also make sure to get its
	 * storage values, so that we can call the other boxes with this different storage string.
	 * For example if the first bb retrieves information using alias as key, and the second one
	 * while get data using TNum as key, then we need to pass to it from the first the TNum.
	 *
	 * @param req current req object
	 * @param impl bb instance
	 * @param commonField String representing the storage name of the field by which this bb retrieves information
	 * @param responses
	 * @return result received from the bb
	 */
	private Response executeFirstBBForMultipleCase(RequestContextImpl req,UserInfoBlackBoxAPI impl, String commonField, Response[] responses) {

	    if(s_logger.isInfoEnabled())
	        s_logger.info("executeFirstBBForMultipleCase","running executeFirstBBForMultipleCase for req id="+req.getRequestID());

	    String[] originalReqDetails=null;
	    // The common field is added only when the client did not ask for it, so the list never
	    // holds it twice.
	    if(!req.isInRequestedDetails(commonField)){// common field is NOT required by user- so prepare it for retrieval
	        originalReqDetails=req.getReqDetails();
	        prepareNewDetailsList(req,commonField);
	    }

	    Response ans=null;
	    try {
	        ans=impl.processRequest(req);
	    } catch(UserInfoException e) {
	        s_logger.severe("executeFirstBBForMultipleCase","Exception trying to run first black box in a multi black box environment",e);
	    }

	    // The client's list is restored before the XML is built, so the extra common field is not
	    // reported back. This happens even when processRequest threw, because the exception is
	    // caught above.
	    if(originalReqDetails!=null)
	        req.setRequestedDetails(originalReqDetails); //restore client requested list of details for the request
	    ((BboxInstancesPool)_pools.get(0)).returnToPool(impl);
	    // free the instance

	    if(ans!=null){
	        aggregateResponses(responses, 0, ans);
	    }
	    return ans;
	}

	/**
	 * We aggregate results from the different blackboxes in a specific order. For
	 * example if in one environment we have storage A,B,C and then D and E in
	 * the second environment. We will want to give priority to A,B,C.
	 * This is done this way by using the priorities given in the Config file.
	 *
	 * @param responses array of reponses of the bbs and we will place the result
	 * @param index the index of the pool whose priority gives the place in the responses array
	 * @param ans a response from a blackbox
	 */
	void aggregateResponses(Response[] responses, int index, Response ans) {
	    int priority=((BboxInstancesPool)_pools.get(index)).getBbPriorityForPool();
	    // Results are stored by the pool's configured priority, not by its pool index. Priorities
	    // must therefore be distinct and lie in 0..pools-1. For example, pool 0 with priority 1
	    // and pool 1 with priority 0 gives responses[0]=second box and responses[1]=first box, so
	    // the second box's values win in buildResponse. A priority out of range throws, and a
	    // duplicate one overwrites an earlier box's answer.
	    responses[priority]=ans;
	}

	/**
	 * <li> run next black boxes using the storage name returned from the first boxes.
	 * retrieve results and place in one of the responses objects in the array
	 * <li> set the user of the req to be the original user that was called.
	 *
	 * @param impl
	 * @param originalUserId
	 * @param alternativeUserid
	 * @param req current req object
	 * @param bbNumber
	 */
	private void executeNextbbForMultiBbCase(UserInfoBlackBoxAPI impl, String originalUserId, String alternativeUserid, RequestContextImpl req, int bbNumber, Response[] responses){
		Response ans=null;

        if( s_logger.isFinestEnabled() )
            s_logger.finest( "executeNextbbForMultiBbCase" , "executeNextbbForMultiBbCase-start  reqid="+req.getRequestID() ) ;

		try{

			boolean searchByCommonFieldOnly=ConfigData.isSearchOnlyByCommonField();
			if(searchByCommonFieldOnly){
			    if(s_logger.isInfoEnabled()){
			        s_logger.info("executeNextbbForMultiBbCase","search only by common field.");
			    }
			    // alternativeUserid is null when the first box threw, returned nothing, or did not
			    // retrieve the common field. In that case this box runs with a null user id.
			    req.setUserId(alternativeUserid);
			}  //if we only search by the common field.

	        ans=impl.processRequest(req);

			if( !searchByCommonFieldOnly){ //search by both
				// The retry with the alternative id happens only when searching by both ids, the
				// first call found no detail, a common-field value exists, and it differs from the
				// current id. Otherwise the second call would repeat the same query.
				if(ans!=null && alternativeUserid!= null && ans.getNumOfRetrievedDetails()==0 && !req.getUid().equals(alternativeUserid)){
					req.setUserId(alternativeUserid);
					ans=impl.processRequest(req);
				}
			}

	        if(ans!=null){
	            aggregateResponses(responses, bbNumber, ans);
	        }

            if( s_logger.isFinestEnabled() )
                s_logger.finest( "executeNextbbForMultiBbCase" , "executeNextbbForMultiBbCase-end  reqid=" + req.getRequestID() ) ;

		}catch (UserInfoException e) {
            s_logger.severe( "executeNextbbForMultiBbCase" ,"Exception in executeNextbbForMultiBbCase" ,e) ;

		}finally{
			// The original id is restored so later boxes start from it and the XML user id
			// attribute shows it. When originalUserId is null the id is left as the last one used.
			if(originalUserId!=null)
				req.setUserId(originalUserId); //restore original userid in case we changed it
		}

        return ;
	}

	/**
	 * We want to add a common field to the details list because
	 * it represents the storage name of this field in the first environment configure
	 * However we want to return to the client only the original information!
	 *
	 * @param req a given req object
	 * @param commonField String representing the storage name of the field by which this bb retrieves information
	 */
	private void prepareNewDetailsList(RequestContextImpl req, String commonField) {
		// A new array is built rather than changing the old one, because the caller keeps the old
		// array to restore it. For example, a list of a,b with common field c becomes a,b,c.
		ArrayList newDetails= new ArrayList();
		int j;
		for(j=0;j<req.getReqDetails().length;j++){
			newDetails.add(req.getReqDetails()[j]);
		}

		newDetails.add(commonField);
		req.setRequestedDetails((String[])newDetails.toArray(new String[newDetails.size()]));
	}

    public String buildXmlFromRetrievedData(RequestContextImpl req,Response response) {
        if( s_logger.isFinestEnabled() )
            s_logger.finest( "buildXmlFromRetrievedData" , "buildXmlFromRetrievedData reqid="+req.getRequestID() ) ;

		StringBuffer xmlResponse= new StringBuffer();

		if(req==null){
			xmlResponse.append(ERROR_XML);
		}
		else{

			xmlResponse.append(XML_HEADER);
			xmlResponse.append( "\t<userinfo>\n" ) ;

			if(response.isUserFound()){
							// The user id is escaped because it is placed inside a quoted
							// attribute.
							xmlResponse.append("\t\t<user id =\"" +checkForProblematicChars(req.getUid())+ "\">\n") ;
							//the user was found by at least one blackbox
							for(int i=0;i<req.getReqDetails().length;i++){ //we get what is required by the client

								// The fields follow the client's requested order. A detail no box
								// returned is written with an empty type and error UNAVAILABLE.
								if(response.getRetrievedDetail(req.getReqDetails()[i])==null) //we didn't get a value from any bb
								    xmlResponse.append("\t\t\t<field name=\""+checkForProblematicChars(req.getReqDetails()[i])+"\" type=\"\" error=\"UNAVAILABLE\"/>\n") ;
								else{
								    xmlResponse.append(generateValidXmlField(response,req.getReqDetails()[i]));
								}
							}//the for the requests.

							xmlResponse.append("\t\t</user>\n") ;
						}
						else{ //we couldn't find the user
								xmlResponse.append("\t\t<user id =\"" +checkForProblematicChars(req.getUid())+ "\" error=\"UNKNOWN\" />\n") ;
						}
			xmlResponse.append("\t</userinfo>\n") ;
		}

        if( s_logger.isFinestEnabled() )
            s_logger.finest( "buildXmlFromRetrievedData" , "buildXmlFromRetrievedData-end reqid="+ req.getRequestID() ) ;

		return xmlResponse.toString();
	}

    public String generateSetContentXml(String[] items) {
        StringBuffer xmlResponse=new StringBuffer(100);

        xmlResponse.append(XML_HEADER) ;
        xmlResponse.append("\t<userinfo>\n") ;

        for(int j=0;j<items.length;j++){
            String type=ConfigData.getType(items[j]);
            if(type==null)
                xmlResponse.append("\t\t<field name=\""+items[j]+"\" error=\"UNKNOWN\" />\n") ;
            else{
                xmlResponse.append("\t\t<field name=\"") ;
                xmlResponse.append(items[j]) ;
                xmlResponse.append("\" type=\"" ) ;
                xmlResponse.append(type) ;
                xmlResponse.append("\" />\n") ;
           }
        }

        xmlResponse.append("\t</userinfo>\n") ;

        return xmlResponse.toString() ;
    }

	/**
	 * Generates a valid xml tag for a retrieved detail in a response object .
	 * It represents a key value relation.
	 * Checks if the details has illegal
	 * signs such as &amp; and turns them to the legal string representation. <br>
	 * However, if the detail has binary data we build a Base64 string from it.
	 *
	 * @param response the response object to build the xml representation from.
	 * @param requestedDetail
	 * @return an xml field representing the retrieved detail.
	 */
	private String generateValidXmlField(Response response, String requestedDetail) {
		StringBuffer xml= new StringBuffer(100);
		DetailItem responseItem= response.getRetrievedDetail(requestedDetail);
		xml.append("<field name=\"");
		xml.append(checkForProblematicChars(requestedDetail));
		xml.append("\" type=\"" );
		xml.append(responseItem.getType());
		xml.append("\">");
		// Binary data takes precedence. The text value is used only when no binary value exists,
		// and binary is emitted as Base64.
		if(responseItem.getBinaryValue()==null)
			xml.append(checkForProblematicChars(responseItem.getTextValue()));
		else{
			xml.append(Base64Encoder.encode(responseItem.getBinaryValue()));
		}
		xml.append("</field>\n");

		return xml.toString();
	}

	/**
	 * Escapes the characters that are not allowed as-is in an xml value
	 * (&amp;, &gt;, &lt;, ' and ") with their entity representation.
	 * @param value string value to escape
	 * @return the escaped string, or null if the value is null
	 */
	String checkForProblematicChars(String value){
		if(value==null)
			return null;
		String ValidData=value;
		// '&' is escaped first so the entities added below are not escaped again
		if(value.indexOf('&')!=-1)
			ValidData= ValidData.replaceAll("&","&amp;");

		if(value.indexOf('>')!=-1)
			ValidData= ValidData.replaceAll(">","&gt;");

		if(value.indexOf('<')!=-1)
			ValidData= ValidData.replaceAll("<","&lt;");

		if(value.indexOf('\'')!=-1)
			ValidData= ValidData.replaceAll("'","&apos;");

		if(value.indexOf('\"')!=-1)
			ValidData= ValidData.replaceAll("\"","&quot;");

		return ValidData;
	}

	/**
	 * We go through all details and for each of them
	 * if we have a response and its not empty- place the first
	 * value found for this detail in the result response. We do this
	 * to make sure that in case more than one blackbox was called from different
	 * environments they are sorted in the correct order.
	 *
	 * @param req current req object
	 * @param responses array of responses
	 * @param resultResponse response to build
	 */
    public void buildResponse(RequestContext req, Response[] responses, Response resultResponse) {
    	if( s_logger.isInfoEnabled() )
    		s_logger.info("buildResponse","buildResponse calculating responses- for req id:" + req.getRequestID() );

		// With an empty details list this loop never runs, so the user is never marked found and
		// the XML reports error UNKNOWN.
		for(int i=0;i<req.getReqDetails().length;i++){
			String detailName= req.getReqDetails()[i];

			for(int j=0;j<responses.length;j++){

			    if(responses[j]!=null){

			        if(responses[j].isUserFound())
			            resultResponse.setUserFound(true); // the user counts as found if at least one bb found it

			        DetailItem res=responses[j].getRetrievedDetail(detailName);
			        if(res!=null){
			            //we only place here the first instance of a detail that we found for a user.
			            //by using the arrangement of the responses and details we will get control of which BB's data
			            //is retrieved- according to the priority in the Configuration... in case we have a mismatch of values
			            //in different environments.
			            resultResponse.setRetrievedDetail(detailName,res);
			            // Only the lowest-index response holding this detail is used. Later
			            // responses are not examined for this detail, including their user-found
			            // flag.
			            break;
			        }
			    }
			}
		}

        if( s_logger.isFinestEnabled() )
            s_logger.finest( "buildResponse" , "buildResponse-end req id:" +req.getRequestID() ) ;

        return;
    }

    public void terminate() {
        if( s_logger.isFinestEnabled() )
            s_logger.finest( "terminate" , "terminate in mgr" ) ;
        for(int i=0;i<_pools.size();i++){
        	((BboxInstancesPool)_pools.get(i)).stop();
        }
        _isMgrInitialized=false;
        // After this, getInstance returns a fresh manager that must be initialized before use.
        InfoMgr = null;

        if( s_logger.isFinestEnabled() )
            s_logger.finest( "terminate" , "terminate in mgr- ended" ) ;

        return ;
    }

    /**
     * Gets the size of a pool in the _pools array according to the given index.
     * @param poolIndex representing the index of the pool in the array.
     * @return an int representing the number of object in the pool requested.
     */
    public int getPoolSize(int poolIndex){
	    int result=0;
	    // An index beyond the list, or a call before init, yields 0.
	    if(_pools!=null && _pools.size()>poolIndex){
	        BboxInstancesPool pool=(BboxInstancesPool)_pools.get(poolIndex);
	        if(pool!=null)
	            result=pool.getNumberOfObjectsInPool();
	    }
	    return result;
	}
}
