/*
 * Carries one user-detail request: the user id, the detail names asked for, and an id taken from a
 * counter shared by all instances. Detail arrays are cloned on the way in and on the way out, so a
 * caller cannot change the stored array through a reference it passed or received.
 */
package com.ibm.sametime.userinfo.userinfomgr;

import com.ibm.sametime.stjavautils.stlogger.STLogger;
import com.ibm.sametime.userinfo.userInfobbapi.RequestContext;

class RequestContextImpl implements RequestContext {

    /*** Data Members */
    private static long s_requestCounter = 0; // locked by s_requestCounterSync
    private static Object s_requestCounterSync = new Object();

    //  generated unique request id
    private final long _requestID;
    private String _userId;
    private String[] _requestedDetails;

    private static final STLogger s_logger = STLogger.getNewInstance(RequestContextImpl.class);


    //	** Construction


    RequestContextImpl(String user, String[] details) {
        super();
        _userId = user;
        // A null array stays null rather than becoming empty.
        _requestedDetails = (details == null) ? null : details.clone();

        // Generate unique request ID
        _requestID = getNextRequestId();


        if (s_logger.isFinestEnabled()) {
            StringBuffer buffer = new StringBuffer();
            buffer.append("Constracted Request id=");
            buffer.append(_requestID);
            buffer.append(" user=");
            buffer.append(_userId);
            s_logger.finest("RequestContextImpl", buffer.toString());
        }
    }

    /*** Private Methods */

    /**
     * Generate request ID
     */
    private static long getNextRequestId() {
        long nextId;
        synchronized (s_requestCounterSync) {
            // The increment and read happen under one lock, so two threads never get the same id.
            nextId = ++s_requestCounter;
        }
        return nextId;
    }

    //	** Public Methods


    public String getUid() {
        return _userId;
    }


    public void setUserId(String userId) {
        _userId = userId;
    }


    public String[] getReqDetails() {

        return (_requestedDetails == null) ? null : _requestedDetails.clone();
    }

    /**
     * Matches ignoring case, e.g. "photo" finds "PHOTO", and reads the stored array without
     * cloning it.
     */
    public boolean isInRequestedDetails(String detail) {

        for (int i = 0; i < _requestedDetails.length; i++) {
            if (_requestedDetails[i].equalsIgnoreCase(detail)) {
                return true;
            }
        }
        return false;
    }


    public long getRequestID() {
        return _requestID;
    }


    public void setRequestedDetails(String[] newSet) {
        _requestedDetails = (newSet == null) ? null : newSet.clone();
    }

}
