package com.ibm.sametime.userinfo.utils;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
* The class provides generic storage (Map) for a repository parameters. 
*
*/
public class RepositoryParams {
    
        /** Creates new repositoryParams instance. */
    public RepositoryParams() {
    }

    /**
     * Adds to the instance a keyed value.
     * @param key the producer's key.
     * @param value the producer's value.
     */
    public void setRepositoryValue(String key, String value) {
                
        // For String arguments this overload is chosen at compile time. Both overloads store into
        // the same map, replacing any earlier value for the key.
        _storageData.put(key, value);
    }
    
    /**
     * Adds to the instance a keyed value.
     * @param key the producer's key.
     * @param value the producer's value.
     */
    public void setRepositoryValue(String key, Object value) {
                
        _storageData.put(key, value);
    }    
    
    /**
     * Retrieves a stored value.
     * @param key the producer's key.
     * @return the repository's value for the producer's key.
     */
    public Object getRepositoryValue(String key) {
                
        // Returns null both for a missing key and for a key stored with a null value.
        return _storageData.get(key);
    }
    
    /**
     * Retrieves a set of keys of the storage.
     * @return a set of keys of the storage.
     */
    public Set getKeysSet() {
                
        // This is the map's live key set: later puts show up in it, and removing a key from it
        // removes the entry.
        return _storageData.keySet();
    }
    
      /** An internal storage. */
    private final Map _storageData = new HashMap();
}
