package com.ibm.sametime.userinfo.userInfobbapi;

/**
 * RequestContext
 *
 *
 *  Description: This interface define the API of the request context to be used by the
 *               userinfo servlet to prepare the request that will eventually to forward to the black-box
 *
 *
 */
public interface RequestContext
{
    /**
     * This method returns the user ID.
     * 
     * @return A <code>string</code> containing the user ID.
     */
    public String getUid();

    /**
     * This method returns the details to return.
     * 
     * @return A array of the names of the details to return.
     */
    public String[] getReqDetails();

    /**
     * This method checks if a requested detail is in the details string array.
     * 
     * @param value The detail to check.
     * @return boolean Indicates the value.
     */
    public boolean isInRequestedDetails(String value);

    /**
     * This method gets the request ID.
     * 
     * @return long Indicates the value.
     */
    public long getRequestID();
}
