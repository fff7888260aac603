/*
 * Keeps one handler per thread, keyed by thread id, holding that thread's Notes session and the
 * address books, custom databases and image exporter opened through it. getInstance() must run on
 * a thread before getSession(), which starts Notes for the thread, creates the session lazily and
 * appends the handler to a creation-ordered list. termSessionForThread() releases handlers
 * strictly in reverse of that order: a thread waits on the shared map's monitor until its handler
 * is last in the list, then removes it and recycles its objects through term(). All access to the
 * shared map and list is synchronised on the map.
 */
package com.ibm.sametime.userinfo.userinfobb;

import com.ibm.sametime.stjavautils.stlogger.STLogger;
import com.ibm.sametime.userinfo.sa.STUserInfoSA;
import com.ibm.sametime.userinfo.utils.ConfigData;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.Vector;

import lotus.domino.Database;
import lotus.domino.DxlExporter;
import lotus.domino.NotesException;
import lotus.domino.NotesFactory;
import lotus.domino.NotesThread;
import lotus.domino.Session;

public class NotesSessionsHandler {

    private static final STLogger s_logger = STLogger.getNewInstance(NotesSessionsHandler.class);

    /**
     * Maps a Long thread id to that thread's handler; it is also the monitor that guards
     * _threadsStatus and that terminating threads wait on.
     */
    private static HashMap s_sessions = new HashMap(); 
    /**
     * Handlers in the order their sessions were first created; only the tail may terminate next.
     */
    private static LinkedList _threadsStatus = new LinkedList();
    
    /**
     * Static, so shared by every handler: any constructor that finds NOTES or NOTES_CUSTOM_DB
     * storage details sets it true, and no code here sets it back to false.
     */
    private static boolean _isValid = false;
    
    Session _session = null;
    /**
     * Maps each custom Database to the view name used to look users up in it.
     */
    private Map _DBs;
    private Vector _NABs;
    private long _threadIndex;
    private boolean _isNotesParamsInitialized = false;   
    private DxlExporter _imageExporter;
    
    private NotesSessionsHandler() {
        
        // Captured at construction; getInstance() builds the handler on the calling thread, so
        // this equals the handler's key in s_sessions.
        _threadIndex = Thread.currentThread().getId();
        
        // Kept in the order the databases are added, which is the configured order.
        _DBs = new LinkedHashMap();
        _NABs = new Vector();
               
        // Check if Notes storage details exist
        if (ConfigData.getStorageDetails("NOTES") != null ||
                ConfigData.getStorageDetails("NOTES_CUSTOM_DB") != null) {        
            _isValid = true;
        }

    }
    
    public static NotesSessionsHandler getInstance() {
        
        NotesSessionsHandler instance = null;
        Long threadId = getThreadId();        
        
        // The map is a plain HashMap shared across threads, so lookup and insert happen under its
        // lock; later calls on the same thread return the same handler.
        synchronized (s_sessions) {
            instance = (NotesSessionsHandler) s_sessions.get(threadId);           
            if (instance == null) {
                instance = new NotesSessionsHandler();             
                s_sessions.put(threadId, instance);
            }
        }
        
        return instance;
    }
    
    private static Long getThreadId() {
        return new Long(Thread.currentThread().getId());
    }


    public static Session getSession() {
        
        String methodName = "getSession";

        NotesSessionsHandler handler = null;
        Session session = null;

        Long ind = getThreadId();
        
        synchronized (s_sessions) {
                     
            // Assumes getInstance() already ran on this thread; otherwise handler is null and the
            // next line throws.
            handler = (NotesSessionsHandler) s_sessions.get(ind);
            session = handler.getNotesSession();
            // An existing session is reused, so sinitThread() runs only while the thread has no
            // session.
            if (session != null) {
                return session;
            }
            
            // The thread is initialized for Notes before its session is created. term() later ends
            // it with stermThread(), or the catch below when the session cannot be created.
            try {
                NotesThread.sinitThread();
                session = NotesFactory.createSession();
                
                handler.setSession(session);
                // The contains check lists each handler at most once.
                if (!_threadsStatus.contains(handler)) {
                    _threadsStatus.addLast(handler);
                }
                s_logger.severe(methodName, "NotesSessionsHandler  - getSession  creating new session for thread ind =  "
                    + ind + " session = " + session);                 
            } catch (NotesException e) {
                // On failure the Notes thread is ended again and null is returned to the caller.
                s_logger.severe(methodName, "Exception while getting session for thread " + ind, e);
                NotesThread.stermThread();
            }
        }

        if (s_logger.isFinestEnabled()) {
                s_logger.finest(methodName,"NotesSessionsHandler  -got session for  thread ind =  " + ind);                
        }
        
        return session;
    }

    public void termSessionForThread() {

        String methodName = "termSessionForThread";
        
        Long index = getThreadId();
        s_logger.finest("termSessionForThread", "Thread " + index.longValue());        
        
        try {
            synchronized (s_sessions) {

                NotesSessionsHandler lastHandler = (NotesSessionsHandler) _threadsStatus.getLast();
            
                // Wait until this thread's handler is the tail; each finishing thread calls
                // notifyAll(), so waiters recheck. Example: threads 5 then 9 create sessions;
                // thread 5 waits here until thread 9 has removed itself.
                while (lastHandler.getThreadIndex() != index.longValue()) {
                                   
                    s_sessions.wait();
                    lastHandler = (NotesSessionsHandler) _threadsStatus.getLast();
                }
                
                NotesSessionsHandler hnd = (NotesSessionsHandler) _threadsStatus.removeLast();
                if (hnd != null) {
                    // The handler leaves both the list and the map, so a later getInstance() on
                    // this thread builds a fresh one.
                    s_sessions.remove(index);
                    hnd.term(index.longValue());
                }
                
                s_sessions.notifyAll();
            }        
        } catch (InterruptedException e) {
            s_logger.severe(methodName, "Exception in termSessionForThread - in wait", e);
        } catch (NoSuchElementException e) {
            if (s_logger.isWarningEnabled()) {
                s_logger.severe(methodName, "Thread " + index + 
                    " no more threads objects that need to terminate resources");    
            }
        }
        
        // Counted on every call, including the empty-list and interrupted paths.
        STUserInfoSA.incrementNumOfTermNotesThread();
    }


    public boolean isInitialized() {
        // Reports the shared static flag, not this handler's own state.
        return _isValid;
    }

    public void setNotesElemsInitialized(boolean status) {
        _isNotesParamsInitialized = status;
    }

    public boolean isAllNotesElemsSet() {
        return _isNotesParamsInitialized;
    }

    public Vector getNABs() {
        return _NABs;
    }

    public void setNABs(Vector nabs) {
        this._NABs = nabs;
    }

    public void addDB(Database database, String viewName) {
        _DBs.put(database, viewName);
    }
    
    public final Set getDbSet() {
        // The live key view of the map, so databases added later show up in a set already held, in
        // insertion order.
        return _DBs.keySet();
    }
    
    public String getViewName(Database db) {
        // Null for a null database or one that was never added.
        if (db != null) {
            return (String) _DBs.get(db);
        }
        return null;
    }
    
       
    public Session getNotesSession() {
        return _session;
    }

    public void setSession(Session session) {
        this._session = session;
    }

    /**
     * Must run on the thread that owns the handler, because stermThread() ends Notes for the
     * current thread. The exporter and databases are recycled before the session, and the
     * session is recycled and stermThread() runs even when recycling them fails.
     */
    public void term(long threadId) {
       
        String methodName = "term";
        
        try {
            if (_imageExporter != null) {
                _imageExporter.recycle();
            }
            
            // A NotesException in either loop skips the remaining recycling, but the finally block
            // still recycles the session and ends the Notes thread.
            for (int i = 0; i < _NABs.size(); i++) {
                ((Database)_NABs.get(i)).recycle();   
            }
            _NABs.removeAllElements();
            
            
            for (Iterator it = _DBs.keySet().iterator(); it.hasNext();) {
                Database db = (Database) it.next();
                
                if (s_logger.isFinestEnabled()) {
                    s_logger.finest(methodName, "Database is recycled: " + db.getFilePath());
                }
                db.recycle();
            }
            _DBs.clear();                
            
            if (s_logger.isInfoEnabled()) {
                s_logger.severe(methodName, "TerminateSession  thread ind =  " + threadId + " done recycling");
            }
        } catch (NotesException e) {
            s_logger.severe(methodName, "Failed to terminate thread " + 
                Thread.currentThread().getId(), e);
        } finally {
            try {
                // When reached from termSessionForThread(), the handler was listed only after
                // setSession(), so _session is set.
                _session.recycle();
            } catch (NotesException e) {
                s_logger.severe(methodName, "Failed to recycle the session of thread " + threadId, e);
            }
            NotesThread.stermThread();
        }
        
    }

    public long getThreadIndex() {
        return _threadIndex;
    }

    public DxlExporter getImageExporter() {
        return _imageExporter;
    }
    

    public void setImageExporter(DxlExporter exporter) {
        _imageExporter = exporter;
    }
}
