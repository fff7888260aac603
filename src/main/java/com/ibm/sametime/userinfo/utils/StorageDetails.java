package com.ibm.sametime.userinfo.utils;

import com.ibm.sametime.userinfo.userInfobbapi.DetailItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * This class holds the details about a single repository: its type, the
 * source specific parameters and the details that can be retrieved from it.
 */
public class StorageDetails {
        
    /**
     * Sets a type of the repository.
     * @param type a repository type.
     */
    public void setStorageType(String type) {
                
        _storageType = type;
    }
    
    /**
     * Retrieves a type of the repository.
     * @return a type of the repository.
     */
    public String getStorageType() {
                    
        return _storageType;
    }
    
    /**
     * Sets a specific details of a source.
     * @param key the producer's key.
     * @param value the producer's value.
     */
    public void addSpecificDetailsObj(String key, RepositoryParams value) {
        
        // The key is appended to the resource list even if it is already there. Re-adding a key
        // lists it twice, while the map keeps only the latest value.
        _specificDetails.put(key, value);
        _resourceNames.add(key);
    }
    
    /**
     * Retrieves a a specific details of a source.
     * @return a source specific details.
     */
    public RepositoryParams getSpecificDetailsObj(String key) {
        
        // Returns null when no details were added under the key.
        return (RepositoryParams) _specificDetails.get(key);
    }
    
    /**
     * Sets a details that can be retrieved from the repository.
     * @param value the details's detail item.
     */
    public void setAvailDetails(String key, DetailItem value) {
                
        _availDetails.put(key, value);
    }
    
    /**
     * Retrieves a set of keys of the repository.
     * @return a set of keys of the repository.
     */
    public Set getDetailsKeysSet() {
                
        // This is the map's live key set, so later changes to _availDetails show through.
        return _availDetails.keySet();
    } 
    
    /**
     * Retrieves the detail value by the key specified.
     * @return the detail value that is found by the key specified.
     */
    public DetailItem getAvailDetails(String key) {
                
        // Returns null when the key is absent.
        return (DetailItem) _availDetails.get(key);
    }
    
    /**
     * Retrieves whether the detail item found by the key specified.
     *
     * @return {@code true} if the detail found in the storage, otherwise, {@code false}.
     */
    public boolean isFoundInAvailDetails(String key) {

        boolean avail = false;

        // A key stored with a null value still counts as found.
        if (_availDetails.containsKey(key)) {

            avail = true;
        }

        return avail;
    }

    /**
     * Checks whether the Available Details Storage is empty or not.
     *
     * @return {@code true} if the storage is empty, otherwise, {@code false}.
     */
    public boolean isAvailDetailsEmpty() {

        return _availDetails.isEmpty();
    }

    /**
     * Retrieves a list of all resources.
     * @return a list of all resources.
     */
    public List getResourcesList() {
                
        // return a copy so that callers cannot change the internal list.
        return new ArrayList(Collections.unmodifiableCollection(_resourceNames));
    } 
    
    /**
     * Sets a common search (lookup) field. 
     * 
     * @param field the common field. 
     */
    public void setCommonField(String field) {
                
        _commonField = field;
    }
    
    /**
     * Retrieves a common search (lookup) field. 
     * 
     * @return the common search field. 
     */
    public String getCommonField() {
                
        return _commonField;
    }
        
        /** Creates a new storage details instance. */
    public StorageDetails() {
        
        // Keeps the order of addSpecificDetailsObj calls, which getResourcesList preserves.
        _resourceNames = new ArrayList();
    }
    
    /**
     * Null until setStorageType is called.
     */
    private String _storageType;
    
    /**
     * The lookup field used when setCommonField is never called.
     */
    private String _commonField = "MailAddress";
    
    private final List _resourceNames;

    /** An internal storage for the repository details. */
    private final Map _specificDetails = new HashMap();
    
    /** An internal storage for the details that can be retrieved from the repository. */
    protected final Map _availDetails = new HashMap();
}
