/*
 * Carries a request that arrived over a community channel and answers it on that same channel.
 * Before sending, a null or oversized result is replaced with a generic error document. The XML is
 * written as one UTF string into an NDR stream, sent as a single message, and the channel is then
 * closed, so each channel carries exactly one response. The request manager calls
 * canRequestBeResponded first so no lookup is done for a client that has already gone.
 */
package com.ibm.sametime.userinfo.sa;

import com.ibm.sametime.stjavautils.stlogger.STLogger;
import com.ibm.sametime.stjavautils.stlogger.STMessageLogger;
import com.ibm.sametime.stjavautils.utils.STUtils;
import com.lotus.sametime.community.Channel;
import com.lotus.sametime.core.util.NdrOutputStream;

import java.io.IOException;

/**
 * Description: This class handles request to the User Information Service SA
 * sent from a VP client platform. Each request holds a Channel attribute
 * according to which response will be sent to the appropriate client
 * 
 */

public class UserInfoRequestVP extends UserInfoRequest 
{
	private static STLogger s_logger = STLogger.getNewInstance(UserInfoRequestVP.class);
	private static STMessageLogger s_messageLogger = STMessageLogger.getInstance();
	private Channel _channel;
	
	//Constructor
	public UserInfoRequestVP(Channel channel, String userid, int operation, int setid, String[] params) 
	{
		super(userid, operation, setid, params);
		_channel = channel;		
	}
	
	//Returns VP channel
	public Channel getChannel() 
	{
		return _channel;
	}
	
	/*
	 *Send response back to client
	 *@param xmlResult String containing userinfo attributes in XML format
	 */
    public void sendResponse(String xmlResult)
    {
    	String methodName = "sendResponse";
        NdrOutputStream outStream = new NdrOutputStream();
        try 
        {
        	//Handle case of null xml result from UserInfoMgr
        	if (xmlResult == null)
        	{
        		if(s_logger.isWarningEnabled())
        			s_logger.warning(methodName, "Request did not succeed");
        		xmlResult = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<userinfo  error=\"UNKNOWN\" />\n";
        	}
        	
        	else if(xmlResult.length() > UserInfoRequestManager.s_resultMaxSize)
        	{
        		if(s_logger.isWarningEnabled())
        			s_logger.warning(methodName, "Xml bigger then allowed size");
        		xmlResult = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<userinfo  error=\"UNKNOWN\" />\n";
        	}
        	// Encoding happens before the channel check, so an encoding failure ends in the
        	// IOException handler and nothing is sent.
        	outStream.writeUTF(xmlResult);
        	if(_channel != null && _channel.isOpen())
        	{
        		//Send data, close channel and leave
        		_channel.sendMsg( (short) 0, outStream.toByteArray(), false );
               	if (s_messageLogger.isEnabled())
               		s_messageLogger.outgoing("CLIENT", STUtils.getRemoteLoginId(_channel), "USERINFO_MSG_BASIC");                                                                                                                                  
               	// The channel is closed right after the one message, so a second sendResponse on
               	// this request finds it closed and only logs a warning.
               	_channel.close(0,null);
               	if(s_logger.isInfoEnabled())
               		s_logger.info(methodName, "Response has been sent");
        	}
        	else
        		if(s_logger.isWarningEnabled())
        			s_logger.warning(methodName, "Channel is null or closed. Could not send response");
        } 
        catch (IOException e)
        {
        	// Failures are only logged; the request manager is not told, and the worker moves on
        	// to the next request.
        	s_logger.severe(methodName, "Exception is thrown", e);
        }
    }

    /**
     * Check if channel is alive
     * @return true if alive else false
     */
	public boolean canRequestBeResponded()
	{		
		// Reports whether the channel is still open; the request manager uses a false result to
		// skip both the lookup and the reply.
		return _channel.isOpen();
	}
}
