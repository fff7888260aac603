/*
 * Keeps a set of black-box instances of one class, all created by reflection and initialized in
 * the constructor, and lends them out one at a time. getInstanceFromPool takes the first free
 * instance and waits on the pool's monitor while none is free. returnToPool puts an instance back
 * and wakes the waiters. After stop, waiting and later borrowers get null, returned instances are
 * terminated instead of pooled, and closeConnections terminates the free ones.
 */
package com.ibm.sametime.userinfo.userinfomgr;

import com.ibm.sametime.stjavautils.stlogger.STLogger;
import com.ibm.sametime.userinfo.userInfobbapi.UserInfoBlackBoxAPI;

import java.lang.reflect.Constructor;
import java.util.LinkedList;

public class BboxInstancesPool {

    /**
     * Free instances, taken from the front and returned to the back; the borrow and return paths
     * access it under this object's monitor.
     */
    private final LinkedList _thePool;
    private final String _implName;
    private final int _maxInstancesAllowed;
    private final int _priority;
    /**
     * Set by stop and never cleared.
     */
    private boolean _stopped = false;
    /**
     * True once any instance's init has succeeded, even if others failed.
     */
    private boolean _isInitialized = false;
    private static final STLogger s_logger = STLogger.getNewInstance(BboxInstancesPool.class);


    /**
     * All instance creation runs here. With maxInstances of zero or less the pool starts empty, so
     * getInstanceFromPool blocks until something is returned or stop is called.
     */
    public BboxInstancesPool(String implName, int maxInstances, int priority) {

        if (s_logger.isInfoEnabled()) {
            s_logger.info("BboxInstancesPool", "ctor- creating blakboxes pool  for objects of class " + implName);
        }

        _implName = implName;
        _maxInstancesAllowed = maxInstances;
        _priority = priority;
        _thePool = new LinkedList();

        initializeObjectsInPool();

        if (s_logger.isInfoEnabled()) {
            s_logger.info("BboxInstancesPool", "ctor blakboxes pool created for objects of class " + implName);
        }
    }


    private void initializeObjectsInPool() {
        for (int i = 0; i < _maxInstancesAllowed; ++i) {
            // A creation that fails before an object exists adds null, so the pool still gets
            // maxInstances entries.
            _thePool.addLast(createNewImplObj());
        }

        if (s_logger.isInfoEnabled()) {

            StringBuffer buffer = new StringBuffer(100);
            buffer.append("The pool has been successfully  populated with  ");
            buffer.append(_maxInstancesAllowed);
            buffer.append(" objects of type");
            buffer.append(_implName);

            s_logger.info("initializeObjectsInPool", buffer.toString());
        }
    }

    /**
     * Returns null only after stop; otherwise it blocks until an instance is free. An interrupt is
     * logged and the wait resumes.
     */
    public UserInfoBlackBoxAPI getInstanceFromPool() {

        if (s_logger.isFinestEnabled()) {
            s_logger.finest("getInstanceFromPool", " getInstanceFromPool-start for " + _implName);
        }

        UserInfoBlackBoxAPI implObj = null;

        synchronized (this) {

            while ((implObj == null) && (!_stopped)) {

                if (_thePool.isEmpty()) {
                    try {
                        this.wait();
                    } catch (InterruptedException e) {
                        s_logger.severe("getInstanceFromPool", "Exception while getting an object from pool");
                    }
                } else {

                    if (s_logger.isInfoEnabled()) {

                        s_logger.info("getInstanceFromPool", "objects are available returning from pool");
                    }
                    // A null entry taken here leaves the loop running, so it is dropped and the
                    // next entry, or a wait, follows.
                    implObj = (UserInfoBlackBoxAPI) _thePool.removeFirst();
                }
            }
        }

        if (s_logger.isFinestEnabled()) {
            s_logger.finest("getInstanceFromPool", " getInstanceFromPool-end for " + _implName);
        }

        return implObj;
    }


    public void returnToPool(UserInfoBlackBoxAPI implObj) {

        if (s_logger.isFinestEnabled()) {
            s_logger.finest("returnToPool", " returnToPool for " + _implName);
        }
        synchronized (this) {


            // After stop, no borrower takes instances again, so a returned one is terminated
            // rather than pooled.
            if (_stopped) {
                if (s_logger.isInfoEnabled()) {
                    s_logger.info("returnToPool", " Return obj to pool");
                }
                implObj.terminate();
            } else {
                _thePool.addLast(implObj);
                // Wakes every waiter; those that find the pool empty again go back to waiting.
                this.notifyAll();
            }
        }
    }


    /**
     * Loads the class by name, calls its public no-argument constructor and then init. Any
     * exception is logged. If the failure comes before the object exists, null is returned. If
     * init throws, the created object is still returned and _isInitialized is left unchanged.
     */
    private UserInfoBlackBoxAPI createNewImplObj() {

        if (s_logger.isFinestEnabled()) {
            s_logger.finest("createNewImplObj", " CreateNewImplObj-start for " + _implName);
        }


        UserInfoBlackBoxAPI storageImpl = null;

        try {
            Class classToLoad = Class.forName(_implName);
            // Passing null as the parameter types selects the no-argument constructor, and passing
            // null as the arguments calls it with none.
            Constructor cons = classToLoad.getConstructor(null);
            storageImpl = (UserInfoBlackBoxAPI) cons.newInstance(null);
            storageImpl.init();
            _isInitialized = true;

            if (s_logger.isInfoEnabled()) {

                s_logger.info("createNewImplObj", "creating bb impl  ");
            }
        } catch (Exception e1) {
            StringBuffer msg = new StringBuffer(" - error loading black box from bb pool ");
            msg.append(_implName);
            msg.append(" Msg: ");
            msg.append(e1.getMessage());
            s_logger.severe("createNewImplObj", msg.toString(), e1);
        }

        if (s_logger.isFinestEnabled()) {
            s_logger.finest("createNewImplObj", " CreateNewImplObj-end for " + _implName);
        }
        return storageImpl;
    }


    /**
     * Sets the flag and wakes all waiters under the lock, then terminates the free instances;
     * instances still lent out are terminated when they are returned.
     */
    public void stop() {

        synchronized (this) {
            _stopped = true;
            this.notifyAll();
        }

        closeConnections();
    }


    public String getBbNameForPool() {
        return _implName;
    }


    public int getBbPriorityForPool() {
        return _priority;
    }


    /**
     * @return true if at  least  one  object
     *             in this pool has been created.
     */
    public boolean isPoolInitialized() {
        return _isInitialized;
    }


    public void closeConnections() {
        if (s_logger.isInfoEnabled()) {

            s_logger.info("closeConnections", " Closing all connection in the pool, type:" + _implName);
        }

        while (!_thePool.isEmpty()) {
            // An instance whose creation failed stands as null and has nothing to terminate.
            UserInfoBlackBoxAPI implObj = (UserInfoBlackBoxAPI) _thePool.removeFirst();
            if (implObj != null) {
                implObj.terminate();
            }
        }

        if (s_logger.isInfoEnabled()) {
            s_logger.info("closeConnections", " Closed all connection in the pool, type:" + _implName);
        }
    }


    /**
     * @return the number of objects available.
     */
    public int getNumberOfObjectsInPool() {
        return _thePool.size();
    }
}
