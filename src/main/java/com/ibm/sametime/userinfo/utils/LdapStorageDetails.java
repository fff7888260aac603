package com.ibm.sametime.userinfo.utils;

import com.ibm.sametime.stjavautils.stlogger.STLogger;
import com.ibm.sametime.userinfo.userInfobbapi.DetailItem;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
* The internal class extends the StorageDetails.
* Added additional LDAP-specific details to the 
* object.
*
*/
public class LdapStorageDetails extends StorageDetails {
    
    /** The timeout value of the search operation for this server. */
    private int _searchTimeout = 0;
                             
    /**
     * Lower-cased names of fields that more than one detail item asks for. Entries are only ever
     * added, never removed.
     */
    private final Set<String> _commonAttributes = new HashSet<String>();

    private static final STLogger s_logger =
            STLogger.getNewInstance(LdapStorageDetails.class);

    /**
     * A contructor of the class.
     */
    public LdapStorageDetails() {
    }

    /**
     * Sets the new search-timeout value to the search operations.
     * @param searchTimeout the new value of the search-timeout, in seconds.
     */
    public void setSearchTimeout(int searchTimeout) {
        _searchTimeout = searchTimeout;
    }

    /**
     * Retrieves the search-timeout value.
     * @return the value of the search timeout, in seconds.
     */
    public int getSearchTimeout() { return _searchTimeout; }

    /**
     * Sets the new SSL key-store path to the storage.
     * @param path the new path of the key-store
     */
    public void setSslDbPath(String path)  {

        _keyStorePath = path;
    }

    /**
     * Retrieves the path of the key-store.
     * @return the path of the key-store.
     */
    public String getSslDbPath() {

        return _keyStorePath;
    }

    /**
     * Sets the key-store password.
     * @param password the password to set.
     */
    public void setSslDbPassword(String password)  {

        _keyStorePassword = password;
    }

    /**
     * Retrieves the key-store password.
     * @return the key-store password.
     */
    public String getSslDbPassword() {

        return _keyStorePassword;
    }

    /**
     * If a stored item under any key already has the same name (case ignored), the field is
     * recorded as shared before the new item is stored. The scan must run before the super call,
     * or the new item would match itself. Replacing the item under an existing key with a
     * same-named item also marks the field as shared.
     */
    @Override
    public void setAvailDetails(String key, DetailItem value) {

        // A null value throws NullPointerException here, before anything is stored.
        final String fieldName = value.getName();

        for (Iterator<DetailItem> it =
                _availDetails.values().iterator(); it.hasNext();) {

            DetailItem item = it.next();
            if (item.getName().equalsIgnoreCase(fieldName)) {

                _commonAttributes.add(fieldName.toLowerCase());

                if (s_logger.isInfoEnabled()) {

                    s_logger.info("setAvailDetails", "The field is requested for more than one user details: " + fieldName);
                }

                // One match is enough to mark the field as shared.
                break;
            }
        }

        super.setAvailDetails(key, value);
    }

    /**
     * Verifies whether the field given is to be requested for few user details or for one only.
     *
     * @param name the name of the field
     *
     * @return {@code true} when the field given is to be requested for one user details only,
     *                      otherwise, {@code false}.
     */
    public boolean isFieldRequestedOnce(String name) {

        // The name is lower-cased, as in setAvailDetails, so the check ignores case. A null name
        // throws NullPointerException.
        final boolean isRequestedOnce = !_commonAttributes.contains(name.toLowerCase());

        if (s_logger.isInfoEnabled()) {

            if (isRequestedOnce) {
                s_logger.info("isFieldRequestedOnce", "Attribute is requested for a single detail, attribute name: " + name);
            }
            else {
                s_logger.info("isFieldRequestedOnce", "Attribute is requested for a few details, attribute name: " + name);
            }
        }

        return isRequestedOnce;
    }
    
    /**
     * SSL key-store path.
     */
    private String _keyStorePath = "";
    
    /**
     * SSL key-store password.
     */
    private String _keyStorePassword = "";
}
