package com.ibm.sametime.userinfo.sa;

import com.ibm.sametime.stjavautils.stlogger.STLogger;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.http.HttpServletResponse;

/**
 * Sends a response over HTTP communication.
 */
public class UserInfoRequestHTTP extends UserInfoRequest {
	private IOException _exception =null;
	private static final STLogger	s_logger	= STLogger.getNewInstance( UserInfoRequestHTTP.class );
	/**
	 * the HTTP response parameter will later enable sending back the XML
	 */
	private HttpServletResponse _response;

	/**
	 * @param userId
	 * @param operation
	 * @param setId
	 * @param params
	 * @param response
	 */
	public UserInfoRequestHTTP(String userId, int operation, int setId, String[] params,
			HttpServletResponse response) {
		super(userId, operation, setId, params);
		_response = response;
	}

	/**
	 * Writes the XML to the HTTP response and notifies the waiting HTTP thread
	 * 
	 * @param xmlResult
	 */
	@Override
	public void sendResponse(String xmlResult) {
		final String methodName = "sendResponse";
		
			try {
				_response.setHeader("Cache-Control", "no-cache"); //$NON-NLS-1$ //$NON-NLS-2$
				_response.setContentType("text/xml; charset=UTF-8"); //$NON-NLS-1$
				final PrintWriter out = _response.getWriter();
				out.println(xmlResult);
				_response.setStatus(HttpServletResponse.SC_OK);
			} catch (IOException e) {
				s_logger.severe(methodName, "Exception is thrown:",e);
				_exception = e;
			}
		
		// The notify runs even when writing failed, so the thread waiting on this response is
		// woken either way. Only one waiting thread is woken.
		synchronized(_response){
			if(s_logger.isInfoEnabled()){
				s_logger.info(methodName, "HTTP request has been processed, pass it to HTTP server back");
			}
			_response.notify();				
		}
	}
	
	public IOException getException()
	{
		return _exception;
	}
	
	@Override
	public boolean canRequestBeResponded() {
		return true;
	}
}
