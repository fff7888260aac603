/*
 * Answers a user-detail request from a Notes directory. processRequest checks the request and, on
 * the first call that finds the NotesSessionsHandler elements unset, sets up its image exporter.
 * It then stores the request and a fresh Response in fields and calls queryDataSource. That method
 * finds the user's document through the subclass's findUserDocument, and for each requested detail
 * id it looks up the configured DetailItem and copies text or image values into the response
 * through storeRetrievedValues and putInResponse. init must succeed first: it rejects missing
 * directory settings and creates the image extractor.
 */
package com.ibm.sametime.userinfo.userinfobb;

import com.ibm.sametime.stjavautils.stlogger.STLogger;
import com.ibm.sametime.userinfo.userInfobbapi.DetailItem;
import com.ibm.sametime.userinfo.userInfobbapi.RequestContext;
import com.ibm.sametime.userinfo.userInfobbapi.Response;
import com.ibm.sametime.userinfo.userInfobbapi.UserInfoBlackBoxAPI;
import com.ibm.sametime.userinfo.userInfobbapi.UserInfoException;
import com.ibm.sametime.userinfo.utils.DominoStorageDetails;

import java.util.Vector;

import lotus.domino.Database;
import lotus.domino.Document;
import lotus.domino.DxlExporter;
import lotus.domino.NotesException;
import lotus.domino.Session;
import lotus.domino.View;

abstract class UserInfoNotesNsfBB implements UserInfoBlackBoxAPI {
    protected static final String CONCATENATED_DETAIL_SEPARATOR = " ";
    protected static final String EMPTY_CHAR = "";

    /**
     * Hold the request being served and the response being filled; processRequest sets both before
     * queryDataSource, storeRetrievedValues and putInResponse read them instead of taking
     * parameters.
     */
    protected RequestContext _request;
    protected Response _response;
    /**
     * Directory configuration: init fails while it is null, and queryDataSource reads its
     * LDAP-to-Notes flag and its detail definitions.
     */
    protected DominoStorageDetails _directorySettings;

    /**
     * Created by init and used by storeRetrievedValues for image details, so init has to run
     * before any image detail is read.
     */
    protected ImageExtractor _imageExtractor;

    private static final STLogger s_logger = STLogger.getNewInstance(UserInfoNotesNsfBB.class);

    public UserInfoNotesNsfBB() {
    }

    /**
     * The inner UserInfoException is caught and rethrown with a prefixed message that wraps it, so
     * callers get a single exception. The image extractor is created only when the settings are
     * present.
     */
    @Override
    public void init() throws UserInfoException {
        try {
            if (_directorySettings == null) {
                if (s_logger.isWarningEnabled()) {
                    s_logger.warning("init", "Notes bb: No available Settings for NOTESNsf  bb");
                }
                throw new UserInfoException("NotesNsf  bb:Invalid  settings for notes ");
            }
        } catch (UserInfoException ex) {
            throw new UserInfoException("Notes  black box exception - init failed" + ex.getMessage(), ex);
        }

        _imageExtractor = new ImageExtractor();
    }


    /**
     * Creates a DXL exporter from the session the handler returns and gives it back to the handler
     * for image export. A NotesException is logged and swallowed, so no exporter is set, and
     * processRequest still marks the elements initialized.
     */
    protected void doInitOperations() {
        Session currentThreadSession = null;

        if (s_logger.isInfoEnabled()) {
            s_logger.info("doInitOperations", "Creating DxlExporter object for session" + currentThreadSession + " thread id = " + Thread.currentThread().getId());
        }

        try {
            currentThreadSession =
                    NotesSessionsHandler.getInstance().getSession();

            // Use the DxlExporter class for converting notes bitmaps to GIF.
            DxlExporter dxlExporter = currentThreadSession.createDxlExporter();
            dxlExporter.setConvertNotesBitmapsToGIF(true);
            // don't export DOCTYPE reference
            dxlExporter.setOutputDOCTYPE(false);
            NotesSessionsHandler.getInstance().setImageExporter(dxlExporter);
        } catch (NotesException ex) {
            s_logger.severe("doInitOperations", "Failed creating DxlExporter for session " + currentThreadSession, ex);
        }
    }

    /**
     * Throws when the request or its user id is null; otherwise returns the new Response that
     * queryDataSource filled. That response is returned even when the user was not found or a
     * Notes error was logged, and in those cases userFound is not set to true.
     */
    public Response processRequest(RequestContext req) throws UserInfoException {

        if (s_logger.isInfoEnabled() && req != null) {
            s_logger.info("processRequest", " NotesNsf BB: processRequest for req id " + req.getRequestID());
        }

        if ((req == null) || (req.getUid() == null)) {
            if (s_logger.isWarningEnabled()) {
                s_logger.warning("processRequest", "Notes bb:Request object is null - exiting");
            }
            throw new UserInfoException("Exception In Notes bb:"
                    + " Process request" + "received an inavlid request");
        }

        NotesSessionsHandler notesThreadHandler = NotesSessionsHandler.getInstance();

        // Runs the exporter setup only while the handler reports its elements unset; the flag is
        // set afterwards whether or not the setup succeeded.
        if (!notesThreadHandler.isAllNotesElemsSet()) {
            doInitOperations();
            notesThreadHandler.setNotesElemsInitialized(true);
        }


        _request = req;
        _response = new Response();
        queryDataSource();
        if (s_logger.isFinestEnabled()) {
            s_logger.finest("processRequest", " NotesNsf BB: processRequest done for req id " + _request.getRequestID());
        }
        return _response;
    }


    /**
     * Turns an LDAP-style name into a Notes hierarchical one by replacing every comma with a
     * slash, e.g. "cn=A,ou=B,o=C" becomes "cn=A/ou=B/o=C"; spaces after commas are kept.
     */
    protected String ldapToNotes(String userId) {
        return userId.replaceAll(",", "/");
    }


    /**
     * Joins every value of the item with newlines, converting each by string concatenation, so
     * values "a" and "b" give "a\nb" and an empty vector gives "". Returns null only when Notes
     * throws, and callers treat that as a failed lookup.
     */
    protected String getTextFieldValue(Document userDoc, String fieldName) {

        try {
            Vector v = userDoc.getItemValue(fieldName);
            String valuesStr = "";

            for (int i = 0; i < v.size(); ++i) {
                Object value = v.get(i);
                valuesStr += value;
                // Puts a newline between values but none after the last one.
                if (i < v.size() - 1) {
                    valuesStr += "\n";
                }
            }

            if (s_logger.isInfoEnabled()) {
                StringBuffer msg = new StringBuffer();
                msg.append("Found value of field: ");
                msg.append(fieldName);
                msg.append(" value: ");
                msg.append(valuesStr);
                s_logger.info("getTextFieldValue", msg.toString());
            }
            return valuesStr;
        } catch (NotesException ex) {
            s_logger.severe("getTextFieldValue", "Failed to get value of text field: " + fieldName, ex);
            return null;
        }
    }


    /**
     * Builds one value from several fields listed in the item's name, split on the character
     * concatantedFieldSep picks. E.g. the name "First, Last" with item separator " " and values
     * "A" and "B" gives "A B". An empty field value is skipped without adding a separator, so ""
     * and "B" give "B". If any field lookup returns null, the whole result is null.
     */
    protected String getConcatenatedValue(Document userDoc, DetailItem item) {
        if (s_logger.isFinestEnabled()) {
            s_logger.finest("getConcatenatedValue", "Entering getConcatenatedValue: " + item.getName());
        }

        String sep = concatantedFieldSep(item);
        // Both possible separators have no special meaning as regular expressions, so split treats
        // them literally; each part is trimmed below.
        String[] concatenatedFieldsNames = item.getName().split(sep);
        String result = EMPTY_CHAR;
        for (int i = 0; i < concatenatedFieldsNames.length; ++i) {

            String fieldValue = getTextFieldValue(userDoc, concatenatedFieldsNames[i].trim());

            if (fieldValue != null) {

                if (!EMPTY_CHAR.equals(fieldValue)) {
                    // The separator goes only between two non-empty parts, never before the first
                    // one.
                    if (!EMPTY_CHAR.equals(result)) {
                        result = result + item.getSeparator();

                    }
                    result = result + fieldValue;
                }
            } else {
                return null;
            }
        }
        if (s_logger.isFinestEnabled()) {
            s_logger.finest("getConcatenatedValue", "Exiting getConcatenatedValue - result:" + result);
        }

        return result;
    }


    /**
     * Looks the user up by id, converted to Notes form when the settings ask for it. For each
     * requested detail id it stores the configured item's value; ids with no configured item are
     * only logged. userFound is set only when the document exists. A NotesException is logged and
     * ends the query, and any values already stored stay in the response.
     */
    public void queryDataSource() {

        Document userDoc = null;

        View view = null;
        String userId = null;
        if (_directorySettings.isLdapToNotes()) {
            userId = ldapToNotes(_request.getUid());
        } else {
            userId = _request.getUid();
        }


        try {
            if (s_logger.isInfoEnabled()) {
                s_logger.info("queryDataSource", "notesNsf bb: querying notes dir. reqid=" + _request.getRequestID());
            }
            userDoc = findUserDocument(userId);
            if (userDoc != null) {

                for (int j = 0; j < _request.getReqDetails().length; j++) {

                    String detailId = _request.getReqDetails()[j];
                    DetailItem item = _directorySettings.getAvailDetails(detailId);

                    if (s_logger.isInfoEnabled()) {
                        String msg = (item == null) ? "Unknown detail: " : "Found detail: ";
                        StringBuffer buffer = new StringBuffer();
                        buffer.append(msg);
                        buffer.append(detailId);
                        buffer.append(". reqid=");
                        buffer.append(_request.getRequestID());
                        s_logger.info("queryDataSource", buffer.toString());
                    }

                    // skip details not found in the dir settings
                    if (item != null) {
                        String type = item.getType();
                        storeRetrievedValues(type, userDoc, item);
                    }


                }
                _response.setUserFound(true);
            } else {
                if (s_logger.isWarningEnabled()) {
                    s_logger.warning("queryDataSource", "User: " + userId + " not found");
                }
                return;
            }
            // The parent view is read before the document is recycled, because a recycled Notes
            // object can no longer be used.
            view = userDoc.getParentView();

            userDoc.recycle(); // release the Document object..

            if (view != null) {
                view.recycle();    // release the View object..
            }

        } catch (NotesException e) {
            s_logger.severe("queryDataSource", e.id + " " + e.getMessage(), e);
        }
    }

    /**
     * Releases the document, then the view, then the database, skipping any that are null. A
     * NotesException from one recycle stops the rest and reaches the caller.
     */
    protected void recycleNotesObjects(Document userDoc, View view, Database db) throws NotesException {
        if (userDoc != null) {
            userDoc.recycle();
        }
        if (view != null) {
            view.recycle();
        }
        if (db != null) {
            db.recycle();
        }
    }

    /**
     * Text items that are null, empty or whitespace-only are not stored. For images, a copy of the
     * passed item carries the image's MIME type into the response; the configured item keeps its
     * type. Types starting with neither "text/" nor "image" are ignored.
     */
    protected void storeRetrievedValues(String itemType, Document userDoc, DetailItem item)
            throws NotesException {
        String result = null;
        if (itemType.startsWith("text/")) {

            // A name that contains ',' or ';' is read as several fields joined together; otherwise
            // it names one field.
            if (concatantedFieldSep(item) == null) {

                result = getTextFieldValue(userDoc, item.getName());
            } else {
                result = getConcatenatedValue(userDoc, item);
            }

            if ((result != null) && (!result.trim().equals(""))) {

                putInResponse(item, result);
            }

        } else if (itemType.startsWith("image")) {

            EncodedImage encodedImage = _imageExtractor.extractImage(userDoc, item.getName());
            if (encodedImage != null) {
                DetailItem imageItem = new DetailItem(item);
                imageItem.setType(encodedImage.getMimeType());
                putInResponse(imageItem, encodedImage.getContent());
            }
        }
    }


    /**
     * Subclasses find the user's document by the prepared id. Null means not found, and
     * queryDataSource then returns without setting userFound.
     */
    protected abstract Document findUserDocument(String userId) throws NotesException;

    /**
     * Returns null when the name holds neither ',' nor ';'. Otherwise it returns the character
     * whose first occurrence comes later: "A;B,C" has ';' at 1 and ',' at 3 and gives ",", while
     * "A;B" gives ";" because the missing comma's index is -1.
     */
    protected String concatantedFieldSep(DetailItem item) {
        String sep = null;

        int commaIndex = -1;
        int semicolonIndex = -1;

        commaIndex = item.getName().indexOf(",");
        semicolonIndex = item.getName().indexOf(";");

        if ((commaIndex != -1) || (semicolonIndex != -1)) {

            sep = ((commaIndex > semicolonIndex) ? "," : ";");
        }
        return sep;
    }


    /**
     * Stores a copy of the item that carries the value, keyed by the item's id. The value of an
     * item whose id is Photo, in any case, is not logged, so image data does not reach the log.
     */
    protected void putInResponse(DetailItem requestItem, String result) {
        DetailItem responseItem = new DetailItem(requestItem);

        responseItem.setTextValue(result);
        _response.setRetrievedDetail(responseItem.getId(), responseItem);

        if (s_logger.isInfoEnabled()) {

            if (!responseItem.getId().equalsIgnoreCase("Photo")) {
                StringBuffer msg = new StringBuffer();
                msg.append("NotesNsf  bb: Storing retrieved data for ");
                msg.append(responseItem.getId());
                msg.append(" value=");
                msg.append(result);
                msg.append(" reqid=");
                msg.append(_request.getRequestID());
                s_logger.info("putInResponse", msg.toString());
            }
        }
    }

    /**
     * Only logs; no Notes objects are released here.
     */
    public void terminate() {
        if (s_logger.isInfoEnabled()) {
            s_logger.info("terminate", "terminating Notes bb");
        }
    }
}
