/*
 * Looks users up in custom Notes databases listed under the NOTES_CUSTOM_DB storage details, each
 * with its own lookup view. init() turns each configured resource name into its RepositoryParams.
 * doInitOperations() opens each database named by DbName through the thread's Notes session and
 * registers it with its View name in the thread's NotesSessionsHandler. findUserDocument() walks
 * those registered databases and returns the first document whose view key matches the user id;
 * setup is per thread and reruns when the thread's handler has no databases.
 */
package com.ibm.sametime.userinfo.userinfobb;

import com.ibm.sametime.stjavautils.stlogger.STLogger;
import com.ibm.sametime.userinfo.userInfobbapi.UserInfoException;
import com.ibm.sametime.userinfo.utils.ConfigData;
import com.ibm.sametime.userinfo.utils.DominoStorageDetails;
import com.ibm.sametime.userinfo.utils.RepositoryParams;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import lotus.domino.Database;
import lotus.domino.Document;
import lotus.domino.NotesException;
import lotus.domino.Session;
import lotus.domino.View;

/**
 * A  Notes Custom implementation of the UserInforBB plugin
 * that is used to interact with Notes Custom BDs.
 */
public class UserInfoNotesCustomBB extends UserInfoNotesNsfBB {
      
    /**Logger instance*/
    private static final STLogger s_logger = STLogger.getNewInstance(UserInfoNotesCustomBB.class);
   
    public UserInfoNotesCustomBB() {
        super();
    }
    
    public void init() throws UserInfoException {
    
        if (s_logger.isFinestEnabled()) {
            s_logger.finest("init", " NOTES_CUSTOM_DB: init ");
        }
    
        // Set before super.init() so the NOTES_CUSTOM_DB details are in place when it runs; the
        // loop below reads them too.
        _directorySettings = (DominoStorageDetails) ConfigData.getStorageDetails("NOTES_CUSTOM_DB");
        
        super.init();

        // One RepositoryParams per configured resource name, in list order; that order later
        // decides which database is searched first.
        for (int i = 0; i < _directorySettings.getResourcesList().size(); i++) {
            RepositoryParams resource = _directorySettings.getSpecificDetailsObj(
                ((String) _directorySettings.getResourcesList().get(i)));
            _dataBases.add(resource);
        }
        
        if (s_logger.isFinestEnabled()) {
            s_logger.finest ("init", " NOTES_CUSTOM_DB: init done ");
        }     
    }


    public void queryDataSource() {
        
        if (s_logger.isInfoEnabled()) {
            s_logger.info ("queryDataSource", " NOTES_CUSTOM_DB: queryDataSource for req id " + _request.getRequestID());
        }
        
        super.queryDataSource();
        
        if (s_logger.isFinestEnabled()) {
            s_logger.finest ("queryDataSource", " NOTES_CUSTOM_DB: queryDataSource done for req id " + 
                _request.getRequestID());
        }
    }

    
    protected void doInitOperations() {

        super.doInitOperations();

        Database database = null;
        View view = null;
        
        // Creates the thread's handler first, since getSession() expects one to exist.
        NotesSessionsHandler.getInstance();
        Session session = NotesSessionsHandler.getSession();

        try {

        
        for (int i = 0; i < _dataBases.size(); i++) {

            // Each entry supplies a View and a DbName value; the pair is registered so
            // findUserDocument() can get the view name back by database.
            String viewName = (String) ((RepositoryParams) _dataBases.get(i)).getRepositoryValue("View");

            
            if (s_logger.isFinestEnabled()) {
                s_logger.finest("doInitOperations", "viewName: " + viewName);
            }
            
            String fullDbPath = (String) ((RepositoryParams) _dataBases.get(i)).getRepositoryValue("DbName");
          
            if (s_logger.isFinestEnabled()) {
                s_logger.finest("doInitOperations", "fullDbPath: " + fullDbPath);
            }
            
            database = session.getDatabase(null, fullDbPath);
            NotesSessionsHandler.getInstance().addDB(database, viewName);
        }
        
        }  catch (NotesException e) {
            // A NotesException stops the loop; databases registered before it stay in the handler.
            s_logger.severe("doInitOperations", "failed to get custom databases  ", e);
        }
    }

    
    protected Document findUserDocument(String userId) throws NotesException {
                
        String methodName = "findUserDocument";
        
        Document userDoc = null;
        
        Database database = null;
        View view = null;

        if (s_logger.isInfoEnabled()) {
            s_logger.finest(methodName, "CustomBB: findUserDocument");
        }
        
        // Holds the map's live key view, so databases that doInitOperations() adds below appear in
        // this same set.
        Set databases = NotesSessionsHandler.getInstance().getDbSet();            
        if (databases.isEmpty()) {
            doInitOperations();
        }
        
        // The handler keeps databases in the configured order, and they are searched in it. The
        // first match wins, and a missing view ends the search with null.
        for (Iterator it = databases.iterator(); it.hasNext();) {

            database = (Database) it.next();
            
            // A closed database is opened before its view is read.
            if (!database.isOpen()) {
                s_logger.severe(methodName, "Failed to open database " + database.getFileName());
                database.open();
            }
            
            // The view name registered with this database in doInitOperations().
            String viewName = NotesSessionsHandler.getInstance().getViewName(database);

            if (s_logger.isInfoEnabled()) {
                StringBuffer msg = new StringBuffer("Custom db File Name: ");
                msg.append(database.getFileName());
                msg.append("; view name: ");
                msg.append(viewName);
                s_logger.info(methodName, msg.toString());
            }
           
            view = database.getView(viewName);

            if (view == null) {
                StringBuffer buf = new StringBuffer("Failed to get ");
                buf.append(viewName);
                buf.append(" view when querying for user ");
                buf.append(userId);
                s_logger.severe(methodName, buf.toString());
                return null;
            }

            userDoc = view.getDocumentByKey(userId);

            // A miss recycles the view and moves on; if every database misses, the result is null.
            if (userDoc == null) {
                if (view != null) {
                    view.recycle();
                }
                continue;
            } else {
                
                if (s_logger.isInfoEnabled()) {
                    StringBuffer buffer = new StringBuffer();
                    buffer.append("User: ");
                    buffer.append(userId);
                    buffer.append(" found in database ");
                    buffer.append(database.getFileName());
                    s_logger.info(methodName, buffer.toString());
                }
                
                break;
            }
        }

        return userDoc;
    }

    
    /**
     * Filled in init() and only read afterwards, by doInitOperations().
     */
    private final List _dataBases = new ArrayList();
    
    
}
