package com.ibm.sametime.userinfo.userInfobbapi;

/**
 * UserInfoBlackBoxAPI
 *
 *
 *  Description: This interface defines the service that is delivering the requested data 
 *               from the different data stores (LDAP, DB, gate-keeper)
 *
 *
 */
public interface UserInfoBlackBoxAPI
{
    /**
     * This method initializes the retrieval black-box object.
     */
    public void init() throws UserInfoException;
    
    /**
     * This method returns handles a request by the black-box object.
     * 
     * @param request The request context object.
     * 
     * @return response object.
     */
    public Response processRequest(RequestContext request) throws UserInfoException;
    
    /**
     * This method terminates the retrieval black-box object.
     */
    public void terminate();    
}
