package com.ibm.sametime.userinfo.userInfobbapi;

import java.util.HashMap;
import java.util.Map;

/**
 * Response
 *
 *
 *  Description: This class define the API of the server black-box response
 *
 *
 */
public class Response
{
    /**
     * Detail items keyed by detail name; storing a second item under the same name replaces the
     * first one.
     */
    private final Map _retrievedData;
    /**
     * Stays false until setUserFound is called.
     */
    private boolean _isUserFound = false;
    
    public Response()
    {
        _retrievedData = new HashMap();
    }
    
    /**
     * This method returns the number of retrieved details.
     * @return number.
     */
    public int getNumOfRetrievedDetails()
    {
        return _retrievedData.size();
    }

    /**
     * This method checks if a user was found.
     * @return true if the user was found, or false otherwise.
     */
    public boolean isUserFound()
    {
        return _isUserFound;
    }

    /**
     * This method returns the detail item according to a name.
     * @return detailItem containing a detail value.
     */
    public DetailItem getRetrievedDetail(String name)
    {
        // Returns null when nothing was stored under this name.
        return (DetailItem)_retrievedData.get(name);
    }

    /**
     * This method sets the value of the indicated detail.
     */
    public void setRetrievedDetail(String name,
                                   DetailItem item)
    {
        _retrievedData.put(name, item);
    }

    /**
     * This method sets the value that indicates if the user was found or not.
     */
    public void setUserFound(boolean value)
    {
        _isUserFound = value;
    }
}
