package com.ibm.sametime.userinfo.servletservice;

/**
 * UserInfoServletService
 *
 *
 *  Description: This iterface defines the service that is receiving
 *               user details (REST) API requests
 *
 *
 */
public interface UserInfoServletService {

    /**
     * Returns the requested details of one user as a string; reqDetails names the details wanted.
     */
    public String getDetailsForUser(String uid, String[] reqDetails);

    public String getDetailsListInSet(int setVersionId);

    public String getSetValuesForUser(String uid, int setVersionId);
}
