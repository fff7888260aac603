package com.ibm.sametime.userinfo.userinfobb;

import com.ibm.sametime.stjavautils.ldap.LdapFilter;
import com.ibm.sametime.userinfo.userInfobbapi.UserInfoException;
import com.ibm.sametime.userinfo.utils.RepositoryParams;

import javax.naming.directory.DirContext;

/**
 * A class that contains Ldap connection API. 
 */
public abstract class LdapConnection {

    /**
     * Create a connection to Ldap server  
     * 
     * @throws UserInfoException on failure
     */
    public abstract DirContext createConnection() throws UserInfoException;

    /** 
     * This function checks if configuration parameters are valid
     * 
     * @param   resource The repository parameters for the ldap
     * 
     * @return true - if valid. false - if not            
     */
    public boolean checkConfigParamsValidity(RepositoryParams resource) {

        // All four values must be non-empty, though a whitespace-only value still passes.
        // SearchFilter must be present, because its toString() runs before any null test.
        boolean result = true;

        String hostName     = (String) resource.getRepositoryValue("HostName");
        String port         = (String) resource.getRepositoryValue("Port");
        String searchFilter = ((LdapFilter) resource.getRepositoryValue("SearchFilter")).toString();               
        String scope        = (String) resource.getRepositoryValue("Scope");

        if ((hostName == null ||  hostName.length() <= 0 )
            || (port == null || port.length() <= 0 )
            || ( searchFilter == null || searchFilter.length() <= 0 )
            || ( scope == null || scope.length() <= 0 )) {

            result = false;
        }

        return result; 
    }    
}
