/*
 * Looks users up in the Notes address books of the calling thread's Notes session.
 * doInitOperations() fetches those books, stores them in the thread's NotesSessionsHandler and
 * opens them. findUserDocument() reads them back from the handler, reruns that setup when the list
 * is empty, and searches each book's $Users view by key. Because the books live in the per-thread
 * handler, each thread fills its own list.
 */
package com.ibm.sametime.userinfo.userinfobb;

import com.ibm.sametime.stjavautils.stlogger.STLogger;
import com.ibm.sametime.userinfo.userInfobbapi.UserInfoException;
import com.ibm.sametime.userinfo.utils.ConfigData;
import com.ibm.sametime.userinfo.utils.DominoStorageDetails;

import java.util.Vector;

import lotus.domino.Database;
import lotus.domino.Document;
import lotus.domino.NotesException;
import lotus.domino.View;

/**
 * An  implementation of the UserInforBB plugin
 * that is used to interact with Notes. 
 */
public class UserInfoNotesBB extends UserInfoNotesNsfBB {


    private static final STLogger s_logger = STLogger.getNewInstance(UserInfoNotesBB.class);
    
    public UserInfoNotesBB() {
        super();
    }  
      
    
    public void init() throws UserInfoException {
        
        if (s_logger.isFinestEnabled()) {
            s_logger.finest("init", " NotesBB: init ");
        }

        // Assigned before super.init() runs, so the NOTES storage details are in place for it.
        _directorySettings = (DominoStorageDetails) ConfigData.getStorageDetails("NOTES");
        
        super.init();
        
        if (s_logger.isFinestEnabled()) {
            s_logger.finest ("init", " NotesBB: init done ");
        }
    }

    
    protected void doInitOperations() {

        super.doInitOperations();
        
        try {
            Database database  = null;           
            View view = null;    

            // Creates this thread's handler if needed; getSession() looks the handler up without
            // creating it.
            NotesSessionsHandler.getInstance();
            Vector addressBooks = NotesSessionsHandler.getSession().getAddressBooks();
            s_logger.info("doInitOperations", "doInitOperations  got _addressBooks");
            // The list is stored before any book is opened, so it stays set even if an open below
            // throws.
            NotesSessionsHandler.getInstance().setNABs(addressBooks);

            for (int i = 0 ; i < addressBooks.size() ;i++) {

                database = (Database) addressBooks.get(i);               
                if (s_logger.isInfoEnabled()) {
                    s_logger.info("doInitOperations", "Address Book File Name: " + database.getFileName());
                }

                database.open();
            } 
            
        } catch (NotesException e) {
            // A failure is only logged; callers then see whatever list the handler already holds.
            s_logger.severe("doInitOperations", "failed to get addressbooks  ", e);
        }
    }


    public void queryDataSource() {   
        
        if (s_logger.isInfoEnabled()) {
            s_logger.info ("queryDataSource", " NotesBB: queryDataSource for req id " + _request.getRequestID());
        }
        
        super.queryDataSource();
        
        if (s_logger.isFinestEnabled()) {
            s_logger.finest ("queryDataSource", " NotesBB: queryDataSource done for req id " + _request.getRequestID());
        }
    }

    
    protected Document findUserDocument(String userId) throws NotesException {

        Document userDoc = null;
        Database database = null;
        View view = null;

        Vector addressBooksList = NotesSessionsHandler.getInstance().getNABs();
        // An empty list, on first use in this thread or after a failed setup, triggers the setup
        // again.
        if (addressBooksList.isEmpty()) {
            doInitOperations();
            addressBooksList = NotesSessionsHandler.getInstance().getNABs();
        }
        
        // Books are searched in the session's order and the first hit wins; a book without a
        // $Users view ends the search with null. Example: a user only in the second book misses in
        // the first view, which is recycled, and is returned from the second.
        for (int i = 0; i < addressBooksList.size(); i++) {
                
            database = (Database) addressBooksList.get(i);

            if (s_logger.isInfoEnabled()) {
                s_logger.info("findUserDocument", "Address Book File Name: " + database.getFileName());
            }

            // A closed database is opened before its view is read.
            if (!database.isOpen()) {
                s_logger.severe("findUserDocument", "Failed to open database");
                database.open();    
            }
            
            view = database.getView("$Users");

            if (view == null) {                            
                s_logger.severe("findUserDocument", "Failed to get view when querying for user " + userId);
                return null;
            }

            userDoc = view.getDocumentByKey(userId);
            
            // Views with no match are recycled; the view of a hit is not recycled here.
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
                    s_logger.info("findUserDocument", buffer.toString());
                }

                break;
            }
        }

        return userDoc;
    }


}
